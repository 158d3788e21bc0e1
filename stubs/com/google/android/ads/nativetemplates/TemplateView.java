// Stand-in for the Google native ad templates (not the real library): a plain view holding a NativeAd.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    private NativeAd nativeAd;

    public TemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Keeps the ad; if MobileAds has a test paid value, its paid event is posted to the main thread. */
    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        AdValue value = MobileAds.getTestPaidValue();
        if (nativeAd != null && value != null) {
            new Handler(Looper.getMainLooper()).post(() -> nativeAd.firePaidEvent(value));
        }
    }

    /** Stand-in getter, not in the real library: the ad last set. */
    @Nullable
    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
