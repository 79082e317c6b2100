// Stand-in for VAP (com.tencent.qgame.animplayer, Tencent video animation player; MediaCodec/OpenGL core, not served): the player's log switch and sink.
package com.tencent.qgame.animplayer.util;

public class ALog {
    public static boolean isDebug = false;
    public static IALog log;

    public static void e(String tag, String msg) {
        IALog l = log;
        if (l != null) {
            l.e(tag, msg);
        }
    }
}
