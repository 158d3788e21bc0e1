// Stand-in for Google Mobile Ads (not the real SDK): receives the paid event of an ad.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public interface OnPaidEventListener {
    void onPaidEvent(@NonNull AdValue adValue);
}
