/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGKakaoProfile (the Kakao profile of the signed-in user).
 */
package com.kakaogame;

public class KGKakaoProfile extends KGIdpProfile {
    private final String playerId;
    private final String nickname;

    KGKakaoProfile(String playerId, String idpUserId, String nickname) {
        super(KGIdpCode.Kakao, idpUserId);
        this.playerId = playerId;
        this.nickname = nickname;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getNickname() {
        return nickname;
    }
}
