/*
 * Stand-in for Google's reCAPTCHA client for Android (see Recaptcha): the client of one site key.
 */
package com.google.android.recaptcha;

import java.security.SecureRandom;
import java.util.concurrent.TimeoutException;

public final class RecaptchaClient {
    /** How long a challenge takes; only test code sets it, and longer than the caller's timeout fails it. */
    public static volatile long challengeMillisInTests = 0;
    private final String siteKey;

    RecaptchaClient(String siteKey) {
        this.siteKey = siteKey;
    }

    /** Runs the challenge for the action and hands the token to the callback. */
    public void execute(RecaptchaAction action, long timeout, RecaptchaCallback callback) {
        if (challengeMillisInTests > timeout) {
            callback.onFailure(new TimeoutException("challenge took longer than " + timeout + " ms"));
            return;
        }
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format("%02x", b));
        }
        callback.onSuccess("03AStandIn." + siteKey + "." + action.getAction() + "." + hex);
    }
}
