// Stand-in for Google Play Games (not the real SDK): the in-memory store behind Games.Leaderboards and Games.Achievements.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class LocalPlayGames {
    /** The one local player is signed in unless a test signs it out. */
    static boolean signedIn = true;
    /** Board id to player id to best entry, in first-submission order (which breaks ties). */
    private static final Map<String, LinkedHashMap<String, Entry>> boards = new HashMap<>();
    private static final Set<String> unlocked = new LinkedHashSet<>();
    private static final Map<String, Integer> steps = new LinkedHashMap<>();

    private LocalPlayGames() {
    }

    private static final class Entry {
        final String playerId;
        long score;

        Entry(String playerId, long score) {
            this.playerId = playerId;
            this.score = score;
        }
    }

    static void putScore(String board, String playerId, long score) {
        Map<String, Entry> entries = boards.computeIfAbsent(board, k -> new LinkedHashMap<>());
        Entry e = entries.get(playerId);
        if (e == null) {
            entries.put(playerId, new Entry(playerId, score));
        } else if (score > e.score) {
            e.score = score;
        }
    }

    static Long scoreOf(String board, String playerId) {
        Map<String, Entry> entries = boards.get(board);
        Entry e = entries == null ? null : entries.get(playerId);
        return e == null ? null : e.score;
    }

    static Set<String> unlockedCopy() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(unlocked));
    }

    static Map<String, Integer> stepsCopy() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(steps));
    }

    static void reset() {
        signedIn = true;
        boards.clear();
        unlocked.clear();
        steps.clear();
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /** All entries of a board, best first; rank is 1 + the number of strictly better scores. */
    private static List<LocalScore> sorted(String board) {
        List<Entry> entries = new ArrayList<>();
        if (boards.containsKey(board)) {
            entries.addAll(boards.get(board).values());
        }
        entries.sort((a, b) -> Long.compare(b.score, a.score));
        List<LocalScore> out = new ArrayList<>();
        long rank = 0;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0 || e.score != entries.get(i - 1).score) {
                rank = i + 1;
            }
            out.add(new LocalScore(board, i, rank, e));
        }
        return out;
    }

    private static LeaderboardScoreBuffer page(String board, int from, int to) {
        List<LocalScore> all = sorted(board);
        from = Math.max(0, Math.min(from, all.size()));
        to = Math.max(from, Math.min(to, all.size()));
        return new LeaderboardScoreBuffer(new ArrayList<LeaderboardScore>(all.subList(from, to)));
    }

    private static Intent screen(String action) {
        return new Intent(action).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE);
    }

    private static final class LocalScore implements LeaderboardScore {
        final String board;
        final int position; // index in the sorted board when loaded, for paging
        private final long rank;
        private final long score;
        private final String playerId;

        LocalScore(String board, int position, long rank, Entry e) {
            this.board = board;
            this.position = position;
            this.rank = rank;
            this.score = e.score;
            this.playerId = e.playerId;
        }

        @Override
        public long getRawScore() {
            return score;
        }

        @Override
        public long getRank() {
            return rank;
        }

        @Override
        public String getDisplayRank() {
            return String.valueOf(rank);
        }

    }

    /** A result computed at call time and handed to the callback on the main thread. */
    private static final class Answer<R extends Result> extends PendingResult<R> {
        private final R result;

        Answer(R result) {
            this.result = result;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }

    private static final class ScoresResult implements Leaderboards.LoadScoresResult {
        private final LeaderboardScoreBuffer scores;

        ScoresResult(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        @Override
        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        @Override
        public void release() {
            scores.release();
        }

        @Override
        public Status getStatus() {
            // The status is always STATUS_OK here. Real results can carry failure codes, for
            // example when the scores cannot be fetched.
            return new Status(GamesStatusCodes.STATUS_OK);
        }
    }

    private static final class PlayerScoreResult implements Leaderboards.LoadPlayerScoreResult {
        private final LeaderboardScore score;

        PlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        @Override
        public LeaderboardScore getScore() {
            return score;
        }

        @Override
        public Status getStatus() {
            // The status is always STATUS_OK, even when no score was found, while real results can
            // carry failure codes.
            return new Status(GamesStatusCodes.STATUS_OK);
        }
    }

    /** Span and collection are ignored: every board has one all-time list. Higher scores are better. */
    static final class LocalLeaderboards implements Leaderboards {
        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient apiClient) {
            requireConnected(apiClient);
            return screen(Games.ACTION_SHOW_ALL_LEADERBOARDS);
        }

        @Override
        public Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId, int timeSpan,
                int collection) {
            requireConnected(apiClient);
            return screen(Games.ACTION_SHOW_LEADERBOARD)
                    .putExtra(Games.EXTRA_LEADERBOARD_ID, leaderboardId)
                    .putExtra(Games.EXTRA_LEADERBOARD_TIME_SPAN, timeSpan)
                    .putExtra(Games.EXTRA_LEADERBOARD_COLLECTION, collection);
        }

        @Override
        public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient apiClient,
                String leaderboardId, int span, int leaderboardCollection) {
            requireConnected(apiClient);
            LeaderboardScore mine = null;
            for (LocalScore s : sorted(leaderboardId)) {
                if (Games.LOCAL_PLAYER_ID.equals(s.playerId)) {
                    mine = s;
                }
            }
            return new Answer<LoadPlayerScoreResult>(new PlayerScoreResult(mine));
        }

        @Override
        public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId,
                int span, int leaderboardCollection, int maxResults) {
            requireConnected(apiClient);
            // Any maxResults is taken here: 0 or less gives an empty buffer, and large values give
            // the whole board. The real SDK accepts only 1 to 25.
            return new Answer<LoadScoresResult>(new ScoresResult(page(leaderboardId, 0, maxResults)));
        }

        @Override
        public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient apiClient, String leaderboardId,
                int span, int leaderboardCollection, int maxResults, boolean forceReload) {
            // forceReload is ignored, since this stub has no cache; the real SDK uses it to skip
            // cached data.
            return loadTopScores(apiClient, leaderboardId, span, leaderboardCollection, maxResults);
        }

        /** Direction 0 answers the entries after the buffer's last one, 1 those before its first. */
        @Override
        public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient apiClient,
                LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) {
            requireConnected(apiClient);
            LeaderboardScoreBuffer next = new LeaderboardScoreBuffer(new ArrayList<LeaderboardScore>());
            if (buffer.getCount() > 0) {
                if (pageDirection == 1) {
                    LocalScore first = (LocalScore) buffer.get(0);
                    next = page(first.board, first.position - maxResults, first.position);
                } else {
                    LocalScore last = (LocalScore) buffer.get(buffer.getCount() - 1);
                    // Paging goes by each score's index in the sorted board when it was loaded. If
                    // scores were added after the first load, a page can repeat or skip entries.
                    next = page(last.board, last.position + 1, last.position + 1 + maxResults);
                }
            }
            return new Answer<LoadScoresResult>(new ScoresResult(next));
        }

        @Override
        public void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            requireConnected(apiClient);
            putScore(leaderboardId, Games.LOCAL_PLAYER_ID, score);
        }
    }

    static final class LocalAchievements implements Achievements {
        @Override
        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            requireConnected(apiClient);
            return screen(Games.ACTION_SHOW_ACHIEVEMENTS);
        }

        @Override
        public void unlock(GoogleApiClient apiClient, String id) {
            requireConnected(apiClient);
            unlocked.add(id);
        }

        @Override
        public void increment(GoogleApiClient apiClient, String id, int numSteps) {
            requireConnected(apiClient);
            // Steps are summed with no upper limit, and reaching any total never unlocks the
            // achievement. The real SDK stops at the achievement's total step count and unlocks it
            // there.
            steps.merge(id, numSteps, Integer::sum);
        }
    }
}
