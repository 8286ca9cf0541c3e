/*
 * Robolectric tests drive Sdk's init, captcha, login and push calls against a StandInServer whose
 * URL is passed through a system property. Each test gets a fresh server and activity and clears
 * SessionState.ready; tearDown removes the property and stops the server. Callbacks go into
 * blocking queues and are read with await, which drains the main looper between polls, so results
 * posted to the main thread arrive as well as those from other threads.
 */
package com.welbelor.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.sdk.AmsManager;
import app.sdk.InitResponseHandler;
import app.sdk.SessionState;
import app.sdk.common.util.AppConfig;

import com.welbelor.ams.api.model.APIResponse;
import com.welbelor.ams.common.constant.ErrorCode;
import com.welbelor.ams.common.constant.ServerMode;
import com.welbelor.ams.common.constant.ServerRegion;
import com.welbelor.ams.interfaces.model.RequestExecuteCaptcha;
import com.welbelor.ams.interfaces.model.RequestInit;
import com.welbelor.ams.interfaces.model.RequestOnLogin;
import com.welbelor.ams.interfaces.model.RequestOnReceivePush;
import com.welbelor.ams.interfaces.model.ResultCaptcha;
import com.welbelor.ams.interfaces.model.ResultInit;
import com.welbelor.ams.interfaces.model.ResultReceivePush;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SessionState.ready is static, so it is reset here to keep one test's session from
        // carrying into the next.
        SessionState.ready = false;
    }

    @After
    public void tearDown() {
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /** Waits for a callback that may come on an OkHttp thread or through the main looper. */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        // Up to 200 rounds of running the main looper's queued work and then polling for 50 ms,
        // about 10 seconds in all, before the test fails with no callback.
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = queue.poll(50, TimeUnit.MILLISECONDS);
            if (value != null) {
                return value;
            }
        }
        throw new AssertionError("no callback");
    }

    private ResultInit init() throws InterruptedException {
        return init("secret");
    }

    private ResultInit init(String secret) throws InterruptedException {
        // With capacity 1, a second callback for the same call would make add throw
        // IllegalStateException, so each call must answer once.
        BlockingQueue<ResultInit> results = new ArrayBlockingQueue<>(1);
        // Every request field is filled in, and only the client secret differs between the two
        // init overloads.
        Sdk.init(new RequestInit().setActivity(activity).setServiceCode("SVC1").setServerMode(ServerMode.LIVE)
                .setServerRegion(ServerRegion.fromString("GLOBAL")).setOAuthClientId("client").setOAuthClientSecret(secret)
                .setUUID("uuid-1").setADID("adid").setCountry("KR").setLanguage("ko").setClientIp("127.0.0.1"), results::add);
        return await(results);
    }

    private ResultCaptcha captcha(int gameAccountNo) throws InterruptedException {
        BlockingQueue<ResultCaptcha> results = new ArrayBlockingQueue<>(1);
        Sdk.executeCaptcha(new RequestExecuteCaptcha().setActivity(activity).setGameAccountNo(gameAccountNo)
                .setProperty(new HashMap<>()), results::add);
        return await(results);
    }

    @Test
    public void initHoldsUntilTheReplysDurationEnds() throws Exception {
        long before = System.currentTimeMillis();
        ResultInit result = init();
        assertTrue(result.toString(), result.isSuccess());
        assertTrue(Sdk.isInit());
        // The stand-in answers duration 60 (minutes).
        long expires = (Long) AppConfig.getInstance().settings.get("init_expires");
        // The expiry must be 60 minutes (3600000 ms) after some moment between the call and the
        // check: at least before plus 3600000 and at most now plus 3600000.
        assertTrue(expires >= before + 3600000L && expires <= System.currentTimeMillis() + 3600000L);
        // Moving init_expires 1 ms into the past makes isInit report false without another
        // request.
        AppConfig.getInstance().settings.put("init_expires", System.currentTimeMillis() - 1);
        assertFalse(Sdk.isInit());
    }

    @Test
    public void initFailsOnARefusedTokenOrABodyThatIsNotJson() throws Exception {
        // A refused token request comes back as status and body joined by a colon, here 401 with
        // the server's JSON error.
        assertEquals("401:{\"error\":\"invalid_client\"}", init("").getMessage());
        assertTrue(init().isSuccess());
        BlockingQueue<ResultInit> results = new ArrayBlockingQueue<>(1);
        // Installs the queue as the manager's init listener, so the handler's outcome can be
        // awaited directly.
        AmsManager.instance().initListener = results::add;
        // A 200 reply whose body is not JSON counts as AMS_ERROR_NETWORK and also undoes the init
        // that succeeded just before, as the following asserts check.
        new InitResponseHandler(AmsManager.instance()).onResponse(new APIResponse().setResponseCode(200).setResponseText("busy"));
        assertEquals(ErrorCode.AMS_ERROR_NETWORK.value(), await(results).getCode());
        assertFalse(Sdk.isInit());
    }

    @Test
    public void captchaNeedsInit() throws Exception {
        // No init runs in this test and setUp cleared the session, so captcha fails with
        // AMS_ERROR_NOT_INIT.
        assertEquals(ErrorCode.AMS_ERROR_NOT_INIT.value(), captcha(7).getCode());
    }

    @Test
    public void pushGivesBackTheLoginTokenOnce() throws Exception {
        // Records token tok1 under request id req1 with a 10-minute expiry; the completion
        // callback is ignored.
        Sdk.onLogin(new RequestOnLogin().setActivity(activity).setExpiredMinute(10).setReqId("req1").setToken("tok1"), () -> { });

        // The first push naming req1 returns tok1, a repeat of it no longer returns the token, and
        // a push without req_id is not a success.
        ResultReceivePush first = push("{\"req_id\":\"req1\"}");
        assertTrue(first.isSuccess());
        assertEquals("tok1", first.getToken());
        assertEquals("", push("{\"req_id\":\"req1\"}").getToken());
        assertFalse(push("{\"title\":\"hello\"}").isSuccess());
    }

    /**
     * Reads the result straight after the call, so it only works if onReceivePush calls back
     * before returning; otherwise it returns null.
     */
    private static ResultReceivePush push(String data) throws Exception {
        ResultReceivePush[] result = new ResultReceivePush[1];
        Sdk.onReceivePush(new RequestOnReceivePush().setPushData(new JSONObject(data)), r -> result[0] = r);
        return result[0];
    }
}
