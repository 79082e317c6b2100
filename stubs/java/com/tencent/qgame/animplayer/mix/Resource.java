// Stand-in for VAP (com.tencent.qgame.animplayer, Tencent video animation player; MediaCodec/OpenGL core, not served): a mixed-in image/text slot of an animation (tag and fetched bitmap).
package com.tencent.qgame.animplayer.mix;

import android.graphics.Bitmap;

public class Resource {
    public String tag = "";
    public Bitmap bitmap;
}
