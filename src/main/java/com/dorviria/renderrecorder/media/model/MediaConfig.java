/*
 * Holds video and audio encoding settings. SoundRecorder reads the audio mime, sample rate,
 * channel count and bitrate from an instance, while the static audio fields are shared by all
 * instances.
 */
package com.dorviria.renderrecorder.media.model;

import android.media.AudioFormat;

public class MediaConfig {
    public Video video = new Video();
    public Audio audio = new Audio();

    public static class Audio {
        public String mime = "audio/mp4a-latm";
        public       int    sampleRate            = 16000;
        public       int    channelCount          = 2;
        public       int    bitrate               = 64000;
        public       int    profile;
        /**
         * These static fields belong to the class, so changing one affects every config;
         * SoundRecorder reads denoiseLevel when it sets up the noise suppressor.
         */
        public static boolean enableDenoise     = true;
        public static int     denoiseLevel      = 1;
        public static int     denoiseMode       = 1;
        public static final int     defaultSampleRate = 16000;
        public static final int     channelMask       = AudioFormat.CHANNEL_IN_MONO;

        // 回声消除
        public static boolean enableEchoCancel = false;

        public static final int pcmEncoding  = AudioFormat.ENCODING_PCM_16BIT;//pcm编码
        public static final int bufferFactor = 32;
        /**
         * SoundRecorder treats this as a byte unit: reads whose length is not a multiple of it
         * take the path that keeps unconsumed bytes for the next read, and pendingBuffer gets
         * twice this value as extra room.
         */
        public static final int frameSamples = 320;


    }

    public static class Video {
        public       String mime             = "video/avc";
        public       int    width            = 640;
        public       int    height           = 480;
        public       int    frameRate        = 30;
        public       int    frameSkip        = 1;
        public       int    bitrate          = 5120000;
        public       int    keyFrameInterval;

    }

}
