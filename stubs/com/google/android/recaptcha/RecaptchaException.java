/*
 * Stand-in for Google's reCAPTCHA client for Android (see Recaptcha): a failed client or challenge.
 */
package com.google.android.recaptcha;

public class RecaptchaException extends Exception {
    public RecaptchaException(String message) {
        super(message);
    }
}
