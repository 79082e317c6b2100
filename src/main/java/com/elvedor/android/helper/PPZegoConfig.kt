package com.elvedor.android.helper

object PPZegoConfig {
    // ========================= 推流配置 =========================
    // 大流
    const val largeWidth = 1122 // 推流大流视频宽
    const val largeHeight = 1080 // 推流大流视频高

    // 小流
    const val smallWidth = 315 // 推流小流视频宽
    const val smallHeight = 270 // 推流小流视频高

    // 中流
    const val mediumWidth = 300 // 推流中流视频宽
    const val mediumHeight = 360 // 推流中流视频高

    /**
     * The bitrate range is in bits per second: 400000 is 400 kbps and 1500000 is 1500 kbps.
     */
    const val minBitrate = 400000 // 码率范围最小值（400kbps）
    const val maxBitrate = 1500000 // 码率范围最大值（1500kbps）

    // 标准清晰度
    const val hdWidth = 1280
    const val hdHeight = 720

    /**
     * These are const values, so callers inline them; changing one requires recompiling those
     * callers.
     */
    const val frameRate = 15 // 帧率

    // ========================= 音频配置 =========================
    const val channelCount = 2 // 音频通道数
    const val sampleRate = 48000 // 音频采样率

    // ============================================================

    const val authKey = -2016478720

}
