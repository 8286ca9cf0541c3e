package app.sdk.captcha;

import app.sdk.common.util.AppConfig;
import app.sdk.common.util.Logger;
import app.sdk.net.RecaptchaRequests;
import app.sdk.net.ResponseCallback;

import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaCallback;
import com.welbelor.ams.api.model.APIResponse;
import com.welbelor.ams.common.constant.ErrorCode;
import com.welbelor.ams.interfaces.model.ResultCaptcha;

import org.json.JSONObject;

import java.util.concurrent.TimeoutException;

/**
 * Carries a captcha run on from the check-show reply: when the server asks for no captcha the run
 * succeeds unshown; otherwise the reCAPTCHA challenge gives a token (site key from the saved init
 * reply), v1/recaptcha/verify checks it, v1/recaptcha/log records the outcome, and the listener hears
 * success, fail, cancel or timeout.
 */
public class CaptchaCallbackAdapter implements ResponseCallback {
    public static final String TAG = "CaptchaCallbackAdapter";
    public static final long CHALLENGE_TIMEOUT = 10000L;

    public final CaptchaRequestData data;

    public CaptchaCallbackAdapter(CaptchaRequestData data) {
        this.data = data;
    }

    @Override
    public void onResponse(APIResponse response) {
        JSONObject json = parse(response);
        if (json == null) {
            report(ErrorCode.AMS_ERROR_NETWORK, false);
            return;
        }
        if (!json.optBoolean("is_show")) {
            report(ErrorCode.AMS_ERROR_SUCCESS, false);
            return;
        }
        // The player left the screen the challenge would run on.
        if (data.activity == null || data.activity.isFinishing()) {
            finish(ErrorCode.AMS_ERROR_CANCEL, "activity finished");
            return;
        }
        try {
            String siteKey = new JSONObject(AppConfig.getInstance().initData).optString("site_key");
            Recaptcha.getClient(data.activity.getApplication(), siteKey)
                    .execute(RecaptchaAction.custom("captcha"), CHALLENGE_TIMEOUT, new RecaptchaCallback() {
                        @Override
                        public void onSuccess(String token) {
                            verify(token);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            finish(e instanceof TimeoutException ? ErrorCode.AMS_ERROR_TIMEOUT : ErrorCode.AMS_ERROR_FAIL, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (Exception e) {
            finish(ErrorCode.AMS_ERROR_FAIL, String.valueOf(e.getMessage()));
        }
    }

    void verify(String token) {
        RecaptchaRequests.requestVerify(data.gameAccountNo, token, new ResponseCallback() {
            @Override
            public void onResponse(APIResponse response) {
                String memo = response.getResponseCode() + ":" + response.getResponseText();
                if (!response.isSuccessful()) {
                    finish(ErrorCode.AMS_ERROR_NETWORK, memo);
                } else {
                    // The server refused the token.
                    finish(parse(response) != null ? ErrorCode.AMS_ERROR_SUCCESS : ErrorCode.AMS_ERROR_FAIL, memo);
                }
            }
        });
    }

    /** Logs the shown challenge's outcome, then reports it. */
    void finish(final ErrorCode code, String memo) {
        RecaptchaRequests.sendLog(data.gameAccountNo, "recaptcha", code.value(), memo, new ResponseCallback() {
            @Override
            public void onResponse(APIResponse response) {
                report(code, true);
            }
        });
    }

    /** The JSON of a 2xx reply with return_code 1; else null. */
    JSONObject parse(APIResponse response) {
        try {
            if (response.isSuccessful()) {
                JSONObject json = new JSONObject(response.getResponseText());
                if (json.optInt("return_code") == 1) {
                    return json;
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "reply: " + e);
        }
        return null;
    }

    void report(ErrorCode code, boolean isShow) {
        data.listener.onResult(new ResultCaptcha().setCode(code.value()).setMessage(code.message()).setIsShow(isShow));
    }
}
