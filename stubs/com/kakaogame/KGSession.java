/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGSession (SDK session: start, pause, resume, login state).
 * start succeeds and keeps a login made earlier in this process; pause and resume succeed.
 */
package com.kakaogame;

import android.app.Activity;

public class KGSession {
    private static String accessToken;

    public static void start(Activity activity, KGResultCallback<Void> callback) {
        System.out.println("[kakao] KGSession.start");
        callback.onResult(KGResult.success(null));
    }

    public static boolean isLoggedIn() {
        return accessToken != null;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void pause(Activity activity, KGResultCallback<Void> callback) {
        System.out.println("[kakao] KGSession.pause");
        callback.onResult(KGResult.success(null));
    }

    public static void resume(Activity activity, KGResultCallback<Void> callback) {
        System.out.println("[kakao] KGSession.resume");
        callback.onResult(KGResult.success(null));
    }

    static void loggedIn() {
        KGLocalPlayer.signIn();
        accessToken = "kakao-token-" + KGLocalPlayer.getCurrentPlayer().getPlayerId() + "-" + System.nanoTime();
    }

    static void loggedOut() {
        KGLocalPlayer.signOut();
        accessToken = null;
    }
}
