/*
 * Runs MocaaSDK's logging, binary upload and captcha calls under Robolectric against a local
 * StandInServer. It checks both what the listeners hear and the entries the server keeps in
 * server.mocaa. Every test initializes the SDK first. The helpers idle the main looper between
 * short sleeps, so posted callbacks run. They wait either for a count of listener results or for a
 * count of stored log entries of one kind. tearDown resets RecaptchaClient's static challenge
 * delay, because one test raises it and a later test would otherwise inherit it.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import app.sdk.SessionState;
import app.sdk.common.util.AppConfig;

import com.google.android.recaptcha.RecaptchaClient;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.MocaaStore;
import standin.StandInServer;

/**
 * M5 logs and uploads and M9 captcha through MocaaSDK against the stand-in server: what each call
 * sends, what the server keeps and what the listener hears.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploadCaptchaTest {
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
        // The delay is static, so it is reset here even when the captcha test fails before it
        // resets the delay itself.
        RecaptchaClient.challengeMillisInTests = 0;
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /**
     * Polls up to 500 times at 10 ms, then returns the count-th result, counted from one: count 2
     * returns results.get(1). A timeout surfaces as an IndexOutOfBoundsException rather than a
     * failed assert.
     */
    private static <T> T await(List<T> results, int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return results.get(count - 1);
    }

    /**
     * Returns the server's live list for that kind, which after a timeout may be null or shorter
     * than count. Callers index into it directly.
     */
    private List<MocaaStore.Entry> awaitLogs(String kind, int count) throws InterruptedException {
        for (int i = 0; i < 500 && (server.mocaa.logs.get(kind) == null || server.mocaa.logs.get(kind).size() < count); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return server.mocaa.logs.get(kind);
    }

    private void initialize() throws InterruptedException {
        Bundle options = TestSupport.options();
        final List<MocaaResult> results = new ArrayList<MocaaResult>();
        MocaaSDK.initialize(activity, options, (result, isOpen, message) -> results.add(result));
        assertEquals(1, await(results, 1).getResultCode());
    }

    /**
     * Fails with a NullPointerException when the key is absent, and getAsString rejects nested
     * objects, so use it only for plain fields.
     */
    private static String s(JsonObject body, String key) {
        return body.get(key).getAsString();
    }

    @Test
    public void platformExceptionAndBannerLogsReachTheServer() throws Exception {
        initialize();
        List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();
        MocaaSDK.writePlatformLog(activity, "tutorial done", "GAME", "TUTORIAL", results::add);
        // Each listener is awaited before the next call, so the GAME and BANNER logs reach the
        // server in that order.
        assertEquals(1, await(results, 1).getServerReturnCode());
        MocaaLog.logException("MyTag", "oops");
        MocaaSDK.writePlatformLogByBannerInfo(activity, 7, "BN007", "close", results::add);
        assertEquals(1, await(results, 2).getServerReturnCode());

        // The exception log has no listener, so it may come in either place after the first.
        Map<String, JsonObject> logs = new HashMap<String, JsonObject>();
        // Keyed by primary_code, so the three logs are matched whatever order they arrived in.
        // Each kind must appear exactly once, or a later entry overwrites an earlier one.
        for (MocaaStore.Entry entry : awaitLogs("platform", 3)) {
            logs.put(s(entry.body, "primary_code"), entry.body);
        }
        JsonObject game = logs.get("GAME"), exception = logs.get("EXCEPTION"), banner = logs.get("BANNER");
        assertEquals("GAME/TUTORIAL/tutorial done", s(game, "primary_code") + "/" + s(game, "secondary_code") + "/" + s(game, "content"));
        assertEquals("EXCEPTION/MyTag", s(exception, "primary_code") + "/" + s(exception, "secondary_code"));
        // Only the end of the exception content is checked, since the SDK may put more text before
        // the message.
        assertTrue(s(exception, "content").endsWith("oops"));
        assertEquals("BANNER/INFO", s(banner, "primary_code") + "/" + s(banner, "secondary_code"));
        JsonObject content = banner.getAsJsonObject("content");
        // The banner content is a nested JSON object, not a string, so its fields are read one by
        // one.
        assertEquals("7 BN007 close", content.get("banner_id").getAsInt() + " " + s(content, "banner_code") + " " + s(content, "event_type"));
    }

    @Test
    public void gameLogsAreSentUntilTheServersLogLevelReachesTen() throws Exception {
        initialize();
        List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();
        MocaaSDK.writeGameLog(activity, "stage", "clear", "level 3", results::add);
        MocaaSDK.writeGameLog(activity, "stage", "fail", "level 4", results::add);
        assertEquals(1, await(results, 2).getServerReturnCode());
        List<MocaaStore.Entry> logs = awaitLogs("game", 2);
        assertEquals("stage/fail/level 4", s(logs.get(1).body, "primary_code") + "/" + s(logs.get(1).body, "secondary_code") + "/" + s(logs.get(1).body, "content"));

        // A log level of 10 only takes effect once initialize runs again and fetches the server
        // settings.
        server.mocaa.logLevel = 10;
        initialize();
        MocaaSDK.writeGameLog(activity, "stage", "clear", "level 5", results::add);
        // No callback is expected for the third log, so a fixed wait replaces polling. Both counts
        // must stay at two.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(2, results.size());
        assertEquals(2, server.mocaa.logs.get("game").size());
    }

    @Test
    public void sdkLogsItsBillingStartAndAPushThatProvesALogin() throws Exception {
        initialize();
        // Choosing a billing store makes the SDK write a BILLING/INFO platform log of its own; the
        // listener's result is ignored.
        MocaaSDK.setBillingStore(activity, "playstore", result -> { });
        JsonObject billing = awaitLogs("platform", 1).get(0).body;
        assertEquals("BILLING/INFO", s(billing, "primary_code") + "/" + s(billing, "secondary_code"));

        // The login reply's req_id and login_token, as LoginRequest hands them on.
        MocaaSDK.getSdk().notifyLogin("req1", "tok1");
        // setupService creates FcmService, and the data message carries the same req_id that
        // notifyLogin was given.
        Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("sender").addData("req_id", "req1").build());
        JsonObject push = awaitLogs("platform", 2).get(1).body;
        // The push log's content pairs that req_id with the token passed to notifyLogin.
        assertEquals("LOG/LOG1/{\"req_id\":\"req1\",\"token\":\"tok1\"}", s(push, "primary_code") + "/" + s(push, "secondary_code") + "/" + s(push, "content"));
    }

    @Test
    public void logAddressesAndLogTasksWithoutAListener() throws Exception {
        initialize();
        // The session and logging addresses as built for the platform's own hosts.
        System.clearProperty("welbelor.server");
        assertEquals("https://alpha-global-sapi.example/session/on", ApiEndpoints.getFullRestApiAddressSAPI(ApiEndpoints.ApiEndpoint.LOG_SESSION));
        assertEquals("https://alpha-global-mapi.example/v2/logging", ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.LOGGING));
        System.setProperty("welbelor.server", server.url());

        // With a server mode the address cannot be built for, log tasks without a listener end quietly.
        MocaaSDK.getSdk().getConfig().getConfig().putString("SERVER_MODE", "SERVER_QA");
        // The test passes only if neither the exception log nor the LogSessionTask with a null
        // listener throws.
        MocaaLog.logException("MyTag", "oops");
        new LogSessionTask(null).request();
    }

    @Test
    public void uploadSendsTheFilesBytesAndAMissingFileFails() throws Exception {
        initialize();
        // The upload is expected to be stored under this game account number.
        MocaaSDK.getSdk().setGameAccountNo(100001);
        File file = File.createTempFile("replay", ".bin");
        // The bytes include 0 and 0xff, so the server must keep the raw data unchanged. Six bytes
        // gives the size 6 asserted below.
        byte[] bytes = {0, 1, 2, (byte) 0xff, 'M', 'U'};
        Files.write(file.toPath(), bytes);
        List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();

        MocaaSDK.uploadBinary(activity, file.getPath(), "replay.bin", results::add);
        // optInt returns 0 when "size" is missing, so a reply without it fails as a mismatch
        // rather than an exception.
        assertEquals(6, await(results, 1).getResponse().optInt("size"));
        MocaaStore.Upload upload = server.mocaa.uploads.get(0);
        assertEquals("replay.bin", upload.name);
        assertEquals(100001, upload.gameAccountNo);
        assertArrayEquals(bytes, upload.data);

        // A path that does not exist fails with result code 100103, and the server's upload list
        // still holds only the first file.
        MocaaSDK.uploadBinary(activity, new File(file.getParent(), "missing.bin").getPath(), "missing.bin", results::add);
        assertEquals(100103, await(results, 2).getResultCode());
        assertEquals(1, server.mocaa.uploads.size());
    }

    @Test
    public void captchaInitsTheAmsThenReportsEachOutcome() throws Exception {
        // The static SessionState.ready flag is cleared before initialize, so the captcha flow
        // starts from that state.
        SessionState.ready = false;
        initialize();
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        sdk.setGameAccountNo(100001);
        List<MocaaApiResult> results = new ArrayList<MocaaApiResult>();
        HashMap<String, String> property = new HashMap<String, String>();

        // Shown and verified once, then not needed for that account.
        MocaaSDK.executeCaptcha(activity, property, results::add);
        // The first call for an account shows the challenge; the second for the same account
        // answers is_shown false.
        assertEquals("{\"return_code\":1,\"is_shown\":true}", await(results, 1).getResponse().toString());
        MocaaSDK.executeCaptcha(activity, property, results::add);
        assertEquals("{\"return_code\":1,\"is_shown\":false}", await(results, 2).getResponse().toString());

        // A new account needs the challenge again. A 60-second challenge delay then makes this
        // call end with server code 100903, and the delay is reset straight after.
        sdk.setGameAccountNo(100002);
        RecaptchaClient.challengeMillisInTests = 60000;
        MocaaSDK.executeCaptcha(activity, property, results::add);
        assertEquals(100903, await(results, 3).getServerReturnCode());
        RecaptchaClient.challengeMillisInTests = 0;

        // The activity is finished before the call, and a finished activity makes the captcha end
        // with 100902.
        Activity leaving = Robolectric.buildActivity(Activity.class).setup().get();
        leaving.finish();
        MocaaSDK.executeCaptcha(leaving, property, results::add);
        assertEquals(100902, await(results, 4).getServerReturnCode());

        // A token for a site key the server did not give out is refused.
        AppConfig.getInstance().saveInitData("{\"return_code\":1,\"site_key\":\"foreign\"}");
        // After init data naming a different site key, the challenge is still shown but the reply
        // carries 100901.
        MocaaSDK.executeCaptcha(activity, property, results::add);
        assertEquals("{\"return_code\":100901,\"is_shown\":true}", await(results, 5).getResponse().toString());
    }
}
