package app.sdk.captcha;

import android.app.Activity;

import com.welbelor.ams.interfaces.listener.OnExecuteCaptchaListener;

import java.util.HashMap;

/**
 * What one captcha run needs after check-show (filled by CaptchaExecutor).
 */
public class CaptchaRequestData {
    public Activity activity;
    public int gameAccountNo;
    public HashMap<String, String> property;
    public OnExecuteCaptchaListener listener;
}
