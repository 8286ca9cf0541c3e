/*
 * Logs in to the platform server with a social provider's credentials. requestAccessToken runs the
 * provider login and a server check of the service user, then moves the request to
 * STATUS_NEED_ACCESSTOKEN. sendRequest posts a JSON body built from provider and device data and
 * stores the HTTP outcome in fields. deliverResult turns those fields into a MocaaApiResult,
 * records the account and token in the SDK, and reports to the login listener. When multi-auth is
 * allowed and the login succeeded, it first logs in the stored partner providers one at a time
 * through loginProvidersFrom, using the shared apiResult, multiLoginProviders and failedProviders
 * fields.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인API 요청 객체
 */
class LoginRequest extends AbstractApiRequest {

    /**
     * Activity passed to provider login and logout calls, the token lookup and the device lookups.
     */
    private Activity activity;
    /**
     * The primary provider: its identity fills the request body, and its user id and email are
     * what the listener receives on success.
     */
    private AuthProvider authProvider;
    private MocaaListener.LoginApiListener loginListener;

    // 로그인 성공하고 결과를 로그인리스너로 전달하기 위해 임시로 저장해둠
    private int httpStatus;
    private String responseBody;
    private Exception requestException;
    
    /**
     * This is set in deliverResult only on the multi-auth path. loginProvidersFrom and loadMultiLogin
     * read it, so both must run after it is assigned.
     */
    private MocaaApiResult apiResult;

    /**
     * loadMultiLogin replaces this with the stored list, so during the partner chain it is the
     * same Vector as the providers argument, and removals at the end shrink that list before it is
     * saved.
     */
    private Vector<AuthProvider> multiLoginProviders = new Vector<AuthProvider>();
    /**
     * Collects providers whose partner login failed or returned a user id other than the stored
     * one. It is never cleared here, so it only grows for the life of this request.
     */
    private Vector<AuthProvider> failedProviders = new Vector<AuthProvider>();    
    
    protected LoginRequest(Activity activity, AuthProvider authProvider, MocaaListener.LoginApiListener listener) {
        this.activity = activity;
        this.authProvider = authProvider;
        this.loginListener = listener;
    }

