/*
 * Signs a user in through a browser authorization page and keeps the returned tokens in a private
 * preference store. login either reuses a stored id token by posting all stored tokens, encrypted,
 * to the account "appleid/me" endpoint, or opens InAppBrowserActivity at an authorize URL and
 * waits for its reply in onActivityResult under request code 9773. Both paths parse a JSON reply
 * whose return_code must be 1, then save the tokens, set the user id and status, and call the
 * stored login listener. Each failure path reports an error and then wipes the tokens, user info
 * and listener. initialize must run first, since it opens the store and reads the server mode and
 * location that buildUrl uses.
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
import com.welbelor.mocaa.ui.InAppBrowserActivity;

import app.sdk.net.StringConverterFactory;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public class AuthForApple extends AuthProvider {
    private LoginProviderType providerType;
    private Activity activity;
    /**
     * Private store holding ID_TOKEN, ACCESS_TOKEN, REFRESH_TOKEN and EXPIRES_IN; it is assigned
     * in initialize, so initialize must precede any token read or write.
     */
    private SharedPreferences tokenPreferences;
    /**
     * Listener for the login in progress; login sets it, both reply paths read it, and clearTokens
     * sets it back to null.
     */
    private MocaaListener.LoginResultListener loginListener;
    /**
     * Copied from the SDK config in initialize together with mapiLocation; buildUrl reads both on
     * every URL it builds.
     */
    private String serverMode;
    private String mapiLocation;

    public AuthForApple(LoginProviderType type)
    {
        this.providerType = type;
    }

    private String buildUrl(String baseUrl)
    {
        String prefix = "";
        if ("SERVER_LIVE".equals(serverMode))
        {
            prefix = "";
        }
        else if ("SERVER_ALPHA".equals(serverMode))
        {
            prefix = "alpha-";
        }
        else if ("SERVER_DEV".equals(serverMode))
        {
            prefix = "dev-";
        }

        if ("GLOBAL".equals(this.mapiLocation))
        {
            prefix += "global-";
        }
        else
        {
            prefix += "kr-";
        }

        return ApiEndpoints.toServerUrl(String.format(baseUrl, prefix));
    }

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;
        this.tokenPreferences = activity.getSharedPreferences("co.kr.apple.tokenstore", Context.MODE_PRIVATE);
        if (this.tokenPreferences == null) {
            throw new RuntimeException("Can't load Preferences Name:co.kr.apple.tokenstore");
        }

        // Status becomes Initialized only after the store is open and the config has been read.
        this.setAuthType(providerType);
        this.serverMode = MocaaSDK.getSdk().getConfig().getServerMode();
        this.mapiLocation = MocaaSDK.getSdk().getConfig().getMapiLocation();
        this.setStatus(AuthStatus.Initialized);
    }

    /**
     * In this class, status is set only by initialize and by a successful login, so there is
     * nothing to refresh here.
     */
    @Override
    public void updateStatus(Activity activity) {
        //do not thing
    }

    /**
     * The listener is stored before branching because both branches answer later, one from the
     * network callback and one from onActivityResult. A non-empty stored id token is treated as an
     * earlier sign-in and exchanged through requestUserInfo; otherwise the browser page opens.
     */
    @Override
    public void login(Activity activity, MocaaListener.LoginResultListener listener) {
        this.loginListener = listener;
        if (!TextUtils.isEmpty(this.getIdToken())) {
            requestUserInfo(activity);
        } else {
            this.startBrowserLogin(activity);
        }
    }

    /**
     * Logout is local only: the store, user info and pending listener are cleared and success is
     * reported at once, with no network call.
     */
    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        clearTokens();

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    /**
     * Reacts only to request code 9773, the code startBrowserLogin uses. The browser returns its
     * JSON reply as the string extra "code". The host activity must forward its results here,
     * because this provider is not an Activity.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 9773) {
            if (Activity.RESULT_OK == resultCode) {
                String jsonString = data.getStringExtra("code");
                if (!TextUtils.isEmpty(jsonString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // A missing return_code reads as 0 and falls into the failure branch; only
                        // 1 means success. The cancel code is checked first so that it maps to a
                        // cancel error and not a failure.
                        int returnCode = jsonObject.optInt("return_code", 0);

                        if (returnCode == MocaaError.USER_CANCEL_APPLE_LOGIN) {
                            MocaaLog.logError(TAG, "User Cancel Apple onActivity returnCode =" + returnCode);
                            this.loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_CANCEL, "returnCode = " + returnCode), null, null, null);
                            clearTokens();
                            return;
                        }
                        else if (returnCode != 1)
                        {
                            MocaaLog.logError(TAG, "Fail Apple onActivity returnCode =" + returnCode);
                            this.loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "returnCode = " + returnCode), null, null, null);
                            clearTokens();
                            return;
                        }

                        String userId = jsonObject.optString("id");
                        String idToken = jsonObject.optString("id_token", "");
                        String accessToken = jsonObject.optString("access_token", "");
                        String refreshToken = jsonObject.optString("refresh_token", "");
                        int expiresIn = jsonObject.optInt("expires_in", 0);

                        // Tokens are committed before the listener runs, so getToken already
                        // returns the new id token from inside the callback.
                        this.setStatus(AuthStatus.Authenticated);
                        this.saveTokens(idToken, accessToken, refreshToken, expiresIn);
                        this.setUserId(userId);

                        this.loginListener.onResult(MocaaAuthResult.resultFromSuccess(), this.getUserId(), this.getEmail(), this.getDisplayName());
                    } catch (JSONException e) {
                        // the returned code is not JSON; report it as an error
                        MocaaLog.logError(TAG, "Fail Apple JSONException code=" + jsonString);
                        this.loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "JSONException = " + e.getMessage()), null, null, null);
                        clearTokens();
                    }
                } else {
                    this.loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "code is empty"), null, null, null);
                    clearTokens();
                }
            } else {
                //error code
                MocaaLog.logError(TAG, "Fail Apple onActivity resultCode =" + resultCode);
                // Any result code other than RESULT_OK, such as RESULT_CANCELED, is reported as a
                // cancel.
                this.loginListener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL), null, null, null);
                clearTokens();
            }
        }
    }

    /**
     * Same local clearing as logout; no revoke request is sent.
     */
    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
        clearTokens();

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public String getToken(Context context) {
        // Returns the stored id token, or "" when none is stored.
        return getIdToken();
    }

    @Override
    public String getPartnerCode() {
        return this.providerType.getLoginTypeCodeName();
    }

    private String getIdToken() {
        String value = this.tokenPreferences.getString("ID_TOKEN", "");
        return TextUtils.isEmpty(value) ? "" : value;
    }

    private String getAccessToken() {
        String value = this.tokenPreferences.getString("ACCESS_TOKEN", "");
        return TextUtils.isEmpty(value) ? "" : value;
    }

    private String getRefreshToken() {
        return this.tokenPreferences.getString("REFRESH_TOKEN", "");
    }

    private int getExpiresIn() {
        return this.tokenPreferences.getInt("EXPIRES_IN", 0);
    }

    /**
     * commit writes synchronously, so the values are stored before the caller reports success.
     */
    private void saveTokens(String idToken, String accessToken, String refreshToken, int expiresIn) {
        SharedPreferences.Editor editor = this.tokenPreferences.edit();
        editor.putString("ID_TOKEN", idToken);
        editor.putString("ACCESS_TOKEN", accessToken);
        editor.putString("REFRESH_TOKEN", refreshToken);
        editor.putInt("EXPIRES_IN", expiresIn);
        editor.commit();
    }

    private void clearTokens() {
        if (this.tokenPreferences != null) {
            SharedPreferences.Editor editor = this.tokenPreferences.edit();
            // clear removes every key in this store, not only the four token keys.
            editor.clear();
            editor.commit();
        }

        this.clearUserInfo();
        this.loginListener = null;
    }

    /**
     * Builds the body for the me call from the config's service code, the provider's partner code
     * and every stored token. Each string goes through JsonValueEncoder.encode, while expires_in
     * goes in as a raw int that is 0 when none is stored.
     */
    private JSONObject buildTokenPayload() {
        String serviceCode = MocaaSDK.getSdk().getConfig().getServiceCode();
        String partnerCode = this.providerType.getLoginTypeCodeName();
        String idToken = this.getIdToken();
        String accessToken = this.getAccessToken();
        String refreshToken = this.getRefreshToken();
        int expiresIn = this.getExpiresIn();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("service_code", JsonValueEncoder.encode(serviceCode));
            jsonObject.put("partner_code", JsonValueEncoder.encode(partnerCode));
            jsonObject.put("id_token", JsonValueEncoder.encode(idToken));
            jsonObject.put("access_token", JsonValueEncoder.encode(accessToken));
            jsonObject.put("refresh_token", JsonValueEncoder.encode(refreshToken));
            jsonObject.put("expires_in", expiresIn);
        } catch (JSONException e) {

        }

        return jsonObject;
    }

    /**
     * Exchanges the stored tokens for fresh ones. The session access token is sent as a Bearer
     * header along with the cached device UUID and Enc-Mode AESGCM. The payload JSON is encrypted
     * with CryptoUtil.encryptPayload, and the reply body is decrypted with decryptPayload before
     * it is parsed.
     */
    private void requestUserInfo(Activity activity) {
        final String authorization = "Bearer " + MocaaSDK.getSdk().getSessionManager().getAccessToken();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", authorization);
        headers.put("UUID", MocaaDevice.getCachedUUID());
        headers.put("Enc-Mode", "AESGCM");

        // StringConverterFactory lets the encrypted body travel as a plain String. The base URL
        // ends in v2/account/ and is prefixed per server mode and location; MeEndPoints appends
        // appleid/me.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(buildUrl("https://%smapi.publisher.example/v2/account/"))
                .addConverterFactory(new StringConverterFactory())
                .build();

        MeEndPoints action = retrofit.create(MeEndPoints.class);
        String inputJson = this.buildTokenPayload().toString();
        Call<String> call = action.action(headers, CryptoUtil.encryptPayload(inputJson));
        // enqueue returns at once. The listener is answered later from onResponse or onFailure,
        // which run on Retrofit's callback executor, the main thread on Android by default.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // A non-2xx HTTP status is reported as a network error carrying the status code.
                if (!response.isSuccessful()) {
                    MocaaLog.logError(TAG, "Fail Call Apple ME, response =" + response.message());
                    loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "Http Response Code = " + Integer.toString(response.code())), null, null, null);
                    clearTokens();
                    return;
                }

                String jsonString = "";

                try {
                    jsonString = CryptoUtil.decryptPayload(response.body().toString());
                    JSONObject json = new JSONObject(jsonString);

                    int returnCode = json.optInt("return_code", 0);
                    // Same rule as the browser path: a missing code counts as 0 and fails. This
                    // path has no separate cancel case.
                    if (returnCode != 1) {
                        MocaaLog.logError(TAG, "Fail Apple ME returnCode =" + returnCode);
                        loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "returnCode = " + returnCode), null, null, null);
                        clearTokens();
                        return;
                    }

                    String userId = json.optString("id");
                    String idToken = json.optString("id_token", "");
                    String accessToken = json.optString("access_token", "");
                    String refreshToken = json.optString("refresh_token", "");
                    int expiresIn = json.optInt("expires_in", 0);

                    // Tokens and user id are saved before the status changes; the listener still
                    // runs last, after all state is in place.
                    saveTokens(idToken, accessToken, refreshToken, expiresIn);
                    setUserId(userId);
                    setStatus(AuthStatus.Authenticated);

                    loginListener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());

                } catch (JSONException e) {
                    MocaaLog.logError(TAG, "Fail Apple ME JSONException jsonString=" + jsonString);
                    loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "JSONException = " + e.getMessage()), null, null, null);
                    clearTokens();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport failures such as timeouts or no connectivity end up here and are
                // reported as an internal exception with the throwable's message.
                MocaaLog.logError(TAG, "Fail Apple ME onFailure throwable=" + t.getMessage());
                loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, t.getMessage()), null, null, null);
                clearTokens();
            }
        });
    }

    /**
     * Opens the in-app browser at the authorize URL with all its frame, reminder and scroll
     * options off. kKEY_LOGIN passes the key name of the auth type, and the 9773 request code ties
     * the reply back to onActivityResult.
     */
    private void startBrowserLogin(Activity activity) {
        String authorizeUrl = buildAuthorizeUrl();
        Intent intent = new Intent(activity, InAppBrowserActivity.class);

        intent.putExtra("kKEY_ACTIVITY_TYPE", 1);
        intent.putExtra("kKEY_URL", authorizeUrl);
        intent.putExtra("kKEY_USE_TOP_FRAME", false);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);
        intent.putExtra("kKEY_LOGIN", this.getAuthType().getLoginTypeKeyName());

        activity.startActivityForResult(intent, 9773);
    }

    private String buildAuthorizeUrl() {
        Map<String, String> params = new HashMap<>();

        params.put("serviceCode", MocaaSDK.getSdk().getConfig().getServiceCode());
        params.put("partnerCode", this.providerType.getLoginTypeCodeName());
        params.put("returnUrl", this.activity.getPackageName() + "://mocaa");
        params.put("state", generateState());

        // The query string from QueryStringBuilder is appended after "?" to the prefixed
        // appleid/Authorize URL.
        String queryParameters = QueryStringBuilder.getQueryParameter(params);
        return String.format("%s?%s", buildUrl("https://%smapi.publisher.example/v2/account/appleid/Authorize"), queryParameters);
    }

    private String generateState() {
        SecureRandom random = new SecureRandom();
        // 130 random bits in base 32 give up to 26 characters drawn from 0-9 and a-v. All of these
        // are URL-safe, so URLEncoder returns them unchanged. UTF-8 is always supported on the
        // platform, so the catch only falls back to the raw value.
        String state = new BigInteger(130, random).toString(32);
        try {
            return URLEncoder.encode(state, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return state;
        }
    }

    /**
     * Retrofit interface for the me call. Headers are supplied on each call, and the body is sent
     * as the already encrypted string.
     */
    private interface MeEndPoints {
        @POST("appleid/me")
        Call<String> action(@HeaderMap Map<String, String> headers, @Body String body);
    }
}
