/*
 * AES helpers. decryptString reverses a rotation of a Base64 string and decrypts it with
 * AES/CBC/PKCS7Padding. encryptFile and decryptFileToBytes pass whole files through the same "AES"
 * transformation, with a key from getOrCreateKey, which caches the first key bytes in a static
 * field. Errors are caught in each public method and reported only as an empty string, null or
 * false.
 */
package im.xinda.youdu.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: 加解密相关工具方法集合 */
public abstract class CryptoUtils {

    /**
     * Set by the first getOrCreateKey call and then shared by both file methods.
     */
    private static byte[] keyBytes;

    public static String decryptString(String content) {
        String result = "";
        try {
            // 前4个字符移到末尾后再解码
            String preString = content.substring(0, 4);
            String realContent = content.substring(4);
            content = realContent + preString;

            byte[] asd = Base64.decode(content.getBytes(), Base64.NO_WRAP);

            IvParameterSpec ivParameterSpec = new IvParameterSpec("YOUR_AES_KEY_16B".getBytes());
            SecretKeySpec skeySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // 配置AES解密向量 and key
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

            // A failure in decoding, cipher setup or padding is caught and leaves the result as
            // "".
            byte[] klklkl = cipher.doFinal(asd);
            result = new String(klklkl, Charset.forName("UTF8"));
        } catch (Exception e) {
        }
        return result;
    }

    // 解密文件
    public static byte[] decryptFileToBytes(String filePath) {
        InputStream inputStream = null;
        try {
            File tempFile = new File(filePath);
            ByteArrayOutputStream bos = null;
            inputStream = new FileInputStream(tempFile);
            bos = new ByteArrayOutputStream();
            byte[] pwdByte = getOrCreateKey("YOUR_FILE_KEY_16");
            SecretKeySpec myKey = new SecretKeySpec(pwdByte, "AES");
            // The transformation matches encryptFile, so files written there can be read back
            // here.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, myKey);
            CipherOutputStream cipherOutputStream = new CipherOutputStream(bos, cipher);
            byte[] b = new byte[1024];
            int c;
            while ((c = inputStream.read(b)) != -1) {
                cipherOutputStream.write(b, 0, c);
                cipherOutputStream.flush();
            }

            // Closing the cipher stream writes the final decrypted block, so it must come before
            // toByteArray.
            cipherOutputStream.close();
            bos.close();
            inputStream.close();

            return bos.toByteArray();

        } catch (Exception e) {
            // Any failure returns null; the finally block closes the input stream in every case.
            return null;
        } finally {
            closeQuietly(inputStream);
        }
    }

    // 加密文件
    public static boolean encryptFile(String filePath, String newPath) {
        InputStream inputStream = null;
        OutputStream fileout = null;
        try {
            File sourceFile = new File(filePath);
            File tempFile = new File(newPath);
            // A missing source, or one that is not a regular file, returns true without writing
            // anything.
            if (!sourceFile.exists() || !sourceFile.isFile()) {
                return true;
            }

            // Missing parent directories of the target are created before it is opened.
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }

            tempFile.createNewFile();
            inputStream = new FileInputStream(sourceFile);
            fileout = new FileOutputStream(tempFile);

            byte[] pwdByte = getOrCreateKey("YOUR_FILE_KEY_16");
            SecretKeySpec myKey = new SecretKeySpec(pwdByte, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, myKey);
            // Encryption happens as the data is read, and read returns -1 only after the final
            // padded block has been delivered.
            CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);

            byte[] b = new byte[1024];
            int c;
            while ((c = cipherInputStream.read(b)) != -1) {
                fileout.write(b, 0, c);
                fileout.flush();
            }

            fileout.close();
            cipherInputStream.close();
            inputStream.close();
        } catch (Exception e) {
            // Returns false on any error; a partly written target file is not removed.
            return false;
        } finally {
            closeQuietly(fileout);
            closeQuietly(inputStream);
        }
        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the first seed is used; later calls return the cached bytes even if given a different
     * seed. The bytes use the platform's default charset.
     */
    public static byte[] getOrCreateKey(String keySeed) {
        if (keyBytes == null) {
            try {
                keyBytes = keySeed.getBytes();
            } catch (Exception e) {
            }
        }
        return keyBytes;
    }
}
