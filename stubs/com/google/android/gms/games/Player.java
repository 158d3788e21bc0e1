// Stand-in for Google Play Games (not the real SDK): a player.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
