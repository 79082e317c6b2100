package com.dorviria.renderrecorder.xerecorder.record.recorder;

import java.nio.ByteBuffer;

/**
 * One media packet passed between an encoder wrapper and a muxer: raw input before encoding,
 * encoded data after.
 */
public class PacketData {

    public ByteBuffer data;
    public int size;
    public long presentationTimeUs;
    public int flags;
    public boolean audio;

    public PacketData(ByteBuffer data, int size, long presentationTimeUs, int flags, boolean audio) {
        this.data = data;
        this.size = size;
        this.presentationTimeUs = presentationTimeUs;
        this.flags = flags;
        this.audio = audio;
    }
}
