/*
 * Drives MocaaSDKPlugin and MocaaSDK under Robolectric against a local StandInServer and checks
 * what reaches the Facebook classes. Each test starts a fresh server on a free port and points the
 * SDK at it through a system property, then clears both afterwards. The app-events test compares
 * the exact ordered list recorded in the static AppEventsLogger.logged. The request test collects
 * listener results into one list and polls until the expected count arrives. It runs Graph and
 * game requests before a Facebook login, then after a login whose account was first created on the
 * server.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.muorigin.google.UnityPlayerNativeActivity;
import com.welbelor.muorigin.sdk.MocaaSDKPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Facebook: the plugin's app events (P12), and MocaaSDK's Graph and game requests after a Facebook login (M10). */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The Facebook user id the server account is created with, and the id a "me" Graph request is
     * expected to return after login.
     */
    private static final String FB_USER = "100000000000001";
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, so server.url() is only meaningful after start
        // returns.
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        // AppEventsLogger.logged is static and outlives each test, so clearing it keeps the
        // ordered comparison limited to this test's events.
        AppEventsLogger.logged.clear();
        // Building the activity with setup() runs its resume, which produces the first
        // fb_mobile_activate_app entry in the expected list.
        activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /**
     * Turns a timeout from TestSupport.await into a failed assertion, rather than letting later
     * asserts read a short result list.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        assertTrue(TestSupport.await(done));
    }

    @Test
    public void pluginAppEventsReachFacebook() {
        MocaaSDKPlugin.FbPrePayEvent("gem_60", "USD", "60 Gems");
        MocaaSDKPlugin.FbEventGuest("guest");
        MocaaSDKPlugin.FbPayEvent("gem_60", "USD", "0.99");
        MocaaSDKPlugin.FbCancelPayEvent("gem_330", "USD", "330 Gems");
        MocaaSDKPlugin.FbCreateRoleEvent("1001", "Arthur", "knight");
        MocaaSDKPlugin.FbLoginEvent("1001", "Arthur", "s1");
        MocaaSDKPlugin.FbRoleLevelEvent("1001", "Arthur", 10);
        MocaaSDKPlugin.OnFacebookResume(activity);

        // The comparison is ordered, so every plugin call must log synchronously in call order.
        // Only the purchase event carries fb_num_items=1 and repeats the product id as its content
        // type.
        assertEquals(Arrays.asList(
                "logEvent(fb_mobile_activate_app)", // the activity's resume
                "logEvent(fb_mobile_initiated_checkout, {fb_content_id=gem_60, fb_content_type=60 Gems, fb_currency=USD})",
                "logEvent(Guest Conversion, {Registration Method=guest})",
                "logPurchase(0.99, USD, {fb_content_id=gem_60, fb_content_type=gem_60, fb_num_items=1})",
                "logEvent(Purchase Cancel, {fb_content_id=gem_330, fb_content_type=330 Gems, fb_currency=USD})",
                "logEvent(Character Creation, {job=knight})",
                "logEvent(Completed Login, {uid=1001})",
                "logEvent(Level Achieved, {level=10, roleName=Arthur, uid=1001})",
                "logEvent(fb_mobile_activate_app)"), AppEventsLogger.logged);
    }

    @Test
    public void graphAndGameRequestsNeedAFacebookLogin() throws Exception {
        // Waiting for the server's device log means initialization has finished before any request
        // is made.
        MocaaSDKPlugin.Init();
        await(() -> server.mocaa.logs.get("device") != null);
        List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();
        MocaaSDK.getFBGraphRequest(activity, "me", results::add);
        MocaaSDK.showFBGameRequestDialog(activity, "Join me", "Come play", 1, results::add);
        // Both calls fail the same way before any Facebook login, each with result code 100205.
        await(() -> results.size() == 2);
        assertEquals(100205, results.get(0).getResultCode());
        assertEquals(100205, results.get(1).getResultCode());

        // The Facebook user has a game account already, so the login asks no agreement.
        int accountNo = server.mocaa.createAccount("SVC005", "PTN002", FB_USER, null).no;
        results.clear();
        // The login listener also receives access and refresh tokens; only the result is kept.
        // TestSupport.answer then completes the Facebook sign-in shown on the activity.
        MocaaSDK.login(activity, LoginProviderType.FACEBOOK, (result, accessToken, refreshToken) -> results.add(result));
        TestSupport.answer(activity);
        await(() -> results.size() == 1);
        // The login reply names the account created above for FB_USER, so no new account was made.
        assertEquals(accountNo, results.get(0).getResponse().getInt("game_account_no"));

        results.clear();
        MocaaSDK.getFBGraphRequest(activity, "me", results::add);
        // The two paths answer differently: "me" returns the user's id, while "me/albums" fails
        // with 100201.
        MocaaSDK.getFBGraphRequest(activity, "me/albums", results::add);
        await(() -> results.size() == 2);
        assertEquals(FB_USER, results.get(0).getResponse().getString("id"));
        assertEquals(100201, results.get(1).getResultCode());

        results.clear();
        MocaaSDK.showFBGameRequestDialog(activity, "Join me", "Come play", 1, results::add);
        TestSupport.answer(activity);
        await(() -> results.size() == 1);
        // Idling the main looper once more after the first answer lets any second callback run
        // before the count is rechecked.
        ShadowLooper.idleMainLooper();
        // One answer per request, though the login left a second Facebook provider behind.
        assertEquals(1, results.size());
        // The dialog's answer lists the chosen recipient's id under RequestRecipients.
        assertEquals("100000000000002", results.get(0).getResponse().getString("RequestRecipients"));
    }
}
