/*
 * Builds an AES-GCM key from an MD5 hash of a fixed salt, the stored access token and the session
 * uuid, then encrypts text to Base64 or decrypts Base64 back to text. encrypt chains
 * buildAuthHash, the hex helpers and encryptAesGcm, while decrypt takes its key and nonce from the
 * caller. Because the key reads PrefsStore and SessionInfo, the token and uuid must be set before
 * encrypt runs.
 */
package war.war.war.use.prose

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.bouncycastle.crypto.DataLengthException
import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.modes.GCMBlockCipher
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter

object CryptoUtil {

    val prefs = PrefsStore
    val session = SessionInfo

    /**
     * Passed to AEADParameters as the GCM tag length in bits, so each ciphertext carries a 16-byte
     * tag; the AES key length comes from the key array.
     */
    var keySize = 128

    fun buildAuthHash(): String? {
        // SessionInfo.uuid() throws on a missing entry, and the NoSuchAlgorithmException handler
        // below does not catch that.
        val param = "${prefs.getValue(PrefsStore.Keys.ACCESS_TOKEN)}${session.uuid()}"
        var sReturn: String? = null

        val key = "PLATFORM_SALT_PLACEHOLDER" + param

        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(key.toByteArray())

            val byteData = md.digest()
            val sb = StringBuffer()

            for (i in byteData.indices) {
                // Adding 0x100 forces three hex digits so the substring keeps a leading zero: byte
                // 0x0a gives 266, then "10a", then "0a", so the 16-byte digest becomes 32
                // lowercase hex characters.
                var hex = Integer.toString((byteData[i].toInt() and 0xff) + 0x100, 16)
                if (hex.length > 2) {
                    hex = hex.substring(1)
                }
                sb.append(hex)
            }

            sReturn = sb.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return sReturn
    }

    fun decrypt(encryptedText: String, key: ByteArray?, nonce: ByteArray?): String? {
        try {
            val cipherText = Base64.decode(encryptedText, Base64.DEFAULT)

            val cipher = GCMBlockCipher(AESEngine())
            val parameters = AEADParameters(KeyParameter(key), keySize, nonce, null)

            cipher.init(false, parameters)
            // For decryption getOutputSize leaves out the tag, so a 26-byte input gets a 10-byte
            // buffer; doFinal checks the tag and throws InvalidCipherTextException on a mismatch,
            // which ends in null.
            val plainText = ByteArray(cipher.getOutputSize(cipherText.size))

            val retLen = cipher.processBytes(cipherText, 0, cipherText.size, plainText, 0)
            cipher.doFinal(plainText, retLen)

            return String(plainText, Charset.forName("UTF-8"))
        } catch (ex: IllegalArgumentException) {
            println(ex.message)
        } catch (ex: IllegalStateException) {
            println(ex.message)
        } catch (ex: DataLengthException) {
            println(ex.message)
        } catch (ex: InvalidCipherTextException) {
            println(ex.message)
        }
        return null
    }

    fun bytesToHex(data: ByteArray): String {
        val builder = StringBuilder()
        for (b in data) {
            builder.append(b.toInt().toString(16))
        }
        return builder.toString()
    }

    fun hexToBytes(hexStr: String): ByteArray {
        val len = hexStr.length
        val bytes = ByteArray(len / 2)

        var i = 0
        while (i < len) {
            bytes[i / 2] =
                ((Character.digit(hexStr[i], 16) shl 4) + Character.digit(hexStr[i + 1], 16)).toByte()
            i += 2
        }

        return bytes
    }

    fun encrypt(plainText: String): String? {
        var encryptString: String? = null
        try {
            encryptString = buildAuthHash()
            // The hash's 32 hex characters are all bytes from 0x30 to 0x66, so each becomes two
            // hex digits and hexToBytes restores them, giving a 32-byte AES-256 key.
            val str = bytesToHex(encryptString!!.toByteArray(charset = Charset.forName("UTF-8")))
            val str2 = bytesToHex(
                "PLATFORM_SALT_PLACEHOLDER".toByteArray(charset = Charset.forName("UTF-8"))
            )
            encryptString = encryptAesGcm(plainText, hexToBytes(str), hexToBytes(str2))
        } catch (e: Exception) {
            e.printStackTrace()
            encryptString = null
        }

        return encryptString
    }

    fun encryptAesGcm(plainText: String, key: ByteArray?, nonce: ByteArray?): String {
        try {
            val plaintext = plainText.toByteArray(charset = Charset.forName("UTF-8"))

            val cipher = GCMBlockCipher(AESEngine())
            val parameters = AEADParameters(KeyParameter(key), keySize, nonce, null)
            cipher.init(true, parameters)

            // The output is the plaintext plus the 16-byte tag: 10 bytes of text give 26 bytes, or
            // 36 Base64 characters, and Base64.DEFAULT also appends a newline.
            val ciphertext = ByteArray(cipher.getOutputSize(plaintext.size))
            val len = cipher.processBytes(plaintext, 0, plaintext.size, ciphertext, 0)
            cipher.doFinal(ciphertext, len)

            return Base64.encodeToString(ciphertext, Base64.DEFAULT)
        } catch (ex: UnsupportedEncodingException) {
            println(ex.message)
        } catch (ex: IllegalArgumentException) {
            println(ex.message)
        } catch (ex: IllegalStateException) {
            println(ex.message)
        } catch (ex: DataLengthException) {
            println(ex.message)
        } catch (ex: InvalidCipherTextException) {
            println(ex.message)
        }

        // Failure returns an empty string, not null.
        return ""
    }
}
