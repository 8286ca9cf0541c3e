/*
 * Captcha result that adds, to the shared code and message, whether a challenge was shown, with
 * setIsShow chaining like the inherited setters.
 */
package com.welbelor.ams.interfaces.model;

import app.sdk.model.base.ResultBase;

public class ResultCaptcha extends ResultBase<ResultCaptcha> {
    private boolean isShow;

    public ResultCaptcha setIsShow(boolean isShow) { this.isShow = isShow; return this; }

    /** Whether a challenge was shown to the player. */
    public boolean getIsShow() { return isShow; }

    @Override
    public String toString() {
        return super.toString() + ", isShow=" + isShow;
    }
}
