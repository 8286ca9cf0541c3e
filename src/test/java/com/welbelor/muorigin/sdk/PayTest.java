/*
 * Runs the plugin's payment calls against a StandInServer that answers both as the platform and as
 * the game's verify URL. setUp points the "welbelor.server" property at that server, wraps
 * System.out so each printed Unity message lands in the unity list, starts the activity, and runs
 * Init. The tests build orders with order(), flip BillingClient.paidInTests, and check three
 * things: the captured messages, the server's verifiedOrders, and what unconsumed() still reports.
 * tearDown turns paid off, force-consumes every product and restores the console, so the next test
 * starts unpaid with nothing pending.
 */
package com.welbelor.muorigin.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayer;
import com.welbelor.mocaa.MocaaDevice;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.TestSupport;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.muorigin.google.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.MocaaStore;
import standin.StandInServer;

/**
 * The plugin's billing jobs as the game calls them, against the stand-in server as the platform and as the
 * game's verify URL. The Play Billing stand-in is set to paid here (test code only).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private StandInServer server;
    /**
     * Kept so tearDown can put the real console back.
     */
    private PrintStream stdout;
    /** What the plugin sent to Unity: "method message". */
    private final List<String> unity = new CopyOnWriteArrayList<>();
    /**
     * The account that the latest login() created on the server; a later login() replaces it.
     */
    private MocaaStore.Account account;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // Set before the activity and Init run, and cleared in tearDown.
        System.setProperty("welbelor.server", server.url());
        stdout = System.out;
        // Autoflush is on, so captured lines also reach the real console at once.
        System.setOut(new PrintStream(stdout, true) {
            // Only println(String) is overridden, so a message printed through print or another
            // println overload would not be captured.
            @Override
            public void println(String line) {
                super.println(line);
                if (line != null && line.startsWith("UnitySendMessage SdkPluginLayer ")) {
                    // Keeps "method message", e.g. "UnitySendMessage SdkPluginLayer PayCallback
                    // -1|gem_60" becomes "PayCallback -1|gem_60".
                    unity.add(line.substring("UnitySendMessage SdkPluginLayer ".length()));
                }
            }
        });
        GameUser.releaseUser();
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        MocaaSDKPlugin.Init();
        // the first platform log is the Play store's billing init, which follows a successful Init
        await(() -> server.mocaa.logs.containsKey("platform"));
    }

    @After
    public void tearDown() {
        // The first test relies on starting unpaid, so this is reset after every test.
        BillingClient.paidInTests = false;
        // The result is ignored and not awaited; server.stop follows right after.
        MocaaSDK.forceConsumeAllProducts(UnityPlayer.currentActivity, result -> { });
        System.setOut(stdout);
        System.clearProperty("welbelor.server");
        server.stop();
    }

    @Test
    public void payVerifiesAtTheGameThenConsumesAndTellsUnity() throws Exception {
        String verify = server.url() + "/pay/verify";
        MocaaSDKPlugin.Pay(order("gem_60", "T-1000", verify));
        await(() -> true);
        login();
        // unpaid (the stand-in outside tests) and an empty transaction id end in PayCallback; before login, nothing
        MocaaSDKPlugin.Pay(order("gem_60", "T-1001", verify));
        // Waiting for the first message before the second Pay fixes the order that the list
        // comparison below checks.
        await(() -> unity.size() == 1);
        MocaaSDKPlugin.Pay(order("gem_330", "", verify));
        await(() -> unity.size() == 2);
        assertEquals(Arrays.asList("PayCallback -1|gem_60", "PayCallback -1|gem_330"), unity);
        // Neither failed order reached the verify URL.
        assertTrue(server.mocaa.verifiedOrders.isEmpty());

        unity.clear();
        BillingClient.paidInTests = true;
        // The rid check below cannot tell this "77" from the "77" that order() puts in every
        // order.
        MocaaSDKPlugin.SetRoleName("Arthur", "77");
        MocaaSDKPlugin.Pay(order("gem_60", "T-1002", verify));
        await(() -> !unity.isEmpty());
        // Unlike the -1 form, this message carries the product's currency and price.
        assertEquals(Arrays.asList("AndroidPayCallback 1|gem_60|USD|0.99"), unity);
        // Keyed by transaction id, which order() sends as userInfo.
        Map<String, String> posted = server.mocaa.verifiedOrders.get("T-1002");
        assertEquals(String.valueOf(account.no), posted.get("game_acoount_no"));
        assertEquals("gem_60", posted.get("store_product_id"));
        // serverId "3" and zhigouId "9" come straight from order().
        assertEquals("3", posted.get("serverId"));
        assertEquals("9", posted.get("zhigouId"));
        assertEquals("Arthur", posted.get("rolename"));
        assertEquals("77", posted.get("rid"));
        // Verification succeeded, so the purchase was consumed.
        assertTrue(unconsumed().isEmpty());

        // a second start before the stop leaves no waiting dialog behind
        SDKUtils.startWaitingIndicator(UnityPlayer.currentActivity);
        SDKUtils.startWaitingIndicator(UnityPlayer.currentActivity);
        SDKUtils.stopWaitingIndicator();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void reCommitOrderVerifiesWhatWasLeftAndClearAllRecordsConsumesUnverified() throws Exception {
        // Port 1 on loopback refuses the connection, so verification fails and the paid purchases
        // stay unconsumed.
        String unreachable = "http://127.0.0.1:1/pay/verify";
        login();
        BillingClient.paidInTests = true;
        for (String[] pay : new String[][] {{"gem_60", "T-2001"}, {"gem_330", "T-2002"}}) {
            MocaaSDKPlugin.Pay(order(pay[0], pay[1], unreachable));
            // Waits on _lastBillingResult rather than on unity, because a failed verification
            // sends Unity nothing, as asserted below.
            await(() -> MocaaSDKPlugin._lastBillingResult != null && pay[1].equals(MocaaSDKPlugin._lastBillingResult.getTransactionId()));
        }
        assertEquals(2, unconsumed().size());
        assertTrue(unity.isEmpty());
        // the orders go to the account that paid, though the device's guest id now logs in to another one
        MocaaStore.Account payer = account;
        // Creates a second server account for the same device UUID.
        login();

        MocaaSDKPlugin.ReCommitOrder(server.url() + "/pay/verify");
        await(() -> unity.size() == 2);
        // Compared as sets, since the test does not fix the order in which the leftovers are
        // re-verified.
        assertEquals(new HashSet<>(Arrays.asList("AndroidPayCallback 1|gem_60|USD|0.99", "AndroidPayCallback 1|gem_330|USD|4.99")),
                new HashSet<>(unity));
        assertEquals(new HashSet<>(Arrays.asList("T-2001", "T-2002")), server.mocaa.verifiedOrders.keySet());
        assertEquals("gem_330", server.mocaa.verifiedOrders.get("T-2002").get("store_product_id"));
        // The order carries the number of the account that paid, not the one logged in now.
        assertEquals(String.valueOf(payer.no), server.mocaa.verifiedOrders.get("T-2002").get("game_acoount_no"));
        assertTrue(unconsumed().isEmpty());

        MocaaSDKPlugin.Pay(order("gem_60", "T-2003", unreachable));
        await(() -> "T-2003".equals(MocaaSDKPlugin._lastBillingResult.getTransactionId()));
        MocaaSDKPlugin.ClearAllRecords();
        await(() -> true);
        // ClearAllRecords consumed T-2003 without verifying it, and Unity got no third message.
        assertTrue(unconsumed().isEmpty());
        assertNull(server.mocaa.verifiedOrders.get("T-2003"));
        assertEquals(2, unity.size());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        TestSupport.await(done);
    }

    /**
     * The guest account is created on the server under the device's cached UUID before
     * Login("guest") can find it; clearing unity leaves callers only the messages that follow.
     */
    private void login() throws InterruptedException {
        account = server.mocaa.createAccount("SVC005", MocaaStore.GUEST, MocaaDevice.getCachedUUID(), "");
        MocaaSDKPlugin.Login("guest");
        await(() -> unity.stream().anyMatch(m -> m.startsWith("LoginCallback {")));
        unity.clear();
    }

    /**
     * Builds the JSON without escaping, so arguments must hold no quotes; order("gem_60",
     * "T-1002", url) gives
     * {"goodId":"gem_60","userInfo":"T-1002","serverId":"3","zhigouId":"9","rid":"77","callbackurl":url}.
     */
    private String order(String product, String tid, String url) {
        return "{\"goodId\":\"" + product + "\",\"userInfo\":\"" + tid + "\",\"serverId\":\"3\",\"zhigouId\":\"9\","
                + "\"rid\":\"77\",\"callbackurl\":\"" + url + "\"}";
    }

    /**
     * Returns the first list the callback delivers; the result argument is ignored.
     */
    private List<MocaaBillingResult> unconsumed() throws InterruptedException {
        final List<List<MocaaBillingResult>> lists = new CopyOnWriteArrayList<>();
        MocaaSDK.unconsumedProducts(UnityPlayer.currentActivity, (result, list) -> lists.add(list));
        await(() -> !lists.isEmpty());
        return lists.get(0);
    }
}
