// Stand-in for Google Mobile Ads (not the real SDK): where an adapter reports its initialization.
package com.google.android.gms.ads.mediation;

public interface InitializationCompleteCallback {
    void onInitializationSucceeded();

    void onInitializationFailed(String errorMessage);
}
