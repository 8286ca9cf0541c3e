/*
 * Wraps MocaaPgsSignIn as an AuthProvider. Each operation calls the helper and, in its callback,
 * updates the user fields, recomputes the status from the connection state and passes a mapped
 * result code to the listener, which may be null. initialize must run first, because it hands the
 * helper the activity and the client id given to the constructor.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

public class AuthForPGS extends AuthProvider {
    private MocaaPgsSignIn mSignIn = new MocaaPgsSignIn();
    private String mClientId = "";

    public AuthForPGS(String clientId) {
        setAuthType(LoginProviderType.GOOGLE_PLAY_GAME_SERVICES);
        mClientId = clientId;
    }

    @Override
    public void login(Activity activity, MocaaListener.LoginResultListener loginListener) {
        mSignIn.signIn(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult( MocaaApiResult result) {
                // Profile fields are copied only on success; any failure blanks them, so earlier
                // user data is not reported.
                int returnCode = convertPGSReturnCode(result);
                boolean success = returnCode == 1;

                setUserId(success ? result.getResponse().optString("player_id") : "");
                setEmail(success ? result.getResponse().optString("email") : "");
                setDisplayName(success ? result.getResponse().optString("display_name") : "");

                // Status is read back from the helper connection, not taken from returnCode.
                updateStatus(activity);

                if (loginListener != null) {
                    // The mapped code goes straight to resultFromErrorCode, so success arrives as
                    // code 1 and not through resultFromSuccess.
                    loginListener.onResult( /*status code*/ MocaaAuthResult.resultFromErrorCode(returnCode), getUserId(), getEmail(), getDisplayName());
                }
            }
        });
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener logoutListener) {
        // Logout and disconnect both sign out of the helper and clear the local user info; they
        // differ only in the listener type.
        mSignIn.signOut(activity , new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                getUserId();
                clearUserInfo();
                updateStatus(activity);

                if(logoutListener != null) {
                    logoutListener.onResult(MocaaAuthResult.resultFromErrorCode(convertPGSReturnCode(result)));
                }
            }
        });
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener disconnectListener) {
        mSignIn.signOut(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult result) {
                getUserId();
                clearUserInfo();
                updateStatus(activity);

                if(disconnectListener != null) {
                    disconnectListener.onResult(MocaaAuthResult.resultFromErrorCode(convertPGSReturnCode(result)));
                }
            }
        });
    }

    @Override
    public String getPartnerCode() {
        return MocaaConst.kPARTNER_CODE_GOOGLE_PLAY_GAME_SERVICES;
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);

        mSignIn.initialize(activity, mClientId);
        updateStatus(activity);
    }

    @Override
    public void updateStatus(Activity activity) {
        // Authenticated while the helper reports a connection, otherwise Initialized; it runs at
        // initialize and after every sign-in or sign-out callback.
        setStatus(mSignIn.isConnected() ? AuthStatus.Authenticated : AuthStatus.Initialized);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes every activity result to the helper without checking the request code.
        mSignIn.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public String getToken(Context context) {
        return mSignIn.getToken();
    }

    /**
     * Maps a helper result to one of three codes. It gives 1 only when isSuccess holds and the
     * result code is 1; the PGS cancel code becomes the SDK cancel error; anything else, including
     * success with another code, becomes auth failed.
     */
    private int convertPGSReturnCode(MocaaApiResult result) {
        return result.isSuccess() && (result.getResultCode() == 1) ? 1 : (result.getResultCode() == MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL ? MocaaError.SDK_3RDPARTY_AUTH_CANCEL : MocaaError.SDK_3RDPARTY_AUTH_FAILED);
    }
}
