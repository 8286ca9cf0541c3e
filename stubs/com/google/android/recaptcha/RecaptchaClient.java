/*
 * Stand-in for Google's reCAPTCHA client for Android (see Recaptcha): the client of one site key.
 */
package com.google.android.recaptcha;

import java.security.SecureRandom;

public final class RecaptchaClient {
    private final String siteKey;

    RecaptchaClient(String siteKey) {
        this.siteKey = siteKey;
    }

    /** Runs the challenge for the action and hands the token to the callback. */
    public void execute(RecaptchaAction action, long timeout, RecaptchaCallback callback) {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        callback.onSuccess("03AStandIn." + siteKey + "." + action.getAction() + "." + hex);
    }
}
