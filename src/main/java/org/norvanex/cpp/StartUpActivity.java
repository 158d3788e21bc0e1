/*
 * Splash screen that shows a layout for 500 ms, then opens AppActivity without a transition and
 * finishes itself. A static flag makes any later creation in the same process skip the delay. The
 * background turns white between 7:00 and 17:59. A new intent also jumps straight to AppActivity.
 */
package org.norvanex.cpp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pop.bubbleshooter.gem.classic.games.R;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.norvanex.lib.ReflectionHelper;

public class StartUpActivity extends Activity {

    private static String TAG = StartUpActivity.class.getSimpleName();

    /**
     * Static, so it survives activity recreation and is cleared only when the process restarts.
     */
    private static boolean mIsAppStarted = false;

    /**
     * Built as an instance field on the main thread, so handleMessage runs there even though the
     * Timer thread sends the message.
     */
    @SuppressLint("HandlerLeak")
    Handler mDelayInitHandler = new Handler() {
        // 2.重写消息处理函数
        public void handleMessage(Message msg) {
            Intent intent = new Intent(StartUpActivity.this, AppActivity.class);
            startActivity(intent);

            // Zero animation resources turn off the switch animation.
            overridePendingTransition(0, 0);

            finish();
        };
    };


    protected void hideVirtualButton()
    {
        try
        {
            // Flags are read by reflection; a null value would make the unboxing in the OR below
            // throw NullPointerException, which the empty catch swallows, leaving the UI flags
            // unchanged.
            Integer layoutHideNavigation = (Integer)ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
            Integer layoutFullscreen = (Integer)ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
            Integer hideNavigation = (Integer)ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
            Integer fullscreen = (Integer)ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
            Integer immersiveSticky = (Integer)ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
            Integer layoutStable = (Integer)ReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

            int uiOptions = layoutHideNavigation | layoutFullscreen | hideNavigation | fullscreen | immersiveSticky | layoutStable;

            ReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(),
                    "setSystemUiVisibility",
                    new Class[]{Integer.TYPE},
                    new Object[]{uiOptions});
        }
        catch (NullPointerException e)
        {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_splash_activity);

        // layoutInDisplayCutoutMode needs API 28; short-edges mode lets the splash draw into the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Covers hours 7 through 17; at hour 6 or 18 the layout keeps its own background.
        if(hour > 6 && hour < 18) {
            RelativeLayout layout = findViewById(R.id.SplashLayout);
            layout.setBackgroundColor(Color.WHITE);
        }

        // The splash already ran once in this process, so AppActivity opens at once.
        if(mIsAppStarted) {
            Intent intent = new Intent(StartUpActivity.this, AppActivity.class);
            startActivity(intent);

            finish();
            return;
        }

        mIsAppStarted = true;

        // 隐藏底部虚拟按钮栏
        hideVirtualButton();

        // The task runs on the Timer's thread after 500 ms, so it only posts a message and leaves
        // startActivity to the handler.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                mDelayInitHandler.sendEmptyMessage(0);
            }
        }, 500);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String key = intent.getStringExtra("key");
        String packageName = intent.getStringExtra("packageName");
        Log.e(TAG, "onNewIntent new，包名：" + packageName + "，key：" + key);

        Intent startIntent = new Intent(StartUpActivity.this, AppActivity.class);
        startActivity(startIntent);

        finish();
    }
}
