/*
 * Drives a RecordTextureView and an XE3DEngine together so that a 3D scene is rendered into the
 * view and can be recorded or captured. Callers pass a config to setConfig, which installs the
 * inner renderer on the view, and then call prepare. The renderer starts the engine when the
 * surface changes and reports readiness through the prepared listener. On each frame it throttles
 * to the configured rate and renders the current scene. Each scene is keyed by a generated id that
 * the timeline, relation location and render calls share, and recording, capture and preview calls
 * are forwarded to the view, doing nothing once release has cleared it.
 */
package com.dorviria.renderrecorder;

import android.text.TextUtils;

import com.dorviria.KeepInterface;
import com.dorviria.KeepPublicMemberInterface;
import com.dorviria.renderrecorder.controller.IRecordViewController;
import com.dorviria.renderrecorder.interfaces.RecordFinishCallBack;
import com.dorviria.renderrecorder.media.listener.RecordImageCaptureListener;
import com.dorviria.renderrecorder.widget.RecordTextureView;
import com.dorviria.test.Logger;
import com.dorviria.xeengine.XE3DEngine;
import com.dorviria.xeview.GLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLTextureView的glteure控制器
 */
@KeepPublicMemberInterface
public class GLTextureController implements IRecordViewController {

    private static final String TAG = "GLTextureController";
    /**
     * 视频录制view
     */
    private RecordTextureView textureView;
    /**
     * 渲染接口
     */
    private GLTextureView.Renderer renderer;

    /**
     * 视频录制配置
     */
    private RecordTextureView.Config config;

    /**
     * 素材
     */
    private String scenePath;

    /**
     * 渲染引擎
     */
    private XE3DEngine engine;

    /**
     * 素材加载准备监听器
     */
    private OnPreparedListener preparedListener;

    private boolean running;
    /**
     * Id of the current engine scene, built from the current milliseconds, an underscore and
     * config.outputPath; render, tickTimeline and releaseScene use it, and release sets it back to
     * null.
     */
    private String sceneId;
    /**
     * True once applyScene has loaded a non-empty path; until then setRelationLocation only
     * buffers its value, and reset clears it again.
     */
    private boolean sceneLoaded;
    /**
     * Location buffered while no scene is loaded; applyScene applies it after each load, and it is
     * never cleared, so every later load applies it again.
     */
    private float[] relationLocation;

    /**
     * The engine is created once per controller and reused for every scene; it is ended only
     * through the renderer's onDestroyed.
     */
    public GLTextureController(RecordTextureView textureView) {
        this.textureView = textureView;
        engine = new XE3DEngine(textureView.getContext(), "RecorderTextureViewEngine");
    }

    /**
     * Returns the config's output directory, not outputPath, or null before setConfig; setConfig
     * passes it to the view as its output path.
     */
    private String getOutputPath() {
        return config != null ? config.outputDir : null;
    }

    /**
     * 应用素材
     */
    private void applyScene() {
        // Without a config nothing happens here, so a loadScene call made before setConfig only
        // records the path in scenePath.
        if (null == config) {
            return;
        }
        String outputPath = config.outputPath;
        String scenePath = this.scenePath;
        String lastId = sceneId;
        // A fresh id is made and stored on every call, before the path check; with a non-empty
        // path the scene under the previous id is unloaded first, then the new path is loaded
        // under the new id.
        String currentId = System.currentTimeMillis() + "_" + outputPath;
        sceneId = currentId;
        if (!TextUtils.isEmpty(scenePath)) {
            sceneLoaded = true;
            Logger.logVerbose("last id :", lastId, ",now id:", currentId, ",scenePath:", scenePath);
            if (lastId != null) {
                engine.unloadScene(lastId);
            }
            engine.loadSceneWithId(scenePath, currentId);
            if (relationLocation != null) {
                engine.updateRelationLocation(relationLocation, sceneId);
            }
        }
    }

