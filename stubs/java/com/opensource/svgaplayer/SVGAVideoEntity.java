// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served): a parsed animation. The stand-in parser parses nothing (see
// SVGAParser), so no instance of it is ever made here.
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.utils.SVGARect;

public class SVGAVideoEntity {
    private SVGARect videoSize = new SVGARect(0.0, 0.0, 0.0, 0.0);
    /** A public field here so that Kotlin callers read it as videoItem.FPS, as with the real (Kotlin) class. */
    public final int FPS = 15;
    private int frames = 0;

    private SVGAVideoEntity() {
    }

    public SVGARect getVideoSize() {
        return videoSize;
    }

    public int getFPS() {
        return FPS;
    }

    public int getFrames() {
        return frames;
    }

    public void clear() {
    }
}
