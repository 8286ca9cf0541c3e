package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads (GET_PUSH_NOTIFICATION) or updates (UPDATE_PUSH_NOTIFICATION) this device's push settings
 * under the given push key; the plugin passes the game account no. The response is passed through.
 */
class PushNotificationTask extends AbstractApiRequest {

    private Activity activity;
    private MocaaListener.ApiListener listener;
    private ApiEndpoints.ApiEndpoint apiEndpoint;
    private String pushKey;
    private String responseBody;
    private Exception httpException;
    private int httpCode;

    public PushNotificationTask(Activity activity, ApiEndpoints.ApiEndpoint apiEndpoint, String pushKey, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.apiEndpoint = apiEndpoint;
        this.pushKey = pushKey;
        this.listener = listener;
    }

    private String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("uuid", JsonValueEncoder.encode(MocaaDevice.getUUID(activity)));
        body.put("pns_type", "gcm");
        body.put("device_token", JsonValueEncoder.encode(config.getDeviceToken()));
        body.put("push_key", JsonValueEncoder.encode(pushKey));
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));

        return body.toString();
    }

    @Override
    protected void onHttpResult(int c, String string, Exception exception) {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(c, string, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
            listener.onResult(result);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String endpoint = ApiEndpoints.getFullRestApiAddress(apiEndpoint);
            String requestBody = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(endpoint, getTokenManager().getAccessToken());
            new HttpRequester().request(conn, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int respCode, String respBody, Exception e) {
                    if (401 == respCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                        return;
                    }
                    PushNotificationTask.this.httpCode = respCode;
                    responseBody = respBody;
                    httpException = e;
                    changeStatus(RequestStatus.STATUS_CALLBACK);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(100103, e));
            }
        }
    }
}
