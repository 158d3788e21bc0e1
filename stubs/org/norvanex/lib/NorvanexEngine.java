// Stand-in for the engine's Java layer (not the real engine): the engine's key store on
// SharedPreferences, and the GL thread, here one worker thread that runs queued work in order.
package org.norvanex.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores the engine's keys in SharedPreferences through the context NorvanexActivity saves in
 * onCreate, so they need that activity created first, and runs GL-thread work in order on one
 * worker thread.
 */
public class NorvanexEngine {
    private static final String PREFS_NAME = "NorvanexEngine";
    private static final ExecutorService sGLThread =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "GLThread"));

    public static void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }

    private static SharedPreferences prefs() {
        return NorvanexActivity.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static void setFloatForKey(String key, float value) {
        prefs().edit().putFloat(key, value).commit();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        prefs().edit().putLong(key, value).commit();
    }
}
