/*
 * Holds the static init flag that InitResponseHandler sets, plus a per-instance result class and
 * request; the captcha task and handle start null and are assigned later.
 */
package app.sdk;

import app.sdk.common.callback.CaptchaHandle;
import app.sdk.common.callback.CaptchaTask;
import app.sdk.data.model.ValidatableRequest;

public class SessionState {
    /**
     * 초기화 상태
     */
    public static boolean ready;

    public Class resultClass = null;

    public ValidatableRequest request = null;

    /**
     * 보안문자 수행 태스크
     */
    public CaptchaTask captchaTask = null;

    /**
     * 보안문자 결과 핸들
     */
    public CaptchaHandle captchaHandle = null;

    public SessionState(Class resultClass, ValidatableRequest request) {
        this.resultClass = resultClass;
        this.request = request;
    }
}
