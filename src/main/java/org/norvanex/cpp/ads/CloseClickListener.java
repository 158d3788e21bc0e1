/*
 * Close-button handler for a native ad that runs CloseRunnable on the UI thread with the whole
 * inflated ad view, not the clicked button.
 */
package org.norvanex.cpp.ads;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final AdmobAds ads;
    final View view;

    CloseClickListener(AdmobAds ads, View view) {
        this.ads = ads;
        this.view = view;
    }

    @Override
    public void onClick(View view) {
        ads.mActivity.runOnUiThread(new CloseRunnable(this));
    }
}
