package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game account's information from the server. The response is passed through.
 */
class MeRequest extends AbstractApiRequest {

    private Activity activity;
    private MocaaListener.ApiListener listener;
    private int gameAccountNo;
    private String responseBody;
    private Exception httpException;
    private int httpCode;

    public MeRequest(Activity activity, int gameAccountNo, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.gameAccountNo = gameAccountNo;
        this.listener = listener;
    }

    private String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("game_account_no", gameAccountNo);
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
            String endpoint = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.ME);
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
                    MeRequest.this.httpCode = respCode;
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
