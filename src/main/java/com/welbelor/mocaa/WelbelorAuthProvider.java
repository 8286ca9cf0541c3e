/*
 * Runs an OAuth authorization-code login and keeps the resulting tokens in one preference file per
 * provider type. login reuses a stored access token by going straight to the profile call;
 * otherwise startBrowserLogin opens the Authorize page and onActivityResult receives code and
 * state. requestToken exchanges the code, stores the tokens, and then calls requestUserInfo, which
 * fills the user fields. Every path ends in finishLogin, which hands the result to the pending
 * listener once and wipes the tokens on any failure. initialize must run before any other call,
 * because every token read or write goes through tokenPreferences.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welbelor member sign-in, an OAuth authorization-code flow on the account host AuthForApple uses
 * (welbelor/Authorize, token, me). Like AuthForApple, a stored token goes straight to the profile
 * call; otherwise the member login page opens in a browser tab through CustomTabsActivity, whose
 * fixed scheme brings back code and state. The code is then exchanged for a token with the client
 * id, secret and callback URL. The access token is this provider's token, which the member SSO
 * takes as its Authorization header.
 */
public class WelbelorAuthProvider extends AuthProvider {
    /**
     * Ties startBrowserLogin's startActivityForResult to onActivityResult; results carrying any
     * other request code are ignored.
     */
    private static final int REQUEST_CODE = 9774;
    /**
     * The same value is sent both to Authorize and to the token exchange.
     */
    private static final String REDIRECT_URI = "com.welbelor.mocaa.customtabs://oauth";

    private final LoginProviderType providerType;
    private final String clientId;
    private final String clientSecret;
    private final String callbackUrl;
    /**
     * Null until initialize runs; getToken, the token exchange, clearTokens, logout and disconnect
     * all dereference it.
     */
    private SharedPreferences tokenPreferences;
    /**
     * Holds the caller of the login in progress; finishLogin takes and clears it, so each login
     * reports at most once, and a browser result arriving with no login pending is ignored.
     */
    private MocaaListener.LoginResultListener loginListener;
    /**
     * The random state of the most recent browser login; a newer login overwrites it, so only the
     * latest browser result can match.
     */
    private String pendingState;

    public WelbelorAuthProvider(String clientId, String clientSecret, String callbackUrl) {
        this(LoginProviderType.WELBELOR, clientId, clientSecret, callbackUrl);
    }

    /**
     * The provider type picks the token file name, the partner code and the auth type, so each
     * subclass only chooses a type.
     */
    protected WelbelorAuthProvider(LoginProviderType type, String clientId, String clientSecret, String callbackUrl) {
        this.providerType = type;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.callbackUrl = callbackUrl;
    }

    @Override
    public void initialize(Activity activity) {
        // One token file per provider type, so the Welbelor, Global and JP clients keep their own.
        this.tokenPreferences = activity.getSharedPreferences("com.welbelor.mocaa.tokenstore." + providerType.getLoginTypeKeyName(), Context.MODE_PRIVATE);
        this.setAuthType(providerType);
        this.setStatus(AuthStatus.Initialized);
    }

    @Override
    public void updateStatus(Activity activity) {
    }

    @Override
    public String getToken(Context context) {
        // Returns "" when no token is stored; the context is not used, which is why
        // requestUserInfo can pass null.
        return tokenPreferences.getString("ACCESS_TOKEN", "");
    }

    @Override
    public String getPartnerCode() {
        return providerType.getLoginTypeCodeName();
    }

    /**
     * As AuthForApple's account URLs: mode prefix (alpha-, dev-, none for live) and region prefix
     * (global- for GLOBAL, else kr-).
     */
    private String buildUrl(String action) {
        ClientConfig config = MocaaSDK.getSdk().getConfig();
        // Example: SERVER_DEV with GLOBAL gives the prefix dev-global-, and a live mode with any
        // other location gives kr- alone.
        String mode = "SERVER_ALPHA".equals(config.getServerMode()) ? "alpha-"
                : "SERVER_DEV".equals(config.getServerMode()) ? "dev-" : "";
        String region = "GLOBAL".equals(config.getMapiLocation()) ? "global-" : "kr-";
        return ApiEndpoints.toServerUrl("https://" + mode + region + "mapi.publisher.example/v2/account/welbelor/" + action);
    }

