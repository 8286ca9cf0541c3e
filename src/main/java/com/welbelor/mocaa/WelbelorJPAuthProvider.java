package com.welbelor.mocaa;

import com.welbelor.mocaa.client.LoginProviderType;

/**
 * Welbelor member sign-in with the Japanese client (partner code PTN012).
 */
public class WelbelorJPAuthProvider extends WelbelorAuthProvider {

    public WelbelorJPAuthProvider(String clientId, String clientSecret, String callbackUrl) {
        super(LoginProviderType.WELBELOR_JP, clientId, clientSecret, callbackUrl);
    }
}
