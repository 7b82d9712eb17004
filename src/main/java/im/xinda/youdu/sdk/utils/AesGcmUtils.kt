/*
 * Encrypts a UTF-8 string with AES-GCM and returns the ciphertext with its 16-byte authentication
 * tag appended, or logs and returns null if the key or nonce length is wrong or the cipher throws.
 */
package im.xinda.youdu.sdk.utils

import android.util.Log
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesGcmUtils {
    // 默认密钥和nonce
    private fun generateDefaultKey(): ByteArray {
        // 32-byte key placeholder
        val defBytes = ByteArray(32)
        return defBytes
    }

    private fun generateDefaultNonce(): ByteArray {
        // 12-byte nonce placeholder
        val defBytes = ByteArray(12)
        return defBytes
    }

    private val defaultKey = generateDefaultKey()
    private val defaultNonce = generateDefaultNonce()


    fun encrypt(
        dataString: String,
        key: ByteArray = defaultKey,
        nonce: ByteArray = defaultNonce
    ): ByteArray? {
        // Only 32-byte (AES-256) keys pass, so a valid 16-byte AES-128 key still returns null.
        if (key.size != 32) {
            Log.e("CryptoUtils", "Invalid key size. Expected 32 bytes, got ${key.size}.")
            return null
        }
        // GCM uses a 12-byte nonce directly, and any other length returns null.
        if (nonce.size != 12) {
            Log.e("CryptoUtils", "Invalid nonce size. Expected 12 bytes, got ${nonce.size}.")
            return null
        }

        return try {
            val secretKey = SecretKeySpec(key, "AES")
            // The 128-bit tag makes the output 16 bytes longer than the input, so a 5-byte string
            // yields 21 bytes.
            val gcmSpec = GCMParameterSpec(128, nonce)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmSpec)

            val dataBytes = dataString.toByteArray(StandardCharsets.UTF_8)
            cipher.doFinal(dataBytes)
        } catch (e: Exception) {
            Log.e("CryptoUtils", "Encryption failed", e)
            null
        }
    }
}
