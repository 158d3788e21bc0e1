// Stand-in for Google Mobile Ads (not the real SDK): request data given to custom events; empty here.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
