/*
 * Stand-in for Google's reCAPTCHA client for Android (see Recaptcha): where a token or an error goes.
 */
package com.google.android.recaptcha;

public interface RecaptchaCallback {
    void onSuccess(String token);

    void onFailure(Exception e);
}
