/*
 * Holds the values chosen for Option keys and contributes them to a disk cache key. get falls back
 * to the option's own default when no value was set. Equality and hash come from the stored map,
 * so two Options match when they hold the same keys and values.
 */
package app.options;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

@SuppressWarnings("rawtypes")
public final class Options implements Key {
    private final ArrayMap values = new CachedHashCodeArrayMap();

    @SuppressWarnings("unchecked")
    private static void updateEntry(Option option, Object value, MessageDigest md) {
        option.updateDiskCacheKey(value, md);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // Each entry feeds its value through its own Option's updater, in the map's index order.
        for (int i = 0; i < values.size(); i++) {
            updateEntry((Option) values.keyAt(i), values.valueAt(i), md);
        }
    }

    public Object get(Option option) {
        // containsKey is checked first, so an explicitly stored null is returned instead of the
        // default.
        return values.containsKey(option) ? values.get(option) : option.getValue();
    }

    @SuppressWarnings("unchecked")
    public void putAll(Options options) {
        this.values.putAll((SimpleArrayMap) options.values);
    }

    @SuppressWarnings("unchecked")
    public Options set(Option option, Object value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + values + '}';
    }
}
