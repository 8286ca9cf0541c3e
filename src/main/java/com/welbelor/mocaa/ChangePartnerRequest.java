/*
 * Replaces the external partner account linked to a Mocaa member with another one. Its three steps
 * are linked by request status. requestAccessToken logs in newAuth and, on result code 1, sets
 * STATUS_NEED_ACCESSTOKEN. sendRequest posts the old partner's code and user id together with
 * newAuth's token, code, user id and email; a 401 expires the stored access token and sets that
 * status again, while any other response is stored in the fields and STATUS_CALLBACK is set.
 * deliverResult then either disconnects the old provider and swaps in the new one, or disconnects
 * newAuth, and reports to the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mocaa 회원 계정에 활성화 된 외부 계정을 교체 요청 한다.
 */
class ChangePartnerRequest extends AbstractApiRequest {
    private Activity activity;
    private MocaaListener.LoginApiListener listener;
    private AuthProvider currentAuth;
    private AuthProvider newAuth;
    /**
     * responseBody, responseCode and responseError are written only by the sendRequest callback
     * and read by deliverResult. Before a response arrives they hold null, 0 and null.
     */
    private String responseBody;
    private int responseCode;
    private Exception responseError;

    /**
     * 파트너 계정 변경 요청에 필요한 Activity, AuthProvider, Listener를 설정한다.
     * 
     * @param activity Activity.
     * @param currentAuth 현재 Mocaa 회원 계정에 통합된 Auth 객체.
     * @param newAuth 통합할 Auth 객체.
     * @param listener Callback Listener.
     */
    public ChangePartnerRequest(Activity activity, AuthProvider currentAuth,
            AuthProvider newAuth, MocaaListener.LoginApiListener listener) {
        super();
        this.activity = activity;
        this.currentAuth = currentAuth;
        this.newAuth = newAuth;
        this.listener = listener;
    }

    /**
     * The current link is named by currentAuth's partner code and user id, and the replacement by
     * newAuth's token, partner code and user id. newAuth's email goes into a nested params object
     * rather than the root.
     */
    private JSONObject buildRequestBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();
        String serviceCode = config.getServiceCode();

