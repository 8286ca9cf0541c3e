/*
 * Posts a sign-out for a player, identified by app id, partner user id and player id, to the
 * GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_OUT endpoint and reports the reply to an ApiListener.
 * sendRequest builds the body, sends it with the current access token and routes the response. A
 * 401 expires the token and sets STATUS_NEED_ACCESSTOKEN; anything else is stored in fields for
 * deliverResult and sets STATUS_CALLBACK.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class SignOutRequest extends PlayGameServiceRequest {
    /**
     * These identifiers are fixed at construction and copied into every body this request builds.
     */
    private final String appId;
    private final String partnerUserId;
    private final String playerId;
    private Activity activity;
    private MocaaListener.ApiListener listener;

    /**
     * Last non-401 response, read by deliverResult.
     */
    private int statusCode;
    private String responseBody;
    private Exception exception;

    public SignOutRequest(Activity activity, String appId, String partnerUserId, String playerId,
                          MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.partnerUserId = partnerUserId;
        this.playerId = playerId;
        this.listener = listener;
    }

    private String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        String serviceCode = config.getServiceCode();
        String storeType = config.getStoreTypeName();
        String clientIp = (activity != null) ? MocaaDevice.getClientIp(activity) : "0.0.0.0";

        JSONObject requestBody = new JSONObject();
        requestBody.put("service_code", JsonValueEncoder.encode(serviceCode));
        requestBody.put("store_type", JsonValueEncoder.encode(storeType));
        requestBody.put("app_id", JsonValueEncoder.encode(appId));
        requestBody.put("partner_user_id", JsonValueEncoder.encode(partnerUserId));
        requestBody.put("player_id", JsonValueEncoder.encode(playerId));
        // params is sent as an empty string, not as an object.
        requestBody.put("params", "");
        requestBody.put("client_ip", JsonValueEncoder.encode(clientIp));

        return requestBody.toString();
    }

    @Override
    protected void onHttpResult(int statusCode, String body, Exception e) {
        // Builds the result from its arguments and does nothing when no listener was given.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, body, e);
            listener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {

        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
        listener.onResult(result);

    }

    @Override
    protected void sendRequest() {
        try {
            String uriString =
                    ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_OUT);
            String body = buildRequestBody();

            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(uriString, getTokenManager()
                    .getAccessToken());

            HttpRequester httpRequester = new HttpRequester();
            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {

                @Override
                public void onRequestResult(int responseCode, String response, Exception e) {
                    // On a 401 the response is dropped and only the token state and request status
                    // change.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        statusCode = responseCode;
                        responseBody = response;
                        exception = e;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from building the body or opening the connection go straight to the
            // listener as SDK_INTERNAL_EXCEPTION.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }
}
