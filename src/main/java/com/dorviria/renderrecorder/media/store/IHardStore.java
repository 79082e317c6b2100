package com.dorviria.renderrecorder.media.store;

import android.media.MediaFormat;

import com.dorviria.KeepInterface;

/**
 * Destination of encoded audio/video samples (a muxer writing a file).
 */
public interface IHardStore {

    /**
     * @return the index the samples of this track are written with
     */
    int addTrack(MediaFormat format);

    /**
     * @return a negative value when the sample was dropped
     */
    int writeData(int track, HardMediaData data);

    void setOutputPath(String path);

    /**
     * Finishes the file. The mux callback, if set, is told once the file is complete.
     */
    void close();

    void setMuxCallBack(MuxCallBack callBack);

    @KeepInterface
    interface MuxCallBack {
        void onMuxComplete();
    }
}
