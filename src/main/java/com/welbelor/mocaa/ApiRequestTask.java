/*
 * Sends one log record to the platform or game log endpoint as a JSON body and reports the HTTP
 * outcome to an ApiListener. sendRequest picks the endpoint from the target and builds the body
 * from the stored codes and content plus config and device values. It then hands the body to
 * HttpRequester with the token manager's current access token. A 401 marks the token expired and
 * moves the task to STATUS_NEED_ACCESSTOKEN. Any other response is stored in fields and moves the
 * task to STATUS_CALLBACK, after which deliverResult() reports those fields.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ApiRequestTask extends AbstractApiRequest {

    /**
     * Platform selects LOG_PLATFORM and adds session, account, uuid and adid to the body, while
     * Game selects LOG_GAME and sends only the common keys.
     */
    public enum ApiTarget {
        Platform,
        Game
    }

    private final ApiTarget target;
    private final String primaryCode;
    private final String secondaryCode;
    /**
     * Each constructor sets exactly one of contentText and contentJson and leaves the other null,
     * and buildRequestBody() tests contentJson to choose the format.
     */
    private final String contentText;
    private final JSONObject contentJson;
    private MocaaListener.ApiListener listener;

    private Activity activity;

    /**
     * These are written by the HTTP callback before STATUS_CALLBACK and read by deliverResult(),
     * and they stay at 0 and null until a non-401 response arrives.
     */
    private int statusCode;
    private String responseBody;
    private Exception failure;


    public ApiRequestTask(ApiTarget target, Activity activity, String content, String primaryCode, String secondaryCode, MocaaListener.ApiListener listener)    // Text형식(String) 사용하는 생성자
    {
        this.activity = activity;
        this.target = target;
        this.contentText = content;
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
        this.listener = listener;
        this.contentJson = null;
    }

    public ApiRequestTask(ApiTarget target, Activity activity, JSONObject contentJson, String primaryCode, String secondaryCode, MocaaListener.ApiListener listener)    // json형식을 사용하는 생성자
    {
        this.activity = activity;
        this.target = target;
        this.contentText = null;
        this.primaryCode = primaryCode;
        this.secondaryCode = secondaryCode;
        this.listener = listener;
        this.contentJson = contentJson;
    }

    /**
     * A null contentJson always selects the text body, so the JSON constructor called with null
     * JSON produces a text body whose content is null.
     */
    private String buildRequestBody() throws JSONException
    {
        String bodyContent;

        if(contentJson == null) {
            bodyContent = buildTextBody();
        } else {
            bodyContent = buildJsonBody();
        }

        return bodyContent;
    }

    private String buildJsonBody() throws JSONException
    {
        String serviceCode = MocaaSDK.getSdk().getConfig().getServiceCode();
        String primaryCode = this.primaryCode;
        String secondaryCode = this.secondaryCode;
        JSONObject content = this.contentJson;
        String clientIp = activity != null? MocaaDevice.getClientIp(activity) : "0.0.0.0";


        JSONObject json = new JSONObject();
        json.put("service_code", JsonValueEncoder.encode(serviceCode));
        json.put("primary_code", JsonValueEncoder.encode(primaryCode));
        json.put("secondary_code", JsonValueEncoder.encode(secondaryCode));
        // Unlike the text variant, the content object is nested as-is rather than passed through
        // JsonValueEncoder, so it arrives as a JSON object, not a string.
        json.put("content", content);
        json.put("client_ip", JsonValueEncoder.encode(clientIp));

        // These four values are added without JsonValueEncoder and only for Platform, so a Game
        // body holds at most the five common keys.
        if ( this.target == ApiTarget.Platform) {
            json.put("session_id", MocaaSDK.getSESSIONID());
            json.put("game_account_no", MocaaSDK.getSdk().getGameAccountNo());
            json.put("uuid", MocaaSDK.getUUID());
            json.put("adid", MocaaSDK.getADID());
        }

        return json.toString();
    }

    private String buildTextBody() throws JSONException
    {
        String serviceCode  = MocaaSDK.getSdk().getConfig().getServiceCode();
        String primaryCode  = this.primaryCode;
        String secondaryCode = this.secondaryCode;
        String content  = this.contentText;
        String clientIp = activity != null ? MocaaDevice.getClientIp(activity) : "0.0.0.0";

        JSONObject json = new JSONObject();
        json.put("service_code", JsonValueEncoder.encode(serviceCode));
        json.put("primary_code", JsonValueEncoder.encode(primaryCode));
        json.put("secondary_code", JsonValueEncoder.encode(secondaryCode));
        // Here the content string goes through the same encoder as the codes, so it reaches the
        // server as an encoded string value.
        json.put("content", JsonValueEncoder.encode(content));
        json.put("client_ip", JsonValueEncoder.encode(clientIp));

        if ( this.target == ApiTarget.Platform) {
            json.put("session_id", MocaaSDK.getSESSIONID());
            json.put("game_account_no", MocaaSDK.getSdk().getGameAccountNo());
            json.put("uuid", MocaaSDK.getUUID());
            json.put("adid", MocaaSDK.getADID());
        }

        return json.toString();
    }

    /**
     * Reports directly from the arguments given, while deliverResult() uses the fields stored by
     * sendRequest().
     */
    @Override
    protected void onHttpResult(int responseCode, String response, Exception failure)
    {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, response, failure));
        }
    }

    @Override
    protected void deliverResult() {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, failure);
            listener.onResult(result);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            // Any target other than Platform falls to LOG_GAME.
            ApiEndpoints.ApiEndpoint requestedApi = ApiTarget.Platform == target ? ApiEndpoints.ApiEndpoint.LOG_PLATFORM : ApiEndpoints.ApiEndpoint.LOG_GAME;
            String requestedUrl = ApiEndpoints.getFullRestApiAddress(requestedApi);
            String bodyContent = buildRequestBody();
            // The token is read at send time, so a token refreshed after an earlier 401 is the one
            // sent.
            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(requestedUrl, getTokenManager().getAccessToken());
            HttpRequester client = new HttpRequester();
            client.request(connection, bodyContent, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int httpResponseCode, String response, Exception failure) {
                    // On 401 the stored fields stay unchanged and no listener is called from here,
                    // and the token is marked expired before the status changes.
                    if( HttpURLConnection.HTTP_UNAUTHORIZED == httpResponseCode ) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // These fields must be stored before the status changes, because
                        // deliverResult() reads them rather than the callback arguments.
                        ApiRequestTask.this.statusCode = httpResponseCode;
                        ApiRequestTask.this.responseBody = response;
                        ApiRequestTask.this.failure = failure;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building the URL, body or connection skips the status flow and
            // goes straight to the listener, when there is one, with 100103.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
            }
        }
    }
}
