/*
 * Registers this device for push with the REST API and reports the outcome to an optional
 * ApiListener. buildRegistrationBody gathers the push registration id, store and service codes,
 * device and locale details, app and SDK versions and the client IP into one JSON body.
 * sendRequest posts that body to REGIST_DEVICE with the current access token. A 401 expires the
 * token and moves the request to STATUS_NEED_ACCESSTOKEN; any other response is kept in fields for
 * deliverResult and the status moves to STATUS_CALLBACK. Every delivery path checks the listener
 * for null, so the request may be sent without one.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterDeviceRequest extends AbstractApiRequest {
    private Activity activity;
    private MocaaListener.ApiListener listener;

    /**
     * Response captured by the callback in sendRequest; deliverResult wraps these three values
     * into a MocaaApiResult.
     */
    private int statusCode;
    private String responseBody;
    private Exception exception;

    public RegisterDeviceRequest(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Every string value goes through JsonValueEncoder.encode except params, which is sent as an
     * empty string, and pns_type, which is taken as is from MocaaConst. store_type here comes from
     * the configured store name, not from BillingManager's current store.
     */
    private String buildRegistrationBody() throws JSONException {
        MocaaSDKImp mocaaSDK = MocaaSDK.getSdk();

        ClientConfig config = mocaaSDK.getConfig();
        PushManager pushManager = mocaaSDK.getPushManager();

        // Read at build time, so the body carries whatever id PushManager holds when sendRequest
        // runs.
        String deviceToken = pushManager.getRegistrationId();
        String storeType = config.getStoreTypeName();
        String uuid = MocaaDevice.getUUID(activity);
        String serviceCode = config.getServiceCode();
        String osType = MocaaDevice.getOSType();
        String timeZone = MocaaDevice.getTimezone();
        String language = MocaaDevice.getLanguageCode();
        String country = MocaaDevice.getCountryCode();
        String deviceModelName = MocaaDevice.getModelName();
        String osVersion = MocaaDevice.getOSVersion();
        String appVersion = config.getAppVersion();
        String sdkVersion = "3.7.0";
        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject json = new JSONObject();
        json.put("device_token", JsonValueEncoder.encode(deviceToken));
        json.put("store_type", JsonValueEncoder.encode(storeType));
        json.put("uuid", JsonValueEncoder.encode(uuid));
        json.put("service_code", JsonValueEncoder.encode(serviceCode));
        json.put("os_type", JsonValueEncoder.encode(osType));
        json.put("time_zone", JsonValueEncoder.encode(timeZone));
        json.put("language", JsonValueEncoder.encode(language));
        json.put("country", JsonValueEncoder.encode(country));
        json.put("device_model", JsonValueEncoder.encode(deviceModelName));
        json.put("os_version", JsonValueEncoder.encode(osVersion));
        json.put("sdk_version", JsonValueEncoder.encode(sdkVersion));
        json.put("app_version", JsonValueEncoder.encode(appVersion));
        json.put("params", "");
        json.put("client_ip", JsonValueEncoder.encode(clientIp));
        json.put("pns_type", MocaaConst.kPNS_TYPE_ANDROID);

        return json.toString();
    }

    @Override
    protected void onHttpResult(int statusCode, String body, Exception e) {
        if (null != listener) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, body, e);
            listener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
        if (null != listener) {
            listener.onResult(result);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String uriString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.REGIST_DEVICE);
            String body = buildRegistrationBody();

            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(uriString,
                    getTokenManager().getAccessToken());

            HttpRequester httpRequester = new HttpRequester();
            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {

                @Override
                public void onRequestResult(int responseCode, String response, Exception e) {
                    // A 401 only expires the token and changes the status; the listener is not
                    // called for this response.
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
            // Any exception while building the body or opening the connection is reported as
            // SDK_INTERNAL_EXCEPTION, and the status is not changed.
            if (null != listener) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
            }
        }
    }


}
