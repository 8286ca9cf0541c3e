package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs this device's details once initialization has finished. The listener may be null.
 */
class DeviceLogTask extends AbstractApiRequest {

    private Activity activity;
    private MocaaListener.ApiListener listener;
    private String responseBody;
    private Exception httpException;
    private int httpCode;

    public DeviceLogTask(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("store_type", JsonValueEncoder.encode(config.getStoreTypeName()));
        body.put("uuid", JsonValueEncoder.encode(MocaaDevice.getUUID(activity)));
        body.put("adid", JsonValueEncoder.encode(MocaaDevice.getAdvertisingId()));
        body.put("os_type", JsonValueEncoder.encode(MocaaDevice.getOSType()));
        body.put("os_version", JsonValueEncoder.encode(MocaaDevice.getOSVersion()));
        body.put("device_model", JsonValueEncoder.encode(MocaaDevice.getModelName()));
        body.put("app_version", JsonValueEncoder.encode(config.getAppVersion()));
        body.put("sdk_version", JsonValueEncoder.encode("3.7.0"));
        body.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
        body.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));
        body.put("time_zone", JsonValueEncoder.encode(MocaaDevice.getTimezone()));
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
            String endpoint = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.LOG_DEVICE);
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
                    DeviceLogTask.this.httpCode = respCode;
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
