/*
 * Logs out of a third-party login provider as a request step and reports the outcome to a cancel
 * listener, without making any HTTP call.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

class LogoutTask extends AbstractApiRequest {
    private Activity activity;
    private AuthProvider authProvider;
    private MocaaListener.CancelPartnerListener cancelListener;

    public LogoutTask(Activity activity, AuthProvider provider, MocaaListener.CancelPartnerListener listener) {
        this.activity = activity;
        this.authProvider = provider;
        this.cancelListener = listener;
    }

    @Override
    protected void requestAccessToken() {

        // Without a provider, the partner auth is released and the listener gets
        // SDK_3RDPARTY_AUTH_NOT_AVAILABLE. With a provider, the listener gets Success once logout
        // calls back, whatever the MocaaAuthResult says.
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        if(authProvider == null){
            sdk.releasePartnerAuth();
            cancelListener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        }
        else
            authProvider.logout(activity, new MocaaListener.LogoutResultListener() {
                @Override
                public void onResult(MocaaAuthResult mocaaAuthResult) {
                    cancelListener.onResult(MocaaResult.Success);
                }
            });
    }
}
