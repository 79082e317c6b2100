/*
 * Contract for a controller that renders an XE3DEngine scene into a record view and records or
 * captures it; GLTextureController is the implementation shown. Callers set a config before
 * prepare, load scenes by path, drive the timeline and release at the end. The onCreate, onStart,
 * onResume and onDestroy hooks are empty in GLTextureController.
 */
package com.dorviria.renderrecorder.controller;

import com.dorviria.KeepInterface;
import com.dorviria.renderrecorder.GLTextureController;
import com.dorviria.renderrecorder.media.listener.RecordImageCaptureListener;
import com.dorviria.renderrecorder.widget.RecordTextureView;
import com.dorviria.xeengine.XE3DEngine;

/**
 * 录制渲染控制器
 */
@KeepInterface
public interface IRecordViewController {

    /**
     * 截屏
     *
     * @param path 截屏输出路径
     */
    void captureImageWithListener(String path, RecordImageCaptureListener listener);

    /**
     * 截屏
     *
     * @param path 截屏输出路径
     */
    void captureImage(String path);

    /**
     * 停止录制，返回录制的视频路径
     */
    String getRecordedPath();

    /**
     * 设置资源准备就绪监听器
     */
    void setOnPreparedListener(GLTextureController.OnPreparedListener listener);


    /**
     * 释放模型渲染素材
     */
    void releaseScene();

    /**
     * 设置关联位置信息
     */
    void setRelationLocation(float[] location);

    /**
     * 开始录制
     */
    void startRecording();

    /**
     * 录制开始时间点到当前时刻的间隔
     */
    long getDuration();

    XE3DEngine getEngine();

    /**
     * 驱动时间线
     */
    void tickTimeline(long time);

    void onStart();

    void onResume();

    void onDestroy();

    void onCreate();

    /**
     * 设置录制配置
     */
    void setConfig(RecordTextureView.Config config);

    /**
     * 加载素材
     */
    void loadScene(String path);

    /**
     * 准备渲染
     */
    void prepare();

    /**
     * 释放渲染和录制
     */
    void release();

    /**
     * In GLTextureController, startPreview refreshes the view's surface and stopPreview pauses its
     * recording.
     */
    void startPreview();

    void stopPreview();

}
