// Stand-in for the maker's SDK (not the real one): ad consent is a service that is not rebuilt.
package com.shxy.gamesdk.GDPR;

import android.app.Activity;
import android.util.Log;

public class GdprSdk {
    public static void init(Activity activity, String adPlatform, boolean debug) {
        Log.i("GdprSdk", "init: no consent form in this build (" + adPlatform + ")");
    }
}
