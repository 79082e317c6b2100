/*
 * Shows one voice clip row: a duration label plus a play/stop icon and a Lottie animation that
 * reflect whether the shared AudioHomeManager is playing this row's URL. A tap toggles playback
 * through the manager. While attached, the view listens for the end of playback and returns to the
 * paused look when its own URL finishes. Taps do nothing until setData supplies a non-empty URL.
 */
package com.elvedor.android.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.elvedor.android.manager.AudioHomeManager
import com.zallevan.android.R
import java.util.Objects

/**
 *@description : 首页列表(个人)
 */
class AudioHomeListUserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val root: View
    private val playImage: ImageView
    private val timeText: TextView
    private val lottieView: LottieAnimationView

    /**
     * Passed to the manager when playback starts; stays 10 until setData replaces it.
     */
    private var duration = 10

    private val manager: AudioHomeManager = AudioHomeManager.getInstance()

    private var currentUrl: String? = null

    private val audioListener: AudioHomeManager.AudioHomePlayListener = object : AudioHomeManager.AudioHomePlayListener {
        override fun onPlayEnd(url: String) {
            // The listener fires for any URL, so only the row whose URL ended resets; a null
            // currentUrl never matches.
            if (Objects.equals(currentUrl, url)) {
                showPaused()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with removal on detach so a removed row stops receiving playback callbacks.
        manager.addPlayListener(audioListener)
    }

    override fun onDetachedFromWindow() {
        manager.removePlayListener(audioListener)
        super.onDetachedFromWindow()
    }

    init {
        root = LinearLayout.inflate(context, R.layout.layout_audio_home_list_user, this)
        playImage = root.findViewById(R.id.image_audio_play)
        timeText = root.findViewById(R.id.text_audio_time)
        lottieView = root.findViewById(R.id.lottie_audio)

        setOnClickListener {
            val url = this.currentUrl
            if (url.isNullOrEmpty()) {
                return@setOnClickListener
            }
            // Tapping the row that is already playing stops it; any other row starts its own URL
            // instead.
            if (manager.isCurrentUrl(url)) {
                manager.stopPlay2()
                showPaused()
            } else {
                manager.startPlay2(url, duration)
                showPlaying()
            }
        }
    }

    private fun showPlaying() {
        playImage.setImageResource(R.drawable.word_stop)
        lottieView.repeatMode = ValueAnimator.RESTART
        lottieView.repeatCount = ValueAnimator.INFINITE
        lottieView.playAnimation()
    }

    private fun showPaused() {
        playImage.setImageResource(R.drawable.word_play)
        lottieView.cancelAnimation()
    }

    fun setData(url: String, time: Int) {
        currentUrl = url
        duration = time
        // Seconds are shown with two apostrophes, e.g. 12 becomes 12''.
        timeText.text = String.format("%d''", time)
        // Re-syncs a reused row, since the manager may still be playing this URL.
        if (manager.isCurrentUrl(url)) {
            showPlaying()
        } else {
            showPaused()
        }
    }
}
