// Stand-in for Google Mobile Ads (not the real SDK): the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

import androidx.annotation.NonNull;

public interface RewardItem {
    int getAmount();

    @NonNull
    String getType();
}
