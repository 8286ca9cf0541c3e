/*
 * Callback that receives the outcome of one captcha run as a ResultCaptcha.
 */
package com.welbelor.ams.interfaces.listener;

import com.welbelor.ams.interfaces.model.ResultCaptcha;

public interface OnExecuteCaptchaListener {
    void onResult(ResultCaptcha result);
}
