/*
 * Posts the account's disconnect request with the current access token and keeps the HTTP outcome.
 * deliverResult then either reports a failure or clears the local login first. A 401 marks the
 * token expired and moves the request to STATUS_NEED_ACCESSTOKEN instead of reporting. The
 * listener is optional, and every report to it is skipped when it is null.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the game account on the server, then disconnects the current auth provider and clears
 * the local login. Local state changes only after the server reports success.
 */
class DisconnectRequest extends AbstractApiRequest {
    /**
     * The account to delete, sent as game_account_no and fixed at construction.
     */
    private int gameAccountNo;
    private Activity activity;
    private MocaaListener.ApiListener listener;
    /**
     * These three fields hold the HTTP outcome between the response callback and deliverResult.
     */
    private int httpCode;
    private String responseBody;
    private Exception httpException;

    public DisconnectRequest(Activity activity, int gameAccountNo, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.gameAccountNo = gameAccountNo;
        this.listener = listener;
    }

    /**
     * Built inside sendRequest, so a JSONException here lands in that method's catch and is
     * reported as an internal exception.
     */
    private String buildDisconnectRequest() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        jsonParam.put("store_type", JsonValueEncoder.encode(config.getStoreTypeName()));
        jsonParam.put("game_account_no", gameAccountNo);
        jsonParam.put("params", "");
        jsonParam.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));
        return jsonParam.toString();
    }

    /**
     * Reports straight from the given response, without the success check or login clearing that
     * deliverResult applies.
     */
    @Override
    protected void onHttpResult(int responseCode, String body, Exception e) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, body, e));
        }
    }

    @Override
    protected void deliverResult() {
        final MocaaSDKImp sdk = MocaaSDK.getSdk();
        final MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
        // Both the SDK result code and the server return code must equal 1. For example, an HTTP
        // success carrying a server return code of 0 takes this branch, so no local state is
        // touched.
        if (result.getResultCode() != 1 || result.getServerReturnCode() != 1) {
            if (listener != null) {
                listener.onResult(result);
            }
            return;
        }
        // authResult is never read: the login is cleared and the listener gets the server result,
        // not the provider's.
        MocaaListener.DisconnectResultListener clearLogin = new MocaaListener.DisconnectResultListener() {
            @Override
            public void onResult(MocaaAuthResult authResult) {
                sdk.getConfig().clearMultiLogin();
                sdk.resetLocalLogin();
                sdk.setPartnerAuth(null);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        };
        // With no current auth provider there is nothing to disconnect, so the clearing runs at
        // once with a null auth result.
        AuthProvider auth = sdk.getCurrentAuth();
        if (auth != null) {
            auth.disconnect(activity, clearLogin);
        } else {
            clearLogin.onResult(null);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String urlString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.DISCONNECT);
            String postParams = buildDisconnectRequest();
            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
            new HttpRequester().request(connection, postParams, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int responseCode, String response, Exception e) {
                    // On 401 the outcome fields stay unset and the listener is not called here.
                    if (401 == responseCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // These fields are stored before changeStatus, since deliverResult builds
                        // its result from them.
                        httpCode = responseCode;
                        responseBody = response;
                        httpException = e;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
            }
        }
    }
}
