/*
 * Combines a preview shower, a video encoder and a SoundRecorder around one VideoProcessor fed by
 * an ITextureProvider, with both the shower and the encoder added to the processor as surfaces.
 * start creates a fresh muxing store and hands it to the encoder and the sound recorder, so audio
 * and video go into one store at outputPath. The stop methods ask audio to stop, stop the encoder
 * and close that store.
 */
package com.dorviria.renderrecorder.media.record;

import android.graphics.Point;

import com.dorviria.renderrecorder.interfaces.ITextureProvider;
import com.dorviria.renderrecorder.media.listener.RecordImageCaptureListener;
import com.dorviria.renderrecorder.media.store.IHardStore;
import com.dorviria.renderrecorder.media.store.StrengthenMp4MuxStore;
import com.dorviria.renderrecorder.media.surface.SurfaceEncoder;
import com.dorviria.renderrecorder.media.surface.SurfaceShower;
import com.dorviria.test.Logger;

import java.io.File;

public class SurfaceRecorder {

    private SurfaceEncoder encoder;
    private SurfaceShower  shower;
    private SoundRecorder  soundRecorder;
    private VideoProcessor processor;
    private boolean        recording;
    private IHardStore     store;
    private boolean        audioEnabled;
    private String         outputPath;

    /**
     * Sizes are read from the provider once: the shower takes the preview size and the encoder the
     * encode size; setPreviewSize can change the shower's size later.
     */
    public SurfaceRecorder(ITextureProvider provider) {
        Point encodeSize = provider.getEncodeSize();
        Point previewSize = provider.getPreviewSize();
        shower = new SurfaceShower();
        shower.setSize(previewSize.x, previewSize.y);
        encoder = new SurfaceEncoder();
        encoder.setSize(encodeSize.x, encodeSize.y);
        soundRecorder = new SoundRecorder();
        processor = new VideoProcessor();
        processor.setProvider(provider);
        processor.addSurface(shower);
        processor.addSurface(encoder);
    }


    public void takeSnapshot(String path, RecordImageCaptureListener listener) {
        shower.captureImage(path, listener);
    }

    public void startProcessing() {
        processor.startProcessing();
    }

    public boolean isRecording() {
        return recording;
    }

    public void stopProcessing() {
        processor.stopProcessing();
    }

    public void release() {
        // Calls startProcessing, then stops the shower, before releasing the shower and stopping the
        // sound recorder and encoder.
        startProcessing();
        stopShower();
        shower.release();
        soundRecorder.requestStop();
        encoder.stop();
    }

    /**
     * The same value also switches the sound recorder's denoise on or off.
     */
    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
        if (soundRecorder != null) {
            soundRecorder.setDenoiseEnabled(enabled);
        }
    }

    public void setPreviewSize(int width, int height) {
        shower.setSize(width, height);
    }

    public void setProvider(ITextureProvider provider) {
        if (processor != null) {
            processor.setProvider(provider);
        }
    }

    /**
     * Creates missing parent directories; the path takes effect at the next start, which hands it
     * to the new store.
     */
    public void setOutputPath(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        outputPath = path;
    }

    /**
     * The shower starts as soon as it has its surface.
     */
    public void setSurface(Object surface) {
        shower.setSurface(surface);
        shower.start();
    }

    /**
     * Processing is stopped before recording begins; a new store is made on every start and given
     * to both recorders before either of them starts.
     */
    public void start() {
        stopProcessing();
        store = new StrengthenMp4MuxStore(true);
        store.setOutputPath(outputPath);
        soundRecorder.setStore(store);
        encoder.setStore(store);
        soundRecorder.start2();
        encoder.start();
        recording = true;
    }

    public void stopShower() {
        shower.stop();
    }

    /**
     * Audio only gets a stop request, which its worker thread acts on later. The store is closed
     * and dropped so the next start makes a new one; a failure while closing is logged and
     * recording is still marked as ended.
     */
    public void stopRecording() {
        soundRecorder.requestStop();
        encoder.stop();
        try {
            if (store != null) {
                store.close();
                store = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        recording = false;
    }

    /**
     * Same as stopRecording, except that the callback is set on the store before it is closed.
     */
    public void stopRecordingWithCallback(IHardStore.MuxCallBack callback) {
        soundRecorder.requestStop();
        encoder.stop();
        try {
            if (store != null) {
                store.setMuxCallBack(callback);
                store.close();
                store = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        recording = false;
    }
}
