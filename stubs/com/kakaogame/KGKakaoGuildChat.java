/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGKakaoGuildChat (KakaoTalk guild chat: agreement view, open chat).
 * Both need a signed-in player (else code 401). In the agreement view the test user agrees; Kakao's side learns
 * of it, which here means a note to the stand-in server (POST <welbelor.server>/v2/social/kakao-agreement) when
 * the system property welbelor.server is set. Opening a chat only reports success: KakaoTalk is not here.
 */
package com.kakaogame;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class KGKakaoGuildChat {
    public static void showGuildChatAgreementView(Activity activity, KGResultCallback<Boolean> callback) {
        System.out.println("[kakao] KGKakaoGuildChat.showGuildChatAgreementView");
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        if (player == null) {
            callback.onResult(new KGResult<>(401, "Not logged in", null));
            return;
        }
        String server = System.getProperty("welbelor.server");
        if (server != null) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(server + "/v2/social/kakao-agreement").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(player.getPlayerId().getBytes(StandardCharsets.UTF_8));
                }
                c.getResponseCode();
                c.disconnect();
            } catch (Exception e) {
                System.out.println("[kakao] agreement note failed: " + e);
            }
        }
        callback.onResult(KGResult.success(Boolean.TRUE));
    }

    public static void openKakaoTalkGuildChat(Activity activity, String worldKey, String guildId, KGResultCallback<Void> callback) {
        System.out.println("[kakao] KGKakaoGuildChat.openKakaoTalkGuildChat " + worldKey + " " + guildId);
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            callback.onResult(new KGResult<>(401, "Not logged in", null));
            return;
        }
        callback.onResult(KGResult.success(null));
    }
}
