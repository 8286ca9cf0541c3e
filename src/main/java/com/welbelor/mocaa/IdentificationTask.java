/*
 * Queries the check-identification API for the current game account and hands the parsed HTTP
 * outcome to one listener. sendRequest posts the body with the stored access token. Its callback
 * either returns the task to STATUS_NEED_ACCESSTOKEN on a 401, or saves the response in fields and
 * sets STATUS_CALLBACK. deliverResult then turns those fields into a MocaaApiResult.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class IdentificationTask extends AbstractApiRequest {

    private Activity activity;
    private MocaaListener.ApiListener listener;
    private String responseBody;
    private Exception httpException;
    private int httpCode;

    public IdentificationTask(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * game_account_no is put as a plain number rather than through JsonValueEncoder, and params is
     * an empty string rather than an object.
     */
    private String buildCheckIdentificationBody() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        String serviceCode = sdk.getConfig().getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(serviceCode));
        body.put("game_account_no", sdk.getGameAccountNo());
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(clientIp));

        return body.toString();
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, Exception exception) {
        // A missing listener is tolerated only here; deliverResult and the error path in
        // sendRequest call the listener directly.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
        listener.onResult(result);
    }

    @Override
    protected void sendRequest() {
        try {
            String endpoint = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.CHECK_IDENTIFICATION);
            String requestBody = buildCheckIdentificationBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(endpoint, getTokenManager().getAccessToken());
            new HttpRequester().request(conn, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int respCode, String respBody, Exception e) {
                    // On a 401 the token is marked expired and the task returns to
                    // STATUS_NEED_ACCESSTOKEN; the response is neither stored nor delivered.
                    if (401 == respCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                        return;
                    }
                    // The fields are stored before the status change because deliverResult reads
                    // them.
                    IdentificationTask.this.httpCode = respCode;
                    responseBody = respBody;
                    httpException = e;
                    changeStatus(RequestStatus.STATUS_CALLBACK);
                }
            });
        } catch (Exception e) {
            // Errors while building the body or connection reach the listener as
            // SDK_INTERNAL_EXCEPTION.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }
}
