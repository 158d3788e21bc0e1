// Stand-in for Google Play Games (not the real SDK): leaderboard calls, answered from a local store.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
    Intent getAllLeaderboardsIntent(GoogleApiClient apiClient);

    Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId, int timeSpan, int collection);

    PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
            String leaderboardId, int span, int leaderboardCollection);

    PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span,
            int leaderboardCollection, int maxResults);

    PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId, int span,
            int leaderboardCollection, int maxResults, boolean forceReload);

    PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient, LeaderboardScoreBuffer buffer,
            int maxResults, int pageDirection);

    void submitScore(GoogleApiClient apiClient, String leaderboardId, long score);

    /**
     * Unlike the real LoadScoresResult, this stub has no getLeaderboard(); it gives only the score
     * buffer and release().
     */
    interface LoadScoresResult extends Result {
        LeaderboardScoreBuffer getScores();

        void release();
    }

    interface LoadPlayerScoreResult extends Result {
        LeaderboardScore getScore();
    }
}
