package app.sdk.common.callback;

/**
 * One captcha run, started by Sdk.executeCaptcha.
 */
public interface CaptchaTask {
    void execute();
}
