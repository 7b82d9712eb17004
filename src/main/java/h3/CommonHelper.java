package h3;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password digests the organisation server takes in place of the password: the standard one
 * (hex MD5 of the UTF-8 text) and the RTX one (Base64 MD5 of the UTF-16LE text).
 */
public final class CommonHelper {
    private CommonHelper() {
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeStdPwd(String password) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(password.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String encodeRtxPwd(String password) {
        return Base64.encodeToString(md5(password.getBytes(StandardCharsets.UTF_16LE)), Base64.NO_WRAP);
    }
}
