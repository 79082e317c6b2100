/*
 * Shows a preview for a live invite in one of two ways, depending on whether a non-empty crbt URI
 * is given. With a URI, videoPlayer loops it in player_view. Without one, audioPlayer loops a
 * bundled raw sound while imgAvatar shows the user's picture, blurred and center-cropped. Only
 * videoPlayer has this view registered as its listener, so a video error falls back to the blurred
 * avatar and the first rendered frame hides img_default. Both players are built once in init and
 * released on detach, so playInvite has to run while the view is attached.
 */
package com.elvedor.android.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.data.PPLiveUser
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.sdk.lib.util.MemeBlurTransformation
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_live_prepare_show.view.*
import kotlin.jvm.JvmOverloads
import tv.danmaku.ijk.media.player.IMediaPlayer

class PPLivePrepareShowView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attributeSet, defStyle), VideoListener, Player.EventListener {
    /**
     * This view listens to this player, so its errors and first frame reach onPlayerError and
     * onRenderedFirstFrame.
     */
    var videoPlayer: SimpleExoPlayer? = null
    /**
     * No listener is registered here, so audio errors never trigger the avatar fallback.
     */
    var audioPlayer: SimpleExoPlayer? = null
    /**
     * Kept so that onPlayerError can still reach the user's picture after playback has started.
     */
    var inviteUserInfo: PPLiveUser? = null
    var mMediaPlayer: IMediaPlayer? = null

    init {
        videoPlayer = SimpleExoPlayer.Builder(context).build()
        videoPlayer?.addListener(this)
        videoPlayer?.addVideoListener(this)
        audioPlayer = SimpleExoPlayer.Builder(context).build()
        LayoutInflater.from(context).inflate(R.layout.pp_live_prepare_show, this, true)
        // This must follow the inflate call, because mLottieLoading comes from the inflated
        // layout.
        mLottieLoading.setAnimation("pp_answer_phone_loading.json")

    }


    fun playInvite(userInfo: PPLiveUser?, crbt: String?) {
        this.playInviteMedia(userInfo, crbt);
    }

    /**
     * A null or empty crbt takes the audio-and-avatar branch, and any other value takes the video
     * branch.
     */
    private fun playInviteMedia(userInfo: PPLiveUser?, crbt: String?) {
        inviteUserInfo = userInfo
        if (!crbt.isNullOrEmpty()) {
            // The avatar is hidden so that it does not cover the video surface.
            imgAvatar?.visibility = View.GONE
            val newUri = MediaItem.fromUri(crbt);
            player_view?.player = videoPlayer
            // Together with hideController, this keeps playback controls from ever appearing over
            // the preview.
            player_view?.useController = false
            player_view?.hideController()
            videoPlayer?.setMediaItem(newUri)
            // REPEAT_MODE_ALL loops the single item until the player is released.
            videoPlayer?.repeatMode = Player.REPEAT_MODE_ALL
            videoPlayer?.prepare()
            videoPlayer?.play()
        } else {
            // no video given: loop the bundled raw audio and show the blurred avatar
            val soundUri = MediaItem.fromUri(
                Uri
                    .parse(
                        "android.resource://package_name/${R.raw.pp_prepare_show_sound}"
                    ));
            ijkPlayerSound?.player = audioPlayer
            ijkPlayerSound?.useController = false
            ijkPlayerSound?.hideController()
            audioPlayer?.setMediaItem(soundUri)
            audioPlayer?.repeatMode = Player.REPEAT_MODE_ALL
            audioPlayer?.prepare()
            audioPlayer?.play()

            imgAvatar?.visibility = View.VISIBLE
            loadBlurImage(imgAvatar, ImageUtils.appendThumbnail360(userInfo?.pic), 3, R.drawable.transparent, 720, 1280)

        }
    }

    fun loadBlurImage(imageView: ImageView, url: String?, blurRadius: Int, @DrawableRes placeHolder: Int, width: Int, height: Int) {

        // Glide refuses to start a load for a destroyed Activity, so the method returns without
        // loading anything.
        val currentActivity: Activity = ActivityManager.getActivity(imageView.context)
        if (currentActivity.isDestroyed) {
            return
        }
        val glide = GlideApp.with(imageView)

        // The bitmap is center-cropped first and then blurred, so the blur works on the cropped
        // image.
        val blurTransformation = MultiTransformation(CenterCrop(),
            MemeBlurTransformation(blurRadius, 2)
        )
        glide.asBitmap().load(url)
            .thumbnail(0.1F)
            .listener(object : RequestListener<Bitmap?> {
                // Returning false lets Glide still put the bitmap into imageView. img_default is
                // hidden as soon as any result arrives, the thumbnail included.
                override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    img_default?.visibility = View.GONE
                    return false
                }

                // Returning false leaves failure handling to Glide's own error and placeholder
                // path.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
                    Log.e("imageUrlBlur", "onLoadFailed${e?.printStackTrace()}");
                    return false
                }
            })
            .transform(blurTransformation)
            .into(imageView)
    }

    /**
     * Listeners are removed before release so that no callbacks reach this view afterwards.
     */
    fun releasePlayers() {
        videoPlayer?.removeVideoListener(this)
        videoPlayer?.removeListener(this)
        videoPlayer?.release()
        audioPlayer?.release()
        mMediaPlayer = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePlayers()
    }

    /**
     * Only the audio player is released here, and video playback goes on.
     */
    fun releaseAudio() {
        audioPlayer?.release()
        mMediaPlayer?.setVolume(20F, 20F)
    }

    /**
     * The avatar bitmap is also cleared, which frees the blurred image along with hiding it.
     */
    fun hideLoading() {
        imgAvatar?.visibility = View.GONE
        imgAvatar?.setImageBitmap(null)
        mLottieLoading?.pauseAnimation()
        mLLLoading?.visibility = View.GONE
    }

    fun showLoading() {
        mLLLoading?.visibility = View.VISIBLE
        // Posting starts the animation on a later pass of the message loop, after the visibility
        // change has been processed.
        mLottieLoading?.post { mLottieLoading?.playAnimation() }
    }

    /**
     * Unlike the audio path, this loads the stored pic directly, without appendThumbnail360.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        inviteUserInfo?.apply {
            imgAvatar?.visibility = View.VISIBLE
            loadBlurImage(imgAvatar, this.pic, 3, R.drawable.transparent, 720, 1280)
        }
    }

    override fun onRenderedFirstFrame() {
        super.onRenderedFirstFrame()
        img_default?.visibility = View.GONE;
    }
}
