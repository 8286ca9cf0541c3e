/*
 * Exposes an OnExecuteCaptchaListener as a CaptchaHandle; the constructor keeps only the listener.
 */
package app.sdk;

import app.sdk.common.callback.CaptchaHandle;

import com.welbelor.ams.interfaces.listener.OnExecuteCaptchaListener;

public class CaptchaHandleWrapper implements CaptchaHandle {

    public final OnExecuteCaptchaListener listener;

    public CaptchaHandleWrapper(AmsManager manager, OnExecuteCaptchaListener listener) {
        this.listener = listener;
    }
}
