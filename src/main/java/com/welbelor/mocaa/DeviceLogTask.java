/*
 * Builds the device-log body that PassThroughRequest posts to the LOG_DEVICE endpoint; the
 * response goes back unchanged to the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs this device's details once initialization has finished. The listener may be null.
 */
class DeviceLogTask extends PassThroughRequest {

    public DeviceLogTask(Activity activity, MocaaListener.ApiListener listener) {
        super(activity, ApiEndpoints.ApiEndpoint.LOG_DEVICE, listener);
    }

    /**
     * Config and device values are read when the request is sent, not when it is constructed, so a
     * config change in between shows up in the body.
     */
    @Override
    protected String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();

        JSONObject body = new JSONObject();
        // Every string value goes through JsonValueEncoder, so a null value, for example from
        // getAdvertisingId, still sends its key as JSON null.
        body.put("service_code", JsonValueEncoder.encode(config.getServiceCode()));
        body.put("store_type", JsonValueEncoder.encode(config.getStoreTypeName()));
        body.put("uuid", JsonValueEncoder.encode(MocaaDevice.getUUID(activity)));
        body.put("adid", JsonValueEncoder.encode(MocaaDevice.getAdvertisingId()));
        body.put("os_type", JsonValueEncoder.encode(MocaaDevice.getOSType()));
        body.put("os_version", JsonValueEncoder.encode(MocaaDevice.getOSVersion()));
        body.put("device_model", JsonValueEncoder.encode(MocaaDevice.getModelName()));
        body.put("app_version", JsonValueEncoder.encode(config.getAppVersion()));
        body.put("sdk_version", JsonValueEncoder.encode(MocaaSDK.SDK_VERSION));
        body.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
        body.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));
        body.put("time_zone", JsonValueEncoder.encode(MocaaDevice.getTimezone()));
        // params is sent as an empty string in every case, and client_ip is looked up from the
        // activity passed to the constructor.
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(MocaaDevice.getClientIp(activity)));

        return body.toString();
    }
}
