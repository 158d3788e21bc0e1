// Stand-in for the engine's Java layer (not the real engine): an Activity whose content is a
// ResizeLayout, with a GL-thread stand-in for work sent to the native game.
package org.norvanex.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class NorvanexActivity extends Activity {
    private static Context sContext = null;

    protected ResizeLayout mFrameLayout = null;
    private boolean mEnableVirtualButton = true;

    public static Context getContext() {
        return sContext;
    }

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = getApplicationContext();

        if (!mEnableVirtualButton) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        mFrameLayout = new ResizeLayout(this);
        setContentView(mFrameLayout);
    }

    public void runOnGLThread(Runnable runnable) {
        NorvanexEngine.runOnGLThread(runnable);
    }
}
