/*
 * Turns request and reply bodies into Base64 ciphertext and back. The key is rebuilt on every call
 * from the stored access token and the configured uuid, so a body only decodes while both still
 * hold the values used to encode it. encode and decode share crypt, and each catches every
 * exception and returns an empty string, including a null input.
 */
package app.sdk.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Body codec of the AMS calls (Enc-Mode: AESGCM), as in com.welbelor.mocaa.CryptoUtil: AES-GCM with a
 * 128-bit tag, key = UTF-8 bytes of MD5hex(salt + access token + uuid), nonce = UTF-8 bytes of a fixed
 * label, Base64 text. Returns "" when a body cannot be coded.
 */
public class PayloadCodec {
    public static final String SALT = "AMS_KEY_SALT_PLACEHOLDER";
    public static final String NONCE = "AMS-MOBILE-PLATFORM";

    public static String encode(String plain) {
        try {
            return Base64.encodeToString(crypt(true, plain.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        } catch (Exception e) {
            Logger.log("PayloadCodec", "encode: " + e);
            return "";
        }
    }

    public static String decode(String text) {
        try {
            return new String(crypt(false, Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.log("PayloadCodec", "decode: " + e);
            return "";
        }
    }

    static byte[] crypt(boolean encrypt, byte[] input) throws Exception {
        PreferencesHolder preferences = PreferencesHolder.getInstance();
        // If the preferences are not set yet, or no token is stored, the key is built from an
        // empty token.
        String accessToken = preferences.sharedPreferences == null ? "" : preferences.sharedPreferences.getString("access_token", "");
        byte[] digest = MessageDigest.getInstance("MD5").digest((SALT + accessToken + AppConfig.getInstance().getUuid()).getBytes(StandardCharsets.UTF_8));
        // The 16-byte digest becomes 32 hex characters, whose UTF-8 bytes form a 32-byte key, so
        // AES runs with a 256-bit key.
        StringBuilder key = new StringBuilder();
        for (byte b : digest) {
            key.append(String.format("%02x", b));
        }
        GCMBlockCipher cipher = new GCMBlockCipher(new AESEngine());
        cipher.init(encrypt, new AEADParameters(new KeyParameter(key.toString().getBytes(StandardCharsets.UTF_8)), 128, NONCE.getBytes(StandardCharsets.UTF_8), null));
        // When encrypting, the output is the input length plus 16 tag bytes; when decrypting, it
        // is the input length minus those 16.
        byte[] output = new byte[cipher.getOutputSize(input.length)];
        int length = cipher.processBytes(input, 0, input.length, output, 0);
        // On decrypt, doFinal checks the tag and throws if it does not match, and decode turns
        // that into an empty string.
        cipher.doFinal(output, length);
        return output;
    }
}
