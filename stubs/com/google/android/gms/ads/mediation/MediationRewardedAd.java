// Stand-in for Google Mobile Ads (not the real SDK): a mediated rewarded ad the SDK can show.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {
    void showAd(Context context);
}
