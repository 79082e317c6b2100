// Stand-in for VAP (com.tencent.qgame.animplayer, Tencent video animation player; MediaCodec/OpenGL core, not served): the log sink the player writes to.
package com.tencent.qgame.animplayer.util;

public interface IALog {
    default void i(String tag, String msg) {
    }

    default void d(String tag, String msg) {
    }

    default void e(String tag, String msg) {
    }

    default void e(String tag, String msg, Throwable tr) {
    }
}
