/*
 * Hex, MD5 and AES-GCM helpers that encrypt and decrypt payloads under a key bound to the current
 * access token and device. encryptPayload and decryptPayload get that key from createSessionKey,
 * an MD5 hex string of the access token plus the cached UUID. They pass its bytes to encrypt or
 * decrypt together with a constant nonce, so both ends need the same token and device to
 * round-trip. Failures are caught and printed and yield null or an empty string instead of an
 * exception.
 */
package com.welbelor.mocaa;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESFastEngine;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.params.AEADParameters;
import org.bouncycastle.crypto.params.KeyParameter;

public class CryptoUtil {
    /**
     * Tag length in bits for both encrypt and decrypt. Because it is a mutable static, changing it
     * affects both, and ciphertext made under one value fails the tag check under another.
     */
    public static int MacBitSize = 128;

    /**
     * Reads two hex digits per byte, high nibble first, so "1f" gives (1 << 4) + 15 = 31. The
     * input must have even length, since an odd length makes charAt(i + 1) throw
     * StringIndexOutOfBoundsException.
     */
    public static byte[] HexToByte(String pString) {
        int nLen = pString.length();
        byte[] vbResult = new byte[nLen / 2];
        for (int i = 0; i < nLen; i += 2) {
            vbResult[i / 2] = (byte) ((Character.digit(pString.charAt(i), 16) << 4) + Character.digit(pString.charAt(i + 1), 16));
        }

        return vbResult;
    }

    public static String KeyGenerate(String pData) {
        return KeyGenerate(pData, "KEY_SALT_PLACEHOLDER");
    }

    /**
     * Prepends the key to the data, hashes with MD5 in the platform default charset and returns 32
     * lowercase hex digits, or null if MD5 is unavailable.
     */
    public static String KeyGenerate(String pData, String pKey) {
        String result = null;
        try {
            String data = pKey + pData;
            byte[] bytes = data.getBytes();

            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(bytes);

            byte messageDigest[] = algorithm.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Adding 0x100 forces three hex digits so the leading one can be dropped, keeping
                // the zero padding: byte 0x0a becomes 266, then "10a", then "0a".
                String hex = Integer.toString((0xFF & messageDigest[i]) + 0x100, 16);
                hexString.append(hex.substring(1));
            }

            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }


    static String createSessionKey() {
        MocaaSDKImp sdk = MocaaSDK.getSdk();
        // The key depends on both the access token and the cached device UUID, so it changes when
        // either one does.
        return KeyGenerate((sdk.getConfig().getAccessToken()) + MocaaDevice.getCachedUUID());
    }

    /**
     * If createSessionKey returns null, the getBytes call throws, the exception is caught, and the
     * method returns null.
     */
    static String decryptPayload(String payload) {
        String result = null;
        try {
            // The 32 hex characters all have byte values of 0x30 or more, so toHex writes exactly
            // two digits for each and HexToByte restores the same 32 bytes, giving a 256-bit AES
            // key.
            String hsession = toHex(createSessionKey().getBytes(Charset.forName("UTF-8")));
            String fixedKey = toHex("KEY_SALT_PLACEHOLDER".getBytes(Charset.forName("UTF-8")));
            byte[] session = HexToByte(hsession);
            // These bytes serve as the GCM nonce in decrypt.
            byte[] fkey = HexToByte(fixedKey);
            result = decrypt(payload, session, fkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    static String encryptPayload(String payload) {
        String result = null;
        try {
            String hsession = toHex(createSessionKey().getBytes(Charset.forName("UTF-8")));
            String fixedKey = toHex("KEY_SALT_PLACEHOLDER".getBytes(Charset.forName("UTF-8")));

            byte[] session = HexToByte(hsession);
            byte[] fkey = HexToByte(fixedKey);
            result = encrypt(payload, session, fkey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Encodes as UTF-8 form data; any exception, including one from a null input, yields an empty
     * string.
     */
    static String urlEncode(String orig) {
        String result = "";
        try {
            result = URLEncoder.encode(orig, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes the Base64, then runs AES-GCM with the session key, a MacBitSize-bit tag, the fixed
     * key as nonce and no associated data. doFinal checks the tag, so altered or wrongly keyed
     * input throws InvalidCipherTextException, which is printed and gives an empty string; invalid
     * Base64 ends the same way.
     */
    public static String decrypt(String input, byte[] sessionkey, byte[] fixedKey) {
        String result = "";
        try {
            byte[] encryptedData = Base64.decode(input, Base64.DEFAULT);

            GCMBlockCipher blockCipher = new GCMBlockCipher(new AESFastEngine());
            CipherParameters params = new AEADParameters(new KeyParameter(sessionkey), MacBitSize, fixedKey, null);
            blockCipher.init(false, params);

            // In decrypt mode getOutputSize leaves out the 16 tag bytes, so the buffer is sized
            // for the plaintext.
            byte[] decryptedData = new byte[blockCipher.getOutputSize(encryptedData.length)];
            int decryptLength = blockCipher.processBytes(encryptedData, 0, encryptedData.length, decryptedData, 0);
            blockCipher.doFinal(decryptedData, decryptLength);

            result = new String(decryptedData, Charset.forName("UTF-8"));
        } catch (IllegalArgumentException | IllegalStateException
                | DataLengthException | InvalidCipherTextException e) {
            System.out.println(e.getMessage());
        }

        return result;
    }

    /**
     * Reverse of decrypt: the output is ciphertext followed by the tag, so a 10-byte input yields
     * 26 bytes before Base64.
     */
    public static String encrypt(String input, byte[] sessionkey, byte[] fixedKey) {
        String result = "";
        try {
            byte[] plainData = input.getBytes("UTF-8");

            GCMBlockCipher blockCipher = new GCMBlockCipher(new AESFastEngine());
            CipherParameters params = new AEADParameters(new KeyParameter(sessionkey), MacBitSize, fixedKey, null);
            blockCipher.init(true, params);

            byte[] encryptedData = new byte[blockCipher.getOutputSize(plainData.length)];
            int encryptLength = blockCipher.processBytes(plainData, 0, plainData.length, encryptedData, 0);
            blockCipher.doFinal(encryptedData, encryptLength);

            result = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (UnsupportedEncodingException | IllegalArgumentException
                | IllegalStateException | DataLengthException
                | InvalidCipherTextException e) {
            System.out.println(e.getMessage());
        }

        return result;
    }


    /**
     * Integer.toString on a signed byte adds no padding: 0x05 gives "5", 0x30 gives "30", and a
     * negative byte gets a minus sign.
     */
    public static String toHex(byte[] raw) {
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(Integer.toString(b, 16));
        }
        return hex.toString();
    }
}
