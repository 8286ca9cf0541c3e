/*
 * Starts a captcha run. execute records the caller's listener on the shared AmsManager and copies
 * the request's activity, account number and property map into a CaptchaRequestData. It then asks
 * the server whether a captcha should be shown, with a CaptchaCallbackAdapter holding that data as
 * the reply handler.
 */
package app.sdk;

import app.sdk.captcha.CaptchaCallbackAdapter;
import app.sdk.captcha.CaptchaRequestData;
import app.sdk.common.callback.CaptchaTask;
import app.sdk.net.RecaptchaRequests;

import android.app.Activity;

import com.welbelor.ams.interfaces.listener.OnExecuteCaptchaListener;
import com.welbelor.ams.interfaces.model.RequestExecuteCaptcha;
import com.welbelor.ams.interfaces.model.ResultCaptcha;

import java.util.HashMap;

public class CaptchaExecutor implements CaptchaTask {

    public final AmsManager manager;
    public final OnExecuteCaptchaListener listener;
    public final RequestExecuteCaptcha captchaRequest;

    public CaptchaExecutor(AmsManager manager, OnExecuteCaptchaListener listener, RequestExecuteCaptcha captchaRequest) {
        this.manager = manager;
        this.listener = listener;
        this.captchaRequest = captchaRequest;
    }

    @Override
    public void execute() {
        // The listener is stored on the shared manager rather than captured, so a result goes to
        // whichever listener the most recent execute set.
        manager.captchaListener = this.listener;

        final CaptchaRequestData requestData = new CaptchaRequestData();
        final Activity activity = this.captchaRequest.getActivity();
        final int gameAccountNo = this.captchaRequest.getGameAccountNo();
        final HashMap<String, String> property = this.captchaRequest.getProperty();
        // Reads manager.captchaListener when a result arrives, not when execute runs.
        final OnExecuteCaptchaListener resultListener = new OnExecuteCaptchaListener() {
            @Override
            public void onResult(ResultCaptcha result) {
                manager.captchaListener.onResult(result);
            }
        };

        requestData.activity = activity;
        requestData.gameAccountNo = gameAccountNo;
        requestData.property = property;
        requestData.listener = resultListener;

        // The request is enqueued, so execute returns before any result exists.
        RecaptchaRequests.requestCheckShow(gameAccountNo, new CaptchaCallbackAdapter(requestData));
    }
}
