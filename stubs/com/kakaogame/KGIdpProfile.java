/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGIdpProfile (the signed-in user's identity-provider profile).
 */
package com.kakaogame;

public class KGIdpProfile {
    public enum KGIdpCode {
        Kakao("kakao");

        private final String code;

        KGIdpCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private final KGIdpCode idpCode;
    private final String idpUserId;

    KGIdpProfile(KGIdpCode idpCode, String idpUserId) {
        this.idpCode = idpCode;
        this.idpUserId = idpUserId;
    }

    public KGIdpCode getIdpCode() {
        return idpCode;
    }

    public String getIdpUserId() {
        return idpUserId;
    }
}
