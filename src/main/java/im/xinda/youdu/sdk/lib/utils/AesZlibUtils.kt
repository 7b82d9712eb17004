/*
 * Two independent byte helpers: AES encryption of a byte array with a raw key, and zlib
 * compression of a string's bytes. Neither keeps state between calls; each call builds and
 * discards its own Cipher or Deflater.
 */
package im.xinda.youdu.sdk.lib.utils

import java.io.ByteArrayOutputStream
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.util.zip.Deflater
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

object AesZlibUtils {

    @Throws(
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The key bytes become the AES key as they are, so only 16, 24 or 32 bytes pass init. PKCS5
     * padding grows every input to the next 16-byte multiple: 20 bytes give 32, and 16 bytes also
     * give 32.
     */
    fun aesEncrypt(input: ByteArray, key: ByteArray): ByteArray {
        // 构造密钥
        val secretKey: Key = SecretKeySpec(key, "AES")
        // 创建密码器
        val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // 使用加密模式初始化 密钥
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        // 按单部分操作加密或解密数据，或者结束一个多部分操作。
        return cipher.doFinal(input)
    }

    fun zlibCompress(content: String): ByteArray {
        // Kotlin's toByteArray uses UTF-8, so non-ASCII characters take several bytes.
        val input = content.toByteArray()
        // A default Deflater writes zlib format, with header and checksum, not raw deflate.
        val compressor = Deflater()
        compressor.setInput(input)
        compressor.finish()
        val output = ByteArrayOutputStream()
        val result = ByteArray(1024)
        // 压缩结果可能比原数据长, 需要循环读取直到结束
        while (!compressor.finished()) {
            val compressedDataLength: Int = compressor.deflate(result)
            output.write(result, 0, compressedDataLength)
        }
        // end frees the native buffers, so the Deflater is unusable afterwards.
        compressor.end()
        return output.toByteArray()
    }
}
