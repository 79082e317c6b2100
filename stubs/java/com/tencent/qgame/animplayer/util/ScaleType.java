// Stand-in for VAP (com.tencent.qgame.animplayer, Tencent video animation player; MediaCodec/OpenGL core, not served): how the animation is scaled into its view.
package com.tencent.qgame.animplayer.util;

public enum ScaleType {
    FIT_XY,
    CENTER_CROP
}
