// Stand-in for the Naver login SDK: OAuthLogin. startOauthLoginActivity signs the test user in
// (access and refresh tokens) and calls the handler with true on the main looper, as the Naver
// login screen does when the user agrees.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

public class OAuthLogin {
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private String accessToken;
    private String refreshToken;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    private OAuthLogin() {
    }

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void setMarketLinkWorking(boolean working) {
    }

    /**
     * Ignores the client credentials, which the Naver SDK's init stores for later logins.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    /**
     * Shows no login screen and always succeeds here, unlike the Naver SDK, where the user can
     * cancel or the login can fail.
     */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                accessToken = "standin-naver-access-token";
                refreshToken = "standin-naver-refresh-token";
                lastErrorCode = OAuthErrorCode.NONE;
                lastErrorDesc = "";
                handler.run(true);
            }
        });
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public boolean logoutAndDeleteToken(Context context) {
        logout(context);
        return true;
    }

    public void logout(Context context) {
        accessToken = null;
        refreshToken = null;
    }
}
