// Stand-in for Google Play Games (not the real SDK): one local player, scores and achievements kept in memory.
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api<Api.ApiOptions> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new LocalPlayGames.LocalLeaderboards();
    public static final Achievements Achievements = new LocalPlayGames.LocalAchievements();

    // Stand-in only: actions and extras of the screen Intents that the getters above return.
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_LEADERBOARD_TIME_SPAN = "com.google.android.gms.games.LEADERBOARD_TIME_SPAN";
    public static final String EXTRA_LEADERBOARD_COLLECTION = "com.google.android.gms.games.LEADERBOARD_COLLECTION";

    // Stand-in only: the one local player.
    public static final String LOCAL_PLAYER_ID = "local_player";

    private Games() {
    }

    /** Test control (not in the real API): signs the player in or out; read by later connect() calls. */
    public static void setSignedIn(boolean signedIn) {
        LocalPlayGames.signedIn = signedIn;
    }

    /** Test control (not in the real API): whether the player is signed in. */
    public static boolean isSignedIn() {
        return LocalPlayGames.signedIn;
    }

    /** Test control (not in the real API): adds another player's score (their best is kept). */
    public static void addPlayerScore(String leaderboardId, String playerId, long score) {
        LocalPlayGames.putScore(leaderboardId, playerId, score);
    }

    /** Test control (not in the real API): the local player's best score on a board, or null. */
    public static Long getLocalPlayerScore(String leaderboardId) {
        return LocalPlayGames.scoreOf(leaderboardId, LOCAL_PLAYER_ID);
    }

    /** Test control (not in the real API): ids unlocked so far, in unlock order. */
    public static Set<String> getUnlockedAchievements() {
        return LocalPlayGames.unlockedCopy();
    }

    /** Test control (not in the real API): total steps incremented per achievement id. */
    public static Map<String, Integer> getAchievementSteps() {
        return LocalPlayGames.stepsCopy();
    }

    /** Test control (not in the real API): signs the local player in again and forgets all scores and achievements. */
    public static void reset() {
        LocalPlayGames.reset();
    }
}
