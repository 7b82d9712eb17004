/*
 * Wraps javax.crypto AES for byte arrays, files and one encoded string form. Every password-based
 * method turns the password into key bytes through getKey. encrypt, decrypt and the file methods
 * use the built-in password and the provider's default mode for plain "AES". encryptAES and
 * decryptAES use CBC with a random IV stored ahead of the ciphertext. Most methods report failure
 * as null, false or "", but encrypt and decrypt throw.
 */
package im.xinda.youdu.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherFileUtils {

    private static final String ALGORITHM = "AES";

    private static final String password = "1234567890123456";
    private static final String Cipher_ALGORITHM = "AES";

    /**
     * Shared cache of the last password's bytes. It is replaced whenever a different password is
     * passed to getKey.
     */
    private static byte[] key;
    private static final int KEY_SIZE = 128;
    private static final int CACHE_SIZE = 1024;


    public static byte[] decrypt(byte[] byteData) throws Exception {

        byte[] enCodeFormat = getKey(password);
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(byteData);
        return result;
    }

    /**
     * Input shorter than 16 bytes, a wrong password or bad padding all fall into the catch and
     * return null.
     */
    public static byte[] decryptAES(byte[] byteData, String password) {
        try {
            byte[] enCodeFormat = getKey(password);
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV that encryptAES puts in front of the ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(byteData, 0, 16));
            byte[] result = cipher.doFinal(byteData, 16, byteData.length - 16);
            return result;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Streams the file in 1024-byte chunks through the cipher into memory, so the whole plaintext
     * ends up in one array.
     */
    public static byte[] decryptFile(String uri) {
        try {
            File srcFile = new File(uri);
            InputStream is = new FileInputStream(srcFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            byte[] enCodeFormat = getKey(password);
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key);
            CipherOutputStream cos = new CipherOutputStream(baos, cipher);

            byte[] buffer = new byte[CACHE_SIZE];
            int len = -1;

            while ((len = is.read(buffer)) != -1) {
                cos.write(buffer, 0, len);
                cos.flush();
            }

            // Closing the cipher stream runs doFinal and strips the padding, so toByteArray must
            // come after it.
            cos.close();
            baos.close();
            is.close();
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Throws if the password bytes are not a valid AES key length (16, 24 or 32 bytes).
     */
    public static byte[] encrypt(byte[] byteData) throws Exception {

        byte[] enCodeFormat = getKey(password);
        SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(byteData);
        return result;
    }

    public static byte[] encryptAES(byte[] byteData, String password) {
        try {
            byte[] enCodeFormat = getKey(password);
            SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            // CBC pads to whole 16-byte blocks: a 20-byte input gives a 32-byte body and, with the
            // IV, 48 bytes in total.
            byte[] body = cipher.doFinal(byteData);
            // The random IV goes in front of the ciphertext, where decryptAES reads it.
            byte[] result = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, result, iv.length, body.length);
            return result;
        } catch (Exception e) {
            return null;
        }
    }


    public static boolean encryptFile(String srcUri, String encryptFilePath) {
        try {
            File srcFile = new File(srcUri);
            File encryptFile = new File(encryptFilePath);

            // When the source is missing or is not a regular file, nothing is written and the
            // method still returns true.
            if (srcFile.exists() && srcFile.isFile()) {
                if (!encryptFile.getParentFile().exists()) {
                    encryptFile.getParentFile().mkdirs();
                }
                encryptFile.createNewFile();

                InputStream is = new FileInputStream(srcFile);
                OutputStream os = new FileOutputStream(encryptFile);

                byte[] enCodeFormat = getKey(password);
                SecretKeySpec key = new SecretKeySpec(enCodeFormat, ALGORITHM);
                Cipher cipher = Cipher.getInstance(ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, key);
                // The stream encrypts while it is being read, so the bytes written out are already
                // ciphertext, padding included.
                CipherInputStream cis = new CipherInputStream(is, cipher);
                byte[] buffer = new byte[CACHE_SIZE];
                int len;

                while ((len = cis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    os.flush();
                }
                os.close();
                cis.close();
                is.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    /**
     * Uses the platform default charset, and the key length equals the encoded password's byte
     * length. It returns the cached array itself.
     */
    public static byte[] getKey(String password) {
        if (key == null || !Arrays.equals(key, password.getBytes())) {
            try {
                key = password.getBytes();
            } catch (Exception e) {
            }
        }
        return key;
    }


    public static String decryptAES(String data) {
        try {
            // Moves the first four characters to the end before Base64 decoding, so "abcdXYZ"
            // becomes "XYZabcd". Input shorter than four characters throws and returns "".
            String ivStr = data.substring(0, 4);
            String sourceKey = data.substring(4);

            sourceKey = sourceKey + ivStr;

            byte[] sourcesByte = Base64.decode(sourceKey.getBytes(), Base64.NO_WRAP);

            String originalKey = "PLACEHOLDER_KEY1";
            byte[] origniByte = originalKey.getBytes();
            // The same constant bytes serve as both the IV and the key.
            IvParameterSpec iv = new IvParameterSpec(origniByte);
            SecretKeySpec keyspec = new SecretKeySpec(origniByte, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyspec, iv);
            byte[] data2 = cipher.doFinal(sourcesByte);

            data = new String(data2, Charset.forName("UTF8"));
            return data;

        } catch (Exception e) {
            return "";
        }
    }
}
