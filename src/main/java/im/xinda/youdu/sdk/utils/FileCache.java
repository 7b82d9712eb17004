/*
 * Disk-backed key/value cache in which each key maps to one file in a directory. Values are stored
 * as raw bytes, text, JSON or Java-serialized objects. Byte and object values can carry an
 * optional text header holding the save time and lifetime, and reads drop expired entries. A
 * nested CacheStore tracks the file count, total size and last-access time of each file. It evicts
 * the least recently used files when a write would exceed its limits. Every operation first waits
 * for a background scan of the directory to finish. Instances are shared per directory and per
 * process.
 */
package im.xinda.youdu.sdk.utils;

import android.content.Context;
import android.os.Process;

import im.xinda.youdu.sdk.lib.utils.FileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileCache {
    /**
     * Maps absolute directory path plus "_" and the process id to the FileCache for that
     * directory.
     */
    private static Map instances;
    private CacheStore store;

    static {
        FileCache.instances = (Map)new HashMap();
    }

    /**
     * Throws if the directory is missing and cannot be created. Creating the store starts the
     * background scan of existing files.
     */
    private FileCache(final File dir, final long size, final int capacity) {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + dir.getAbsolutePath());
        }
        this.store = new CacheStore(dir, size, capacity);
    }

    public static FileCache getGlobal(final Context context) {
        return getNamed(context, "global");
    }

    public static FileCache getNamed(final Context context, final String name) {
        // Named caches live under FileUtils.ACACHE_PATH, are limited to 100,000,000 bytes, and
        // have no practical file-count limit.
        return getForDir(new File(FileUtils.ACACHE_PATH, name), 100000000L, Integer.MAX_VALUE);
    }

    /**
     * Returns the existing instance for this directory in this process if there is one. Otherwise
     * it builds one and registers it, so later calls share its counters.
     */
    public static FileCache getForDir(final File key, final long size, final int capacity) {
        FileCache fileCache = (FileCache) FileCache.instances.get(key.getAbsoluteFile() + pidSuffix());
        if (fileCache == null) {
            fileCache = new FileCache(key, size, capacity);
            FileCache.instances.put(key.getAbsolutePath() + pidSuffix(), fileCache);
        }
        return fileCache;
    }

    private static String pidSuffix() {
        return "_" + Process.myPid();
    }

    /**
     * Returns the payload with any expiry header removed. Returns null if the file is missing, the
     * entry has expired, or any exception occurs. Reading the entry also refreshes its access time
     * for eviction.
     */
    public byte[] getBytes(final String key) {
        RandomAccessFile randomAccessFile = null;
        try {
            final File touchFile = this.store.touchFile(key);
            if (!touchFile.exists()) {
                return null;
            }
            randomAccessFile = new RandomAccessFile(touchFile, "r");
            final byte[] array = new byte[(int)randomAccessFile.length()];
            randomAccessFile.read(array);
            // The file is closed before the entry is removed, so it is not held open while being
            // deleted. The finally block skips it afterwards because the variable is cleared.
            if (ExpiryHeader.isExpired(array)) {
                try {
                    randomAccessFile.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                randomAccessFile = null;
                this.remove(key);
                return null;
            }
            return ExpiryHeader.stripHeaderBytes(array);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                }
                catch (IOException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Any exception while parsing the stored text yields null.
     */
    public JSONArray getJsonArray(final String key) {
        final String string = this.getString(key);
        try {
            return new JSONArray(string);
        }
        catch (Exception ex) {
            return null;
        }
    }

    public JSONObject getJsonObject(final String key) {
        final String string = this.getString(key);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(string);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Deserializes the header-stripped bytes with Java serialization. Returns null if there is no
     * entry or if deserialization fails.
     */
    public Object getObject(final String key) {
        final byte[] bytes = this.getBytes(key);
        ObjectInputStream objectInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        if (bytes != null) {
            try {
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                return objectInputStream.readObject();
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            finally {
                if (byteArrayInputStream != null) {
                    try {
                        byteArrayInputStream.close();
                    }
                    catch (IOException ex4) {
                        ex4.printStackTrace();
                    }
                }
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    }
                    catch (IOException ex5) {
                        ex5.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lines are joined with no separator, so line breaks in stored text do not survive a round
     * trip. Expired text is deleted and null is returned.
     */
    public String getString(final String pathname) {
        final File touchFile = this.store.touchFile(pathname);
        if (!touchFile.exists()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(touchFile));
            String line;
            final StringBuilder sb = new StringBuilder();
            for (line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                sb.append(line);
            }
            line = sb.toString();
            if (ExpiryHeader.isExpiredString(line)) {
                try {
                    bufferedReader.close();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                bufferedReader = null;
                this.remove(pathname);
                return null;
            }
            return ExpiryHeader.stripHeader(line);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        return null;
    }

    public void putObject(final String key, final Serializable serializable) {
        this.putObjectWithExpiry(key, serializable, -1);
    }

    /**
     * The last argument is the lifetime in seconds. -1 means the value is stored without an expiry
     * header.
     */
    public void putObjectWithExpiry(final String s, final Serializable serializable, final int n) {
        ObjectOutputStream objectOutputStream = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (n != -1) {
                this.putBytesWithExpiry(s, byteArray, n);
            }
            else {
                this.putBytes(s, byteArray);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                objectOutputStream.close();
            }
            catch (IOException ex2) { }
        }
    }

    /**
     * Any old file is removed first, so the store's counters drop its size before makeRoom adds
     * the new size. Text written here gets no expiry header. makeRoom runs in the outer finally,
     * so the file is counted even if writing failed.
     */
    public void putString(final String pathname, final String value) {
        this.store.removeFile(pathname);
        final File fileFor = this.store.fileFor(pathname);
        BufferedWriter bufferedWriter = null;
        try {
            try {
                bufferedWriter = new BufferedWriter(new FileWriter(fileFor), 1024);
                bufferedWriter.write(value);
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.flush();
                        bufferedWriter.close();
                    }
                    catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }
        finally {
            this.store.makeRoom(fileFor);
        }
    }

    public void putJsonArray(final String key, final JSONArray jsonArray) {
        this.putString(key, jsonArray.toString());
    }

    public void putJsonObject(final String key, final JSONObject jsonObject) {
        this.putString(key, jsonObject.toString());
    }

    /**
     * Follows the same remove, write, then makeRoom sequence as putString, but writes the bytes
     * unchanged.
     */
    public void putBytes(final String pathname, final byte[] b) {
        this.store.removeFile(pathname);
        final File fileFor = this.store.fileFor(pathname);
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(fileFor);
                fileOutputStream.write(b);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
            }
        }
        finally {
            this.store.makeRoom(fileFor);
        }
    }

    /**
     * The header is prepended before the bytes reach putBytes, so the size counted for eviction
     * includes it.
     */
    public void putBytesWithExpiry(final String s, final byte[] array, final int n) {
        this.putBytes(s, ExpiryHeader.wrap(n, array));
    }

    /**
     * Returns false when no file was deleted, for example when the key is absent.
     */
    public boolean remove(final String key) {
        return this.store.removeFile(key);
    }

    /**
     * Bookkeeping for one cache directory. It holds a synchronized map from each tracked file to
     * its last access time in milliseconds, plus atomic totals for file count and bytes. The
     * constructor starts loadExisting. touchFile and removeFile wait on the latch, so they see the
     * scanned totals.
     */
    public class CacheStore
    {
        /**
         * File to last access time in milliseconds. evictOldest picks the smallest value.
         */
        private final Map entries;
        protected File dir;
        private final AtomicInteger totalCount;
        private final AtomicLong totalSize;
        private final int maxCount;
        private final long maxSize;
        private final CountDownLatch loaded = new CountDownLatch(1);

        /**
         * The scan runs on a background thread, and cache operations wait until it finishes. set()
         * then replaces the totals outright. Access times come from lastModified.
         */
        private void loadExisting() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File[] listFiles = CacheStore.this.dir.listFiles();
                    if (listFiles != null) {
                        final int length = listFiles.length;
                        int n = 0;
                        int n2 = 0;
                        for (int i = 0; i < length; ++i) {
                            final File file = listFiles[i];
                            n = (int)(n + CacheStore.this.sizeOf(file));
                            ++n2;
                            // Each file's modification time serves as its initial access time.
                            CacheStore.this.entries.put(file, file.lastModified());
                        }
                        CacheStore.this.totalSize.set(n);
                        CacheStore.this.totalCount.set(n2);
                    }
                    // Counted down even when listFiles returns null, so waiting operations are
                    // never blocked forever.
                    CacheStore.this.loaded.countDown();
                }
            }).start();
        }

        private long sizeOf(final File file) {
            return file.length();
        }

        /**
         * Stamps the file's modification time with the current time. The file is recorded in
         * entries only if it exists, so a read of a missing key adds no entry.
         */
        private File touchFile(final String pathname) {
            this.awaitLoaded();
            final File fileFor = this.fileFor(pathname);
            final Long value = System.currentTimeMillis();
            fileFor.setLastModified((long)value);
            if (fileFor.exists()) {
                this.entries.put(fileFor, value);
            }
            return fileFor;
        }

        /**
         * If interrupted, restores the interrupt flag and continues without waiting for the scan
         * to finish.
         */
        private void awaitLoaded() {
            try {
                this.loaded.await();
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * The key is used as a path relative to the cache directory.
         */
        private File fileFor(final String pathname) {
            return new File(this.dir, pathname);
        }

        /**
         * Run after a file has been written. The first loop evicts oldest files until one more
         * file fits under maxCount, decrementing the count for each eviction. It then counts the
         * new file. The second loop evicts until the new file's size fits under maxSize. Example:
         * with maxSize 100, a total of 90 and a new file of 30, files are evicted until the total
         * is 70 or less, and then 30 is added.
         */
        private void makeRoom(final File file) {
            for (int i = this.totalCount.get(); i + 1 > this.maxCount; i = this.totalCount.addAndGet(-1)) {
                final long evictOldest = this.evictOldest();
                this.totalSize.addAndGet(-evictOldest);
            }
            this.totalCount.addAndGet(1);
            final long sizeOf = this.sizeOf(file);
            long evictOldest2;
            // Each pass subtracts the evicted file's size from the running total. The file count
            // is not adjusted in this loop.
            for (long total = this.totalSize.get(); total + sizeOf > this.maxSize; total = this.totalSize.addAndGet(-evictOldest2)) {
                evictOldest2 = this.evictOldest();
            }
            this.totalSize.addAndGet(sizeOf);
            final Long value = System.currentTimeMillis();
            file.setLastModified((long)value);
            // Recording the file only after the eviction loops keeps it out of their candidates.
            this.entries.put(file, value);
        }

        /**
         * The size is read before deletion, because length is 0 once the file is gone. Counters
         * are decremented only when the file was both deleted and tracked, so untracked files
         * never change the totals.
         */
        private boolean removeFile(final String pathname) {
            this.awaitLoaded();
            final File file = this.fileFor(pathname);
            final long sizeOf = this.sizeOf(file);
            final boolean deleted = file.delete();
            if (deleted && this.entries.remove(file) != null) {
                this.totalCount.addAndGet(-1);
                this.totalSize.addAndGet(-sizeOf);
            }
            return deleted;
        }

        /**
         * Linear scan for the entry with the smallest access time. Returns the evicted file's
         * size, or 0 when nothing is tracked. If deletion fails, the entry stays in the map but
         * its size is still returned.
         */
        private long evictOldest() {
            if (this.entries.isEmpty()) {
                return 0L;
            }
            final Set entrySet = this.entries.entrySet();
            File entryKey;
            // Iterating a Collections.synchronizedMap view must happen while holding the map's
            // lock, or concurrent puts could break the iteration.
            synchronized (this.entries) {
                entryKey = null;
                Long n = null;
                for (Map.Entry entry : (Set<Map.Entry>) entrySet) {
                    if (entryKey == null) {
                        final File entryKey2 = (File)entry.getKey();
                        n = (Long) entry.getValue();
                        entryKey = entryKey2;
                    }
                    else {
                        final Long value = (Long)entry.getValue();
                        if (value >= n) {
                            continue;
                        }
                        entryKey = (File)entry.getKey();
                        n = value;
                    }
                }
            }
            final long sizeOf = this.sizeOf(entryKey);
            if (entryKey.delete()) {
                this.entries.remove(entryKey);
            }
            return sizeOf;
        }

        private CacheStore(final File dir, final long maxSize, final int maxCount) {
            this.entries = Collections.synchronizedMap(new HashMap());
            this.dir = dir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            this.totalSize = new AtomicLong();
            this.totalCount = new AtomicInteger();
            this.loadExisting();
        }
    }

    /**
     * Reads and writes the optional expiry header that prefixes cached bytes or text.
     */
    private abstract static class ExpiryHeader
    {
        /**
         * The header check runs on the string's bytes, and the cut is made after the first space
         * character.
         */
        private static String stripHeader(final String s) {
            if (s == null) {
                return s;
            }
            if (hasHeader(s.getBytes())) {
                return s.substring(s.indexOf(32) + 1);
            }
            return s;
        }

        private static byte[] stripHeaderBytes(final byte[] array) {
            if (hasHeader(array)) {
                return copyRange(array, indexOfChar(array, ' ') + 1, array.length);
            }
            return array;
        }

        /**
         * Copies the range from index n up to n2. If n2 runs past the array end, the result keeps
         * length n2 - n and the remaining bytes are zero. Throws if n2 < n.
         */
        private static byte[] copyRange(final byte[] array, final int n, final int n2) {
            final int a = n2 - n;
            if (a < 0) {
                throw new IllegalArgumentException(n + " > " + n2);
            }
            final byte[] array2 = new byte[a];
            System.arraycopy(array, n, array2, 0, Math.min(array.length - n, a));
            return array2;
        }

        // Header: 13-digit save time in millis, '-', lifetime in seconds, then a space.
        private static String buildHeader(final int n) {
            String string = "" + System.currentTimeMillis();
            while (string.length() < 13) {
                string = "0" + string;
            }
            return string + "-" + n + " ";
        }

        private static String[] parseHeader(final byte[] array) {
            if (hasHeader(array)) {
                // Returns two strings: the 13 save-time characters, and the lifetime digits
                // between the '-' at index 13 and the first space.
                return new String[] { new String(copyRange(array, 0, 13)), new String(copyRange(array, 14, indexOfChar(array, ' '))) };
            }
            return null;
        }

        private static boolean hasHeader(final byte[] array) {
            // Requires more than 15 bytes, a '-' (byte 45) at index 13, and a first space after
            // index 14. Data that lacks this pattern is treated as having no header.
            return array != null && array.length > 15 && array[13] == 45 && indexOfChar(array, ' ') > 14;
        }

        private static int indexOfChar(final byte[] array, final char c) {
            for (int i = 0; i < array.length; ++i) {
                if (array[i] == c) {
                    return i;
                }
            }
            return -1;
        }

        private static boolean isExpiredString(final String s) {
            return isExpired(s.getBytes());
        }

        /**
         * Returns false when there is no header, so unwrapped values never expire. Example: a
         * value saved at time T with lifetime 60 is expired once the current time exceeds T +
         * 60000.
         */
        private static boolean isExpired(final byte[] array) {
            final String[] parseHeader = parseHeader(array);
            if (parseHeader == null || parseHeader.length != 2) {
                return false;
            }
            String substring = parseHeader[0];
            while (substring.startsWith("0")) {
                substring = substring.substring(1);
            }
            return System.currentTimeMillis() > Long.valueOf(substring) + Long.valueOf(parseHeader[1]) * 1000L;
        }

        /**
         * Output is the header bytes followed by the unchanged payload.
         */
        private static byte[] wrap(final int n, final byte[] array) {
            final byte[] bytes = buildHeader(n).getBytes();
            final byte[] array2 = new byte[bytes.length + array.length];
            System.arraycopy(bytes, 0, array2, 0, bytes.length);
            System.arraycopy(array, 0, array2, bytes.length, array.length);
            return array2;
        }
    }
}
