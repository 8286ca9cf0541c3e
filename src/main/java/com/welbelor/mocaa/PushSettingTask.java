/*
 * Saves the device's push-notification preferences to the SET_PUSH_NOTIFICATION endpoint, first
 * registering the device with the push service to obtain a device token. requestAccessToken
 * performs that registration and, on success, stores the token and moves to
 * STATUS_NEED_ACCESSTOKEN; on failure it reports SDK_PUSH_REGISTRATION_FAILED and changes no
 * status. sendRequest then posts a JSON body built from config, device details, the stored token
 * and the four allow flags. A 401 expires the access token and returns to STATUS_NEED_ACCESSTOKEN;
 * other responses are stored and followed by STATUS_CALLBACK, from which deliverResult builds the
 * listener's result.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push 관련된 설정을 변경하는 비동기 request 를 실행하는 클래스
 *
 */
class PushSettingTask extends AbstractApiRequest {

    private Activity activity;
    private MocaaListener.ApiListener listener;
    /**
     * The four flags are fixed at construction and sent as JSON booleans, not through
     * JsonValueEncoder.
     */
    private final boolean pushAllow;
    private final boolean gamePushAllow;
    private final boolean nightPushAllow;
    private final boolean customPushAllow;
    /**
     * Not final: set only in requestAccessToken's registration callback, and null until
     * registration succeeds.
     */
    private String deviceToken;
    private int statusCode;
    private String responseBody;
    private Exception exception;

    public PushSettingTask(Activity activity, boolean pushAllow, boolean gamePushAllow, boolean nightPushAllow,
                           boolean customPushAllow, MocaaListener.ApiListener listener) {

        this.pushAllow = pushAllow;
        this.gamePushAllow = gamePushAllow;
        this.nightPushAllow = nightPushAllow;
        this.customPushAllow = customPushAllow;

        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(
                statusCode, responseBody, exception);

        if (listener != null)
            listener.onResult(result);
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, Exception e) {
        if (listener != null)
            listener.onResult(MocaaApiResult.resultFromHttpResult(statusCode, responseBody, e));
    }

    /**
     * Registration comes before the status change, so the token request can only follow a
     * successful push registration.
     */
    @Override
    protected void requestAccessToken() {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        PushManager pushManager = sdk.getPushManager();

        pushManager.registDevice(activity, new MocaaListener.PushRegistListener() {
            @Override
            public void onResult(MocaaResult result, String deviceToken) {
                // Success alone is not enough; an empty or null device token is treated as a
                // failed registration.
                if (result.isSuccess() && !TextUtils.isEmpty(deviceToken)) {
                    PushSettingTask.this.deviceToken = deviceToken;
                    changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                } else {
                    // The request stops here: no status change follows, so no token request or
                    // HTTP call is made.
                    if (listener != null) {
                        listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_REGISTRATION_FAILED));
                    }
                }
            }
        });
    }

    @Override
    protected void sendRequest() {
        try {
            final String reqUri = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.SET_PUSH_NOTIFICATION);
            final String body = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(reqUri, getTokenManager().getAccessToken());
            HttpRequester httpRequester = new HttpRequester();

            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int code, String recvData, Exception exception) {
                    // A 401 sends the request back to STATUS_NEED_ACCESSTOKEN without touching
                    // deviceToken, so it is kept for the next attempt.
                    if (401 == code) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        statusCode = code;
                        responseBody = recvData;
                        PushSettingTask.this.exception = exception;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Errors in body building or connection setup go straight to the listener as
            // SDK_INTERNAL_EXCEPTION.
            if (listener != null)
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    private String buildRequestBody() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        // Reads the token stored by requestAccessToken. The UUID comes from the activity, unlike the
        // cached one in LogSessionTask.
        JSONObject json = new JSONObject();

        json.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        json.put("store_type", JsonValueEncoder.encode(config.getStoreTypeName()));
        json.put("uuid", JsonValueEncoder.encode(MocaaDevice.getUUID(activity)));

        // The PNS type constant is put unencoded, unlike the string fields around it.
        json.put("pns_type", MocaaConst.kPNS_TYPE_ANDROID);

        json.put("device_token", JsonValueEncoder.encode(deviceToken));

        json.put("time_zone", JsonValueEncoder.encode(MocaaDevice.getTimezone()));
        json.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));
        json.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
        json.put("device_model", JsonValueEncoder.encode(MocaaDevice.getModelName()));
        json.put("os_version", JsonValueEncoder.encode(MocaaDevice.getOSVersion()));
        // The SDK version is a fixed literal in the body rather than a value read from config.
        json.put("sdk_version", JsonValueEncoder.encode("3.7.0"));
        json.put("app_version", JsonValueEncoder.encode(config.getAppVersion()));

        json.put("push_allow", pushAllow);
        json.put("game_push_allow", gamePushAllow);
        json.put("night_push_allow", nightPushAllow);
        json.put("custom_push_allow", customPushAllow);

        return json.toString();
    }


}
