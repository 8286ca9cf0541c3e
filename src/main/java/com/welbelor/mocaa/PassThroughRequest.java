/*
 * Base for requests that post a JSON body to one fixed endpoint with the current access token.
 * sendRequest asks the subclass for the body, sends it, stores the response and then calls
 * changeStatus. deliverResult turns the stored response into a MocaaApiResult for the listener. A
 * 401 expires the access token and moves to STATUS_NEED_ACCESSTOKEN without reporting.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

/**
 * A request whose response is passed through to its listener, which may be null: the body the
 * subclass builds is posted to its endpoint. A body that cannot be built ends the request with 100103.
 */
abstract class PassThroughRequest extends AbstractApiRequest {

    /**
     * Protected so subclass bodies can read the client IP from it.
     */
    protected final Activity activity;
    private final ApiEndpoints.ApiEndpoint apiEndpoint;
    private final MocaaListener.ApiListener listener;
    /**
     * Written by the response callback and read by deliverResult.
     */
    private String responseBody;
    private Exception httpException;
    private int httpCode;

    PassThroughRequest(Activity activity, ApiEndpoints.ApiEndpoint apiEndpoint, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.apiEndpoint = apiEndpoint;
        this.listener = listener;
    }

    /**
     * Called on each sendRequest, so the body reflects SDK state at send time; any exception it
     * throws is caught there.
     */
    protected abstract String buildRequestBody() throws Exception;

    /**
     * Builds the result from its arguments, not from the stored fields.
     */
    @Override
    protected void onHttpResult(int statusCode, String body, Exception exception) {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, body, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
            listener.onResult(result);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String endpoint = ApiEndpoints.getFullRestApiAddress(apiEndpoint);
            String requestBody = buildRequestBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(endpoint, getTokenManager().getAccessToken());
            new HttpRequester().request(conn, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int respCode, String respBody, Exception e) {
                    if (401 == respCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                        return;
                    }
                    // The three fields are written before STATUS_CALLBACK so that deliverResult
                    // sees this response.
                    PassThroughRequest.this.httpCode = respCode;
                    responseBody = respBody;
                    httpException = e;
                    changeStatus(RequestStatus.STATUS_CALLBACK);
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
            }
        }
    }
}
