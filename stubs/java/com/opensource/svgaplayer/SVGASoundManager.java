// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served): the SoundPool player of animation sounds. No animation is ever parsed,
// so there is never a sound to play; init/release only switch it on and off.
package com.opensource.svgaplayer;

public class SVGASoundManager {
    private static final SVGASoundManager sInstance = new SVGASoundManager();

    private boolean initialized;

    public static SVGASoundManager get() {
        return sInstance;
    }

    public void init() {
        initialized = true;
    }

    public void release() {
        initialized = false;
    }
}
