/*
 * Wraps an LruCache holding at most maxSize entries, each counting as one because sizeOf is not
 * overridden. A get that finds nothing also removes that key.
 */
package im.xinda.youdu.sdk.utils;

import androidx.collection.LruCache;

public class MemoryCache {
    private LruCache cache;
    private int maxSize;

    public MemoryCache(int maxSize) {
        this.maxSize = maxSize;
        cache = new LruCache(maxSize);
    }

    public void clear() {
        cache.evictAll();
    }

    public Object get(Object key) {
        Object object = cache.get(key);
        if (object == null) {
            cache.remove(key);
        }
        return object;
    }

    public void put(Object key, Object value) {
        cache.put(key, value);
    }

    public void remove(Object key) {
        cache.remove(key);
    }
}
