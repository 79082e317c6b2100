/*
 * Wraps an ExoPlayer in a FrameLayout with a Lottie loading overlay. init inflates the layout,
 * builds the player, binds it to player_view and registers this view as both video listener and
 * event listener. playPhoto shows the overlay, loads the photo's URL and loops it;
 * onRenderedFirstFrame hides the overlay, and playback errors show a toast. releasePlayer removes
 * both listeners before releasing the player.
 */
package com.elvedor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.PromptUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_view_video.view.*

class VideoPlayView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VideoListener, Player.EventListener {
    private var videoPlayer: SimpleExoPlayer? = null

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()

        hideLoading()
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)

        PromptUtils.showToast("视频播放失败")
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.pp_view_video, this, true)

        mLottieLoading.setAnimation("pp_answer_phone_loading.json")

        videoPlayer = SimpleExoPlayer.Builder(context).build()
        player_view?.player = videoPlayer;
        videoPlayer?.addVideoListener(this)
        videoPlayer?.addListener(this)
    }

    fun getVideoPlayer(): SimpleExoPlayer? {
        return videoPlayer
    }

    // Only swaps the field: player_view and the listeners registered in init stay bound to the
    // previous player.
    fun setVideoPlayer(videoPlayer: SimpleExoPlayer?) {
        this.videoPlayer = videoPlayer
    }

    fun pausePlayback() {
        videoPlayer?.pause()
    }

    fun releasePlayer() {
        videoPlayer?.removeVideoListener(this)
        videoPlayer?.removeListener(this)
        videoPlayer?.release()
    }

    fun showLoading() {
        // Returning early while the overlay is visible avoids restarting the animation;
        // playAnimation is posted, so it runs later from the view's message queue rather than
        // inline.
        if (mLLLoading.visibility == View.VISIBLE) return
        mLLLoading.visibility = View.VISIBLE
        mLottieLoading?.post { mLottieLoading.playAnimation() }
    }

    fun stopPlayback() {
        videoPlayer?.stop()
    }

    fun hideLoading() {
        mLLLoading?.visibility = View.GONE
    }

    fun playPhoto(
            data: Photo?
    ) {

        // Returns before showing the overlay when the URL is null or empty, which also keeps the
        // !! below from throwing.
        if (data?.url.isNullOrEmpty()) return

        showLoading()

        val mediaItem = MediaItem.fromUri(data?.url!!)

        videoPlayer?.setMediaItem(mediaItem)
        videoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
        videoPlayer?.prepare()
        videoPlayer?.play()
    }
}
