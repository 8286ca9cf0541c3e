/*
 * Performs a Google Play Games sign-in call against the REST API as a PlayGameServiceRequest.
 * sendRequest builds a JSON body from the SDK config and the constructor values, sends it with the
 * current access token, and records the HTTP status, body and exception in fields. deliverResult
 * later reads those fields, so it depends on the HTTP callback having run first. A 401 response
 * instead expires the token and sets STATUS_NEED_ACCESSTOKEN rather than STATUS_CALLBACK.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class PgsSignInTask extends PlayGameServiceRequest {
    private final String appId;
    private final String partnerUserId;
    private final String partnerUserToken;
    private final String playerId;
    private final String authCode;
    /**
     * These three fields are written by the HTTP callback in sendRequest and read by
     * deliverResult; together they hold the last response.
     */
    private int statusCode;
    private String responseBody;
    private Exception exception;
    private MocaaListener.ApiListener listener;
    private Activity activity;

    public PgsSignInTask(Activity activity, String appId, String partnerUserId, String partnerUserToken, String playerId, String authCode, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.partnerUserId = partnerUserId;
        this.partnerUserToken = partnerUserToken;
        this.playerId = playerId;
        this.authCode = authCode;
        this.listener = listener;
    }

    private String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        String serviceCode = config.getServiceCode();
        String storeType = config.getStoreTypeName();
        String clientIp = activity != null ? MocaaDevice.getClientIp(activity) : "0.0.0.0";

        JSONObject obj = new JSONObject();
        obj.put("service_code", JsonValueEncoder.encode(serviceCode));
        obj.put("store_type", JsonValueEncoder.encode(storeType));
        obj.put("app_id", JsonValueEncoder.encode(appId));
        obj.put("partner_user_id", JsonValueEncoder.encode(partnerUserId));
        obj.put("partner_user_token", JsonValueEncoder.encode(partnerUserToken));
        obj.put("player_id", JsonValueEncoder.encode(playerId));
        obj.put("auth_code", JsonValueEncoder.encode(authCode));
        // params is always sent as a raw empty string, the one field not passed through
        // JsonValueEncoder.
        obj.put("params", "");
        obj.put("client_ip", JsonValueEncoder.encode(clientIp));
        return obj.toString();
    }

    @Override
    protected void onHttpResult(int returnCode, String response, Exception exception) {
        // Unlike deliverResult, this path skips delivery when no listener is set.
        if(listener != null)
            listener.onResult(MocaaApiResult.resultFromHttpResult(returnCode, response, exception));
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
        // Only a successful call whose server return code is 1 is enriched; e.g. a success with
        // code 0 reaches the listener unchanged.
        boolean newSign = result.isSuccess() && result.getServerReturnCode() == 1;
        if(newSign) {
            // The request's own identifiers are copied into the response so the listener sees them
            // with the server data; a JSONException here is swallowed and the result is still
            // delivered.
            try {
                result.getResponse().put("app_id", this.appId);
                result.getResponse().put("partner_user_id", this.partnerUserId);
                result.getResponse().put("player_id", this.playerId);
                result.getResponse().put("auth_code", this.authCode);
            } catch (JSONException je) {
            }
        }
        this.listener.onResult(result);
    }

    @Override
    protected void sendRequest() {
        try {
            String requestUri = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_IN);
            String requestBody = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(requestUri, getTokenManager().getAccessToken());
            new HttpRequester().request(conn, requestBody, new HttpRequester.ResponseCallback()
            {
                @Override
                public void onRequestResult(int returnCode, String response, Exception exception)
                {
                    // An expired token sends the request back for a fresh access token
                    if(HttpURLConnection.HTTP_UNAUTHORIZED == returnCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    }else {
                        statusCode = returnCode;
                        responseBody = response;
                        PgsSignInTask.this.exception = exception;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });

        } catch (Exception e) {
            // Failures while building the body or the connection are reported straight to the
            // listener as SDK_INTERNAL_EXCEPTION, with no status change.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }
}
