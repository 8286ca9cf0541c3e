package com.welbelor.mocaa;

import com.welbelor.mocaa.client.LoginProviderType;

/**
 * Welbelor member sign-in with the global client (partner code PTN008).
 */
public class WelbelorGlobalAuthProvider extends WelbelorAuthProvider {

    public WelbelorGlobalAuthProvider(String clientId, String clientSecret, String callbackUrl) {
        super(LoginProviderType.WELBELOR_GLOBAL, clientId, clientSecret, callbackUrl);
    }
}
