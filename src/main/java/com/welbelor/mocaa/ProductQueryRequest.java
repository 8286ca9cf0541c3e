/*
 * Fetches the product list for the current billing store from the REST API and hands the result to
 * an ApiListener. sendRequest picks the endpoint and body shape by whether the current store is
 * the third-party one, then posts with the stored access token. A 401 marks the token expired and
 * moves the request to STATUS_NEED_ACCESSTOKEN. Any other response is kept in the fields that
 * deliverResult reads, and the status moves to STATUS_CALLBACK.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ProductQueryRequest extends AbstractApiRequest {
    private Activity activity;
    private MocaaListener.ApiListener listener;

    /**
     * Captured by the HTTP callback in sendRequest and read by deliverResult; left unset when the
     * request ended in a 401.
     */
    private int statusCode;
    private String responseBody;
    private Exception exception;

    public ProductQueryRequest(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Store requests send store_type, while third-party requests send connect_type "ingame"
     * instead. Both carry the service code, language, country, client IP and a params object whose
     * only key is the device uuid.
     */
    private String buildRequestBody(boolean isThirdParty) throws JSONException {
        MocaaSDKImp mocaaSDK = MocaaSDK.getSdk();

        ClientConfig config = mocaaSDK.getConfig();
        BillingManager billingManager = mocaaSDK.getBillingManager();

        String serviceCode = config.getServiceCode();
        String storeType = billingManager.getCurrentStore().getStoreType();
        String language = MocaaDevice.getLanguageCode();
        String country = MocaaDevice.getCountryCode();
        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("uuid", JsonValueEncoder.encode(MocaaDevice.getUUID(activity)));

        JSONObject requestBody = new JSONObject();
        requestBody.put("service_code", JsonValueEncoder.encode(serviceCode));

        if (isThirdParty == false){
            requestBody.put("store_type", JsonValueEncoder.encode(storeType));
        }
        else{
            requestBody.put("connect_type", "ingame");
        }

        requestBody.put("language", JsonValueEncoder.encode(language));
        requestBody.put("country", JsonValueEncoder.encode(country));
        requestBody.put("params", jsonParams);
        requestBody.put("client_ip", JsonValueEncoder.encode(clientIp));

        return requestBody.toString();
    }

    /**
     * Builds the result straight from its arguments rather than from the stored fields, and skips
     * delivery when no listener was given.
     */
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
        listener.onResult(result);
    }

    @Override
    protected void sendRequest() {
        try {

            // Throws if no store has been set; the catch below turns that into
            // SDK_INTERNAL_EXCEPTION for the listener.
            boolean isThirdParty = MocaaSDK.getSdk().getBillingManager().getCurrentStore().getStoreType().equals("thirdparty");
            String uriString = ApiEndpoints.getFullRestApiAddress(isThirdParty == false? ApiEndpoints.ApiEndpoint.PRODUCT : ApiEndpoints.ApiEndpoint.BILLING_ONLINE_PRODUCT);
            String body = buildRequestBody(isThirdParty);

            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(uriString,
                    getTokenManager().getAccessToken());

            HttpRequester httpRequester = new HttpRequester();
            httpRequester.request(conn, body, new HttpRequester.ResponseCallback() {

                @Override
                public void onRequestResult(int responseCode, String response, Exception e) {
                    // On a 401 the response is dropped and the fields stay unchanged, so the
                    // listener hears nothing from this attempt.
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
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION,
                    e));
        }
    }
};
