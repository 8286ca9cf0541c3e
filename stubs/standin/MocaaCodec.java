/*
 * Part of the stand-in server (see StandInServer): the Mocaa body codec, mirrored from
 * com.welbelor.mocaa.CryptoUtil. Key: the 32 ASCII characters of md5hex(salt + access token + UUID
 * header) as an AES-256 key; nonce: the salt's bytes; AES-GCM with a 128-bit tag and no AAD;
 * ciphertext||tag in Base64 with 76-column lines ending in "\n", as Android's Base64.DEFAULT writes.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MocaaCodec {
    static final String SALT = "KEY_SALT_PLACEHOLDER";

    private MocaaCodec() {
    }

    /** The session key CryptoUtil.createSessionKey builds: md5hex(salt + token + uuid), lower case. */
    public static String sessionKey(String accessToken, String uuid) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((SALT + accessToken + uuid).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String plain, String accessToken, String uuid) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, accessToken, uuid).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            String text = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(out);
            return text.isEmpty() ? text : text + "\n";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts a body; line breaks and other whitespace in the Base64 text are ignored. */
    public static String decrypt(String encoded, String accessToken, String uuid) throws GeneralSecurityException {
        byte[] data;
        try {
            data = Base64.getDecoder().decode(encoded.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        return new String(cipher(Cipher.DECRYPT_MODE, accessToken, uuid).doFinal(data), StandardCharsets.UTF_8);
    }

    /** Reads the form of the web-view headers (MocaaSDK.getWebViewHeader): URL-encoded ciphertext. */
    public static String decryptHeader(String header, String accessToken, String uuid) throws GeneralSecurityException {
        return decrypt(URLDecoder.decode(header, StandardCharsets.UTF_8), accessToken, uuid);
    }

    private static Cipher cipher(int mode, String accessToken, String uuid) throws GeneralSecurityException {
        byte[] key = sessionKey(accessToken, uuid).getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, SALT.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
