package common.util.codec.text;

/**
 * Bytes as text: two lower-case hexadecimal digits a byte.
 */
public final class ByteStringEncoder {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private ByteStringEncoder() {
    }

    public static String encode(byte[] bytes) {
        char[] text = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            text[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
            text[2 * i + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(text);
    }
}
