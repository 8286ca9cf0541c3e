/*
 * Requests game notices from the platform API. sendRequest posts the service code, store type,
 * empty params and client IP with the current access token, and stores the HTTP status, body and
 * exception in fields. A 401 reply expires the token and sets STATUS_NEED_ACCESSTOKEN instead.
 * Otherwise the status becomes STATUS_CALLBACK, and deliverResult turns the stored fields into one
 * MocaaApiResult for the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 게임공지API 요청 객체
 */
class NoticeRequest extends AbstractApiRequest {
    
    private Activity activity;
    private MocaaListener.ApiListener apiListener;

    // 결과를 리스너로 전달하기 위해 임시로 저장해둠
    private int httpStatus;
    private Exception requestException;
    private String responseBody;
    
    /**
     * The listener is required. deliverResult and the error path of sendRequest call it without a
     * null check.
     */
    public NoticeRequest(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.apiListener = listener;
    }

    private String buildRequestBody() throws JSONException{
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);
        String storeType = config.getStoreTypeName();
        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(serviceCode));
        body.put("store_type", JsonValueEncoder.encode(storeType));        
        // params is sent as an empty string, not as an object.
        body.put("params", "");
        body.put("client_ip", JsonValueEncoder.encode(clientIp));
        return body.toString();
    }

    /*
        AbstractApiRequest
     */

    @Override
    protected void onHttpResult(int httpStatus, String response, Exception cause) {
        // Unlike deliverResult, this path allows a null listener.
        if (apiListener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, response, cause);
            apiListener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, requestException);
        apiListener.onResult(result);
    }

    @Override
    protected void sendRequest() {
        try {
            String urlString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.NOTICE);
            String body = buildRequestBody();
            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
            HttpRequester requester = new HttpRequester();
            requester.request(connection, body, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int httpStatus, String response, Exception cause) {
                    // accesstoken 값이 expired.
                    if (401 == httpStatus) {
                        // 액세스 토큰 초기화.
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // 응답 결과를 저장해두고 deliverResult() 에서 처리함.
                        NoticeRequest.this.httpStatus = httpStatus;
                        NoticeRequest.this.responseBody = response;
                        NoticeRequest.this.requestException = cause;
                        // The fields are assigned before the state change, because deliverResult
                        // reads them.
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the body or the connection skip the status change and report
            // SDK_INTERNAL_EXCEPTION directly.
            apiListener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }
}
