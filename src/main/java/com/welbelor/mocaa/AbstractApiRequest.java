package com.welbelor.mocaa;

import com.welbelor.mocaa.client.LoginProviderType;

/**
 * The life cycle every API request goes through:
 * requestAccessToken (any step the request needs first, by default none), then
 * STATUS_NEED_ACCESSTOKEN (a new service token when the stored one is not valid), sendRequest,
 * and STATUS_CALLBACK, which hands the stored response to deliverResult. A 401 in sendRequest
 * expires the token and goes back to STATUS_NEED_ACCESSTOKEN. A failed token request goes to
 * onHttpResult.
 */
abstract class AbstractApiRequest implements ApiRequest {

    enum RequestStatus {
        STATUS_NEED_ACCESSTOKEN,
        STATUS_CALLBACK
    }

    @Override
    public void request() {
        requestAccessToken();
    }

    protected void requestAccessToken() {
        changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
    }

    protected void sendRequest() {
    }

    protected void deliverResult() {
    }

    protected void onHttpResult(int statusCode, String responseBody, Exception e) {
    }

    protected AccessTokenManager getTokenManager() {
        return MocaaSDK.getSdk().getSessionManager();
    }

    protected void changeStatus(RequestStatus status) {
        switch (status) {
            case STATUS_NEED_ACCESSTOKEN:
                if (getTokenManager().isValidAccessToken()) {
                    sendRequest();
                } else {
                    getTokenManager().requestNewAccessToken(new HttpRequester.ResponseCallback() {
                        @Override
                        public void onRequestResult(int statusCode, String responseBody, Exception e) {
                            if (200 == statusCode) {
                                sendRequest();
                            } else {
                                onHttpResult(statusCode, responseBody, e);
                            }
                        }
                    });
                }
                break;
            case STATUS_CALLBACK:
                deliverResult();
                break;
        }
    }

    /**
     * The partner code (PTNxxx) the MAPI server knows the login type by.
     */
    protected static String toPartnerCode(LoginProviderType type) {
        return type.getLoginTypeCodeName();
    }
}
