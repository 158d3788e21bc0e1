// Stand-in for the maker's SDK (not the real one): the game's data server is not rebuilt, and no
// address is called.
package com.shxy.gamesdk.RemoteData;

import android.app.Activity;
import android.util.Log;

public class RemoteDataSdk {
    public static void init(Activity activity, String url, String appId) {
        Log.i("RemoteDataSdk", "init: no game data server in this build");
    }
}
