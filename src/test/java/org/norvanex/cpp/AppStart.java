// The start: runs the app under Robolectric, which stands in for the Android host. It does the
// host's part only: MyApp from the manifest, StartUpActivity launched as the launcher does, the
// splash's 500 ms passed, and the AppActivity it starts created. Then it prints what the app did.
package org.norvanex.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

public class AppStart {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Host.signPackage();
            System.out.println("application: " + app.getClass().getName());

            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(StartUpActivity.class, launcher).setup().get();
            System.out.println("in front: " + splash.getClass().getSimpleName());

            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
            System.out.println("splash finished: " + splash.isFinishing());
            System.out.println("in front: " + game.getClass().getSimpleName());

            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            System.out.println("reminder alarm set for: "
                    + new Date(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs()));
        }
    }
}
