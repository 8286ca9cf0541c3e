package app.sdk.common.callback;

/**
 * What a captcha run reports its result through (see CaptchaHandleWrapper).
 */
public interface CaptchaHandle {
}
