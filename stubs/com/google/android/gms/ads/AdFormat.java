// Stand-in for Google Mobile Ads (not the real SDK): ad formats named in mediation configurations.
package com.google.android.gms.ads;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE
}
