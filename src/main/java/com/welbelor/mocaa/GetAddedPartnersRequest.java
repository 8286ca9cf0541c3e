/*
 * Builds the body for the GET_ADDED_PARTNERS endpoint; PassThroughRequest does the posting and the
 * token handling.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the partner accounts linked to the current game account. The response is passed through.
 */
class GetAddedPartnersRequest extends PassThroughRequest {

    public GetAddedPartnersRequest(Activity activity, MocaaListener.ApiListener listener) {
        super(activity, ApiEndpoints.ApiEndpoint.GET_ADDED_PARTNERS, listener);
    }

    @Override
    protected String buildRequestBody() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        // The account number is read from the SDK when the request is sent, so it follows any
        // login change made after construction.
        body.put("game_account_no", sdk.getGameAccountNo());
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));

        return body.toString();
    }
}
