/*
 * Package-private factory for Play Game Services requests; each call returns a new unsent request
 * typed as PlayGameServiceRequest.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * The Google Play Game Services sign-in and sign-out requests, and their factory.
 */
abstract class PlayGameServiceRequest extends AbstractApiRequest {

    /**
     * Sign-in passes the partner user token and the auth code along with the player id.
     */
    static PlayGameServiceRequest makePlayGameSignInRequest(Activity activity, String appId, String partnerUserId, String partnerUserToken,
                                                           String playerId, String authCode, MocaaListener.ApiListener listener) {
        return new PgsSignInTask(activity, appId, partnerUserId, partnerUserToken, playerId, authCode, listener);
    }

    /**
     * Sign-out takes no token or auth code, only the app, partner user and player ids.
     */
    static PlayGameServiceRequest makePlayGameSignOutRequest(Activity activity, String appId, String partnerUserId, String playerId,
                                                            MocaaListener.ApiListener listener) {
        return new SignOutRequest(activity, appId, partnerUserId, playerId, listener);
    }
}
