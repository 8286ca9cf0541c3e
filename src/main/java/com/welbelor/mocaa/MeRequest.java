/*
 * Builds the body for the ME endpoint; PassThroughRequest posts it and reports the response
 * unchanged.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the game account's information from the server. The response is passed through.
 */
class MeRequest extends PassThroughRequest {

    /**
     * The account asked about is fixed at construction. GetAddedPartnersRequest, by contrast,
     * reads the SDK's current account when the body is built.
     */
    private int gameAccountNo;

    public MeRequest(Activity activity, int gameAccountNo, MocaaListener.ApiListener listener) {
        super(activity, ApiEndpoints.ApiEndpoint.ME, listener);
        this.gameAccountNo = gameAccountNo;
    }

    @Override
    protected String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("game_account_no", gameAccountNo);
        // params goes as an empty string, and client_ip comes from the constructor's activity.
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));

        return body.toString();
    }
}
