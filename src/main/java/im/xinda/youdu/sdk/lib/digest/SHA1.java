/*
 * Hashes a string's bytes in the given charset with SHA-1 and returns the digest as hex text from
 * Hex.bytesToHexString. The one-argument form uses UTF-8.
 */
package im.xinda.youdu.sdk.lib.digest;

import im.xinda.youdu.sdk.lib.log.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
    public static String sha1(String userInfo, String charset) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] data = userInfo.getBytes(charset);
            sha1.update(data, 0, data.length);
            return Hex.bytesToHexString(sha1.digest());
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
        }
        // Reached only after an unknown charset or a missing SHA-1 algorithm has been logged. A
        // null input is not caught and throws.
        return null;
    }

    public static String sha1(String userInfo) {
        return sha1(userInfo, "UTF-8");
    }
}
