/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGLocalPlayer (the signed-in player).
 * The test identity's player id is the system property kakaogame.player (default 10000001).
 */
package com.kakaogame;

public class KGLocalPlayer {
    private static KGLocalPlayer current;

    private final String playerId;
    private final KGIdpProfile idpProfile;

    private KGLocalPlayer(String playerId) {
        this.playerId = playerId;
        this.idpProfile = new KGKakaoProfile(playerId, "user" + playerId, "Kakao Tester " + playerId);
    }

    static void signIn() {
        current = new KGLocalPlayer(System.getProperty("kakaogame.player", "10000001"));
    }

    static void signOut() {
        current = null;
    }

    /** The signed-in player, or null when nobody is signed in. */
    public static KGLocalPlayer getCurrentPlayer() {
        return current;
    }

    public String getPlayerId() {
        return playerId;
    }

    public KGIdpProfile getIdpProfile() {
        return idpProfile;
    }
}