        String store_type = config.getStoreTypeName();
        String partner_code = currentAuth.getPartnerCode();
        String partner_user_id = currentAuth.getUserId();
        // The token is read when the body is built. That happens after requestAccessToken, which advances
        // the request only once newAuth login returned result code 1.
        String new_partner_user_token = newAuth.getToken(activity);
        String new_partner_code = newAuth.getPartnerCode();
        String new_partner_user_id = newAuth.getUserId();
        String client_ip = MocaaDevice.getClientIp(activity);
        String email = newAuth.getEmail();
        JSONObject root = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("email", JsonValueEncoder.toJsonValue(email));
        root.put("service_code", JsonValueEncoder.toJsonValue(serviceCode));
        root.put("store_type", JsonValueEncoder.toJsonValue(store_type));
        root.put("partner_code", JsonValueEncoder.toJsonValue(partner_code));
        root.put("partner_user_id", JsonValueEncoder.toJsonValue(partner_user_id));
        root.put("new_partner_user_token", JsonValueEncoder.toJsonValue(new_partner_user_token));
        root.put("new_partner_code", JsonValueEncoder.toJsonValue(new_partner_code));
        root.put("new_partner_user_id", JsonValueEncoder.toJsonValue(new_partner_user_id));
        root.put("params", params);
        root.put("client_ip", JsonValueEncoder.toJsonValue(client_ip));
        return root;
    }

    /**
     * Converts the raw HTTP outcome straight into a result and passes null for user id and email.
     * Unlike deliverResult, it touches no SDK state and disconnects no provider.
     */
    @Override
    protected void onHttpResult(int responseCode, String responseBody, Exception returnException) {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(responseCode, responseBody,
                    returnException);
            listener.onResult(result, null, null);
        }
    }

    @Override
    protected void deliverResult() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(responseCode, responseBody,
                responseError);
        final MocaaSDKImp sdk = MocaaSDK.getSdk();

        // Success needs both the result code and the server return code to be 1. An exchange that
        // completes but carries any other server code takes the failure branch.
        if (result.getResultCode() == 1
                && result.getServerReturnCode() == 1) {
            final String userId = newAuth.getUserId();
            final String email = newAuth.getEmail();
            final String displayName = newAuth.getDisplayName();

            try {
                // The response is extended with a thirdparty_user_info object holding newAuth's
                // user id, email and display name. org.json's put drops a key whose value is null,
                // so a null email simply leaves that field out.
                JSONObject res = result.getResponse();
                JSONObject thirdpartyUserInfo = new JSONObject();
                thirdpartyUserInfo.put("user_id", userId);
                thirdpartyUserInfo.put("email", email);
                thirdpartyUserInfo.put("display_name", displayName);
                res.put("thirdparty_user_info", thirdpartyUserInfo);
                result.setResponse(res);
            } catch (JSONException e) {
            }

            // optString yields an empty string when the response has no "pin_id", so setToken
            // then receives "".
            sdk.setToken(result.getResponse().optString("pin_id"));
            // Records newAuth's type as the last login type before the old provider is
            // disconnected, so this value is already saved when the listener runs.
            sdk.getConfig().setLastLoginAuthType(newAuth.getAuthType());

            final MocaaApiResult apiResult = result;
            // The disconnect result passed to this callback is not checked. The list swap,
            // promotePartnerAuth and the listener call run whatever it reports.
            currentAuth.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                @Override
                public void onResult(MocaaAuthResult result) {
                    // The new provider takes the old one's place in the multi-login list, which
                    // persistLogin walks.
                    Vector<AuthProvider> logins = sdk.getConfig().getMultiLogin(activity);
                    // Walks backwards so that removing index i does not shift entries not yet
                    // visited. Every entry of currentAuth's type is removed: for example, [A, B,
                    // A] with type A loses indices 2 and 0 and becomes [B], then newAuth is
                    // appended to give [B, newAuth].
                    for (int i = logins.size() - 1; i >= 0; i--) {
                        if (logins.get(i).getAuthType() == currentAuth.getAuthType()) {
                            logins.remove(i);
                        }
                    }
                    logins.add(newAuth);
                    sdk.getConfig().setMultiLogin(logins);
                    sdk.promotePartnerAuth();
                    listener.onResult(apiResult, newAuth.getUserId(), newAuth.getEmail());
                }
            });
        } else {
            final MocaaApiResult apiResult = result;
            // On failure the freshly logged-in newAuth is disconnected again and
            // releasePartnerAuth runs. The listener then gets empty strings for user id and email,
            // not null as in onHttpResult.
            newAuth.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                @Override
                public void onResult(MocaaAuthResult result) {
                    sdk.releasePartnerAuth();
                    listener.onResult(apiResult, "", "");
                }
            });
        }
    }

    @Override
    protected void requestAccessToken() {
        try {
            // Any login outcome other than code 1 reaches the listener as an error result built
            // from the login's code and error object, with null user id and email, and no request
            // is sent.
            newAuth.login(activity, new MocaaListener.LoginResultListener() {
                @Override
                public void onResult(MocaaAuthResult result, String userId, String email,
                        String displayName) {
                    if (result.getAuthResultCode() == 1) {
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        MocaaApiResult errorResult = MocaaApiResult.resultFromError(
                                result.getAuthResultCode(), result.getErrorObject());
                        listener.onResult(errorResult, null, null);
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the login is reported as SDK_INTERNAL_EXCEPTION
            // with null user id and email.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String url = ApiEndpoints
                    .getFullRestApiAddress(ApiEndpoints.ApiEndpoint.CHANGE_PARTNER);
            // A JSONException from building the body, or any failure while creating the
            // connection, lands in the catch below and is reported as SDK_INTERNAL_EXCEPTION with
            // null user id and email.
            String requestBody = buildRequestBody().toString();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url,
                    getTokenManager().getAccessToken());
            HttpRequester requester = new HttpRequester();
            requester.request(connection, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int responseCode, String responseBody, Exception e) {
                    // A 401 marks the access token expired and sets STATUS_NEED_ACCESSTOKEN
                    // instead of storing the response, so no listener call is made for that
                    // response here.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // These fields must be set before STATUS_CALLBACK, because
                        // deliverResult reads them rather than the callback arguments.
                        ChangePartnerRequest.this.responseCode = responseCode;
                        ChangePartnerRequest.this.responseError = e;
                        ChangePartnerRequest.this.responseBody = responseBody;
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }

            });

        } catch (Exception e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null);
        }
    }

}
