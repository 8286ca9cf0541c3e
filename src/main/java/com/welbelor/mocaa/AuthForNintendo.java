/*
 * Signs a user in through a partner account, either by opening an in-app browser at a server
 * authorize page or, when an access token is already stored, by posting the stored tokens to a
 * profile endpoint. Both paths return tokens and an expiry as JSON. saveTokens writes them to a
 * private SharedPreferences file, and the user id is set before the login listener hears of
 * success. initialize must run before login, because it loads the preferences file and reads the
 * server mode and location that buildServerUrl uses. On any failure the pending listener is told
 * first, and then clearSession wipes the stored tokens, the user info and the listener.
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

public class AuthForNintendo extends AuthProvider {

    /**
     * Set in initialize and used by buildAuthorizeUrl for the package name in the return URL; the
     * browser itself is launched from the activity passed to login.
     */
    private Activity activity;
    /**
     * Private preferences file holding the four token keys; it is null until initialize runs, and
     * the token getters require initialize to have run first.
     */
    private SharedPreferences tokenPrefs;
    /**
     * Listener of the login in progress; each login call replaces it and clearSession sets it to
     * null, so every result path calls it before clearing the session.
     */
    private MocaaListener.LoginResultListener loginListener;
    private LoginProviderType loginProviderType;

    /**
     * Copied from the SDK config in initialize; buildServerUrl turns it into a host prefix.
     */
    private String serverMode;
    private String mapiLocation;


    /**
     * The provider type supplies the partner code, and through setAuthType in initialize, the
     * login key passed to the browser.
     */
    public AuthForNintendo(LoginProviderType loginProviderType) {
        this.loginProviderType = loginProviderType;
    }

    @Override
    public void login(final Activity activity, MocaaListener.LoginResultListener loginListener) {

        // Stored before either branch because both finish later, in the requestProfile callback or
        // in onActivityResult.
        this.loginListener = loginListener;

        String token = getAccessToken();
        // A non-empty stored access token means an earlier login saved tokens, so the profile is
        // refreshed over the network instead of asking the user again; an empty one, which is also
        // what the getter returns when nothing is stored, opens the browser.
        if (!TextUtils.isEmpty(token)) {
            requestProfile(activity);
        } else {
            this.openAuthBrowser(activity);
        }
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener logoutListener) {
        // Logout only clears local state and makes no server call, so the listener always hears
        // success.
        clearSession();

        logoutListener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener disconnectListener) {
        // Handled the same way as logout: local tokens and user info are dropped and success is
        // reported at once.
        clearSession();

        disconnectListener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public String getPartnerCode() {
        return this.loginProviderType.getLoginTypeCodeName();
    }

    @Override
    public void initialize(Activity activity) {
        this.activity = activity;

        // MODE_PRIVATE keeps the file to this app; clearSession clears every key in it, so
        // anything else stored in this file would be lost too.
        this.tokenPrefs = activity.getSharedPreferences("co.kr.nintendo.tokenstore", Context.MODE_PRIVATE);
        if (this.tokenPrefs == null) {
            throw new RuntimeException("Can't load Preferences Name:co.kr.nintendo.tokenstore");
        }

        // Makes getAuthType available to openAuthBrowser for the login key extra.
        setAuthType(this.loginProviderType);

        // Read once here, so later config changes reach buildServerUrl only after initialize runs
        // again.
        serverMode = MocaaSDK.getSdk().getConfig().getServerMode();
        mapiLocation = MocaaSDK.getSdk().getConfig().getMapiLocation();
    }

    @Override
    public void updateStatus(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code used by openAuthBrowser is handled; results for other requests are
        // ignored.
        switch (requestCode) {
            case 9773: {

                if(Activity.RESULT_OK==resultCode) {
                    // The browser returns its whole result as a JSON string under the code extra,
                    // not as a bare authorization code.
                    String jsonString = data.getStringExtra("code");
                    if (!TextUtils.isEmpty(jsonString)) {
                        try {
                            JSONObject resultJson = new JSONObject(jsonString);
                            // A missing return_code reads as 0, so only an explicit 1 counts as
                            // success.
                            int returnCode = resultJson.optInt("return_code", 0);
                            if (returnCode != 1) {
                                MocaaLog.logError(TAG, "Fail Nintendo onActivity returnCode =" + returnCode);
                                loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "returnCode = " + returnCode), null, null, null);
                                // Cleared after the listener call because clearSession sets
                                // loginListener to null.
                                clearSession();
                            } else {
                                // success
                                String id = resultJson.optString("id");
                                String idToken = resultJson.optString("id_token", "");
                                String accessToken = resultJson.optString("access_token", "");
                                String refreshToken = resultJson.optString("refresh_token", "");
                                int expiresIn = resultJson.optInt("expires_in", 0); // 토큰만료 시간 (초단위)

                                // Tokens are committed before the listener runs, so getToken
                                // already returns the new access token inside the callback.
                                saveTokens(idToken, accessToken, refreshToken, expiresIn);
                                this.setUserId(id);
                                loginListener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
                            }
                        } catch (JSONException e) {
                            MocaaLog.logError(TAG, "Fail Nintendo JSONException code=" + jsonString);
                            loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "JSONException = " + e.getMessage()), null, null, null);
                            clearSession();
                        }
                    } else {
                        // An OK result with no code extra counts as an auth failure, not a cancel.
                        loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "code is empty"), null, null, null);
                        clearSession();
                    }
                }
                else {
                    MocaaLog.logError(TAG, "Fail Nintendo onActivity resultCode =" + resultCode);
                    // Any result code other than RESULT_OK is reported as a cancel.
                    loginListener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL), null, null, null);
                    clearSession();
                }
            }
            break;
        }
    }

    @Override
    public String getToken(Context context) {
        return this.getAccessToken();
    }

    /**
     * commit writes synchronously, so the tokens are on disk before the caller notifies the
     * listener; all four keys are overwritten together, and empty strings and 0 are written as
     * well.
     */
    private void saveTokens(String idToken, String accessToken, String refreshToken, int expiresIn) {
        SharedPreferences.Editor editor = this.tokenPrefs.edit();
        editor.putString("ID_TOKEN", idToken);
        editor.putString("ACCESS_TOKEN", accessToken);
        editor.putString("REFRESH_TOKEN", refreshToken);
        editor.putInt("EXPIRES_IN", expiresIn);
        editor.commit();
    }

    /**
     * The isEmpty check turns a null or missing value into an empty string, so callers never get
     * null.
     */
    private String getIdToken() {
        String idToken = this.tokenPrefs.getString("ID_TOKEN", "");
        return (TextUtils.isEmpty(idToken)) ? "" : idToken;
    }

    private String getAccessToken() {
        String accessToken = this.tokenPrefs.getString("ACCESS_TOKEN", "");
        return (TextUtils.isEmpty(accessToken)) ? "" : accessToken;
    }

    /**
     * Unlike the two getters above, this returns the stored value as is, or an empty string when
     * the key is absent.
     */
    private String getRefreshToken() {
        return this.tokenPrefs.getString("REFRESH_TOKEN", "") ;
    }

    /**
     * Gives 0 both when no expiry was stored and when the server sent none.
     */
    private int getExpiresIn() {
        return this.tokenPrefs.getInt("EXPIRES_IN", 0);
    }


    /**
     * 130 random bits printed in base 32 give at most 26 characters from 0-9 and a-v, so the URL
     * encoding step leaves the string unchanged.
     */
    private String generateState() {
        SecureRandom random = new SecureRandom();
        String state = new BigInteger(130, random).toString(32);

        // UTF-8 is always supported on the platform, so the catch branch does not run in practice.
        try {
            state = URLEncoder.encode(state, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return state;
    }

    /**
     * Fills the single %s of format with a mode prefix plus a location prefix. For example,
     * SERVER_ALPHA with GLOBAL gives alpha-global-, and SERVER_LIVE with any other location gives
     * kr-. An unrecognized mode gets no mode prefix, the same as live.
     */
    private String buildServerUrl(String format) {
        String prefix = "";
        if (!"SERVER_LIVE".equals(serverMode))
        {
            if("SERVER_ALPHA".equals(serverMode)) prefix = "alpha-"; // alpha mode
            else if("SERVER_DEV".equals(serverMode)) prefix = "dev-"; // dev mode
        }

        String authServer = String.format(format, "GLOBAL".equals(mapiLocation) ? prefix+"global-" : prefix+"kr-");

        return ApiEndpoints.toServerUrl(authServer);
    }

    /**
     * The query holds the service code, the partner code, a return URL that uses the app package
     * name as a custom scheme with host mocaa, and a fresh state; a HashMap gives no fixed
     * parameter order.
     */
    private String buildAuthorizeUrl() {
        Map<String, String> nameValues = new HashMap<String, String>();
        nameValues.put("serviceCode", MocaaSDK.getSdk().getConfig().getServiceCode());
        nameValues.put("partnerCode", this.loginProviderType.getLoginTypeCodeName());
		// Uses the activity saved in initialize, so initialize must come before login.
		nameValues.put("returnUrl", activity.getPackageName()+"://mocaa");
        nameValues.put("state", this.generateState());

        return String.format("%s?%s",
                this.buildServerUrl("https://%smapi.welbelor.com/v2/account/nintendo/Authorize"),
                QueryStringBuilder.getQueryParameter(nameValues));
    }

    /**
     * Builds the body posted to the profile endpoint from the SDK service code, the partner code
     * and every stored token; string values pass through JsonValueEncoder, while expires_in stays
     * a number.
     */
    private JSONObject buildTokenJson() {
        String serviceCode = MocaaSDK.getSdk().getConfig().getServiceCode();
        String partnerCode = this.loginProviderType.getLoginTypeCodeName();
        String idToken = this.getIdToken();
        String accessToken = this.getAccessToken();
        String refreshToken = this.getRefreshToken();
        int expiresIn = this.getExpiresIn();

        JSONObject objectJson = new JSONObject();
        try {
            objectJson.put("service_code", JsonValueEncoder.encode(serviceCode));
            objectJson.put("partner_code", JsonValueEncoder.encode(partnerCode));
            objectJson.put("id_token", JsonValueEncoder.encode(idToken));
            objectJson.put("access_token", JsonValueEncoder.encode(accessToken));
            objectJson.put("refresh_token", JsonValueEncoder.encode(refreshToken));
            objectJson.put("expires_in", expiresIn);
        } catch (JSONException e) {
        }

        // If a put throws, the object holds only the fields added before it.
        return  objectJson;
    }

    /**
     * Starts the in-app browser for a result with request code 9773, which onActivityResult
     * matches; the boolean extras set its frames and options, and the last extra carries the login
     * key of the auth type.
     */
    private void openAuthBrowser(Activity activity) {
        String url = this.buildAuthorizeUrl();

        Intent intent = new Intent(activity, InAppBrowserActivity.class);
        intent.putExtra("kKEY_ACTIVITY_TYPE", 1);
        intent.putExtra("kKEY_URL", url);
        intent.putExtra("kKEY_USE_TOP_FRAME", true);
        intent.putExtra("kKEY_USE_BOTTOM_FRAME", false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_AGAIN", false);
        intent.putExtra("kKEY_USE_DO_NOT_OPEN_TODAY", false);
        intent.putExtra("kKEY_USE_USE_SCROLL_TOP", false);
        intent.putExtra("kKEY_USE_IMAGE_HTML_FRAME", false);
        intent.putExtra("kKEY_LOGIN", this.getAuthType().getLoginTypeKeyName());

        activity.startActivityForResult(intent, 9773);
    }

    /**
     * Clears every key in the token file, calls clearUserInfo and drops the login listener; the
     * null check lets it run before initialize.
     */
    private void clearSession() {
        if(this.tokenPrefs != null) {
            SharedPreferences.Editor editor = this.tokenPrefs.edit();
            editor.clear();
            editor.commit();
        }

        this.clearUserInfo();
        this.loginListener = null;
    }

    private void requestProfile(Activity activity) {
        // The bearer token comes from the SDK session manager; this provider's stored tokens
        // travel in the encrypted body instead.
        String token = MocaaSDK.getSdk().getSessionManager().getAccessToken();
        final String authorizationValue = "Bearer " + token;

        Map<String, String> nameValues = new HashMap<String, String>();
        nameValues.put("Authorization", authorizationValue);
        nameValues.put("UUID", MocaaDevice.getCachedUUID());
        // Sent with the body that CryptoUtil encrypts below.
        nameValues.put("Enc-Mode", "AESGCM");

        // A new Retrofit instance is built for each call; the base URL ends in a slash, which
        // Retrofit needs so that the relative path in MeEndPoints resolves under account/.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.buildServerUrl("https://%smapi.welbelor.com/v2/account/"))
                .addConverterFactory(new StringConverterFactory())
                .build();

        MeEndPoints me = retrofit.create(MeEndPoints.class);
        // The token JSON is serialized and then encrypted into a string body.
        Call<String> result = me.action(nameValues, CryptoUtil.encryptPayload(this.buildTokenJson().toString()));
        // enqueue returns at once and runs the request in the background, so the result reaches
        // the listener only through these callbacks.
        result.enqueue(new Callback<String> () {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-2xx status is reported as a network error that carries the HTTP code; for
                // example, a 401 gives Http Response Code = 401.
                if (!response.isSuccessful()) {
                    // Error response received.
                    MocaaLog.logError(TAG, "Fail Call Nintendo ME, response =" + response.message());
                    loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "Http Response Code = " + Integer.toString(response.code())), null, null, null);
                    clearSession();
                } else {
                    String jsonString = "";
                    try {
                        // The body is decrypted before parsing; after that, the same fields and
                        // the same return_code rule apply as for the browser result in
                        // onActivityResult.
                        jsonString = CryptoUtil.decryptPayload(response.body().toString());

                        JSONObject resultJson = new JSONObject(jsonString);
                        int returnCode = resultJson.optInt("return_code", 0);
                        if (returnCode != 1) {
                            MocaaLog.logError(TAG, "Fail Nintendo ME returnCode =" + returnCode);
                            loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "returnCode = " + returnCode), null, null, null);
                            clearSession();
                        } else {
                            // success
                            String id = resultJson.optString("id");
                            String idToken = resultJson.optString("id_token", "");
                            String accessToken = resultJson.optString("access_token", "");
                            String refreshToken = resultJson.optString("refresh_token", "");
                            int expiresIn = resultJson.optInt("expires_in", 0); // 토큰만료 시간 (초단위)

                            // The returned token set replaces the stored one before success is
                            // reported.
                            saveTokens(idToken, accessToken, refreshToken, expiresIn);
                            setUserId(id);
                            loginListener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
                        }
                    } catch (JSONException e) {
                        // A JSON parse failure is reported as a network error, just like a bad
                        // HTTP status.
                        MocaaLog.logError(TAG, "Fail Nintendo ME JSONException jsonString=" + jsonString);
                        loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_NETWORK_ERROR, "JSONException = " + e.getMessage()), null, null, null);
                        clearSession();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network request failed to reach the server
                MocaaLog.logError(TAG, "Fail Nintendo ME onFailure throwable=" + t.getMessage());
                // Transport failures are reported as an internal exception with the message of the
                // throwable.
                loginListener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, t.getMessage()), null, null, null);
                clearSession();
            }
        });
    }

    /**
     * Retrofit interface whose single call posts the encrypted string body with the given header
     * map to a path relative to the base URL.
     */
    private interface MeEndPoints {
        @POST("nintendo/me")
        Call<String> action(
                @HeaderMap Map<String, String> headers,
                @Body String body
        );
    }
}
