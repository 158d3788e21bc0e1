/*
 * Drives the game's Play Games wiring end to end on Robolectric: AppActivity starts,
 * GameServiceLibrary either connects or opens the sign-in screen, and scores, ranks, leaderboard
 * screens and achievement screens go to or come from Games. Each test first resets the shared
 * static state through Host.reset. It then sets whether Play services are installed and whether
 * the player counts as signed in, and runs the main looper so posted work lands before asserting.
 * Screens are checked as activities started for result, taken one at a time, and native callbacks
 * are read through NativeGame.
 */
package org.norvanex.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    @Before
    public void setUp() {
        // GameServiceLibrary keeps its initialised flag and its score and rank maps in static
        // fields, so without this a connection or cached rank from an earlier test would carry
        // into the next.
        Host.reset();
    }

    private static void idle() {
        // Robolectric's main looper only runs posted tasks when idled; in these tests, connection
        // results and score loads appear only after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Play services installed and the player signed in: the game's own onStart connects. */
    private static AppActivity connectedGame() {
        // Play services must be present before the activity starts, because the connect attempt
        // happens in the game's own start; the assertion below fails fast if the setup did not
        // connect.
        Host.installPlayServices();
        AppActivity game = Host.startGame();
        idle();
        assertTrue(GameServiceLibrary.isConnected());
        return game;
    }

    private static IntentForResult nextScreen(Activity game, String action, int requestCode) {
        // Each call takes the next recorded start-for-result, so consecutive calls check screens
        // in the order they were opened; a null here means none was opened.
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void connectForcelyOpensSignInAndASignedInResultConnects() {
        Games.setSignedIn(false);
        Host.installPlayServices();
        AppActivity game = Host.startGame();
        idle();
        assertTrue(GameServiceLibrary.isGooglePlayServicesAvailable());
        assertFalse(GameServiceLibrary.isConnected());
        // Starting while signed out connects nothing and, unlike connectForcely, opens no sign-in
        // screen.
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        GameServiceLibrary.connectForcely();
        idle();
        // The sign-in screen is started for result with request code 1000; the result fed back
        // below is what drives the connection.
        IntentForResult signIn = nextScreen(game, GoogleApiClient.ACTION_SIGN_IN, 1000);
        // Signed in is switched on before the result arrives, so the reconnect that follows the OK
        // result can succeed.
        Games.setSignedIn(true);
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(GameServiceLibrary.isConnected());
    }

    @Test
    public void withoutPlayServicesOrAfterACancelledSignInTheGameStaysDisconnected() {
        Games.setSignedIn(false);
        // Only the package signature is set up here and Play services are left uninstalled, so
        // availability is false and connectForcely neither connects nor opens a screen.
        Host.signPackage();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        assertFalse(GameServiceLibrary.isGooglePlayServicesAvailable());
        GameServiceLibrary.connectForcely();
        idle();
        assertFalse(GameServiceLibrary.isConnected());
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        Host.installPlayServices();
        assertTrue(GameServiceLibrary.isGooglePlayServicesAvailable());
        GameServiceLibrary.connectForcely();
        idle();
        IntentForResult signIn = nextScreen(game, GoogleApiClient.ACTION_SIGN_IN, 1000);
        // A cancelled result leaves the library disconnected.
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(GameServiceLibrary.isConnected());

        // Once cancelled, coming back to the game connects quietly: no new sign-in screen.
        controller.pause().stop().restart().start().resume();
        idle();
        assertFalse(GameServiceLibrary.isConnected());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void submittedScoreComesBackAsTopScoreAndRankOnTheNextPoll() {
        connectedGame();
        GameServiceLibrary.submitScore("board", 500);
        assertEquals(Long.valueOf(500), Games.getLocalPlayerScore("board"));
        // The score reaches Games at once, but the top score and rank getters answer from the
        // cached maps, which stay empty until the posted loads run on the next idle.
        assertNull(GameServiceLibrary.getTopScore("board"));
        assertNull(GameServiceLibrary.getLeaderboardRank("board"));

        idle();
        // Worked case: the only score on the board is 500, so the top is 500 and the player ranks
        // 1; both come back as strings.
        assertEquals("500", GameServiceLibrary.getTopScore("board"));
        assertEquals("1", GameServiceLibrary.getLeaderboardRank("board"));
    }

    @Test
    public void ranksFollowOtherPlayersAndSeededRanksUntilTheLoadAnswers() {
        Games.setSignedIn(false);
        Host.installPlayServices();
        Host.startGame();
        idle();
        GameServiceLibrary.submitScore("board", 500);
        // While disconnected, the submitted score never reaches Games.
        assertNull(Games.getLocalPlayerScore("board"));
        // pushLearderboardRank seeds the rank map directly; the empty board id and the empty rank
        // in the next two calls are dropped, so board keeps 7 and no entry appears under an empty
        // id.
        GameServiceLibrary.pushLearderboardRank("board", "7");
        GameServiceLibrary.pushLearderboardRank("", "3");
        GameServiceLibrary.pushLearderboardRank("board", "");
        assertEquals("7", GameServiceLibrary.getLeaderboardRank("board"));
        assertNull(GameServiceLibrary.getLeaderboardRank(""));
        assertNull(GameServiceLibrary.getTopScore("board"));

        Games.setSignedIn(true);
        GameServiceLibrary.connectForcely();
        idle();
        assertTrue(GameServiceLibrary.isConnected());
        // No score of the player on the board yet: the seeded rank and an empty top stay.
        GameServiceLibrary.getLeaderboardRank("board");
        GameServiceLibrary.getTopScore("board");
        idle();
        assertEquals("7", GameServiceLibrary.getLeaderboardRank("board"));
        assertNull(GameServiceLibrary.getTopScore("board"));

        // Worked case: a rival's 900 above the player's 500 makes the loaded rank 2 and the
        // board's top 900, which is the highest score on the board rather than the player's own.
        Games.addPlayerScore("board", "rival", 900);
        GameServiceLibrary.submitScore("board", 500);
        // Submitting does not update the rank map by itself; the seeded 7 stays until a load is
        // run.
        assertEquals("7", GameServiceLibrary.getLeaderboardRank("board"));
        GameServiceLibrary.getTopScore("board");
        idle();
        assertEquals("2", GameServiceLibrary.getLeaderboardRank("board"));
        assertEquals("900", GameServiceLibrary.getTopScore("board"));
    }

    @Test
    public void leaderboardAndAchievementScreensOpenAndAchievementsReachPlayGames() {
        AppActivity game = connectedGame();
        // An empty id opens the screen of all leaderboards; a real id opens that one board with
        // the all-time span and public collection as extras, both under REQUEST_LEADERBOARD.
        GameServiceLibrary.showLeaderboard("");
        nextScreen(game, Games.ACTION_SHOW_ALL_LEADERBOARDS, GameServiceLibrary.REQUEST_LEADERBOARD);
        GameServiceLibrary.showLeaderboard("board");
        Intent board = nextScreen(game, Games.ACTION_SHOW_LEADERBOARD, GameServiceLibrary.REQUEST_LEADERBOARD).intent;
        assertEquals("board", board.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        assertEquals(LeaderboardVariant.TIME_SPAN_ALL_TIME, board.getIntExtra(Games.EXTRA_LEADERBOARD_TIME_SPAN, -1));
        assertEquals(LeaderboardVariant.COLLECTION_PUBLIC, board.getIntExtra(Games.EXTRA_LEADERBOARD_COLLECTION, -1));
        GameServiceLibrary.showAchievement();
        nextScreen(game, Games.ACTION_SHOW_ACHIEVEMENTS, GameServiceLibrary.REQUEST_ACHIEVEMENTS);

        GameServiceLibrary.unlockAchievement("first_win");
        // Increments add up per achievement: 3 then 2 leaves 5 steps recorded for pop_100.
        GameServiceLibrary.incrementAchievement("pop_100", 3);
        GameServiceLibrary.incrementAchievement("pop_100", 2);
        assertEquals(Collections.singleton("first_win"), Games.getUnlockedAchievements());
        assertEquals(Collections.singletonMap("pop_100", 5), Games.getAchievementSteps());
    }

    @Test
    public void whileDisconnectedTheLeaderboardConnectsFirstAndAchievementsOnlyConnect() {
        Games.setSignedIn(false);
        Host.installPlayServices();
        Host.signPackage();
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity game = controller.get();
        idle();
        assertFalse(GameServiceLibrary.isConnected());
        // While disconnected, unlock and increment reach nothing in Games.
        GameServiceLibrary.unlockAchievement("first_win");
        GameServiceLibrary.incrementAchievement("pop_100", 3);
        assertTrue(Games.getUnlockedAchievements().isEmpty());
        assertTrue(Games.getAchievementSteps().isEmpty());

        Games.setSignedIn(true);
        // showLeaderboard on a disconnected client connects first: no screen opens yet, and the
        // board screen is opened only after the connection callback reaches native.
        GameServiceLibrary.showLeaderboard("board");
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        // await idles and sleeps in rounds until the callback appears, for up to roughly five
        // seconds, rather than relying on a single idle.
        assertEquals("onGameServiceConnected()", NativeGame.await("onGameServiceConnected"));
        assertTrue(GameServiceLibrary.isConnected());
        Intent board = nextScreen(game, Games.ACTION_SHOW_LEADERBOARD, GameServiceLibrary.REQUEST_LEADERBOARD).intent;
        assertEquals("board", board.getStringExtra(Games.EXTRA_LEADERBOARD_ID));

        // Pausing and stopping the activity disconnects the client; showAchievement then only
        // reconnects.
        controller.pause().stop();
        assertFalse(GameServiceLibrary.isConnected());
        GameServiceLibrary.showAchievement();
        idle();
        assertTrue(GameServiceLibrary.isConnected());
        // Neither the achievements screen nor, its listener gone, the leaderboard again.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
