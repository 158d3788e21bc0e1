// Stand-in for the maker's SDK (not the real one): sign-in is a service that is not rebuilt; the
// Facebook callback manager only keeps the activity results it is handed.
package com.shxy.gamesdk.Login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LoginSdk {
    private static final CallbackManager sCallbackManager = new CallbackManager();

    public static void init(Activity activity, String serverClientId) {
        Log.i("LoginSdk", "init: sign-in is not available in this build");
    }

    public static CallbackManager getFacebookCallbackManager() {
        return sCallbackManager;
    }

    public static final class CallbackManager {
        /** The results received, each as {requestCode, resultCode}. */
        public final List<int[]> results = new ArrayList<>();

        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(new int[] {requestCode, resultCode});
            return false;
        }
    }
}
