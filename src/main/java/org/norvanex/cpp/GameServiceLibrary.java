/*
 * Static bridge between native game code and the Google Play Games leaderboard and achievement
 * APIs. It holds one activity and one GameAPIConnect, both set by the first init call. Calls into
 * the games API first check that the connection exists and reports connected; otherwise they do
 * nothing, except the two show methods, which start a connection instead. Leaderboard reads are
 * asynchronous: each getter starts a load whose callback writes into a static map keyed by
 * leaderboard ID, and then returns whatever the map already holds, so a fresh value only appears
 * on a later call. Most calls print and swallow exceptions rather than pass them to the caller.
 */
package org.norvanex.cpp;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.HashMap;
import java.util.Map;

import org.norvanex.lib.NorvanexActivity;

public class GameServiceLibrary {

    /**
     * Null until init runs, and every method treats null as not ready.
     */
    private static NorvanexActivity mActivity = null;
    private static GameAPIConnect mGameAPIConnect = null;

    /**
     * Guards init, so later calls keep the first activity and connection.
     */
    private static boolean isInitialized = false;

    /**
     * Latest raw top score per leaderboard ID, as a string; getTopScore's callback writes it and
     * later getTopScore calls return it.
     */
    private static Map<String, String> mTopScoresMap = new HashMap<String, String>();
    /**
     * Latest player rank per leaderboard ID, written both by getLeaderboardRank's callback and by
     * pushLearderboardRank.
     */
    private static Map<String, String> mLeaderboardRankMap = new HashMap<String, String>();

    /**
     * Number of scores requested by getTopScore; only the first entry is read.
     */
    private static int mTopN = 1;
    /**
     * Countdown for the paging chain; listPlayerInfos resets it to 25 and each listMorePlayer
     * callback decrements it.
     */
    private static int page = 25;

    /**
     * Request codes passed to startActivityForResult so the leaderboard and achievement screens'
     * results can be told apart.
     */
    public static final int REQUEST_LEADERBOARD = 2001;
    public static final int REQUEST_ACHIEVEMENTS = 2002;

    /**
     * Only the first call has an effect; later calls with other objects are ignored.
     */
    public static void init(NorvanexActivity activity, GameAPIConnect gameAPIConnect) {
        if (!isInitialized) {
            mActivity = activity;
            mGameAPIConnect = gameAPIConnect;
            isInitialized = true;
        }
    }

    public static void connectForcely() {
        if (mGameAPIConnect != null) {
            mGameAPIConnect.connectForcely();
        }
    }

    public static boolean isConnected() {
        // Needs both the activity and a live connection, unlike submitScore, which checks only the
        // connection.
        return mGameAPIConnect != null && mActivity != null && mGameAPIConnect.isConnected();
    }

