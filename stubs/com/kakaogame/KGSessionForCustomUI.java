/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGSessionForCustomUI (login and logout with the game's own UI).
 * A login completes with the test identity (see KGLocalPlayer); with the system property kakaogame.cancel=true
 * the user cancels instead (code 9001).
 */
package com.kakaogame;

import android.app.Activity;

public class KGSessionForCustomUI {
    public static void login(Activity activity, KGIdpProfile.KGIdpCode idpCode, KGResultCallback<Void> callback) {
        System.out.println("[kakao] KGSessionForCustomUI.login " + idpCode);
        signIn(callback);
    }

    public static void loginKakao(Activity activity, KGKakaoAuthType authType, KGResultCallback<Void> callback) {
        System.out.println("[kakao] KGSessionForCustomUI.loginKakao " + authType);
        signIn(callback);
    }

    public static void logout(Activity activity, KGResultCallback<Void> callback) {
        System.out.println("[kakao] KGSessionForCustomUI.logout");
        KGSession.loggedOut();
        callback.onResult(KGResult.success(null));
    }

    private static void signIn(KGResultCallback<Void> callback) {
        if (Boolean.getBoolean("kakaogame.cancel")) {
            callback.onResult(new KGResult<>(9001, "User canceled", null));
            return;
        }
        KGSession.loggedIn();
        callback.onResult(KGResult.success(null));
    }
}
