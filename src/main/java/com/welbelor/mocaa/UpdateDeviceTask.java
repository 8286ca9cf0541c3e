/*
 * Updates the server's record of this device, linking it to a game account number and pin id,
 * through the UPDATE_DEVICE endpoint. The body combines config, device identity, client IP and the
 * push registration id already held by the PushManager, with the account details nested under
 * "params". As in the other tasks, a 401 expires the access token and sets
 * STATUS_NEED_ACCESSTOKEN, while other responses are stored and followed by STATUS_CALLBACK.
 * deliverResult then passes the stored outcome to the listener if one was given.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device 정보를 업데이트하는 태스크
 *
 */
class UpdateDeviceTask extends AbstractApiRequest {
    private Activity activity;
    private MocaaListener.ApiListener listener;

    /**
     * Sent inside the nested params object, together with pinId.
     */
    private int gameAccountNo;
    private String pinId;
    private int statusCode;
    private String responseBody;
    private Exception exception;

    /**
     * @param activity activity
     * @param gameAccountNo 게임 account no
     * @param pinId 게임 account no 에 해당 하는 pinId
     * @param listener MocaaListener 콜백 핸들러
     */
    public UpdateDeviceTask(Activity activity, int gameAccountNo, String pinId, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.gameAccountNo = gameAccountNo;
        this.pinId = pinId;
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, Exception e) {
        if (listener != null)
            listener.onResult(MocaaApiResult.resultFromHttpResult(statusCode, responseBody, e));
    }

    @Override
    protected void deliverResult() {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            final String reqUri = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.UPDATE_DEVICE);
            final String body = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(reqUri, getTokenManager().getAccessToken());
            HttpRequester httpRequester = new HttpRequester();

            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int code, String recvData, Exception exception) {
                    // No field is written on 401, leaving any earlier stored outcome in place.
                    if (401 == code) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        statusCode = code;
                        responseBody = recvData;
                        UpdateDeviceTask.this.exception = exception;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Only failures before the request is handed to HttpRequester arrive here; network
            // errors come back through the callback's exception argument.
            if (listener != null)
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    private String buildRequestBody() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        PushManager pushManager = sdk.getPushManager();
        String serviceCode = config.getServiceCode();
        String uuid = MocaaDevice.getUUID(activity);
        String osType = MocaaDevice.getOSType();
        // Reads the registration id already held rather than registering, so the token may be
        // empty if registration never ran.
        String deviceToken = pushManager.getRegistrationId();
        String clientIp = MocaaDevice.getClientIp(activity);
        JSONObject json = new JSONObject();
        JSONObject jsonParam = new JSONObject();
        // The account number and pin id are put raw; the nested object is added whole under
        // "params", not as a string.
        jsonParam.put("game_account_no", gameAccountNo);
        jsonParam.put("pin_id", pinId);

        json.put("service_code", JsonValueEncoder.encode(serviceCode));
        json.put("uuid", JsonValueEncoder.encode(uuid));
        // os_type is put unencoded, while the other strings in the top level go through
        // JsonValueEncoder.
        json.put("os_type", osType);
        json.put("device_token", JsonValueEncoder.encode(deviceToken));

        json.put("params", jsonParam);
        json.put("client_ip", JsonValueEncoder.encode(clientIp));
        json.put("pns_type", MocaaConst.kPNS_TYPE_ANDROID);

        return json.toString();
    }
}
