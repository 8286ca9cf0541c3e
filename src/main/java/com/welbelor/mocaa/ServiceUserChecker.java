package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.ui.HostActivity;

/**
 * Asks the server whether the partner user already has a game account of this service
 * (is_exist). A user without one agrees to the service terms first, when /contents/start gave an
 * agreement page; declining gives 100209. Result code 1 lets the login go on.
 */
class ServiceUserChecker {

    void check(final Activity activity, String partnerCode, String partnerUserId, String uuid, final MocaaListener.ApiListener listener) {
        ApiRequestFactory.makeCheckExistGameAccountRequest(activity, partnerCode, partnerUserId, uuid, MocaaDevice.getOSType(), new MocaaListener.ApiListener() {
            @Override
            public void onResult(final MocaaApiResult result) {
                String agreementUrl = MocaaSDK.getSdk().getAgreementUrl();
                if (result.getResultCode() != 1 || result.getServerReturnCode() != 1 || result.getResponse().optBoolean("is_exist") || TextUtils.isEmpty(agreementUrl)) {
                    listener.onResult(result);
                    return;
                }
                HostActivity.setAgreementListener(new MocaaListener.AgreementListener() {
                    @Override
                    public void onSuccess() {
                        listener.onResult(result);
                    }

                    @Override
                    public void onCancel() {
                        listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_USER_DISAGREED));
                    }
                });
                Intent intent = new Intent(activity, HostActivity.class);
                intent.putExtra("kKEY_VIEWTYPE", HostActivity.kTYPE_AGREEMENT);
                intent.putExtra("kKEY_URL", agreementUrl);
                activity.startActivity(intent);
            }
        }).request();
    }
}
