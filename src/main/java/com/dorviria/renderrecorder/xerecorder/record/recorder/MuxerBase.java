package com.dorviria.renderrecorder.xerecorder.record.recorder;

/**
 * Container writer the encoder wrappers hand their encoded packets to.
 */
public abstract class MuxerBase {

    public abstract void writePacket(PacketData data);

    public abstract void stop();
}
