// Stand-in for SVGAPlayer-Android (com.opensource.svgaplayer; not served): playback callback of an SVGAImageView.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
