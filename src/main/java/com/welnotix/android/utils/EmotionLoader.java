/*
 * Copies the packaged GIF emoticons of three types out of raw resources into files at the paths
 * from EmoticonUtils.getGifPath. A single shared instance starts the copy once on a background
 * thread and exposes loading and loaded flags for callers to poll. Files already present and
 * non-empty are skipped, so a later load() call after a partial failure copies only what is still
 * missing.
 */
package com.welnotix.android.utils;

import android.content.Context;

import com.welnotix.android.framework.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 表情加载：把内置的GIF表情（普通、表情包、VIP）从raw资源解压到表情目录，
 * 聊天里的表情按 EmoticonUtils.getGifPath 从那里读取。只加载一次，在后台线程进行。
 */
public class EmotionLoader {

    private static final EmoticonUtils.Type[] GIF_TYPES = {
            EmoticonUtils.Type.EXPRESSION, EmoticonUtils.Type.EXPRESSION_MEME, EmoticonUtils.Type.EXPRESSION_VIP
    };

    private static final EmotionLoader INSTANCE = new EmotionLoader();

    /**
     * Both flags are written by the worker thread and read from other threads, hence volatile.
     * loaded stays false while any copy failed.
     */
    private volatile boolean loaded;
    private volatile boolean loading;

    public static EmotionLoader getInstance() {
        return INSTANCE;
    }

    private EmotionLoader() {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    /** 开始加载；已加载或正在加载时不做任何事 */
    public synchronized void load() {
        // synchronized together with the loading flag ensures that overlapping calls start only
        // one worker thread.
        if (loaded || loading) {
            return;
        }
        loading = true;
        final Context context = BaseApplication.getApplication();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (EmoticonUtils.Type type : GIF_TYPES) {
                    for (int i = 0; i < type.getCount(); i++) {
                        // Using &= instead of returning early lets every file be attempted even
                        // after one fails.
                        ok &= copyIfMissing(context, type, i);
                    }
                }
                // loaded is set before loading is cleared, so anyone who sees loading turn false
                // already sees the final result.
                loaded = ok;
                loading = false;
            }
        }, "EmotionLoader");
        thread.start();
    }

    private static boolean copyIfMissing(Context context, EmoticonUtils.Type type, int index) {
        File target = new File(EmoticonUtils.getGifPath(type, index));
        // A zero-length file counts as missing, so it is copied again.
        if (target.exists() && target.length() > 0) {
            return true;
        }
        int resId = EmoticonUtils.getRawResId(context, type, index);
        if (resId == 0) {
            // Not packaged: nothing to copy.
            return true;
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(resId);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A partly written file is deleted so that the next run does not take it for a
            // finished copy.
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
