/*
 * Keeps key-value objects in an in-memory LRU map capped by entry count and mirrors serializable
 * values to one file per key under rootDir/object_cache. Every public read goes through lookup,
 * which checks memory first, then reloads the entry from disk into memory and drops it if its
 * expiry has passed. Entries pushed out of memory by the LRU limit keep their file, so a later
 * lookup can still serve serializable values from disk. Public methods are synchronized on the
 * cache, and the private helpers rely on that lock. After close, puts are ignored and lookups
 * return nothing.
 */
package com.welnotix.android.sdk.core.cache;

import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 对象缓存：内存（按条数的 LRU）加磁盘
 * <p>
 * 可序列化的值同时写入 rootDir/object_cache 下以键命名的文件，进程重启后可读回；
 * 不可序列化的值只在内存里。带有效期（毫秒）的条目过期后读取为默认值并被删除。
 */
public final class ObjectCache {
    private static final String TAG = "ObjectCache";
    private static final String DIR_NAME = "object_cache";
    /** 估算每个条目占用的内存 */
    private static final long ENTRY_SIZE_ESTIMATE = 16 * 1024L;

    /**
     * Both the value and its timing are serialized together, so a reloaded file restores its
     * expiry and put time as well.
     */
    private static final class Entry implements Serializable {
        private static final long serialVersionUID = 1L;
        final Object value;
        /** 过期时间，0 表示不过期 */
        final long expiry;
        /** 写入的时间（毫秒） */
        final long putTime;

        Entry(Object value, long expiry) {
            this.value = value;
            this.expiry = expiry;
            this.putTime = System.currentTimeMillis();
        }

        boolean isExpired() {
            return expiry > 0 && System.currentTimeMillis() > expiry;
        }
    }

    private final File dir;
    /**
     * Access-ordered LinkedHashMap: each get or put moves the key to the newest end, and
     * removeEldestEntry evicts from the oldest end.
     */
    private final Map<String, Entry> memory;
    /**
     * Set by close and never reset; putWithExpiry and lookup check it, but remove still deletes
     * files after close.
     */
    private boolean closed = false;

    private ObjectCache(final int maxEntries, File dir) {
        this.dir = dir;
        this.memory = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
                // Runs after each insert, so the map holds at most maxEntries entries. Eviction
                // touches only memory, never the key's file.
                return size() > maxEntries;
            }
        };
    }

    /**
     * @param memoryFraction 内存缓存可用的最大内存比例（如 0.05）
     * @param rootDir        磁盘缓存的根目录
     */
    public static ObjectCache create(float memoryFraction, String rootDir) {
        // Example: with maxMemory 256 MB and fraction 0.05, the budget is 13,421,772 bytes.
        long budget = (long) (Runtime.getRuntime().maxMemory() * memoryFraction);
        // Continuing the example, 13,421,772 / 16,384 = 819 entries. The result is clamped to
        // between 16 and 4096 whatever the heap size or fraction.
        int maxEntries = (int) Math.max(16, Math.min(4096, budget / ENTRY_SIZE_ESTIMATE));
        File dir = new File(rootDir, DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ObjectCache(maxEntries, dir);
    }

    private File fileOf(String key) {
        // Any character outside letters, digits, dot, underscore and hyphen becomes an underscore,
        // e.g. "user/info?id=1" becomes the file name "user_info_id_1".
        return new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    public void put(String key, Object value) {
        // Not synchronized itself, but it delegates to the synchronized putWithExpiry.
        putWithExpiry(key, value, 0L);
    }

    /** expiryDate 为有效期（毫秒，自写入起算），0 表示不过期 */
    public synchronized void putWithExpiry(String key, Object value, long expiryDate) {
        if (key == null || closed) {
            return;
        }
        // A null value works as a delete, so the cache never stores null.
        if (value == null) {
            remove(key);
            return;
        }
        // The relative period becomes an absolute time. Written at time T with 60000, the entry
        // expires once the clock passes T+60000. Zero or negative means no expiry.
        Entry entry = new Entry(value, expiryDate > 0 ? System.currentTimeMillis() + expiryDate : 0L);
        memory.put(key, entry);
        if (value instanceof Serializable) {
            writeFile(key, entry);
        } else {
            // Removes any earlier serializable value's file for this key, so it cannot come back
            // from disk after this in-memory value is evicted.
            fileOf(key).delete();
        }
    }

    /**
     * Serializing the Entry also serializes the value. If some field inside it is not
     * serializable, the resulting IOException is caught, the partial file is deleted, and the
     * value stays in memory only.
     */
    private void writeFile(String key, Entry entry) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            out.writeObject(entry);
        } catch (IOException e) {
            LogUtils.error(TAG, "write " + key + " failed: " + e);
            fileOf(key).delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private Entry readFile(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fin = null;
        ObjectInputStream in = null;
        try {
            fin = new FileInputStream(file);
            in = new ObjectInputStream(fin);
            Object o = in.readObject();
            // Any other object type in the file is treated as a miss, and the file is left in
            // place.
            return o instanceof Entry ? (Entry) o : null;
        } catch (Exception e) {
            // 类已变化或文件损坏
            file.delete();
            return null;
        } finally {
            // Closing the ObjectInputStream also closes the file stream. The file stream is closed
            // directly only when the ObjectInputStream constructor failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            } else if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Callers must already hold the cache lock. This method may add entries to the map and remove
     * expired ones.
     */
    private Entry lookup(String key) {
        if (key == null || closed) {
            return null;
        }
        Entry entry = memory.get(key);
        if (entry == null) {
            entry = readFile(key);
            if (entry != null) {
                // Reloading from disk counts as a use and can evict the oldest in-memory entry.
                memory.put(key, entry);
            }
        }
        if (entry != null && entry.isExpired()) {
            // Expired entries are removed from both memory and disk the first time they are read
            // after expiry.
            remove(key);
            return null;
        }
        return entry;
    }

    /** 取值；没有、已过期或类型不符时返回 defaultValue */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key, T defaultValue) {
        // The unchecked cast is not checked at runtime here. A caller using the returned value as
        // the wrong type fails at the caller's own use site.
        Entry entry = lookup(key);
        if (entry == null) {
            return defaultValue;
        }
        try {
            return (T) entry.value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    /** 取数值，没有或不是数字时为 0 */
    public synchronized long getLong(String key) {
        Entry entry = lookup(key);
        if (entry != null && entry.value instanceof Number) {
            // Any Number subclass is accepted, and Integer, Double and others are narrowed through
            // longValue, e.g. 3.9 becomes 3.
            return ((Number) entry.value).longValue();
        }
        return 0L;
    }

    /** 条目写入的时间（毫秒），没有时为 0 */
    public synchronized long getPutTime(String key) {
        Entry entry = lookup(key);
        return entry == null ? 0L : entry.putTime;
    }

    public synchronized boolean contains(String key) {
        // Going through lookup means an expired key reports false and is deleted as a side effect.
        return lookup(key) != null;
    }

    public synchronized void remove(String key) {
        if (key == null) {
            return;
        }
        memory.remove(key);
        // Runs whether or not the value was serializable, so a stale file cannot outlive its key.
        fileOf(key).delete();
    }

    public synchronized void clearMemory() {
        // Files remain on disk, so serializable values reload on the next lookup. Non-serializable
        // ones are gone.
        memory.clear();
    }

    /** 写入是同步完成的，这里不需要再做什么 */
    public void flush() {
    }

    public synchronized void close() {
        // Only the memory is cleared; files on disk are kept.
        memory.clear();
        closed = true;
    }
}
