// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served): the library's log switch.
package com.opensource.svgaplayer.utils.log;

public final class SVGALogger {
    private static final SVGALogger INSTANCE = new SVGALogger();
    private static boolean logEnabled;

    private SVGALogger() {
    }

    public static SVGALogger setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        return INSTANCE;
    }
}
