/*
 * Drives a wave drawable on an ImageView from the sound levels of one stream. bindImageView must
 * be called first to create and install the drawable. After that, onSoundLevels keeps only entries
 * for the given stream id and animates the wave level toward each loud sample. startWave and
 * stopWave pass straight through to the drawable, and clearWave detaches and releases it, so level
 * updates are ignored until the next bind.
 */
package com.welnotix.android.helper

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.WaveDrawable
import com.zallevan.android.R
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo

class MicWaveHelper(var context: Context) {
    private var waveDrawable: WaveDrawable? = null
    private var imageView: ImageView? = null

    fun bindImageView(imageView: ImageView) {
        this.imageView = imageView
        waveDrawable = WaveDrawable(context, R.drawable.wave_mic_white)
        imageView.setImageDrawable(waveDrawable)
        waveDrawable?.run {
            setWaveOffset(0)

            setWaveLength(160)

            setWaveEnabled(true)
            setResetEnabled(true)
            setResetEndListener(object : WaveDrawable.ResetEndListener {
                override fun onResetEnd() {
                    // When the drawable's reset finishes the view is hidden, and showWaveForSound
                    // makes it visible again.
                    imageView.visibility = View.GONE
                }
            })
            setMaskBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.wave_mic_grey))

            // The drawable keeps this animator and reuses it for every level change; the 0 to 0.5
            // range applies only to this first run.
            val valueAnimator = ValueAnimator.ofFloat(0f, 0.5f)
            valueAnimator.interpolator = DecelerateInterpolator()
            valueAnimator.duration = 250L

            setWaveAnimator(valueAnimator)

            valueAnimator.start()

        }
    }

    fun onSoundLevels(soundLevelInfos: Array<ZegoSoundLevelInfo>?, streamId: String) {
        soundLevelInfos?.let {
            for (i in it.indices) {
                val pSoundInfo = it[i]
                if (pSoundInfo.streamID == streamId)
                    showWaveForSound(pSoundInfo)
            }
        }
    }

    fun showWaveForSound(soundInfo: ZegoSoundLevelInfo?) {
        if (soundInfo == null) return
        // Levels of 4 or below are ignored, leaving the wave as it is.
        if (soundInfo.soundLevel > 4F) {
            val drawable = waveDrawable ?: return

            var startValue = drawable.getWaveLevel()
            var soundLevel = soundInfo.soundLevel
            // The level maps linearly onto 0..1: 25 gives 0.5, and anything above 50 is clamped to
            // 1.
            var endValue = soundLevel / 50
            if (endValue <= 0)
                return
            if (endValue > 1) {
                endValue = 1f
            }
            LogUtils.error("soundLevel", "endValue：$endValue")
            imageView?.visibility = View.VISIBLE
            // The running animation is cancelled first so the new one starts from the current
            // level instead of finishing the old target.
            drawable.getWaveAnimator()?.cancel();
            drawable.getWaveAnimator()?.setFloatValues(startValue, endValue);
            drawable.getWaveAnimator()?.start();
        }
    }

    fun startWave() {
        waveDrawable?.start()
    }

    fun stopWave() {
        waveDrawable?.stop()
    }

    fun clearWave() {
        imageView?.setImageDrawable(null)
        waveDrawable?.release()
        waveDrawable = null
    }


}
