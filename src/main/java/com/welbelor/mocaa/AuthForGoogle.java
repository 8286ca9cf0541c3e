/*
 * Adapts MocaaPgsSignIn, a Google sign-in wrapper, to the AuthProvider contract for the GOOGLE
 * login type. Each operation delegates to mSignIn and, inside its callback, sets or clears the
 * user fields and refreshes status from mSignIn.isConnected. It then maps the wrapper's result
 * through convertPGSReturnCode before calling the listener. Activity results are passed straight
 * through to the wrapper.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

public class AuthForGoogle extends AuthProvider {

    private MocaaPgsSignIn mSignIn;
    private GoogleSignInOptions mOptions;

    public AuthForGoogle() {
        mSignIn = new MocaaPgsSignIn();
        mOptions = null;

        this.setAuthType(LoginProviderType.GOOGLE);
    }

    @Override
    public void initialize(final Activity activity) {
        super.initialize(activity);
        mSignIn.initialize(activity, "");

        // Status is read right away, so a session the wrapper already holds shows as Authenticated
        // without a login call.
        updateStatus(activity);
    }

    @Override
    public void updateStatus(Activity activity) {
        // Status mirrors only the wrapper's connection state; the user fields play no part in it.
        if (mSignIn.isConnected()) {
            setStatus(AuthStatus.Authenticated);
        }
        else {
            setStatus(AuthStatus.Initialized);
        }
    }

    @Override
    public void login(final Activity activity, final MocaaListener.LoginResultListener listener) {
        mSignIn.signIn(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                int returnCode = convertPGSReturnCode(result);

                // On any code other than 1, all three user fields are blanked, so a failed login
                // also wipes the previous user's details.
                boolean isSuccess = (returnCode == 1);

                setUserId(isSuccess ? result.getResponse().optString("partner_user_id") : "");
                setEmail(isSuccess ? result.getResponse().optString("email") : "");
                setDisplayName(isSuccess ? result.getResponse().optString("display_name") : "");

                updateStatus(activity);

                // The listener is optional. It receives the mapped code even on success, where
                // that code is 1.
                if (listener != null) {
                    listener.onResult(
                            MocaaAuthResult.resultFromErrorCode(returnCode),
                            AuthForGoogle.this.getUserId(),
                            AuthForGoogle.this.getEmail(),
                            AuthForGoogle.this.getDisplayName()
                    );
                }
            }
        });
    }

    @Override
    public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
        mSignIn.signOut(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                AuthForGoogle.this.clearUserInfo();
                AuthForGoogle.this.updateStatus(activity);

                if (listener != null) {
                    listener.onResult(
                            MocaaAuthResult.resultFromErrorCode(convertPGSReturnCode(result))
                    );
                }
            }
        });
    }

    /**
     * Performs the same sign-out as logout; no separate revoke is made here.
     */
    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        mSignIn.signOut(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                AuthForGoogle.this.clearUserInfo();
                AuthForGoogle.this.updateStatus(activity);

                if (listener != null) {
                    listener.onResult(
                            MocaaAuthResult.resultFromErrorCode(convertPGSReturnCode(result))
                    );
                }
            }
        });
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_GOOGLE;
    }

    @Override
    public String getToken(Context context) {
        return mSignIn.getToken();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mSignIn.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Returns 1 only when the result both succeeded and carries code 1. The wrapper's
     * connection-cancel code becomes the generic cancel error. Every other case becomes
     * auth-failed, for example isSuccess true with code 0.
     */
    private int convertPGSReturnCode(MocaaApiResult result)
    {
        if (!result.isSuccess() || result.getResultCode() != 1) {
            return (result.getResultCode() == MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL) ? MocaaError.SDK_3RDPARTY_AUTH_CANCEL : MocaaError.SDK_3RDPARTY_AUTH_FAILED;
        }

        return 1;
    }
}
