/*
 * Runs Play Games sign-in, achievements, scores and sign-out through MocaaSDKPlugin and MocaaSDK
 * under Robolectric, with the StandInServer as the backend. Each result is checked in three
 * places: the plugin's printed callback lines, the server's pgsSessions map and the static Games
 * and LeaderboardsClient records. setUp starts a fresh server, captures System.out, clears those
 * static records, signs out and runs the plugin's Init, then waits for the server to log a device.
 * Each test answers the sign-in screen with TestSupport.answer and waits on main-looper work with
 * await. tearDown puts back stdout and stops the server.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.muorigin.google.UnityPlayerNativeActivity;
import com.welbelor.muorigin.sdk.MocaaSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Play Games through the plugin (P13) and through MocaaSDK (M7): the sign-in and sign-out reach the
 * stand-in server, achievements and scores reach the Play Games stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    /**
     * The player id the sign-in produces; the tests wait for it to appear as a key in the server's
     * pgsSessions.
     */
    private static final String PLAYER = "g110000000000000000001";
    /**
     * Collects everything printed during a test; setUp wraps it in an autoflushing PrintStream so
     * count sees each line as soon as it is printed.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * The real System.out, kept when the instance is built so tearDown can put it back.
     */
    private final PrintStream stdout = System.out;
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; its url is set as the welbelor.server
        // property before the activity and Init run.
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        // Printing is redirected before Init, so callback lines printed from then on are captured.
        System.setOut(new PrintStream(printed, true));
        // These collections are static and outlive a test, so they are emptied to keep one test's
        // unlocks and scores out of the next.
        Games.unlockedAchievements.clear();
        Games.achievementSteps.clear();
        LeaderboardsClient.scores.clear();
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
        // Google's sign-in and the plugin's client outlive a test: each test starts signed out.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        MocaaSDKPlugin._googleApiClient = null;
        MocaaSDKPlugin.Init();
        // Init finishes later; waiting for the server's device log puts every test on the same
        // starting point.
        await(() -> server.mocaa.logs.get("device") != null);
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /**
     * Turns TestSupport.await's false into a failed assertion, so a condition that never holds
     * within 20 s stops the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(TestSupport.await(done));
    }

    /**
     * A split with limit -1 keeps trailing empty pieces, so n matches always give n + 1 pieces;
     * for example "x PGS_on y PGS_on" split on "PGS_on" gives 3 pieces, so count is 2.
     */
    private int count(String text) {
        return printed.toString().split(text, -1).length - 1;
    }

    @Test
    public void pluginConnectsUnlocksAndDisconnects() throws Exception {
        // Before connecting the plugin's calls do nothing.
        MocaaSDKPlugin.UnlockAchievement("ach_first_win");
        assertEquals(0, MocaaSDKPlugin.IsConnectedPlayGameService());
        assertEquals(0, MocaaSDKPlugin.UsePlayGameService(activity));

        // The positive button leads to the sign-in screen, which TestSupport.answer then accepts
        // with RESULT_OK.
        MocaaSDKPlugin.ShowConnectPlayGameServiceDialog();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.answer(activity);
        // The printed callback and the server session arrive independently, so the test waits for
        // both before checking the flags.
        await(() -> count("CommonCallback PGS_on") == 1 && server.mocaa.pgsSessions.containsKey(PLAYER));
        assertEquals(1, MocaaSDKPlugin.IsConnectedPlayGameService());
        assertEquals(1, MocaaSDKPlugin.UsePlayGameService(activity));

        MocaaSDKPlugin.UnlockAchievement("ach_first_win");
        MocaaSDKPlugin.UnlockImmediate("ach_level_10");
        // Increments add up: 30 and then 20 must leave 50 steps for ach_kills.
        MocaaSDKPlugin.UnlockIncrement("ach_kills", 30);
        MocaaSDKPlugin.UnlockIncrement("ach_kills", 20);
        // The unlock calls are not awaited; idling the main looper runs their queued work before
        // the records are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Set.of("ach_first_win", "ach_level_10"), Games.unlockedAchievements);
        assertEquals(50, (int) Games.achievementSteps.get("ach_kills"));

        MocaaSDKPlugin.DisconnectPlayGameService();
        await(() -> MocaaSDKPlugin.IsConnectedPlayGameService() == 0 && server.mocaa.pgsSessions.isEmpty());

        // The user accepted once, so the next start connects without asking.
        MocaaSDKPlugin.ShowConnectPlayGameServiceDialog();
        TestSupport.answer(activity);
        await(() -> count("CommonCallback PGS_on") == 2 && server.mocaa.pgsSessions.containsKey(PLAYER));
        // The latest dialog is still the one from the first start, which shows no second dialog
        // was built.
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sdkCallsNeedAConnectionThenReachPlayGamesAndTheServer() throws Exception {
        List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();
        // With no connection yet, each of the three calls must report 100602 and leave the
        // achievement and score records empty.
        MocaaSDK.unlockAchievement("ach_first_win", results::add);
        MocaaSDK.submitLeaderboardScore("lb_power", 1200, results::add);
        MocaaSDK.captureVideos(activity, results::add);
        await(() -> results.size() == 3);
        for (MocaaApiResult result : results) {
            assertEquals(100602, result.getResultCode());
        }
        assertTrue(Games.unlockedAchievements.isEmpty() && LeaderboardsClient.scores.isEmpty());

        results.clear();
        MocaaSDK.connectPlayGameService(activity, results::add);
        TestSupport.answer(activity);
        await(() -> results.size() == 1 && server.mocaa.pgsSessions.containsKey(PLAYER));
        assertEquals(PLAYER, results.get(0).getResponse().getString("player_id"));
        // The server got the app id the result names.
        assertEquals(results.get(0).getResponse().getString("app_id"), server.mocaa.pgsSessions.get(PLAYER)[1]);

        results.clear();
        MocaaSDK.submitLeaderboardScore("lb_power", 1200, results::add);
        MocaaSDK.unlockAchievement("ach_first_win", results::add);
        // Setting 40 steps and then incrementing by 25 must give 65.
        MocaaSDK.setAchievement("ach_kills", 40, results::add);
        MocaaSDK.incrementAchievement("ach_kills", 25, results::add);
        // The Games screen this opens is answered with OK, which gives the fifth result.
        MocaaSDK.displayAchievements(activity, results::add);
        TestSupport.answer(activity);
        await(() -> results.size() == 5);
        for (MocaaApiResult result : results) {
            assertEquals(1, result.getResultCode());
        }
        assertEquals(1200L, (long) LeaderboardsClient.scores.get("lb_power"));
        assertEquals(Set.of("ach_first_win"), Games.unlockedAchievements);
        assertEquals(65, (int) Games.achievementSteps.get("ach_kills"));
        List<Integer> loaded = new ArrayList<Integer>();
        MocaaSDK.loadAchievements(activity, (result, achievements) -> loaded.add(achievements.size()));
        await(() -> loaded.size() == 1);
        assertEquals(2, (int) loaded.get(0));

        results.clear();
        // Disconnecting must both report 1 and clear the server session, and afterwards the SDK
        // must report no connection.
        MocaaSDK.disconnectPlayGameService(activity, results::add);
        await(() -> results.size() == 1 && server.mocaa.pgsSessions.isEmpty());
        assertEquals(1, results.get(0).getResultCode());
        assertFalse(MocaaSDK.isConnectedPlayGameService());
    }
}
