/*
 * Implements an AuthProvider on top of the OAuthLogin library. initialize checks the four
 * credentials and sets the status from the tokens the library holds. login reuses a stored access
 * token or starts the library's login activity, and in both cases fetchUserProfile requests the
 * XML user profile with that token. parseProfile copies id, email and nickname into the provider's
 * user fields, and only a non-empty id marks the provider Authenticated. logout and disconnect
 * clear the user info and recompute the status from the remaining tokens.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NaverAuthProvider extends AuthProvider {
    private final String clientId;
    private final String clientSecret;
    private final String appName;
    private final String callbackUrl;
    /**
     * Taken from getInstance, so every instance shares it; init with the credentials is done in
     * initialize.
     */
    private OAuthLogin oauthLogin;

    public NaverAuthProvider(String clientId, String clientSecret, String appName, String callbackUrl) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.appName = appName;
        this.callbackUrl = callbackUrl;
        oauthLogin = OAuthLogin.getInstance();
        oauthLogin.setMarketLinkWorking(false);
    }

    /**
     * 네이버 로그인 후 아이디 정보를 받아온다.
     */
    private void fetchUserProfile(final Activity activity, final MocaaListener.LoginResultListener listener) {
        // The token is passed to the connection as is, even when it is null or empty.
        String token = oauthLogin.getAccessToken(activity);

        // naver user profile address
        String urlString = ApiEndpoints.toServerUrl("https://apis.naver.com/nidlogin/nid/getUserProfile.xml");

        try {
            HttpURLConnection connection = ConnectionFactory.createConnectionForOAuthApi(urlString, token);

            HttpRequester requester = new HttpRequester();
            // The profile response body is read without the requester's body crypto.
            requester.setIgnoreBodyCrypto(true);
            requester.request(connection, "", new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int httpStatus, String response, Exception cause) {
                    // HTTP status and cause are not checked; success depends only on the body
                    // yielding a non-empty id. A null body makes StringReader throw, which
                    // parseProfile catches and returns false.
                    if (parseProfile(response)) {
                        NaverAuthProvider.this.setStatus(AuthStatus.Authenticated);
                        listener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
                    } else {
                        // 네이버 인증 오류
                        listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_INVALID_USERINFO), null, null, null);
                    }
                }
            });
        } catch (Exception e) {
            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e), null, null, null);
        }
    }

    /**
     * Remembers the tag name on START_TAG and clears it on END_TAG, so TEXT counts only when it
     * sits directly inside a tag. Names match ignoring case, and a repeated tag keeps its last
     * value.
     */
    private boolean parseProfile(String response) {
        String userid = null;
        String email = null;
        String name = null;

        try {
            String node = "";

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(response));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        node = parser.getName();
                        break;
                    case XmlPullParser.END_TAG:
                        node = "";
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();

                        if (!TextUtils.isEmpty(node)) {
                            if (node.equalsIgnoreCase("email")) {
                                email = value;
                            } else if (node.equalsIgnoreCase("id")) {
                                userid = value;
                            } else if (node.equalsIgnoreCase("nickname")) {
                                name = value;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            MocaaLog.logError(AuthProvider.TAG, e.getLocalizedMessage());
            return false;
        } catch (IOException e) {
            MocaaLog.logError(AuthProvider.TAG, e.getLocalizedMessage());
            return false;
        } catch (Exception e) {
            MocaaLog.logError(AuthProvider.TAG, e.getLocalizedMessage());
            return false;
        }

        // Reached only after a parse without error; on any exception the old user fields stay as
        // they were. Missing tags set the field to null.
        setUserId(userid);
        setEmail(email);
        setDisplayName(name);

        // Email or nickname may be missing; only the id decides success.
        return !TextUtils.isEmpty(userid);
    }

    /*
     AuthProvider 구현
     */

    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        try {
            // logoutAndDeleteToken runs off the main thread, and the user info, status and
            // listener are handled in onPostExecute. The catch covers only failures in creating or
            // starting the task.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    oauthLogin.logoutAndDeleteToken(activity);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    NaverAuthProvider.this.clearUserInfo();
                    NaverAuthProvider.this.updateStatus(activity);
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                }
            }.execute();
        } catch (Exception e) {
            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e));
        }
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_NAVER;
    }

    @Override
    public String getToken(Context context) {
        // String concatenation turns a null token into the text "null" instead of returning null.
        return "" + oauthLogin.getAccessToken(context);
    }

    @Override
    public void initialize(Activity activity) {
        // The auth type is set before the credential check, so it is in place even when the
        // exception below is thrown.
        super.initialize(activity);
        setAuthType(LoginProviderType.NAVER);
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(appName) || TextUtils.isEmpty(callbackUrl)) {
            // 설정값 중에 한개라도 비어있으면 강제로 예외 발생.
            throw new RuntimeException("Naver Auth Config is empty");
        }

        // init
        oauthLogin.init(activity, clientId, clientSecret, appName);

        // The status follows whatever tokens the library already holds.
        updateStatus(activity);
    }

    @Override
    public void login(final Activity activity, final MocaaListener.LoginResultListener listener) {
        String token = oauthLogin.getAccessToken(activity);

        // With a stored token no login screen is shown; the profile fetch alone confirms the user.
        if (TextUtils.isEmpty(token)) {
            oauthLogin.startOauthLoginActivity(activity, new OAuthLoginHandler() {
                @Override
                public void run(boolean success) {
                    if (success) {
                        fetchUserProfile(activity, listener);
                    } else {
                        try {
                            OAuthErrorCode loginErrorCode = oauthLogin.getLastErrorCode(activity);
                            // User cancel maps to SDK_3RDPARTY_AUTH_CANCEL; other errors carry the
                            // library's last error description.
                            if (OAuthErrorCode.CLIENT_USER_CANCEL == loginErrorCode) {
                                // 네이버 로그인 사용자 취소입니다.
                                listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL), null, null, null);
                            } else {
                                String errorDesc = oauthLogin.getLastErrorDesc(activity);
                                listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, errorDesc), null, null, null);
                            }
                        } catch (Exception e) {
                            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e.getMessage()), null, null, null);
                        }
                    }
                }
            });
        } else {
            fetchUserProfile(activity, listener);
        }
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        // Runs synchronously: the listener is called before logout returns, always with success.
        oauthLogin.logout(activity);
        clearUserInfo();
        updateStatus(activity);
        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void updateStatus(Activity activity) {
        // A non-null access token, even an empty one, gives Authenticated; a null one with a
        // refresh token gives Expired, and neither gives Initialized.
        if (oauthLogin.getAccessToken(activity) != null) {
            setStatus(AuthStatus.Authenticated);
        } else if (oauthLogin.getRefreshToken(activity) != null) {
            setStatus(AuthStatus.Expired);
        } else {
            setStatus(AuthStatus.Initialized);
        }
    }
}
