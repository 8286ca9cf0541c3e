/*
 * Requests the unconsumed-item list for the current game account and hands the parsed HTTP outcome
 * to one listener. sendRequest posts the service code and account number with the stored access
 * token. A 401 marks the token expired and returns the task to STATUS_NEED_ACCESSTOKEN. Any other
 * response is saved in fields, and deliverResult turns it into a MocaaApiResult once
 * STATUS_CALLBACK is set.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class UnconsumedItemsRequest extends AbstractApiRequest {
    private Activity activity;
    private MocaaListener.ApiListener listener;
    private String responseBody;
    private Exception httpException;
    private int httpCode;


    public UnconsumedItemsRequest(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The body holds only service_code, encoded, and game_account_no as a plain number.
     */
    private String buildUnconsumedListRequest() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        String serviceCode = sdk.getConfig().getServiceCode();
        int gameAccountNo = sdk.getGameAccountNo();
        String uuid = MocaaDevice.getUUID(activity);

        // The uuid object is built but not sent with the request body.
        JSONObject header = new JSONObject();
        header.put("uuid", JsonValueEncoder.encode(uuid));

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(serviceCode));
        body.put("game_account_no", gameAccountNo);

        return body.toString();
    }

    @Override
    protected void onHttpResult(int statusCode, String body, Exception exception) {
        // A null listener is skipped only here; deliverResult and the error path in sendRequest
        // call the listener without a check.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, body, exception);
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
            String endpoint = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.BILLING_ONLINE_UNCOUNSUME_LIST);
            String requestBody = buildUnconsumedListRequest();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(endpoint, getTokenManager().getAccessToken());
            new HttpRequester().request(conn, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int respCode, String respBody, Exception e) {
                    // On a 401 the expired token is discarded and the task returns to
                    // STATUS_NEED_ACCESSTOKEN; the response is not kept or delivered.
                    if (401 == respCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                        return;
                    }
                    // The three fields are set before changeStatus so that deliverResult reads
                    // this response.
                    UnconsumedItemsRequest.this.httpCode = respCode;
                    responseBody = respBody;
                    httpException = e;
                    changeStatus(RequestStatus.STATUS_CALLBACK);
                }
            });
        } catch (Exception e) {
            // Exceptions while building the body or opening the connection are reported as
            // SDK_INTERNAL_EXCEPTION, and no request is sent.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }
}
