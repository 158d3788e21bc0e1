// Stand-in for Google Play Games (not the real SDK): one entry of a leaderboard.
package com.google.android.gms.games.leaderboard;

public interface LeaderboardScore {
    long getRawScore();

    long getRank();

    String getDisplayRank();
}