    /**
     * Returns true at the first element of target found in source, and false for an empty target;
     * for example, source [a,b] and target [c,b] gives true at b.
     */
    private boolean containsAny(List<String> source, List<String> target) {
        for(String str : target) {
            if(source.contains(str)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Logs in providers[index] and calls itself with index+1 from that login's callback, so
     * partners log in one after another; an index past the end finishes the chain.
     */
    private void loginProvidersFrom(final Vector<AuthProvider> providers, final int index) {
        // End of chain: with three providers, index 3 arrives here.
        if(index > providers.size()-1) {
            MocaaSDKImp sdk = MocaaSDK.getSdk();

            // For each failed provider, removes the first entry with the same auth type. Since
            // providers and multiLoginProviders are the same Vector here, remove(i) hits the slot
            // get(i) just compared, and the break leaves before the indices shift.
            for(AuthProvider failed : failedProviders) {
                for(int i = 0;i<=providers.size()-1;i++) {
                    if(providers.get(i).getAuthType() == failed.getAuthType()) {
                        multiLoginProviders.remove(i);
                        break;
                    }
                }
            }
            
            // Saves the surviving providers as the stored multi-login list.
            sdk.getConfig().setMultiLogin(multiLoginProviders);

            try {
                // 함께 로그인한 partner user id
                JSONArray arrayPartners = new JSONArray();

                // Each survivor becomes one partner entry; putOpt leaves out keys whose value is
                // null.
                for (AuthProvider provider : multiLoginProviders) {
                    JSONObject partner = new JSONObject();
                    partner.putOpt("type", toPartnerCode(provider.getAuthType()));
                    partner.putOpt("user_id", provider.getUserId());                    
                    partner.putOpt("email", provider.getEmail());
                    partner.putOpt("display_name", provider.getDisplayName());
                    arrayPartners.put(partner);
                }

                apiResult.getResponse().putOpt("add_partner_user_info", arrayPartners);
            } catch (JSONException e) {
            }

            // The listener gets the primary provider's id and email, not a partner's.
            loginListener.onResult(apiResult, authProvider.getUserId(),authProvider.getEmail());
            
        } else {
            final MocaaSDKImp sdk = MocaaSDK.getSdk();
            final AuthProvider provider = providers.get(index);
            // Registers this provider with the SDK as the partner being logged in; the skip branch
            // below clears it again.
            sdk.setPartnerAuth(provider);

            MocaaLog.logDebug(MocaaLog.Module.MocaaAuth.toString(), "provider:"+provider.getAuthType());
            
            // 멀티로그인하려는 계정과 현재 인증 계정의 타입이 동일하면 로그인을 건너뜀.
            if(authProvider.getAuthType() == provider.getAuthType()) {
                // The primary provider is skipped without being marked failed, so it stays in the
                // saved list. deliverResult adds it to the list before this chain runs.
                sdk.setPartnerAuth(null); // no login starts, so no activity result is pending for it
                loginProvidersFrom(providers, index+1);
            } else {
                final String userid = provider.getUserId();
                // For FACEBOOK the stored id may hold several comma-separated ids, and any overlap
                // with the returned ids counts as a match: stored "a,b" and returned "b" passes.
                // Other types must match the whole string.
                final String[] userids = (provider.getAuthType() == LoginProviderType.FACEBOOK) ? provider.getUserId().split(",") : null;
                // Partner logins are persistent, unlike the primary login in requestAccessToken.
                provider.setPersistLogin(true);
                provider.login(activity, new MocaaListener.LoginResultListener() {
                    @Override                
                    public void onResult(MocaaAuthResult authResult, String user_id, String email, String displayName) {
                        // An auth result code of 1 is success; any other code marks the provider
                        // failed without a logout.
                        if (authResult.getAuthResultCode() == 1) {
                            if(userids != null) {
                                List<String> pids = Arrays.asList(userids);
                                List<String> uids = Arrays.asList(user_id.split(","));

                                // No id in common means the login reached another account, so the
                                // provider is logged out and marked failed.
                                if(containsAny(pids, uids) == false) {
                                    provider.logout(activity, new MocaaListener.LogoutResultListener() {
                                        @Override
                                        public void onResult(MocaaAuthResult authResult) {
                                        }
                                    });
                                    failedProviders.add(provider);
                                }
                            } else
                            if(!userid.equals(user_id)) {
                                // Single-id case: the returned id must equal the stored one
                                // exactly, or the provider is logged out and marked failed.
                                provider.logout(activity, new MocaaListener.LogoutResultListener() {
                                    @Override
                                    public void onResult(MocaaAuthResult authResult) {
                                    }
                                });
                                failedProviders.add(provider);
                            }

                            MocaaLog.logDebug(MocaaLog.Module.MocaaAuth.toString(), "provider.getUserId:"+provider.getUserId()+" result:" + user_id);
                        } else {
                            failedProviders.add(provider);
                        }
                        // Moves on to the next provider whatever the outcome, so one failed
                        // partner does not stop the chain.
                        loginProvidersFrom(providers, index+1);
                    }
                });
            }
        }        
    }
    
    /**
     * Builds the login body from config, the primary provider and device data, passing each string
     * through JsonValueEncoder.encode; setupParams runs after the common params keys are set, so
     * the provider adds its own fields last.
     */
    private JSONObject buildRequestBody() throws JSONException {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();

        String serviceCode = config.getServiceCode();
        String partnerCode = authProvider.getPartnerCode();
        // A service user id, when present, is sent before the provider id, joined by a comma:
        // service id S and user id U give "S,U".
        String partnerUserId = authProvider.getServiceUserId()==null ? authProvider.getUserId() : String.format("%s,%s", authProvider.getServiceUserId(),authProvider.getUserId());
        String partnerUserToken = authProvider.getToken(activity);
        String clientIp = MocaaDevice.getClientIp(activity);
        String email = authProvider.getEmail();
        String storeType = config.getStoreTypeName();


        JSONObject body = new JSONObject();
        body.put("service_code",JsonValueEncoder.encode(serviceCode));
        body.put("store_type", JsonValueEncoder.encode(storeType));
        body.put("partner_code",JsonValueEncoder.encode(partnerCode));
        body.put("partner_user_id",JsonValueEncoder.encode(partnerUserId));
        body.put("partner_user_token",JsonValueEncoder.encode(partnerUserToken));
        body.put("client_ip",JsonValueEncoder.encode(clientIp));
        
        JSONObject params = new JSONObject();
        params.put("uuid", JsonValueEncoder.encode(MocaaDevice.getUUID(activity)));
        params.put("email", JsonValueEncoder.encode(email));
        params.put("os_type", JsonValueEncoder.encode(MocaaDevice.getOSType()));
        params.put("country", JsonValueEncoder.encode(MocaaDevice.getCountryCode()));
        params.put("language", JsonValueEncoder.encode(MocaaDevice.getLanguageCode()));
        params.put("adid", JsonValueEncoder.encode(MocaaDevice.getAdvertisingId()));
        authProvider.setupParams(params);

        body.put("params", params);

        return body;
    }

    /**
     * Reads the stored partner list. An empty list reports at once with an empty
     * add_partner_user_info array; otherwise the list becomes multiLoginProviders and the chain
     * starts at index 0.
     */
    private void loadMultiLogin() {
        MocaaSDKImp sdk = MocaaSDK.getSdk();

        Vector<AuthProvider> providers = sdk.getConfig().getMultiLogin(activity);
        
        if(providers.isEmpty()) {
            try {
                apiResult.getResponse().putOpt("add_partner_user_info", new JSONArray());
            } catch (JSONException e) {
            }

            loginListener.onResult(apiResult, authProvider.getUserId(),authProvider.getEmail());
        } else {
            multiLoginProviders = providers;
            loginProvidersFrom(providers, 0);
        }
    }

    /*
        AbstractApiRequest
     */

    @Override
    protected void onHttpResult(int httpStatus, String responseBody, Exception cause) {
        // Reports the raw HTTP outcome with no user id or email, and is skipped when no listener
        // was given.
        if (loginListener != null) {
            MocaaApiResult apiResult = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, cause);
            loginListener.onResult(apiResult, null, null);
        }
    }

    @Override
    protected void deliverResult() {
        // Reads the fields stored by sendRequest. Success needs both the result code and the
        // response's return_code to be 1; optInt yields 0 when return_code is missing, which
        // counts as failure.
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        boolean loginFailed = false;

        try {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, requestException);

            String user_id = authProvider.getUserId();
            String email = authProvider.getEmail();
            String displayName = authProvider.getDisplayName();

            if (result.getResultCode() == 1 &&
                    1 == result.getResponse().optInt("return_code")) {
                try {

                    // Attaches the primary provider's user info to the response under
                    // thirdparty_user_info.
                    JSONObject response = result.getResponse();
                    
                    // partner user info
                    JSONObject thirdPartyUserInfo = new JSONObject();
                    thirdPartyUserInfo.put("user_id", user_id);                    
                    thirdPartyUserInfo.put("email", email);                    
                    thirdPartyUserInfo.put("display_name", displayName);                    
                    response.put("thirdparty_user_info", thirdPartyUserInfo);
                    result.setResponse(response);
                } catch (JSONException e) {

                }
                
                // optInt and optString give 0 or an empty string for missing keys, so a response
                // without them still goes on.
                int game_account_no = result.getResponse().optInt("game_account_no");
                String pinId = result.getResponse().optString("pin_id");
                String reqId = result.getResponse().optString("req_id");
                String loginToken = result.getResponse().optString("login_token");
                
                // With multi-auth on, a game account other than the last one means the stored
                // partners belong to another account: each authenticated one is disconnected and
                // the list cleared. For example, last account 100 and now 200 clears it.
                if(sdk.getConfig().getAllowMultiAuth() && sdk.getConfig().getLastLoginGameAccountNo() != game_account_no) {
                    Vector<AuthProvider> providers = sdk.getConfig().getMultiLogin(activity);

                    if(providers.isEmpty() == false) {
                        for(AuthProvider provider : providers) {
                            if (provider.getStatus() == AuthProvider.AuthStatus.Authenticated) {
                                provider.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                                    @Override
                                    public void onResult(MocaaAuthResult authResult) {
                                    }
                                });
                            }
                        }
                    }
                
                    sdk.getConfig().clearMultiLogin();
                }

                // Written after the comparison above, so that comparison always sees the previous
                // login's account.
                sdk.getConfig().setLastLoginAuthType(authProvider.getAuthType());
                sdk.getConfig().setLastLoginGameAccountNo(game_account_no);
                

                // SDK에 토큰 저장
                sdk.setToken(pinId);
                sdk.setGameAccountNo(game_account_no);

                // 리스너로 토큰 정보 전달
                sdk.notifyLogin(reqId, loginToken);

                // The primary provider joins the stored list, so the partner chain meets it and
                // skips it by matching auth type.
                if(sdk.getConfig().getAllowMultiAuth()) {
                    sdk.getConfig().addMultiLogin(authProvider);
                    sdk.getConfig().setWasLogin(true);
                }
            } else {
                loginFailed = true;
            }

            // SDK에서 로그인 성공하지 않고 소셜에서 로그인 성공한 상태이면 로그아웃 처리
            if (loginFailed && authProvider.getStatus() == AuthProvider.AuthStatus.Authenticated) {
                authProvider.logout(activity, new MocaaListener.LogoutResultListener() {
                    @Override
                    public void onResult(MocaaAuthResult authResult) {
                    }
                });
            }
            
            // The login log is sent on both success and failure, carrying the partner type,
            // whether the partner app is installed and the player id.
            AuthProvider.InstallStatus installStatus = authProvider.checkInstallApps(activity);
            JSONObject joinData = new JSONObject();
            
            try {
                joinData.put("partner_type", authProvider.getAuthType().getLoginTypeKeyName());
                joinData.put("exist_app", installStatus == AuthProvider.InstallStatus.Install ? true : false);
                joinData.put("pgs_player_id", sdk.getPlayerId());
            } catch (JSONException e) {

            }

            MocaaSDK.getSdk().sendPlatformLog(null, joinData, MocaaLog.LogCategory.LOGIN.toString(), MocaaLog.LogAction.LOGININFO.toString(),null);
            
            // On the multi-auth path a confirmed login first logs in the stored partners, and the
            // listener is called only when the partner chain ends.
            if(!loginFailed && sdk.getConfig().getAllowMultiAuth()) {
                // The chain finishes inside provider callbacks, so the result is kept in a field
                // rather than passed along.
                apiResult = result;
                loadMultiLogin();
            } else {
                try {
                    // The response may be null for a failed result, hence the check before adding
                    // the empty partner array.
                    if (result.getResponse() != null) {            
                        result.getResponse().putOpt("add_partner_user_info", new JSONArray());
                    }
                } catch (JSONException e) {

                }

                loginListener.onResult(result, user_id, email);
            }
        } catch (Exception e) {
            // Any exception above becomes an SDK_3RDPARTY_AUTH_EXCEPTION result carrying the
            // exception as JSON; an error while reporting it is swallowed.
            try {
                if (loginListener != null) {
                    JSONObject errInfo = MocaaUtils.exceptionToJson(e, null);
                    final MocaaApiResult result = MocaaApiResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_EXCEPTION, errInfo.toString());
                    loginListener.onResult(result, null, null);
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void requestAccessToken() {
        try {
            // The primary login is not persisted, while partner logins in the chain are.
            authProvider.setPersistLogin(false);
            authProvider.login(activity, new MocaaListener.LoginResultListener() {
                @Override
                public void onResult(MocaaAuthResult authResult, String user_id, String email, String displayName) {
                    MocaaSDKImp sdk = MocaaSDK.getSdk();

                    if (authResult.getAuthResultCode() == 1) {
                        
                        final ServiceUserChecker serviceUser = new ServiceUserChecker();

                        // After the social login, the partner code, provider user id and device
                        // UUID are checked with the server; a result code of 1 moves the request
                        // to STATUS_NEED_ACCESSTOKEN.
                        serviceUser.check(activity, authProvider.getPartnerCode(), authProvider.getUserId(), MocaaSDK.getUUID(), new MocaaListener.ApiListener() {
                            @Override
                            public void onResult(MocaaApiResult result) {
                                if (result.getResultCode() == 1) {
                                    changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
                                } else {
                                    // On a failed check the provider is logged out first, and only
                                    // in the logout callback is the SDK login reset and the
                                    // failure reported.
                                    authProvider.logout(activity, new MocaaListener.LogoutResultListener() {
                                        @Override
                                        public void onResult(MocaaAuthResult authResult) {
                                            sdk.resetLogin(false);
                                            loginListener.onResult(result, null, null);
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        // Social login failure: the provider's error code and error object are
                        // reported, then the SDK login is reset.
                        loginListener.onResult(MocaaApiResult.resultFromError(authResult.getAuthResultCode(), authResult.getErrorObject()), null, null);
                        sdk.resetLogin(false);
                    }
                }
            });
        } catch (Exception e) {
            loginListener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null);
        }
    }

    @Override
    protected void sendRequest() {
        try {
            String urlString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.LOGIN);
            String body = buildRequestBody().toString();
            // Sends the token manager's current access token; a 401 reply below marks it expired
            // and returns to STATUS_NEED_ACCESSTOKEN instead of delivering.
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
                        LoginRequest.this.httpStatus = httpStatus;
                        LoginRequest.this.requestException = cause;
                        LoginRequest.this.responseBody = response;
                        // The fields must be set before the state change, because deliverResult reads
                        // them.
                        changeStatus(RequestStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building the body or the connection are reported directly as
            // SDK_INTERNAL_EXCEPTION, with no status change.
            loginListener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null);
        }
    }


}
