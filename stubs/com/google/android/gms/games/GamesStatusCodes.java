// Stand-in for Google Play Games (not the real SDK): status codes of Games results.
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;

    private GamesStatusCodes() {
    }
}
