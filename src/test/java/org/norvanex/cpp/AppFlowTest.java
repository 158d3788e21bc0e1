/*
 * Robolectric tests of the app's behaviour outside ads and billing: the splash hand-off to
 * AppActivity, MyApp's start-up, the crash handler, the reminder alarm and its notification, the
 * notification-tap flag, and activity results. setUp clears the static mIsAppStarted so that each
 * test begins as a first launch, which the splash test relies on when it launches three times in a
 * row.
 */
package org.norvanex.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.pop.bubbleshooter.gem.classic.games.R;
import com.shxy.gamesdk.Login.LoginSdk;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norvanex.lib.NorvanexEngine;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
        ReflectionHelpers.setStaticField(StartUpActivity.class, "mIsAppStarted", false);
    }

    @Test
    public void splashHandsOverToTheGameAfter500msThenRepeatLaunchesGoStraightOn() throws Exception {
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        // The background is white only for hours 7 to 17; hour 6 and hour 18 both give another
        // colour. assertEquals on the two booleans checks both directions.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int background = ((ColorDrawable) splash.findViewById(R.id.SplashLayout).getBackground()).getColor();
        assertEquals(hour > 6 && hour < 18, background == Color.WHITE);

        // An idle right after setup must not start the game yet; 600 real milliseconds, more than
        // the 500 ms wait, pass before the next idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second launch in the same test starts AppActivity and finishes during setup without
        // the wait, since the first launch marked the app as started.
        StartUpActivity again = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        assertEquals(AppActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        ActivityController<StartUpActivity> third = Robolectric.buildActivity(StartUpActivity.class).setup();
        // Discards the start made during setup, so the next read can only see one made by
        // newIntent.
        shadowOf(third.get()).getNextStartedActivity();
        third.newIntent(new Intent().putExtra("key", "k"));
        assertEquals(AppActivity.class.getName(), shadowOf(third.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appStartRegistersTheCrashHandlerAndAdjustAndSetsUpOnlyTheRootInstance() {
        // Registered before onCreate so that Adjust's calls during start-up are captured.
        List<String> adjust = Host.recordAdjust();
        ((MyApp) app).onCreate();
        // The handler's class name begins with MyApp's, so it is MyApp or a class nested in it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(MyApp.class.getName()));
        // Adjust rejects the placeholder token with this error, which shows that onCreate
        // initialized Adjust.
        assertTrue(adjust.contains("error[Malformed App Token '%s', [YOUR_ADJUST_APP_TOKEN]]"));

        ActivityController<AppActivity> other = Robolectric.buildActivity(AppActivity.class);
        // A non-root AppActivity skips the set-up: no game service connection, GameServiceLibrary
        // is not initialized and no reminder alarm is set, though Adjust still records onResume.
        shadowOf(other.get()).setIsTaskRoot(false);
        other.setup();
        assertNull(other.get().mGameAPIConnect);
        assertFalse(GameServiceLibrary.getIsInitialized());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(adjust.contains("onResume[]"));

        // The root instance does all three.
        AppActivity root = Host.startGame();
        assertNotNull(root.mGameAPIConnect);
        assertTrue(GameServiceLibrary.getIsInitialized());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void anUncaughtExceptionSetsTheCrashFlagAndExitsWithStatus1() {
        Host.startGame();
        assertFalse(NorvanexEngine.getBoolForKey("by_crash_exit", false));
        SecurityManager before = System.getSecurityManager();
        // Allows every permission but turns System.exit into a SecurityException carrying the
        // status, so the handler's exit hands control back to the test with the code readable.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
            // Reached only if the handler returned without calling exit.
            fail("the handler did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            // Restored in finally so that the exit-blocking manager never outlives this test.
            System.setSecurityManager(before);
        }
        // The crash flag was stored before the exit.
        assertTrue(NorvanexEngine.getBoolForKey("by_crash_exit", false));
    }

    @Test
    public void remindersAreScheduledAtTheNextSlotAndPostTheSlotsText() {
        Host.startGame();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // The slots are 12 and 20: before noon the alarm is for 12 today, from 12 to 19 it is for
        // 20 today, and from 20 on it is for 12 tomorrow; at 15:30, for example, it is 20:00 the
        // same day.
        int slot = hour < 12 ? 12 : hour < 20 ? 20 : 12;
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(slot, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        assertEquals(hour >= 20, at.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR));

        // WakeupAlarmManager adds FLAG_IMMUTABLE on API 23 and later.
        assertTrue(shadowOf(alarm.operation).isImmutable());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Cleared so that the alarm found at the end can only be the one onReceive scheduled.
        shadowOf(alarms).getScheduledAlarms().clear();
        new AlarmReceiver().onReceive(app, fired);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1001);
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel(app.getString(R.string.notification_channel_id)));
        // The expected text follows the slot: desc_02 for 12 and desc_01 for 20.
        String text = app.getString(slot == 12 ? R.string.notification_desc_02 : R.string.notification_desc_01);
        assertTrue(ShadowLog.getLogsForTag("WakeupAlarmManager").stream().anyMatch(log -> log.msg.equals(">>>notification_desc = " + text)));
        assertTrue(ShadowLog.getLogsForTag("WakeupAlarmManager").stream().anyMatch(log -> log.msg.equals("COMPLEX_UNIT_SP 18")));
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // Tapping the notification opens AppActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void aNotificationTapSetsTheJoinFlagOnCreateAndOnNewIntent() {
        // The extra makes AppActivity store jion_game_by_notify as true, whether it arrives at
        // creation or through newIntent.
        Intent tap = new Intent(app, AppActivity.class).putExtra(AlarmReceiver.NOTIFICATION_OPEN_APP_KEY, true);
        Host.signPackage();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class, tap).setup();
        assertTrue(NorvanexEngine.getBoolForKey("jion_game_by_notify", false));

        game.newIntent(new Intent().putExtra("other", 1));
        // The default is true here, so reading false proves that an intent without the extra
        // stored false.
        assertFalse(NorvanexEngine.getBoolForKey("jion_game_by_notify", true));
        game.newIntent(new Intent().putExtra(AlarmReceiver.NOTIFICATION_OPEN_APP_KEY, true));
        assertTrue(NorvanexEngine.getBoolForKey("jion_game_by_notify", false));
    }

    @Test
    public void activityResultsReachGameSignInAndTheFacebookCallbackManager() {
        // Signed out and with Play services installed, connectForcely starts a sign-in activity
        // for a result.
        Games.setSignedIn(false);
        Host.installPlayServices();
        AppActivity game = Host.startGame();
        game.mGameAPIConnect.connectForcely();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.mGameAPIConnect.getIsConnectForcely());

        // Cancelling that result clears the force flag; the same result also reaches the Facebook
        // callback manager, whose last recorded entry begins with 1000.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(game.mGameAPIConnect.getIsConnectForcely());
        List<int[]> results = LoginSdk.getFacebookCallbackManager().results;
        assertEquals(1000, results.get(results.size() - 1)[0]);
    }
}
