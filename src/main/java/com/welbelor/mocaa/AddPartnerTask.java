/*
 * Links a second login provider to the current account through the add-partner API, then applies
 * the server's answer to the SDK's multi-login state. Status changes drive three steps.
 * requestAccessToken logs in with the provider being added, sendRequest posts the JSON from
 * buildAddPartnerRequest with the stored access token, and deliverResult turns the saved HTTP
 * outcome into a result. The HTTP callback writes the code, body and exception into fields, and
 * deliverResult reads them only after STATUS_CALLBACK. A 401 sends the task back to
 * STATUS_NEED_ACCESSTOKEN instead of reporting.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class AddPartnerTask extends AbstractApiRequest {

    private MocaaListener.ApiListener listener;
    /**
     * Provider that is already signed in: its partner code and user id identify the existing
     * account, and its auth type decides whether multi-login is cleared on success.
     */
    private AuthProvider partnerAuth;
    /**
     * Provider being linked: it supplies the token and email sent to the server, and it is
     * disconnected or logged out when linking fails.
     */
    private AuthProvider addPartnerAuth;
    private Activity activity;
    /**
     * These three fields are written by the HTTP callback in sendRequest and read by
     * deliverResult.
     */
    private String responseBody;
    private Exception httpException;
    private int httpCode;

    public AddPartnerTask(Activity activity, AuthProvider partnerAuth, AuthProvider addPartnerAuth, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.partnerAuth = partnerAuth;
        this.addPartnerAuth = addPartnerAuth;
        this.listener = listener;
    }

    /**
     * Collects values from both providers, the SDK config and the device into one JSON object,
     * passing every string through JsonValueEncoder.encode. The game account number is turned into
     * a string first so it is encoded the same way, and the email is the only entry nested, under
     * params.
     */
    private JSONObject buildAddPartnerRequest() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        String serviceCode = sdk.getConfig().getServiceCode();
        String partnerCode = partnerAuth.getPartnerCode();
        String partnerUserId = partnerAuth.getUserId();
        String addPartnerCode = addPartnerAuth.getPartnerCode();
        String addPartnerUserId = addPartnerAuth.getUserId();
        // Only the added provider's token is sent; the existing provider contributes just its code
        // and user id.
        String addPartnerToken = addPartnerAuth.getToken(activity);
        String gameAccountNo = String.valueOf(sdk.getGameAccountNo());
        String clientIp = MocaaDevice.getClientIp(activity);
        String mail = addPartnerAuth.getEmail();

        JSONObject params = new JSONObject();
        params.put("email", JsonValueEncoder.encode(mail));

        JSONObject body = new JSONObject();
        body.put("service_code", JsonValueEncoder.encode(serviceCode));
        body.put("partner_code", JsonValueEncoder.encode(partnerCode));
        body.put("partner_user_id", JsonValueEncoder.encode(partnerUserId));
        body.put("add_partner_code", JsonValueEncoder.encode(addPartnerCode));
        body.put("add_partner_user_id", JsonValueEncoder.encode(addPartnerUserId));
        body.put("add_partner_user_token", JsonValueEncoder.encode(addPartnerToken));
        body.put("game_account_no", JsonValueEncoder.encode(gameAccountNo));
        body.put("params", params);
        body.put("client_ip", JsonValueEncoder.encode(clientIp));

        return body;
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, Exception exception) {
        // A missing listener is skipped here, while deliverResult and the error paths call the
        // listener with no null check.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        // A result code other than 1 means the call itself failed. The new provider is
        // disconnected with a listener that ignores the outcome, and the failure is passed on
        // without looking at the server return code.
        if (result.getResultCode() != 1) {
            addPartnerAuth.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                @Override
                public void onResult(MocaaAuthResult mocaaAuthResult) {

                }
            });
            listener.onResult(result);
            return;
        }
        // Server code 1 means the link was made, the two multi-login codes leave a load or merge
        // choice to the caller, and any other code is a refusal.
        switch (result.getServerReturnCode()) {
            case 1: {
                // When the existing login is a guest, the stored multi-login list is emptied
                // first, so the new provider replaces it instead of joining it.
                if (partnerAuth.getAuthType() == LoginProviderType.GUEST) {
                    sdk.getConfig().clearMultiLogin();
                }
                sdk.getConfig().addMultiLogin(addPartnerAuth);
                sdk.promotePartnerAuth();
                listener.onResult(result);
                break;
            }
            case MocaaError.MULTI_LOGIN_AVAILABLE_LOAD: {
                // The server offers an account to load, so its number and pin id are kept on the
                // added provider. optInt yields 0 and optString an empty string when a key is
                // absent.
                int loadAccountNo = result.getResponse().optInt("game_account_no");
                addPartnerAuth.setLoadAccountNo(loadAccountNo);
                String joinPinId = result.getResponse().optString("pin_id");
                addPartnerAuth.setLoadPinId(joinPinId);
                listener.onResult(result);
                break;
            }
            case MocaaError.MULTI_LOGIN_AVAILABLE_MERGE: {
                listener.onResult(result);
                break;
            }
            default: {
                // On a refusal the added provider is logged out with a no-op listener before the
                // caller is told.
                addPartnerAuth.logout(activity, new MocaaListener.LogoutResultListener() {
                    @Override
                    public void onResult(MocaaAuthResult mocaaAuthResult) {
                    }
                });
                listener.onResult(result);
                break;
            }
        }
    }

    @Override
    protected void requestAccessToken() {

        try {
            // Only auth result code 1 moves the task on to fetch an access token; any other code
            // is reported to the listener as an error and the task goes no further.
            addPartnerAuth.login(activity, new MocaaListener.LoginResultListener() {
                @Override
                public void onResult(MocaaAuthResult mocaaAuthResult, String userId, String email, String displayName) {
                    if (mocaaAuthResult.getAuthResultCode() == 1 ){
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                        return;
                    }
                    listener.onResult(MocaaApiResult.resultFromError(mocaaAuthResult.getAuthResultCode(),mocaaAuthResult.getErrorObject()));
                }
            });

        } catch (Exception e) {
            // An exception thrown by login itself is reported as SDK_INTERNAL_EXCEPTION.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String endpoint = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.ADD_PARTNER);
            String requestBody = buildAddPartnerRequest().toString();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(endpoint, (getTokenManager()).getAccessToken());

            new HttpRequester().request(conn, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int httpCode, String responseBody, Exception e) {
                    // A 401 marks the stored token expired and returns the task to
                    // STATUS_NEED_ACCESSTOKEN without touching the result fields, so this response
                    // is never delivered.
                    if (401 == httpCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                        return;
                    }
                    // The fields are set before changeStatus so that deliverResult, reached
                    // through STATUS_CALLBACK, reads this response.
                    AddPartnerTask.this.httpCode = httpCode;
                    AddPartnerTask.this.httpException = e;
                    AddPartnerTask.this.responseBody = responseBody;
                    changeStatus(RequestStatus.STATUS_CALLBACK);
                }
            });
        } catch (Exception e) {
            // Failures while building the body or opening the connection reach the listener as
            // SDK_INTERNAL_EXCEPTION, and no request is sent.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }
}
