// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): external render switch. The type is kept; there is no engine to render.
package com.zego.zegoavkit2.videorender;

public class ZegoExternalVideoRender {
    private static VideoRenderType sType = VideoRenderType.VIDEO_RENDER_TYPE_NONE;

    public static void setVideoRenderType(VideoRenderType type) {
        sType = type;
    }
}
