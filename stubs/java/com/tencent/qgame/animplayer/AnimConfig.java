// Stand-in for VAP (com.tencent.qgame.animplayer, Tencent video animation player; MediaCodec/OpenGL core, not served): the configuration of an animation video.
package com.tencent.qgame.animplayer;

public class AnimConfig {
    public int totalFrames;
    public int fps;
    public int videoWidth;
    public int videoHeight;
}