    private void logRenderInfo() {
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Logger.log("§渲染环境§");
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Logger.log("[Render View]", textureView.getClass().getName());
        Logger.log("[Render View Size] W:" + textureView.getWidth() + " H:" + textureView.getHeight());
        Logger.log("[Render Size] W:" + config.outputSize.x + " H:" + config.outputSize.y);
        Logger.log("[Max FPS] W:" + config.frameRate);
        Logger.log("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
    }

    /**
     * 截屏
     */
    @Override
    public void captureImageWithListener(String path, RecordImageCaptureListener listener) {
        if (textureView != null) {
            textureView.captureImage(path, listener);
        }
    }

    /**
     * 截屏
     */
    @Override
    public void captureImage(String path) {
        if (textureView != null) {
            textureView.captureImage(path, null);
        }
    }

    /**
     * 停止录制，返回录制的视频路径
     */
    @Override
    public String getRecordedPath() {
        if (textureView != null && textureView.isRecording()) {
            return textureView.stopRecording();
        }
        return null;
    }


    /**
     * 设置资源准备就绪监听器
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    /**
     * 释放渲染素材
     */
    @Override
    public void releaseScene() {
        // Does nothing until an id has been generated; otherwise capture on the view is paused
        // before the engine unloads the scene, and sceneId keeps its value.
        String lastId = sceneId;
        if (!TextUtils.isEmpty(lastId)) {
            if (textureView != null) {
                textureView.pauseCapture();
            }
            engine.unloadScene(lastId);
        }
    }

    @Override
    public void setRelationLocation(float[] location) {
        // Once a scene is loaded the location goes straight to the engine for the current id;
        // before that it is only buffered for applyScene.
        if (sceneLoaded) {
            engine.updateRelationLocation(location, sceneId);
        } else {
            relationLocation = location;
        }
    }

    /**
     * 开始录制
     */
    @Override
    public void startRecording() {
        if (textureView != null && !textureView.isRecording()) {
            textureView.startRecording();
        }
    }

    @Override
    public long getDuration() {
        // -1 means release has cleared the view; otherwise the view's recording duration is
        // returned.
        return textureView == null ? -1 : textureView.getRecordDuring();
    }

    @Override
    public XE3DEngine getEngine() {
        return engine;
    }

    /**
     * 驱动时间线
     */
    @Override
    public void tickTimeline(long time) {
        // Without a scene id the tick is dropped.
        if (!TextUtils.isEmpty(sceneId)) {
            engine.tickTimeLineAndFrameSequence(time, 0, sceneId);
        }
    }

    /**
     * 设置录制配置
     *
     * @param config 视频录制配置
     */
    @Override
    public void setConfig(RecordTextureView.Config config) {
        // A null config is rejected here because prepare and the renderer's onSurfaceChanged both
        // depend on it.
        if (null == config) {
            throw new IllegalArgumentException("config should not be null");
        }
        this.config = config;
        textureView.setOutputPath(getOutputPath());
        textureView.setLand(false);
        textureView.setOutputSize(this.config.outputSize);
        // Each call installs a new renderer on the view; the renderer reads the controller's
        // config field, so it sees whatever config is current when it runs.
        renderer = new GLRenderImpl();
        textureView.setGLRender(renderer);
        textureView.setNeedDenoise(config.enableDenoise);
    }

    /**
     * 加载素材
     */
    @Override
    public void loadScene(String path) {
        // The path is stored even when applyScene returns early for lack of a config.
        this.scenePath = path;
        applyScene();
    }

    /**
     * 准备渲染
     */
    @Override
    public void prepare() {
        // setConfig must come first, otherwise this throws.
        if (null == config) {
            throw new IllegalArgumentException("you should call the method config first");
        }
        textureView.setupPreview();
    }

    /**
     * Drops the loaded flag so setRelationLocation buffers again until the next loadScene; sceneId
     * and the engine's scene are left as they are.
     */
    public void reset() {
        if (textureView != null) {
            textureView.clearViews();
        }
        running = false;
        sceneLoaded = false;
    }

    /**
     * 释放渲染和录制
     */
    @Override
    public void release() {
        // The engine is not ended here. Clearing sceneId stops tickTimeline and makes onDrawFrame
        // fall back to rendering without an id.
        Logger.log("controller_track","release");
        if (textureView != null) {
            textureView.release();
            textureView = null;
        }

        renderer = null;
        config = null;
        scenePath = null;
        sceneId = null;

    }

    /**
     * Reports through the callback instead of returning a path as getRecordedPath does; does
     * nothing when not recording.
     */
    public void stopRecording(RecordFinishCallBack callback) {
        if (textureView != null && textureView.isRecording()) {
            textureView.finishRecording(callback);
        }
    }

    @Override
    public void startPreview() {
        if (textureView != null) {
            textureView.refreshSurface();
        }
    }

    @Override
    public void stopPreview() {
        if (textureView != null) {
            textureView.pauseRecording();
        }
    }

    @Override
    public void onCreate() {}

    @Override
    public void onDestroy() {}

    @Override
    public void onResume() {}

    @Override
    public void onStart() {}

    @KeepInterface
    public interface OnPreparedListener {

        /**
         * 资源准备完毕
         */
        void onPrepared();

        /**
         * 素材加载错误
         */
        void onError();
    }

    /**
     * 渲染接口实现
     */
    private final class GLRenderImpl implements GLTextureView.Renderer {

        /**
         * Time of the previous draw in milliseconds; starting at 0 makes the first interval large,
         * so the first frame draws without sleeping.
         */
        long lastDrawTime = 0;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // config is non-null here because this renderer is only created by setConfig, unless
            // release has cleared it since.
            engine.runEngine(width, height);
            engine.addLibraryPath(GLTextureController.this.config.outputPath);
            textureView.setTouchHandler(engine.getWindow());
            engine.clearBackground();
            // Readiness is reported only after the engine runs, the library path is added and the
            // touch handler is set, and again on every later onSurfaceChanged call.
            if (preparedListener != null) {
                preparedListener.onPrepared();
                Logger.log("controller_track","onPrepared");
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            long now = System.currentTimeMillis();
            int fps = config == null ? 30 : config.frameRate;
            // Pacing: frameRate 30 gives 1000 / 30 = 33 ms; if 10 ms passed since the last draw
            // the thread sleeps 23 ms, and if 40 ms passed it draws at once. After release, config
            // is null and 30 is used; frameRate must be positive because it divides 1000.
            int delayed = 1000 / fps;//计算本次渲染需要延迟的时间
            long interval = now - lastDrawTime;

            long sleepTime = interval > delayed ? 0 : delayed - interval;
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    Logger.logException(e);
                }
            }

            if (textureView != null) {
                // The timestamp is taken after the sleep, so the next interval is measured from
                // this draw's start.
                lastDrawTime = System.currentTimeMillis();

                if (textureView != null)
                    textureView.renderFrame();
            }

            // Renders the current scene by id when one exists; after release clears sceneId the
            // engine renders without an id.
            if (!TextUtils.isEmpty(sceneId)) {
                engine.render(sceneId);
            } else {
                engine.render();
            }

        }

        @Override
        public void onDestroyed() {
            // This is the only place endEngine is called.
            engine.endEngine();
            Logger.log("controller_track","onStopRender");
        }
    }
}
