package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads (GET_PUSH_NOTIFICATION) or updates (UPDATE_PUSH_NOTIFICATION) this device's push settings
 * under the given push key; the plugin passes the game account no. The response is passed through.
 */
class PushNotificationTask extends PassThroughRequest {

    private String pushKey;

    public PushNotificationTask(Activity activity, ApiEndpoints.ApiEndpoint apiEndpoint, String pushKey, MocaaListener.ApiListener listener) {
        super(activity, apiEndpoint, listener);
        this.pushKey = pushKey;
    }

    @Override
    protected String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("uuid", JsonValueEncoder.encode(MocaaDevice.getUUID(activity)));
        body.put("pns_type", MocaaConst.kPNS_TYPE_ANDROID);
        body.put("device_token", JsonValueEncoder.encode(config.getDeviceToken()));
        body.put("push_key", JsonValueEncoder.encode(pushKey));
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));

        return body.toString();
    }
}
