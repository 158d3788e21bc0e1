// Stand-in for the maker's SDK (not the real one): its integer key store, read from the
// SharedPreferences file "BaseSdk".
package com.shxy.gamesdk.BaseSdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class BaseSdk {
    public static final String PREFS_NAME = "BaseSdk";
    private static Context sContext = null;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }
}
