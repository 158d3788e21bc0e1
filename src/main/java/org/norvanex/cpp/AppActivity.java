/*
 * Main game activity. It loads native libraries when the class loads, and on the first launch of a
 * task it initialises the login, billing, ads, analytics, consent and remote-data SDKs and
 * schedules the 12 and 20 o'clock reminders. It records in NorvanexEngine whether the launch came
 * from a reminder notification, on both creation and new intents. Start, stop and activity results
 * are forwarded to GameAPIConnect, and activity results also go to the Facebook login callback
 * manager.
 */
package org.norvanex.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.shxy.gamesdk.BaseSdk.BaseSdk;
import com.shxy.gamesdk.Firebase.FirebaseSdk;
import com.shxy.gamesdk.GDPR.GdprSdk;
import com.shxy.gamesdk.Login.LoginSdk;
import com.shxy.gamesdk.RemoteData.RemoteDataSdk;

import org.norvanex.cpp.ads.AdmobAds;
import org.norvanex.cpp.ads.AdsJniHelper;
import org.norvanex.cpp.billing.BillingJniHelper;
import org.norvanex.cpp.utils.RemoteConfigDelegate;
import org.norvanex.cpp.utils.TaichiDelegate;
import org.norvanex.cpp.utils.UtilsDeleagte;
import org.norvanex.lib.NorvanexActivity;
import org.norvanex.lib.NorvanexEngine;
import org.norvanex.lib.SharedLoader;

public class AppActivity extends NorvanexActivity {
    /* ************************ load extension libs ************************* */
    static {
        // Runs once when the class loads, before any instance exists, so the native libraries are
        // loaded before onCreate runs.
        SharedLoader.load();
    }

    private final String TAG = "AppActivity";

    GameAPIConnect mGameAPIConnect = null;

    private final String REMOTE_DATA_URL = "https://remote-data.example";
    private final String REMOTE_APP_ID = "YOUR_REMOTE_APP_ID";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // mGameAPIConnect stays null when onCreate returned early for a non-root instance, so
        // every use of it is guarded.
        if (mGameAPIConnect != null) { 
            mGameAPIConnect.onActivityResult(requestCode, resultCode, data);
        }

        // Facebook login results arrive through this same callback, so they are passed on for
        // every request code.
        LoginSdk.getFacebookCallbackManager().onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Remote config is set up, and the virtual button setting applied, before super.onCreate,
        // so both are in place before the base activity's setup runs.
        RemoteConfigDelegate.getInstance().init(this);
        super.setEnableVirtualButton(false);

        super.onCreate(savedInstanceState);
        
        // A second instance opened on top of an existing task stops here, after the base setup, so
        // none of the SDKs below are initialised twice.
        if (isTaskRoot() == false) {
            return;
        }

        // single activity
        BaseSdk.init(this);
        FirebaseSdk.init(this);
        LoginSdk.init(this, "");
        
        UtilsDeleagte.getInstance().getMemoryInfo();

        BillingJniHelper.initWithActivity(this);
        // Created before GameServiceLibrary.init, which receives it, and kept so that lifecycle
        // and result calls can be forwarded to it.
        mGameAPIConnect = new GameAPIConnect(this);
        GameServiceLibrary.init(this, mGameAPIConnect);
        AdsJniHelper.init(this, mFrameLayout, new AdmobAds());
        FirebaseAnalytics.getInstance(this);

        TaichiDelegate.getInstance().initWithActivity(this);
        UtilsDeleagte.getInstance().initWithActivity(this);

        GdprSdk.init(this, "Admob", false);
        RemoteDataSdk.init(this, REMOTE_DATA_URL, REMOTE_APP_ID);

        WakeupAlarmManager.sendRemindByHours(this, new int[] {12, 20});

        // The extra is present only when the activity is opened from the reminder; a missing key
        // reads as false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            boolean isNotifyJoinGame = getIntent().getExtras().getBoolean(AlarmReceiver.NOTIFICATION_OPEN_APP_KEY, false);
            NorvanexEngine.setBoolForKey("jion_game_by_notify", isNotifyJoinGame);
        }
        
        UtilsDeleagte.getInstance().getAppEnvInfo();

        UtilsDeleagte.getInstance().getGLESVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A relaunch that reaches the running activity, such as a notification tap, updates the
        // same engine key as onCreate.
        if (intent != null && intent.getExtras() != null) {
            boolean isNotifyJoinGame = intent.getExtras().getBoolean(AlarmReceiver.NOTIFICATION_OPEN_APP_KEY, false);
            NorvanexEngine.setBoolForKey("jion_game_by_notify", isNotifyJoinGame);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mGameAPIConnect != null) {
            mGameAPIConnect.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGameAPIConnect != null) {
            mGameAPIConnect.onStop();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
