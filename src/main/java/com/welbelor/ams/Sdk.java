/*
 * Exposes static entry points for running a captcha, initializing, storing login tokens and
 * matching push messages, all built around the `AmsManager` singleton. Each public request method
 * first takes a fresh id from `requestLog`, and where a result is returned it wraps the caller's
 * listener so the result is logged under that same id. `init` fills the manager's settings and
 * preferences, stores its listener and starts the init request. `executeCaptcha` refuses to run
 * until `SessionState.ready` is true. `onLogin` stores tokens in `amsManager.params`, and
 * `onReceivePush` later looks one up by request id and removes it.
 */
package com.welbelor.ams;

import app.sdk.AmsManager;
import app.sdk.CaptchaExecutor;
import app.sdk.CaptchaHandleWrapper;
import app.sdk.InitResponseHandler;
import app.sdk.SessionState;
import app.sdk.common.callback.CaptchaHandle;
import app.sdk.common.util.AmsException;
import app.sdk.common.util.AppConfig;
import app.sdk.common.util.ContextHolder;
import app.sdk.common.util.Logger;
import app.sdk.model.base.ResultBase;
import app.sdk.net.RecaptchaRequests;

import com.welbelor.ams.common.constant.ErrorCode;
import com.welbelor.ams.common.constant.ServerMode;
import com.welbelor.ams.common.constant.ServerRegion;
import com.welbelor.ams.interfaces.listener.OnExecuteCaptchaListener;
import com.welbelor.ams.interfaces.listener.OnInitListener;
import com.welbelor.ams.interfaces.listener.OnLoginListener;
import com.welbelor.ams.interfaces.listener.OnReceivePushListener;
import com.welbelor.ams.interfaces.model.RequestExecuteCaptcha;
import com.welbelor.ams.interfaces.model.RequestInit;
import com.welbelor.ams.interfaces.model.RequestOnLogin;
import com.welbelor.ams.interfaces.model.RequestOnReceivePush;
import com.welbelor.ams.interfaces.model.ResultCaptcha;
import com.welbelor.ams.interfaces.model.ResultInit;
import com.welbelor.ams.interfaces.model.ResultReceivePush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class Sdk {
    public static final String TAG = "Sdk";
    /**
     * Shared counter for request ids. `addAndGet(1)` makes the first request id 1, and being
     * atomic, concurrent callers never receive the same id.
     */
    public static AtomicInteger logId = new AtomicInteger(0);

    /**
     * Returns the id so the caller can pass it to `resultLog` and pair the `[REQ]` and `[RES]`
     * lines.
     */
    public static int requestLog(String request) {
        int requestId = logId.addAndGet(1);
        Logger.log(TAG, "[AMS][REQ][" + requestId + "] " + request);
        return requestId;
    }

    public static void resultLog(int requestId, String result) {
        Logger.log(TAG, "[AMS][RES][" + requestId + "] " + result);
    }

    public static void eventLog(String event) {
        Logger.log(TAG, "[AMS][EVT] " + event);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Run Captcha

    public static void executeCaptcha(RequestExecuteCaptcha request, OnExecuteCaptchaListener listener) {
        ResultBase result = null;
        final int logIndex = requestLog(request.getName() + "(" + request.toJson().toString() + ")");
        final AmsManager amsManager = AmsManager.instance();
        // Both the success path (through `captchaTask`) and the failure path below report through
        // this wrapper, so every delivered result is logged under `logIndex`.
        OnExecuteCaptchaListener resultListener = new OnExecuteCaptchaListener() {
            @Override
            public void onResult(ResultCaptcha captcha) {
                resultLog(logIndex, request.getName() + "(result: " + captcha.toString() + ")");
                listener.onResult(captcha);
            }
        };
        SessionState session = new SessionState(ResultCaptcha.class, request);
        session.captchaHandle = new CaptchaHandleWrapper(amsManager, resultListener);
        session.captchaTask = new CaptchaExecutor(amsManager, resultListener, request);
        AmsException error;
        try {
            // The result object is created before any check, so the failure path below has an
            // instance to put the error code on.
            result = (ResultBase) session.resultClass.newInstance();
            if (result == null) {
                throw new Exception("Cannot create new ResultBase instance");
            }
            // Readiness is checked before parameters, so an uninitialized SDK reports
            // `AMS_ERROR_NOT_INIT` even for an invalid request.
            if (!SessionState.ready) {
                throw new AmsException(ErrorCode.AMS_ERROR_NOT_INIT);
            }
            if (session.request != null && !session.request.isValid()) {
                throw new AmsException(ErrorCode.AMS_ERROR_PARAMETER);
            }
            // On success the task reports through `resultListener`, and the `return` skips the
            // failure block below.
            session.captchaTask.execute();
            return;
        } catch (AmsException e) {
            error = e;
        } catch (Exception e) {
            // Unexpected failures are dropped without notifying the listener
            return;
        }
        if (result != null) {
            CaptchaHandle callback = session.captchaHandle;
            // The code from the caught `AmsException` is set on the fresh result. It is delivered
            // through the wrapper's listener, which is `resultListener`, so failures are logged
            // too.
            Object failed = result.setCode(error.errorCode.value());
            ((CaptchaHandleWrapper) callback).listener.onResult((ResultCaptcha) failed);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Init

    public static void init(RequestInit request, OnInitListener listener) {
        final int logIndex = requestLog(request.getName() + "(" + request.toJson().toString() + ")");
        final AmsManager amsManager = AmsManager.instance();
        OnInitListener resultListener = new OnInitListener() {
            @Override
            public void onResult(ResultInit result) {
                resultLog(logIndex, request.getName() + "(result: " + result.toString() + ")");
                listener.onResult(result);
            }
        };
        Activity activity = request.getActivity();
        String serviceCode = request.getServiceCode();
        ServerMode serverMode = request.getServerMode();
        ServerRegion serverRegion = request.getServerRegion();
        String oAuthClientId = request.getOAuthClientId();
        String oAuthClientSecret = request.getOAuthClientSecret();
        String adid = request.getADID();
        String uuid = request.getUUID();
        String country = request.getCountry();
        String language = request.getLanguage();
        String clientIp = request.getClientIp();
        // The application context, not the activity, is kept in `ContextHolder`. It is used two
        // steps later to open the shared preferences.
        ContextHolder.context = activity.getApplicationContext();
        HashMap<String, Object> values = new HashMap<>();
        values.put("service_code", serviceCode);
        values.put("server_mode", serverMode.value());
        values.put("server_region", serverRegion.value());
        values.put("client_id", oAuthClientId);
        values.put("client_secret", oAuthClientSecret);
        values.put("adid", adid);
        values.put("uuid", uuid);
        values.put("country", country);
        values.put("language", language);
        values.put("client_ip", clientIp);
        // Assigning a new map discards every earlier setting, including any stored `init_expires`
        // value.
        amsManager.config.settings = values;
        amsManager.preferences.sharedPreferences = ContextHolder.context.getSharedPreferences("com.welbelor.ams.pref", Context.MODE_PRIVATE);
        // `init` never calls the listener itself. It leaves it on the manager for the
        // `InitResponseHandler` passed to the request below.
        amsManager.initListener = resultListener;
        RecaptchaRequests.requestInit(new InitResponseHandler(amsManager));
    }

    /**
     * Returns true only when `SessionState.ready` is set and now is at or before the stored
     * expiry. For example, with expiry 1000 the call returns true at time 1000 and false at 1001.
     */
    public static boolean isInit() {
        final AmsManager amsManager = AmsManager.instance();
        boolean result;
        if (SessionState.ready) {
            AppConfig config = amsManager.config;
            // Initialization stays valid until the stored expiry time has passed
            // (none is stored yet while a second init is under way)
            Object expires = config.settings.get("init_expires");
            // The stored expiry must be a `Long` in epoch milliseconds, matching `Date.getTime()`.
            result = expires != null && new Date().getTime() <= ((Long) expires).longValue();
        } else {
            result = false;
        }
        Logger.log(TAG, "Sdk.isInit : result = " + result);
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Activity Result

    public static void onActivityResult(Activity activity, int requestCode, int result, Intent data) {
        Logger.log(TAG, "Sdk.onActivityResult : activity = " + activity + ", requestCode = " + requestCode + ", resultCode = " + result + ", data = " + data);
        // Only logs and obtains the manager instance. No result handling happens here.
        AmsManager.instance();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Push

    public static void onLogin(RequestOnLogin request, OnLoginListener listener) {
        final int logIndex = requestLog(request.getName() + "(" + request.toJson().toString() + ")");
        final AmsManager amsManager = AmsManager.instance();
        // `purgeExpired` runs before the new token is added.
        amsManager.purgeExpired();
        // Tokens are stored under "<expiry time>_<request id>"
        long expiresAt = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(request.getExpiredMinute());
        // For example, at time 1700000000000 with an `expiredMinute` of 5, the offset is 300000 ms
        // and request id "abc" gives the key "1700000300000_abc".
        amsManager.params.put(String.format("%s_%s", expiresAt, request.getReqId()), request.getToken());
        resultLog(logIndex, request.getName() + "(void)");
        // The listener is called synchronously and receives no result object.
        listener.onResult();
    }

    public static void onReceivePush(RequestOnReceivePush request, OnReceivePushListener listener) {
        final int logIndex = requestLog(request.getName() + "(" + request.toJson().toString() + ")");
        final AmsManager amsManager = AmsManager.instance();
        amsManager.purgeExpired();
        ResultReceivePush result;
        JSONObject data = request.getPushData();
        // `optString` with a default of "" turns a missing `req_id` into an empty string, which
        // takes the failure branch.
        String reqId = data.optString("req_id", "");
        if (reqId.length() < 1) {
            // Failure carries `AMS_ERROR_FAIL`, with both request id and token set to null.
            result = new ResultReceivePush()
                    .setCode(ErrorCode.AMS_ERROR_FAIL.value())
                    .setMessage(ErrorCode.AMS_ERROR_FAIL.message())
                    .setReqId(null)
                    .setToken(null);
            resultLog(logIndex, request.getName() + "(result: " + result.toString() + ")");
            listener.onResult(result);
            return;
        }

        // Find the stored token whose key carries this request id
        String token = "";
        String key = "";
        // The loop stops at the first matching key. When nothing matches, `token` and `key` stay
        // empty.
        for (String k : amsManager.params.keySet()) {
            String[] parts = k.split("_", 2);
            // The text after the first underscore is compared, so "1700000300000_abc" matches the
            // request id "abc" and "1700000300000_a_b" the id "a_b".
            if (parts[1].equals(reqId)) {
                token = amsManager.params.get(k);
                key = k;
                break;
            }
        }
        // A found token is removed, so each stored token is handed out once. A second push with
        // the same id gets an empty token.
        if (token.length() > 0) {
            amsManager.params.remove(key);
        }

        // The success code is returned even when no token was found, so callers tell the two cases
        // apart by an empty token.
        result = new ResultReceivePush()
                .setCode(ErrorCode.AMS_ERROR_SUCCESS.value())
                .setMessage(ErrorCode.AMS_ERROR_SUCCESS.message())
                .setReqId(reqId)
                .setToken(token);
        resultLog(logIndex, request.getName() + "(result: " + result.toString() + ")");
        listener.onResult(result);
    }
}
