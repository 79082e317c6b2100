// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served): the animation cache (a Kotlin object: Java reaches it through INSTANCE).
// It keeps the cache directory it is created with; the stand-in parser never writes to it.
package com.opensource.svgaplayer;

import android.content.Context;

public final class SVGACache {
    public static final SVGACache INSTANCE = new SVGACache();

    private String cacheDir = "/";

    private SVGACache() {
    }

    public void onCreate(Context context) {
        if (context != null) {
            cacheDir = context.getCacheDir().getAbsolutePath() + "/svga/";
        }
    }
}
