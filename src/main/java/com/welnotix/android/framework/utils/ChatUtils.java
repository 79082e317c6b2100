/*
 * Process-wide singleton holding two LRU caches for chat icons. Bitmaps are bounded by their total
 * bytes, and GIF drawables by their entry count. Integer resource ids are turned into string keys,
 * so both key styles share one key space.
 */
package com.welnotix.android.framework.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 聊天区图标的内存缓存：等级、勋章等小图（Bitmap）和动态图标（GifDrawable），
 * 按资源ID或字符串键保存，图标可按高度分别缓存。
 */
public final class ChatUtils {

    private static final ChatUtils INSTANCE = new ChatUtils();

    /**
     * Capacity is 4 MiB, counted in bitmap bytes through sizeOf; past that, the least recently
     * used bitmaps are evicted.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * There is no sizeOf override here, so each GIF counts as 1 and at most 64 are kept.
     */
    private final LruCache<String, GifDrawable> gifs = new LruCache<String, GifDrawable>(64);

    private ChatUtils() {
    }

    public static ChatUtils getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(int resId) {
        // resId 123 is stored under "123", which is the same entry as getBitmap("123").
        return bitmaps.get(String.valueOf(resId));
    }

    public Bitmap getBitmap(String key) {
        return key == null ? null : bitmaps.get(key);
    }

    public void putBitmap(int resId, Bitmap bitmap) {
        // LruCache throws on a null key or value, hence the null guards in the put methods.
        if (bitmap != null) {
            bitmaps.put(String.valueOf(resId), bitmap);
        }
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmaps.put(key, bitmap);
        }
    }

    public GifDrawable getGifDrawable(String path) {
        return path == null ? null : gifs.get(path);
    }

    public void putGifDrawable(String path, GifDrawable drawable) {
        if (path != null && drawable != null) {
            gifs.put(path, drawable);
        }
    }

    /** 同一资源按不同高度分别缓存 */
    public GifDrawable getGifDrawable(int resId, int height) {
        // The key joins the id and the height, so 42 and 30 give "42_30".
        return gifs.get(resId + "_" + height);
    }

    public void putGifDrawable(int resId, GifDrawable drawable, int height) {
        if (drawable != null) {
            gifs.put(resId + "_" + height, drawable);
        }
    }
}
