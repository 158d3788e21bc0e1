// Stand-in for Google Play Games (not the real SDK): a list of leaderboard entries.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.List;

public final class LeaderboardScoreBuffer {
    private final List<LeaderboardScore> scores;

    /** Stand-in constructor (the real one takes a DataHolder). */
    public LeaderboardScoreBuffer(List<LeaderboardScore> scores) {
        this.scores = new ArrayList<>(scores);
    }

    public int getCount() {
        return scores.size();
    }

    public LeaderboardScore get(int position) {
        return scores.get(position);
    }

    /** Empties the buffer; getCount() is 0 afterwards. */
    public void release() {
        scores.clear();
    }
}
