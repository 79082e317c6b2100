/*
 * Records microphone audio through a single MediaRecorder as AAC in an MPEG-4 file, capped at two
 * minutes. startRecording configures and starts the recorder, then sets the recording flag and
 * start time. stopRecording clears the flag and stores the elapsed wall-clock time; it runs when
 * called directly, through release, or on the recorder's max-duration info event. The max-duration
 * path also reports the cap to the listener given to the constructor. After release the recorder
 * is null, so start and stop do nothing and getAmplitudeDb returns 0.
 */
package com.welnotix.android.utils;

import android.media.MediaRecorder;

import com.welnotix.android.framework.utils.PromptUtils;

public final class AudioRecorderUtils {
    public interface OnRecordMaxDurationListener {
        void onMaxDurationReached(int maxDurationMs);
    }

    /**
     * Peak amplitudes are divided by this value before taking the log, so it acts as the 0 dB
     * reference.
     */
    private static final int REFERENCE_AMPLITUDE = 600;
    private static final int DECIBEL_MULTIPLIER = 20;
    public static final int MAX_RECORD_DURATION_MS = 120*1000;

    private MediaRecorder recorder;
    private long recordStartTime;
    private boolean recording;
    private OnRecordMaxDurationListener maxDurationListener;
    private int recordedDuration;

    private MediaRecorder.OnInfoListener infoListener;

    public AudioRecorderUtils(OnRecordMaxDurationListener maxDurationListener) {
        try {
            // If construction fails, the recorder stays null and every later call behaves as it
            // does after release.
            this.recorder = new MediaRecorder();
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
        this.maxDurationListener = maxDurationListener;
        infoListener = new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                // Stops first, so recordedDuration already holds roughly the 120000 ms cap when
                // the listener runs.
                if(what==MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                    if (maxDurationListener != null) {
                        maxDurationListener.onMaxDurationReached(MAX_RECORD_DURATION_MS);
                    }
                }
            }
        };
    }

    /**
     * 释放资源
     */
    public void release() {
        stopRecording();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public int getRecordedDuration() {
        return recordedDuration;
    }

    /**
     * 获取音频的电平，单位:dB
     */
    public int getAmplitudeDb() {
        int db = 0;
        if (recorder != null) {
            try {
                // This is integer division. A peak of 6000 gives ratio 10 and 20 dB, while any
                // peak below 1200 gives ratio 0 or 1 and returns 0, so the smallest nonzero result
                // is 6 dB.
                int ratio = recorder.getMaxAmplitude() / REFERENCE_AMPLITUDE;
                if (ratio > 1) {
                    db = (int) (DECIBEL_MULTIPLIER * Math.log10(ratio));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return db;
    }

    /**
     * 判断是否正在记录中
     */
    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录音
     *
     * @param fileName 保存路径，包括文件名
     */
    public void startRecording(String fileName) {
        if (recorder != null) {
            try {

                if (!com.welnotix.android.sdk.lib.util.FileUtils.isFileExists(fileName)) {
                    com.welnotix.android.sdk.lib.util.FileUtils.createFile(fileName);
                }

                // reset returns the recorder to idle so it can be reconfigured for each new file.
                // The setters follow the order MediaRecorder requires (source, then format, then
                // output file and encoder) before prepare and start.
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setOutputFile(fileName);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                recorder.setMaxDuration(MAX_RECORD_DURATION_MS);
                recorder.setOnInfoListener(infoListener);
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                PromptUtils.showToast("录音设备出现异常，请重试！");
                // The flag stays false, so a later stopRecording leaves recordedDuration at its
                // previous value.
                recording = false;
                return;
            }

            recording = true;
            recordStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        if (recording && recorder != null) {
            try {
                // A failing stop is only logged; the flag and duration are still updated after it.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recording = false;
            // Duration is wall-clock time since startRecording, not a value read from the file.
            recordedDuration = (int) (System.currentTimeMillis() - recordStartTime);
        }
    }

}
