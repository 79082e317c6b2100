/*
 * Wraps a RecorderPreviewRender and a 3D engine so engine frames are drawn inside the renderer's
 * loop; most calls pass straight to the renderer. Once setRenderCallback runs, this object is the
 * renderer's callback: it starts the engine on onPrepared, renders it on each onRender and ends it
 * on onDestroyed, each time then forwarding the event to the caller's callback. Preview size and
 * library path must be set before the renderer prepares, since engine start-up reads them.
 */
package com.dorviria.renderrecorder.xerecorder;

import android.content.Context;
import android.graphics.Point;

import com.dorviria.gl.filter.LazyFilter;
import com.dorviria.renderrecorder.xerecorder.renderer.RecorderPreviewRender;
import com.dorviria.xeengine.XE3DEngine;

public class XEPreviewRecorder implements IXEPreviewRecorder , RecorderPreviewRender.RenderCallback {

    private XE3DEngine engine;
    RecorderPreviewRender renderer;
    private Context context;
    private LazyFilter filter;
    RecorderPreviewRender.RenderCallback renderCallback;

    private String libraryPath;
    private Point previewSize;
    private String sceneId;

    public XEPreviewRecorder(Context context) {
        engine = new XE3DEngine(context, "XEPreviewRecorderEngine");
        this.context = context;
        renderer = new RecorderPreviewRender();
    }

    /**
     * Runs from onPrepared; previewSize comes from configure or setPreviewSize and supplies the
     * width and height handed to runEngine, and the background is cleared so the first frame
     * starts blank.
     */
    private void initEngine() {
        engine.setLibraryPath(libraryPath);
        engine.runEngine(previewSize.x,previewSize.y);
        engine.clearBackground();
    }

    @Override
    public void setPreviewSize(Point size, int screenBitrate) {
        previewSize = size;
        renderer.setPreviewSize(size,screenBitrate);
    }

    @Override
    public String getOutputPath() {
        return renderer.getOutputPath();
    }

    @Override
    public void onRender () {
        // Uses the scene id set by loadScene if there is one, else the engine's default render;
        // the caller's callback must already be set, as it is called without a null check.
        if (sceneId != null) {
            engine.render(sceneId);
        } else {
            engine.render();
        }
        renderCallback.onRender();
    }

    @Override
    public void configure(Point size, int bitrate, int sampleRate, int audioBitrate, int maxBps, int audioBufferSize) {
        this.previewSize = size;
        renderer.configure(size, bitrate, sampleRate, audioBitrate, maxBps, audioBufferSize);
    }

    @Override
    public void setMusicPath(String path) {
        renderer.setMusicPath(path);
    }

    @Override
    public void startPreview() {
        renderer.startPreview();
    }

    @Override
    public void setSurfaceTexture(Object object)
    {
        renderer.setSurfaceTexture(object);
    }

    @Override
    public XE3DEngine getEngine() {
        return engine;
    }

    @Override
    public void setOnRecorderStoppedCallback(RecorderPreviewRender.OnRecorderStoppedCallback callback) {
        renderer.setOnRecorderStoppedCallback(callback);
    }

    @Override
    public void setLibraryPath(String path) {
        this.libraryPath = path;
        engine.setLibraryPath(path);
    }

    @Override
    public void onDestroyed() {
        // The engine is ended and dropped here, so getEngine returns null afterwards.
        engine.endEngine();
        engine = null;
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        renderCallback.onDestroyed();
    }

    @Override
    public void setRenderCallback(RecorderPreviewRender.RenderCallback callback) {
        this.renderCallback = callback;
        // Registers this object, not the caller's callback, with the renderer so the engine step
        // runs before each forward.
        renderer.setRenderCallback(this);
    }

    @Override
    public void setDisplay(Object object) {
        // Same as setSurfaceTexture: the object goes to the renderer's setSurfaceTexture.
        renderer.setSurfaceTexture(object);
    }

    @Override
    public void startRecording(String out, RecorderPreviewRender.OnRecorderStartedCallback callback) {
        renderer.startRecording(out, callback);
    }

    @Override
    public void stopPreview() {
        renderer.stopPreview();
    }

    @Override
    public void loadScene(String sceneXML) {
        // The id is this object's string form plus the current millisecond time, so each load gets
        // a new id; it is stored in sceneId inside the argument, before the call, and later
        // onRender calls render that scene.
        engine.loadSceneWithId(sceneXML, sceneId = this.toString() + System.currentTimeMillis());
    }

    @Override
    public void onPrepared() {
        initEngine();
        renderCallback.onPrepared();
    }

    @Override
    public void release() {

    }
}
