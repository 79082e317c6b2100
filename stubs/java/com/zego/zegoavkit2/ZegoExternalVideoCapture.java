// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): registration of an external capture factory. The factory is kept; there is no engine to use it.
package com.zego.zegoavkit2;

public class ZegoExternalVideoCapture {
    private static ZegoVideoCaptureFactory sFactory;

    public static void setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channelIndex) {
        sFactory = factory;
    }
}
