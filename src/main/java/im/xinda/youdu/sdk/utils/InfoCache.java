/*
 * Wraps an androidx LruCache, adding trimming by percentage and dropping the key when a lookup
 * misses.
 */
package im.xinda.youdu.sdk.utils;

import androidx.collection.LruCache;

public class InfoCache<K, V> {

    private LruCache<K, V> lruCache;
    private int infoSize;

    public InfoCache(int infoSize) {
        this.infoSize = infoSize;
        this.lruCache = new LruCache<>(infoSize);

    }

    public void clear() {
        lruCache.evictAll();
    }

    public V get(K key) {
        V value = lruCache.get(key);
        if (value == null) {
            lruCache.remove(key);
        }
        return value;
    }

    public void put(K key, V value) {
        lruCache.put(key, value);
    }

    public void remove(K key) {
        lruCache.remove(key);
    }

    public void resize(int newSize) {
        lruCache.resize(newSize);
    }

    public void clear(int size){
        // 保留最大容量的 size 百分比
        int trimSize = (int) ((long) lruCache.maxSize() * size / 100);
        lruCache.trimToSize(trimSize);
    }
}
