/*
 * Checks MocaaSDK.initialize and the HTTP request path behind it, under Robolectric against a
 * local StandInServer. Each test runs initialize first and then inspects the SDK's config and the
 * server's stores. It covers the bearer token, the page URLs, the push device token and the device
 * log, a HttpRequester reused after a failed connection, and a token expired on the server being
 * renewed. Callbacks are posted to the main looper, so the helpers idle it between short sleeps
 * while polling.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.MocaaStore;
import standin.StandInServer;

/**
 * MocaaSDK.initialize against the stand-in server: a service token, /contents/start, the push
 * device registration and the device log, each through the request life cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /**
     * Polls up to 2000 times at 10 ms each, about 20 seconds, until a result arrives. On timeout
     * it returns quietly, so a caller's get(0) throws instead of asserting. The final idle flushes
     * callbacks posted after the last check.
     */
    private static void await(List<?> results) throws InterruptedException {
        for (int i = 0; i < 2000 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    private void initialize() throws InterruptedException {
        Bundle options = TestSupport.options();
        final List<MocaaResult> results = new ArrayList<MocaaResult>();
        // Only the result is kept; initialize must report result code 1 before a test goes on.
        MocaaSDK.initialize(activity, options, (result, isOpen, message) -> results.add(result));
        await(results);
        assertEquals(1, results.get(0).getResultCode());
    }

    @Test
    public void initializeGetsTokenStartsContentsAndRegistersDevice() throws Exception {
        initialize();

        MocaaSDKImp sdk = MocaaSDK.getSdk();
        assertTrue(sdk.isInitialized());
        // tokens.valid takes the whole Authorization header value, hence the "Bearer " prefix.
        assertTrue(server.tokens.valid("Bearer " + sdk.getConfig().getAccessToken()));
        // /contents/start handed over the web page URLs and the server settings.
        assertEquals(server.url() + "/page/agreement", sdk.getAgreementUrl());
        // The device registered its push token, so the SDK keeps it.
        MocaaStore.Device device = server.mocaa.devices.get(MocaaDevice.getCachedUUID());
        // The server keys devices by the SDK's cached UUID, and the stored token must equal the
        // one FcmService reports.
        assertEquals(FcmService.token(), device.token);
        assertEquals(device.token, sdk.getConfig().getDeviceToken());
        // The device log can arrive after initialize's callback, so it is polled for separately
        // before exactly one entry is expected.
        for (int i = 0; i < 2000 && server.mocaa.logs.get("device") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(1, server.mocaa.logs.get("device").size());
    }

    @Test
    public void aRequesterUsedAgainAfterAFailureReportsOnlyTheNewResult() throws Exception {
        initialize();
        String token = MocaaSDK.getSdk().getConfig().getAccessToken();
        // One requester serves both calls, so state left by the failed call could leak into the
        // second callback.
        HttpRequester requester = new HttpRequester();
        final List<String> results = new ArrayList<String>();
        HttpRequester.ResponseCallback callback = (code, body, e) -> results.add(code + " " + e);
        // Nothing listens on port 1 of the loopback address, so this call ends with an exception
        // passed to the callback.
        requester.request(ConnectionFactory.createConnectionForMAPIApi("http://127.0.0.1:1/session/on", token), "{}", callback);
        await(results);
        requester.request(ConnectionFactory.createConnectionForMAPIApi(server.url() + "/session/on", token), "{\"service_code\":\"SVC005\"}", callback);
        assertTrue(TestSupport.await(() -> results.size() == 2));
        // "200 null" means status 200 and no exception. The second entry must be the new call's
        // own outcome, not a repeat of the failure.
        assertEquals("200 null", results.get(1));
    }

    @Test
    public void rejectedTokenIsRenewedAndTheRequestSentAgain() throws Exception {
        initialize();
        String oldToken = MocaaSDK.getSdk().getConfig().getAccessToken();
        // Expiring the token on the server makes the next authorized call be rejected, which has
        // to trigger the renewal.
        server.tokens.expire(oldToken);

        final List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();
        MocaaSDK.getPushNotification(activity, "", results::add);
        await(results);

        // A single successful result, with server code 1 as well, shows that the retried request
        // went through with the new token.
        assertEquals(1, results.get(0).getResultCode());
        assertEquals(1, results.get(0).getServerReturnCode());
        String newToken = MocaaSDK.getSdk().getConfig().getAccessToken();
        assertNotEquals(oldToken, newToken);
        // The config now holds a different token, and the server accepts it.
        assertTrue(server.tokens.valid("Bearer " + newToken));
    }
}
