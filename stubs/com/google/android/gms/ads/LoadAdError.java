// Stand-in for Google Mobile Ads (not the real SDK): the error passed to failed loads.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public final class LoadAdError extends AdError {
    // The real class takes a cause and response info too; this stand-in takes only the basics.
    public LoadAdError(int code, @NonNull String message, @NonNull String domain) {
        super(code, message, domain);
    }
}
