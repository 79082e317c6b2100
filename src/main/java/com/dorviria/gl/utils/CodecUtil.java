/*
 * Picks how a MediaCodec buffer is fetched by API level. Lollipop and later ask the codec for one
 * buffer by index.
 */
package com.dorviria.gl.utils;

import android.media.MediaCodec;
import android.os.Build;

import java.nio.ByteBuffer;

/**
 * MediaCodec buffer access on every API level (indexed buffer arrays before Lollipop).
 */
public class CodecUtil {

    private CodecUtil() {
    }

    @SuppressWarnings("deprecation")
    public static ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getInputBuffer(index);
        }
        // Before Lollipop, the index points into the array of all the codec's input buffers.
        return codec.getInputBuffers()[index];
    }

    @SuppressWarnings("deprecation")
    public static ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return codec.getOutputBuffer(index);
        }
        return codec.getOutputBuffers()[index];
    }
}
