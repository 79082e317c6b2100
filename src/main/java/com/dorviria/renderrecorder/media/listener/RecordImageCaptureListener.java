package com.dorviria.renderrecorder.media.listener;

import com.dorviria.KeepInterface;

/**
 * Told on a background thread when a snapshot of the preview has been written to a file.
 */
@KeepInterface
public interface RecordImageCaptureListener {

    /**
     * @param path the file the PNG was written to
     */
    void onCaptured(String path);
}
