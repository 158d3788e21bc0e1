/*
 * Installs a process-wide handler that records a crash flag and ends the process on any uncaught
 * exception. It then starts the AdjustSdk wrapper and registers its activity lifecycle callbacks.
 */
package org.norvanex.cpp;

import android.app.Application;

import com.shxy.gamesdk.Adjust.AdjustSdk;

import org.norvanex.lib.NorvanexEngine;

public class MyApp extends Application {
    private final String TAG = "MyAppApplication";

    public void handleUncaughtException(Thread thread, Throwable e) {
        //保存数据
        NorvanexEngine.setBoolForKey("by_crash_exit", true);

        // 提示信息
        e.printStackTrace();

        // Nothing runs after this exit, so the flag must be set first; exit code 1 marks an
        // abnormal end.
        System.exit(1);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Record a crash flag and exit on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleUncaughtException(t, e);
            }
        });

        AdjustSdk.init(this, "YOUR_ADJUST_APP_TOKEN", "YOUR_ADJUST_TOKEN", false);
        registerActivityLifecycleCallbacks(new AdjustSdk.AdjustLifecycleCallbacks());
    }
}
