/*
 * Loads SVGA animations from a URL or an asset path into an SVGAImageView, plays them in an
 * endless loop, and maps an animation address to a cache file named by its MD5 hash. loadSvga adds
 * each target view to a shared set as a weak reference before parsing starts. release stops every
 * view in that set that is still alive and then empties it, so all views started since the last
 * release stop together. Parsing goes through the library's shared parser, which reports back
 * through a completion callback.
 */
package com.welnotix.android.framework.utils;

import android.text.TextUtils;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * SVGA 动画的加载与缓存文件位置
 */
public final class SvgaUtils {
    private static final String TAG = "SvgaUtils";

    /** 加载中的 View，release 时停掉 */
    private static final Set<WeakReference<SVGAImageView>> LOADING = new HashSet<WeakReference<SVGAImageView>>();

    private SvgaUtils() {
    }

    /** 动画地址对应的缓存文件（以地址的 MD5 命名），地址为空时返回 null */
    public static File getCacheFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(ShowConfig.svgaDir(), SecurityUtils.MD5.encode(path));
    }

    /** 解析网络或本地的 SVGA 并在 imageView 上循环播放 */
    public static void loadSvga(String path, final SVGAImageView imageView) {
        if (TextUtils.isEmpty(path) || imageView == null) {
            return;
        }
        // The view is held weakly so a pending parse does not keep a closed screen alive; the
        // callback and release both skip views that have already been collected.
        final WeakReference<SVGAImageView> ref = new WeakReference<SVGAImageView>(imageView);
        // Every call and release share this set, so adding to it and the release loop take the
        // same lock.
        synchronized (LOADING) {
            LOADING.add(ref);
        }
        SVGAParser.ParseCompletion completion = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                SVGAImageView view = ref.get();
                if (view != null) {
                    view.setImageDrawable(new SVGADrawable(videoItem));
                    // A loop count of 0 makes the player repeat without end.
                    view.setLoops(0);
                    view.startAnimation();
                }
            }

            @Override
            public void onError() {
                LogUtils.info(TAG, "svga parse failed");
            }
        };
        try {
            SVGAParser parser = SVGAParser.shareParser();
            // Any address starting with "http", https included, is fetched as a URL; anything else
            // is read as an asset name, e.g. "anim/gift.svga" goes to decodeFromAssets.
            if (path.startsWith("http")) {
                parser.decodeFromURL(new URL(path), completion);
            } else {
                parser.decodeFromAssets(path, completion);
            }
        } catch (Exception e) {
            // A malformed URL throws here and is only logged; in that case the completion callback
            // is never called.
            LogUtils.error(TAG, "load svga failed: " + e);
        }
    }

    /** 停止所有通过 loadSvga 播放的动画 */
    public static void release() {
        synchronized (LOADING) {
            for (WeakReference<SVGAImageView> ref : LOADING) {
                SVGAImageView view = ref.get();
                if (view != null) {
                    view.stopAnimation(true);
                }
            }
            // The set is cleared after the loop, so a view loaded again later is tracked afresh.
            LOADING.clear();
        }
    }
}
