/*
 * Stand-in for Google's reCAPTCHA client for Android (com.google.android.recaptcha), only what the AMS
 * captcha (app.sdk.captcha.CaptchaCallbackAdapter) calls. Not the real client: it makes a token on the
 * device without any network, of the shape "03AStandIn.<site key>.<action>.<32 hex>", which the
 * stand-in server (standin.AmsApi) accepts on v1/recaptcha/verify.
 */
package com.google.android.recaptcha;

import android.app.Application;

public final class Recaptcha {
    private Recaptcha() {
    }

    /** A client for the site key; an empty key fails as the real client does. */
    public static RecaptchaClient getClient(Application application, String siteKey) throws RecaptchaException {
        if (siteKey == null || siteKey.isEmpty()) {
            throw new RecaptchaException("invalid site key");
        }
        return new RecaptchaClient(siteKey);
    }
}
