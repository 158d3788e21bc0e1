// Stand-in for Google Play Games (not the real SDK): one entry of a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRawScore();

    long getRank();

    String getDisplayRank();

    String getScoreHolderDisplayName();

    Player getScoreHolder();
}
