package app.options;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
    /**
     * The one charset for turning string keys into digest bytes, so the same key always gives the
     * same bytes.
     */
    Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    /**
     * Adds all uniquely identifying information to the given digest.
     * <p>
     * Note - Using {@link java.security.MessageDigest#reset()} here will cause the signature to
     * change.
     * <p>如果使用{@link java.security.MessageDigest#reset()}，将导致签名改变。</p>
     */
    void updateDiskCacheKey(MessageDigest messageDigest);

    /**
     * Returns if two objects are semantically equal.
     *
     * @param o object for equality checking.
     * @return {@code true} if semantically equivalent, {@code false} otherwise.
     */
    @Override
    boolean equals(Object o);

    /**
     * Must agree with equals, because keys are compared and stored in hash-based maps.
     */
    @Override
    int hashCode();
}
