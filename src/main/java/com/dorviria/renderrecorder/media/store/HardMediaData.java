package com.dorviria.renderrecorder.media.store;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * One encoded sample handed from an encoder to a store: the codec's output buffer and its info.
 * The info is copied, because the encoder reuses its BufferInfo object for the next sample.
 */
public class HardMediaData {

    public ByteBuffer data;
    public MediaCodec.BufferInfo info;

    public HardMediaData(ByteBuffer data, MediaCodec.BufferInfo info) {
        this.data = data;
        this.info = new MediaCodec.BufferInfo();
        if (info != null) {
            this.info.set(info.offset, info.size, info.presentationTimeUs, info.flags);
        }
    }

    /**
     * Copies the sample bytes, so the store can keep it after the codec buffer was released.
     */
    public HardMediaData copy() {
        ByteBuffer source = data.duplicate();
        source.position(info.offset);
        source.limit(info.offset + info.size);
        ByteBuffer copied = ByteBuffer.allocate(info.size);
        copied.put(source);
        copied.flip();
        MediaCodec.BufferInfo copiedInfo = new MediaCodec.BufferInfo();
        copiedInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        return new HardMediaData(copied, copiedInfo);
    }
}
