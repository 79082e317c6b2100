/*
 * One seat in a multi-user audio room: an avatar, a seat number, a mic icon and an SVGA ripple
 * that plays when someone speaks. bindUser() fills the seat and applies the user's mute state.
 * resetSeat() empties the seat again. startRippleAnimation() decodes the ripple from assets and
 * plays it once. When the ripple finishes, its callback hides the ripple and, for an unmuted user,
 * the mic icon, so only a mute icon stays visible. The bound audioUser is shared state: setMute()
 * writes its flag, and both the ripple code and the callback read it.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.welnotix.android.cloudapi.data.Message.AudioManyChat.AudioUser
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

class RoomUserAudioView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The user in this seat, or null when the seat is empty. bindUser() sets it and resetSeat()
     * clears it.
     */
    var audioUser: AudioUser? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.room_user_audio_view, this)

        // Runs after the single ripple loop ends. The mic icon is hidden only when the user is
        // unmuted, so a mute icon survives; with no bound user the icon is left as it is.
        findViewById<SVGAImageView>(R.id.ivSvga).callback = object : SVGACallback {
            override fun onFinished() {
                findViewById<ImageView>(R.id.ivSvga).visibility = View.GONE
                audioUser?.let {
                    if (!it.isMute) {
                        findViewById<ImageView>(R.id.ivMic).visibility = View.GONE
                    }
                }
            }

            override fun onStep(frame: Int, percentage: Double) {

            }

            override fun onPause() {

            }

            override fun onRepeat() {
            }
        }
    }

    fun bindUser(user: AudioUser) {
        audioUser = user
        // Loads the avatar, falling back to the default user image.
        ImageUtils.loadUrlWithMaxSize(findViewById(R.id.rivHead), user.pic_url, R.drawable.default_room_user)
        // A bound user replaces the empty-seat placeholder; resetSeat() shows it again.
        findViewById<ImageView>(R.id.ivSeatPlaceHolder).visibility = View.GONE
        findViewById<RoundImageView>(R.id.rivHead).setBorderColor(ColorStateList.valueOf(resources.getColor(R.color.colorWhite)))
        // Called after audioUser is assigned, so the mute flag is written to the new user and the
        // icon matches it.
        setMute(user.isMute)
    }

    fun resetSeat() {
        // Hides the mic icon, shows the placeholder and restores the default avatar, then drops
        // the user.
        findViewById<ImageView>(R.id.ivMic).visibility = GONE
        findViewById<ImageView>(R.id.ivSeatPlaceHolder).visibility = VISIBLE
        ImageUtils.loadCircleResource(findViewById(R.id.rivHead), R.drawable.default_room_user)
        findViewById<RoundImageView>(R.id.rivHead).setBorderColor(ColorStateList.valueOf(resources.getColor(R.color.colorWhite)))
        audioUser = null;
    }

    /**
     * Returns the view so the seat number can be set in a chained call.
     */
    fun setSeatNo(seatNo: String): RoomUserAudioView {
        findViewById<RoundTextView>(R.id.tvSeatNo).text = seatNo
        return this
    }

    fun startRippleAnimation() {
        // Shows the open-mic icon while the ripple plays, unless the bound user is muted. A running
        // ripple is stopped first so the new one starts from the beginning.
        if (audioUser?.isMute != true) {
            findViewById<ImageView>(R.id.ivMic).visibility = View.VISIBLE
            ImageUtils.loadCircleResource(findViewById(R.id.ivMic), R.drawable.room_audio_openmic)
        }
        findViewById<SVGAImageView>(R.id.ivSvga).visibility = View.VISIBLE
        if (findViewById<SVGAImageView>(R.id.ivSvga).isAnimating) {
            findViewById<SVGAImageView>(R.id.ivSvga).stopAnimation()
        }
        // Decoding is asynchronous, so the ripple becomes visible before its drawable arrives. A
        // decode error is ignored.
        SVGAParser.shareParser().decodeFromAssets("svga/audio_ripple.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val drawable = SVGADrawable(videoItem)
                findViewById<SVGAImageView>(R.id.ivSvga).setImageDrawable(drawable)
                // A single loop is what lets onFinished hide the ripple after each utterance.
                findViewById<SVGAImageView>(R.id.ivSvga).loops = 1
                findViewById<SVGAImageView>(R.id.ivSvga).startAnimation()
            }

            override fun onError() {

            }
        })
    }

    fun setMute(value: Boolean) {
        // With no bound user only the icon changes, because there is no flag to write. Unmuting
        // hides the icon at once, even during a ripple.
        audioUser?.isMute = value
        if (value) {
            ImageUtils.loadCircleResource(findViewById(R.id.ivMic), R.drawable.room_aduio_mutemic)
            findViewById<ImageView>(R.id.ivMic).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivMic).visibility = View.GONE
        }
    }


}
