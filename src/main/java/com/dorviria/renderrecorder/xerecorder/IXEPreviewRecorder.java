/*
 * Contract for a preview-and-record component: callers configure sizes and bitrates, attach a
 * surface and callbacks, start the preview, then load scenes, record to an output path and stop.
 */
package com.dorviria.renderrecorder.xerecorder;

import android.graphics.Point;

import com.dorviria.renderrecorder.xerecorder.renderer.RecorderPreviewRender;
import com.dorviria.xeengine.XE3DEngine;

public interface IXEPreviewRecorder {
    void configure(Point size, int bitrate, int sampleRate, int audioBitrate, int maxBps, int audioBufferSize);
    void setMusicPath(String musicPath);
    void setPreviewSize(Point size, int screenBitrate);
    String getOutputPath();
    void startPreview();
    void setSurfaceTexture(Object object);
    XE3DEngine getEngine();
    void setOnRecorderStoppedCallback(RecorderPreviewRender.OnRecorderStoppedCallback callback);
    void setLibraryPath(String path);
    void setRenderCallback(RecorderPreviewRender.RenderCallback callback);
    void setDisplay(Object object);
    /**
     * Recording goes to the given out path, and the started callback is handed on with it.
     */
    void startRecording(String out, RecorderPreviewRender.OnRecorderStartedCallback callback);
    void stopPreview();
    void loadScene(String sceneXML);
    void release();
}