    public static boolean isGooglePlayServicesAvailable() {
        if(mActivity == null) {
            return false;
        }

        // Any status other than SUCCESS counts as unavailable, for example when the services need
        // an update.
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity) != ConnectionResult.SUCCESS) {
            return false;
        }

        return true;
    }

    public static void submitScore(String itemId, int score) {
        if(mGameAPIConnect != null && mGameAPIConnect.isConnected()) {
            try {
                // The pending result is never observed, so a rejected submission fails silently.
                Games.Leaderboards.submitScore(mGameAPIConnect.getGoogleApiClient(), itemId, score);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getTopScore(final String leaderboardID) {
        if (mGameAPIConnect != null && mGameAPIConnect.isConnected()) {
            try {
                // Requests the all-time public top mTopN scores; the callback may run long after
                // this method has returned.
                Games.Leaderboards.loadTopScores(mGameAPIConnect.getGoogleApiClient(), leaderboardID,
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, mTopN).
                        setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            @Override
                            public void onResult(Leaderboards.LoadScoresResult result) {
                                try {
                                    // An empty leaderboard leaves any earlier cached value in
                                    // place.
                                    if (result.getScores().getCount() > 0) {
                                        mTopScoresMap.put(leaderboardID, String.valueOf(result.getScores().get(0).getRawScore()));
                                    }
                                    // Frees the score buffer, but only when no exception was
                                    // thrown before this point.
                                    result.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the cached value, which stays null until some callback has stored one. For
        // example, the first call on a leaderboard returns null, and a later call returns the
        // score stored by the first call's callback.
        return mTopScoresMap.get(leaderboardID);
    }

    public static void pushLearderboardRank(String leaderboardID, String rank) {
        // Empty strings are ignored; a null argument throws NullPointerException here.
        if (!leaderboardID.isEmpty() && !rank.isEmpty()) {
            mLeaderboardRankMap.put(leaderboardID, rank);
        }
    }

    public static String getLeaderboardRank(final String leaderboardID) {
        if (mGameAPIConnect != null && mGameAPIConnect.isConnected()) {
            try {
                Games.Leaderboards.loadCurrentPlayerLeaderboardScore (
                        mGameAPIConnect.getGoogleApiClient(),
                        leaderboardID,
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>(){
                    @Override
                    public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                        try {
                            if (result != null && result.getScore() != null) {
                                String displayRank = result.getScore().getDisplayRank();
                                long rank = result.getScore().getRank();
                                // The rank is stored only when a display rank exists, as the
                                // numeric rank's string; a rank of 12 becomes "12".
                                if(displayRank != null){
                                    mLeaderboardRankMap.put(leaderboardID, String.valueOf(rank));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same rule as getTopScore: this returns the rank cached by an earlier callback or by
        // pushLearderboardRank.
        return mLeaderboardRankMap.get(leaderboardID);
    }

    /**
     * Starts paging through the all-time public scores, 20 per page, with forced reload. The
     * buffer goes to listMorePlayer only when the first load returns STATUS_OK.
     */
    private static void listPlayerInfos(String itemId) {
        page = 25;
        if (mGameAPIConnect != null && mGameAPIConnect.isConnected()) {
            try {
                Games.Leaderboards.loadTopScores(mGameAPIConnect.getGoogleApiClient(), itemId,
                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 20, true)
                        .setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                            public void onResult(Leaderboards.LoadScoresResult result) {
                                if (result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                    if (result.getScores() != null) {
                                        listMorePlayer(result.getScores());
                                        result.release();
                                    }
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the same buffer back so each further load extends it. Assumes a connected client;
     * unlike the public methods it does no null or connection check.
     */
    private static void listMorePlayer(LeaderboardScoreBuffer buffer) {
        Games.Leaderboards.loadMoreScores(mGameAPIConnect.getGoogleApiClient(), buffer,
            20, 0).setResultCallback(new ResultCallback<Leaderboards.LoadScoresResult>() {
                public void onResult(Leaderboards.LoadScoresResult result) {
                    // Trace from 25: callbacks one through 24 leave page at 24 down to 1 and
                    // request another page; the 25th sets it to 0 and stops. That makes at most 25
                    // loadMoreScores requests per listPlayerInfos call.
                    page --;
                    if (page > 0) {
                        if (result != null && result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                            if (result.getScores() != null) {
                                listMorePlayer(result.getScores());
                            }
                        }
                    }

                    // Runs on every callback, including the one that ends the chain.
                    result.release();
                }
        });
    }

    /**
     * Implemented in native code; this class calls it on the GL thread after a deferred connection
     * succeeds.
     */
    public static native void onGameServiceConnected();

    public static void showLeaderboard(final String leaderboardID) {
        if(mActivity != null && mGameAPIConnect != null) {
            if(mGameAPIConnect.isConnected()) {
                // The intent is launched from the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty ID opens the screen listing all leaderboards instead of a
                            // single board.
                            if("".equals(leaderboardID)) {
                                getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getGameAPIConnect().getGoogleApiClient()), REQUEST_LEADERBOARD);
                            }
                            else {
                                getActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getGameAPIConnect().getGoogleApiClient(), leaderboardID,
                                        LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC), REQUEST_LEADERBOARD);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else {
                // The listener is registered before connectForcely so that the success callback
                // cannot be missed. On success it re-enters showLeaderboard through the connected
                // path, notifies native code on the GL thread, and removes itself so later
                // connections do not reopen the screen. On failure the listener stays registered.
                mGameAPIConnect.setOnGameServiceConnectedListener(new GameAPIConnect.OnGameAPIConnectedListener(){
                    @Override
                    public void onConnected(boolean isSuccess) {
                        if(isSuccess) {
                            showLeaderboard(leaderboardID);
                            getActivity().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onGameServiceConnected();
                                }
                            });
                            getGameAPIConnect().setOnGameServiceConnectedListener(null);
                        }
                    }
                });
                mGameAPIConnect.connectForcely();
            }
        }
    }

    public static void showAchievement() {
        if(mActivity != null && mGameAPIConnect != null) {
            if(mGameAPIConnect.isConnected()) {
                try {
                    mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGameAPIConnect.getGoogleApiClient()), REQUEST_ACHIEVEMENTS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                // Only starts connecting; the achievement screen is not opened afterwards, so the
                // caller must ask again.
                mGameAPIConnect.connectForcely();
            }
        }
    }

    public static void unlockAchievement(String achievementId) {
        // Also needs the activity, unlike incrementAchievement.
        if(mActivity != null && mGameAPIConnect != null && mGameAPIConnect.isConnected()) {
            try {
                Games.Achievements.unlock(mGameAPIConnect.getGoogleApiClient(), achievementId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void incrementAchievement(String achievementId, int numSteps) {
        if(mGameAPIConnect != null && mGameAPIConnect.isConnected()) {
            try {
                Games.Achievements.increment(mGameAPIConnect.getGoogleApiClient(), achievementId, numSteps);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Package-level accessors used by the anonymous callbacks to reach the shared activity and
     * connection.
     */
    static NorvanexActivity getActivity() {
        return mActivity;
    }

    static GameAPIConnect getGameAPIConnect() {
        return mGameAPIConnect;
    }

    static Map getLeaderboardRankMap() {
        return mLeaderboardRankMap;
    }

    static Map getTopScoresMap() {return mTopScoresMap;}
    /**
     * Let package code read or reset the paging countdown.
     */
    static int getPage() {return page;}
    static void setPage(int v) {page = v;}
    public static boolean getIsInitialized() { return isInitialized; }
}
