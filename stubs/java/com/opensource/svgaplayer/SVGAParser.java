// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer.SVGAParser; not served). This stand-in has no
// SVGA decoder: every decode request fails, reported to the completion on the main thread (onError(), or the
// detailed onError(Exception) of a ParseCompletionDetailed, which by default forwards to onError()).
// Kotlin reaches shareParser() on the class; Java reaches it through Companion, as with the real library.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public interface ParseCompletionDetailed extends ParseCompletion {
        default void onError(Exception e) {
            onError();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public SVGAParser shareParser() {
            return sShareParser;
        }

        public void setThreadPoolExecutor(ThreadPoolExecutor executor) {
            sThreadPoolExecutor = executor;
        }
    }

    public static final Companion Companion = new Companion();

    private static final SVGAParser sShareParser = new SVGAParser(null);
    /**
     * Only stored here, since no decoding ever runs. In SVGAPlayer-Android, the parser runs its
     * decoding work on this executor.
     */
    private static ThreadPoolExecutor sThreadPoolExecutor;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;

    public SVGAParser(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
    }

    public static SVGAParser shareParser() {
        return sShareParser;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        SVGACache.INSTANCE.onCreate(context);
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        fail(callback, "no SVGA decoder for assets/" + name);
    }

    public void decodeFromURL(URL url, ParseCompletion callback) {
        fail(callback, "no SVGA decoder for " + url);
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback,
                                      boolean closeInputStream) {
        if (closeInputStream && inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        fail(callback, "no SVGA decoder for " + cacheKey);
    }

    private static void fail(final ParseCompletion callback, final String message) {
        if (callback == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback instanceof ParseCompletionDetailed) {
                    ((ParseCompletionDetailed) callback).onError(new UnsupportedOperationException(message));
                } else {
                    callback.onError();
                }
            }
        });
    }
}
