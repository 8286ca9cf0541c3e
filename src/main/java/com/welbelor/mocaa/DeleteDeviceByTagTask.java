/*
 * Sends an authenticated JSON request to the DELETE_DEVICE endpoint that names the device by a
 * caller-supplied tag, and reports the outcome to an optional ApiListener. sendRequest builds the
 * body, opens a connection carrying the token manager's current access token and hands both to an
 * HttpRequester, whose callback runs once the response arrives. A 401 expires the access token and
 * moves the request to STATUS_NEED_ACCESSTOKEN. Any other outcome is stored in statusCode,
 * responseBody and exception before the status becomes STATUS_CALLBACK, and deliverResult builds
 * its MocaaApiResult from those stored fields.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteDeviceByTagTask extends AbstractApiRequest {

    private Activity activity;
    private MocaaListener.ApiListener listener;
    /**
     * Sent as the "tag" field of the body, in place of the device UUID used by the untagged
     * delete.
     */
    private final String tag;
    private int statusCode;
    private String responseBody;
    private Exception exception;

    public DeleteDeviceByTagTask(Activity activity, String tag, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, Exception e) {
        if (listener != null)
            listener.onResult(MocaaApiResult.resultFromHttpResult(statusCode, responseBody, e));
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(
                statusCode, responseBody, exception);

        listener.onResult(result);
    }

    @Override
    protected void sendRequest() {
        try {
            final String reqUri = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.DELETE_DEVICE);
            final String body = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(reqUri, getTokenManager().getAccessToken());
            HttpRequester httpRequester = new HttpRequester();

            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int code, String recvData, Exception exception) {
                    // HttpURLConnection throws when the body of an error response is read, so a
                    // 401 arrives through HttpRequester's catch branch, which reads the status
                    // code again; recvData is then null.
                    if (401 == code) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        statusCode = code;
                        responseBody = recvData;
                        DeleteDeviceByTagTask.this.exception = exception;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the body or opening the connection are reported here at
            // once, and the status is left unchanged, so no STATUS_CALLBACK follows.
            if (listener != null)
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    private String buildRequestBody() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject json = new JSONObject();

        json.put("service_code", serviceCode);

        // Only the tag passes through JsonValueEncoder; service_code and client_ip are put as
        // returned, and params is always an empty string.
        json.put("tag", JsonValueEncoder.encode(tag));
        json.put("params", "");
        json.put("client_ip", clientIp);

        return json.toString();
    }
}
