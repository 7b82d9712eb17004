package app.options;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * A class for storing a type safe options that can be used when decoding or transforming resources.
 *
 * @param <T> The type of the option.
 */
public final class Option<T> {
    /**
     * Writes nothing, so options made by ofKey or ofKeyValue never change the disk cache key.
     */
    private static final CacheKeyUpdater<Object> NO_OP_UPDATER = new CacheKeyUpdater<Object>() {
        @SuppressWarnings("unused")
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {

        }
    };

    private final String key;
    private final T value;
    private final CacheKeyUpdater<T> updater;
    /**
     * Filled lazily by getKeyBytes. Two threads may both fill it, but both produce equal bytes, so
     * the race is harmless.
     */
    private volatile byte[] bytes;

    @SuppressWarnings("unchecked")
    private Option(String key, T value, CacheKeyUpdater<T> updater) {
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = (CacheKeyUpdater<T>) Preconditions.checkNotNull(updater);
    }

    /**
     * Returns a new option.
     *
     * @param key     The unique identifier of the option.
     * @param value   The value for the option.
     * @param updater The updater to use to update disk cache keys.
     */
    public static <T> Option<T> of(String key, T value, CacheKeyUpdater<T> updater) {
        return new Option<>(key, value, updater);
    }

    private static CacheKeyUpdater getNoOpUpdater() {
        return NO_OP_UPDATER;
    }

    private byte[] getKeyBytes() {
        if (bytes == null) {
            bytes = key.getBytes(Key.CHARSET_UTF8);
        }
        return bytes;
    }

    /**
     * Returns a new nullable option with the value set to null.
     *
     * @param key The unique identifier of the option.
     */
    public static Option<?> ofKey(String key) {
        // The value is null, so Options.get returns null for this option until a value is set.
        return new Option<>(key, null, getNoOpUpdater());
    }

    /**
     * Returns a new nullable option set with the given value.
     *
     * @param key   The unique identifier of the option.
     * @param value The value for the option (null is allowed).
     */
    public static <T> Option<T> ofKeyValue(String key, T value) {
        return new Option<>(key, value, getNoOpUpdater());
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return value;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        // Equality and hashCode use only the key, so two options with the same key but different
        // values or updaters count as the same map entry.
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            return key.equals(other.key);
        }
        return false;
    }

    /**
     * The value passed in is the one stored in Options, not this option's default. It is cast
     * unchecked to T.
     */
    @SuppressWarnings("unchecked")
    public void updateDiskCacheKey(Object value, MessageDigest md) {
        updater.update(getKeyBytes(), (T) value, md);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + key + '\'' + '}';
    }

    /**
     * An interface to update cache keys when a given Option value changes.
     *
     * @param <T> The type of the option value to be updated.
     */
    public interface CacheKeyUpdater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }
}
