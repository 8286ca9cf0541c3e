/*
 * Reports a session start to the LOG_SESSION endpoint with device and locale details, notifying an
 * ApiListener only if one was given. The address comes from the SAPI variant of the endpoint
 * lookup, while the connection is created the same way as the other tasks, with the current access
 * token. The HTTP callback either expires the token on a 401 and moves to STATUS_NEED_ACCESSTOKEN,
 * or records code, body and exception and moves to STATUS_CALLBACK. deliverResult builds its
 * result from those recorded fields. Needs no Activity, so the request can be built without a
 * screen.
 */
package com.welbelor.mocaa;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 세션을 로그에 기록하는 클래스
 */
class LogSessionTask extends AbstractApiRequest {

    /**
     * Written by the HTTP callback and read by deliverResult; they keep their defaults until a
     * non-401 response arrives.
     */
    private int statusCode;
    private String responseBody;
    private Exception exception;
    private MocaaListener.ApiListener listener;

    public LogSessionTask(MocaaListener.ApiListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, Exception e) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(statusCode, responseBody, e));
        }
    }

    @Override
    protected void deliverResult() {
        // The null check lets the session be logged without anyone waiting for the result.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            final String reqUri = ApiEndpoints.getFullRestApiAddressSAPI(ApiEndpoints.ApiEndpoint.LOG_SESSION);

            final String body = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(reqUri, getTokenManager().getAccessToken());
            HttpRequester httpRequester = new HttpRequester();

            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int code, String recvData, Exception exception) {
                    // A 401 records nothing, so only the token refresh path follows, not a result
                    // delivery.
                    if (401 == code) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        statusCode = code;
                        responseBody = recvData;
                        LogSessionTask.this.exception = exception;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });

        } catch (Exception e) {
            // A failure while building the body or the connection is reported as 100103 with no
            // status change, when a listener was given.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
            }
        }
    }

    private String buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();
        String serviceCode = config.getServiceCode();
        JSONObject json = new JSONObject();

        json.put("service_code", JsonValueEncoder.encode(serviceCode));
        json.put("os_type", JsonValueEncoder.encode(MocaaDevice.getOSType()));
        // The cached UUID avoids needing an Activity; every field here goes through
        // JsonValueEncoder.
        json.put("uuid", JsonValueEncoder.encode(MocaaDevice.getCachedUUID()));
        json.put("time_zone", JsonValueEncoder.encode(MocaaDevice.getTimezone()));
        json.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
        json.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));

        return json.toString();
    }
}
