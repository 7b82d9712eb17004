/*
 * Wraps an LruCache of bitmaps whose bound counts pixel bytes plus key characters, dropping
 * recycled bitmaps on read and supporting full or percentage trims. The writing methods are
 * synchronized.
 */
package im.xinda.youdu.sdk.loader;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class ImageCache {
    private LruCache<String, Bitmap> cache;

    ImageCache(int bound) {
        cache = new LruCache<String, Bitmap>(bound) {

            //计算每个条目占用的字节数
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Two bytes per key character are added, so a 100x100 ARGB_8888 bitmap (40000
                // bytes) under a 3-character key costs 40006.
                return bitmap.getByteCount() + key.length() * 2;
            }

            // Evicted bitmaps are not recycled here, so other holders can keep using them.
            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        Bitmap oldValue, Bitmap newValue) {
            }
        };
    }

    protected synchronized void put(String key,
                                    Bitmap value) {
        // Null keys or values are skipped.
        if (key == null || value == null) {
            return;
        }
        cache.put(key, value);
    }


    public void resize(int size) {
        cache.resize(size);
    }


    public int size() {
        return cache.size();
    }


    protected Bitmap get(String key) {
        Bitmap bitmap = cache.get(key);
        // A recycled bitmap is removed and reported as a miss, so callers reload it.
        if (bitmap == null || bitmap.isRecycled()) {
            remove(key);
            bitmap = null;
        }
        return bitmap;
    }

    protected synchronized void remove(String key) {
        cache.remove(key);
    }

    @Override
    public String toString() {
        return cache.toString();
    }

    public synchronized void clear() {
        cache.evictAll();
        System.runFinalization();
    }

    public synchronized void clear(int percent) {
        if (percent < 0 || percent > 100) {
            return;
        }
        // Divides before multiplying: with a max size of 1000050 and percent 30, the cache trims
        // to 10000 * 70 = 700000; percent 0 keeps all entries and 100 empties the cache.
        cache.trimToSize(cache.maxSize() / 100 * (100 - percent));

        System.runFinalization();
    }


}