    @Override
    public void login(Activity activity, MocaaListener.LoginResultListener listener) {
        this.loginListener = listener;
        // A stored token skips the browser entirely; without one, a persisted login fails at once
        // instead of showing UI.
        if (!TextUtils.isEmpty(getToken(activity))) {
            requestUserInfo();
        } else if (getPersistLogin()) {
            // A persisted login must not open the login page.
            finishLogin(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else {
            startBrowserLogin(activity);
        }
    }

    private void startBrowserLogin(Activity activity) {
        // 130 random bits printed in base 32 give at most 26 characters.
        pendingState = new BigInteger(130, new SecureRandom()).toString(32);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("response_type", "code");
        params.put("client_id", clientId);
        params.put("redirect_uri", REDIRECT_URI);
        params.put("state", pendingState);

        Intent intent = new Intent(activity, CustomTabsActivity.class);
        // The query string carries response_type, client_id, redirect_uri and the fresh state.
        intent.putExtra(CustomTabsActivity.kKEY_URL, buildUrl("Authorize") + "?" + QueryStringBuilder.getQueryParameter(params));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Also drops a result that comes after finishLogin has already cleared the listener.
        if (requestCode != REQUEST_CODE || loginListener == null) {
            return;
        }
        // A null intent leaves code and state null, which the check below reports as a cancel.
        String code = (data != null) ? data.getStringExtra("code") : null;
        String state = (data != null) ? data.getStringExtra("state") : null;

        // Back from the browser without a code (closed, or the member page answered an error)
        // counts as a cancel; a state that is not the one sent is refused.
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(code)) {
            finishLogin(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL));
        } else if (!TextUtils.equals(state, pendingState)) {
            finishLogin(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "state mismatch"));
        } else {
            requestToken(code);
        }
    }

    /**
     * The pairs go out form-encoded as the request body, with no particular parameter order.
     */
    private void requestToken(String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("grant_type", "authorization_code");
        params.put("code", code);
        params.put("client_id", clientId);
        params.put("client_secret", clientSecret);
        params.put("redirect_uri", REDIRECT_URI);
        params.put("callback_url", callbackUrl);

        try {
            HttpURLConnection connection = ConnectionFactory.createConnectionForOAuth(buildUrl("token"));
            HttpRequester requester = new HttpRequester();
            requester.setIgnoreBodyCrypto(true);
            requester.request(connection, QueryStringBuilder.getQueryParameter(params), new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int statusCode, String response, Exception exception) {
                    // Any status other than 200 fails the login without reading the body, whatever
                    // the exception argument holds.
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        finishLogin(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "Http Response Code = " + statusCode));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        // access_token is required, so a missing one throws and fails the login;
                        // refresh_token and expires_in fall back to "" and 0. expires_in is kept
                        // as the server's value, not converted to an expiry time. commit writes
                        // synchronously, so requestUserInfo reads the new token right after.
                        tokenPreferences.edit()
                                .putString("ACCESS_TOKEN", json.getString("access_token"))
                                .putString("REFRESH_TOKEN", json.optString("refresh_token"))
                                .putLong("EXPIRES_IN", json.optLong("expires_in"))
                                .commit();
                        requestUserInfo();
                    } catch (JSONException e) {
                        finishLogin(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, e));
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while creating the connection or starting the request, before any
            // callback runs.
            finishLogin(MocaaAuthResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    /**
     * The member profile for the stored token: {id, email, nickname}. A refused token is dropped, so
     * the next login opens the login page again.
     */
    private void requestUserInfo() {
        try {
            // Sends the stored access token with the profile request; getToken ignores its
            // context, so null is fine here.
            HttpURLConnection connection = ConnectionFactory.createConnectionForOAuthApi(buildUrl("me"), getToken(null));
            HttpRequester requester = new HttpRequester();
            requester.setIgnoreBodyCrypto(true);
            requester.request(connection, "", new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int statusCode, String response, Exception exception) {
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        finishLogin(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "Http Response Code = " + statusCode));
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        // id is required, while email and nickname become "" when absent; the
                        // status turns Authenticated only after all three are set.
                        setUserId(json.getString("id"));
                        setEmail(json.optString("email"));
                        setDisplayName(json.optString("nickname"));
                        setStatus(AuthStatus.Authenticated);
                        finishLogin(MocaaAuthResult.resultFromSuccess());
                    } catch (JSONException e) {
                        finishLogin(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, e));
                    }
                }
            });
        } catch (Exception e) {
            finishLogin(MocaaAuthResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    private void finishLogin(MocaaAuthResult result) {
        // The listener is cleared before it is called, so a new login started from inside the
        // callback keeps its own listener.
        MocaaListener.LoginResultListener listener = loginListener;
        loginListener = null;
        // Every failure, including a cancel or a state mismatch, wipes the stored tokens and user
        // info, so a token refused by the profile call is not reused.
        if (!result.isSuccess()) {
            clearTokens();
        }
        if (listener != null) {
            if (result.isSuccess()) {
                listener.onResult(result, getUserId(), getEmail(), getDisplayName());
            } else {
                listener.onResult(result, null, null, null);
            }
        }
    }

    private void clearTokens() {
        tokenPreferences.edit().clear().commit();
        clearUserInfo();
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        // Only local state is cleared; no server call is made and the listener always gets
        // success.
        clearTokens();
        setStatus(AuthStatus.Expired);

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
        // Does exactly what logout does: clears tokens and user info, marks the status Expired and
        // reports success.
        clearTokens();
        setStatus(AuthStatus.Expired);

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }
}
