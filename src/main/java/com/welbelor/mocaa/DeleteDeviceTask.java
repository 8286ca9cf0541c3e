/*
 * Asks the DELETE_DEVICE endpoint to remove this device, identified by the UUID read through the
 * activity, and reports the outcome to an optional ApiListener. The request body is JSON sent
 * through a new HttpRequester over a connection carrying the current access token. The response
 * callback either expires the token on 401 and moves to STATUS_NEED_ACCESSTOKEN, or stores code,
 * body and exception and moves to STATUS_CALLBACK. deliverResult later converts those three stored
 * fields into a MocaaApiResult.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteDeviceTask extends AbstractApiRequest {
    private Activity activity;
    private MocaaListener.ApiListener listener;

    private int statusCode;
    private String responseBody;
    private Exception exception;

    public DeleteDeviceTask(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, Exception e) {
        if (listener != null)
            listener.onResult(MocaaApiResult.resultFromHttpResult(statusCode, responseBody, e));
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(
                statusCode, responseBody, exception);

        listener.onResult(result);
    }

    @Override
    protected void sendRequest() {
        try {
            final String reqUri = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.DELETE_DEVICE);

            final String body = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(reqUri, getTokenManager().getAccessToken());
            HttpRequester httpRequester = new HttpRequester();

            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int code, String recvData, Exception exception) {
                    // A 401 stores nothing in the fields below, so a later deliverResult would
                    // still see the defaults: code 0 and null body and exception.
                    if (401 == code) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        statusCode = code;
                        responseBody = recvData;
                        // Qualified with the outer class because the callback parameter has the
                        // same name as the field and would otherwise hide it.
                        DeleteDeviceTask.this.exception = exception;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the JSON, resolving the endpoint or creating the connection
            // throws; the HTTP callback is then never registered.
            if (listener != null)
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    private String buildRequestBody() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);
        String uuid = MocaaDevice.getUUID(activity);

        JSONObject json = new JSONObject();
        json.put("service_code", serviceCode);
        // The uuid is encoded while service_code and client_ip are not; params is sent as an empty
        // string.
        json.put("uuid", JsonValueEncoder.encode(uuid));

        json.put("params", "");
        json.put("client_ip", clientIp);

        return json.toString();
    }
}
