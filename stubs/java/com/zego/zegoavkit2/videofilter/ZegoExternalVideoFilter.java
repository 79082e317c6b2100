// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): registration of an external filter factory. The factory is kept; there is no engine to use it.
package com.zego.zegoavkit2.videofilter;

public class ZegoExternalVideoFilter {
    private static ZegoVideoFilterFactory sFactory;

    public static void setVideoFilterFactory(ZegoVideoFilterFactory factory, int channelIndex) {
        sFactory = factory;
    }
}
