/*
 * Shows a seconds countdown as one or two digit images, picking the digit drawables by style, and
 * drives it with a CustomCountDownTimer that ticks once per second. Each tick turns the remaining
 * milliseconds into a decimal string and maps each character to a drawable in numList by its digit
 * value. It then moves the right image, plays a scale pulse, and in the PK style plays a sound
 * from 11 seconds down. Call startCountDown to begin; the view hides itself when the timer
 * finishes and frees the timer and sound pool when detached.
 */
package com.welnotix.android.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.welnotix.android.activity.mobile.room.SpringInterpolator
import com.welnotix.android.widget.common.countdown.CustomCountDownTimer
import com.zallevan.android.R

/**
 * PK倒计时View，用数字图片显示剩余秒数
 */
class PKTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Style codes compared with style; any value other than pkStyle selects the behead digits and
     * keeps the sound silent.
     */
    companion object {
        // 默认PK类型
        var pkStyle = 0
        // 斩首类型
        var beheadStyle = 1
    }

    /**默认计时时长*/
    val TOTAL_TIME = 30000L
    /**最小时间单位*/
    val UNIT_TIME = 1000L
    /**计时图片序列*/
    var numList: MutableList<Int> = ArrayList()
    /**样式类型 PK(默认) or 斩首*/
    var style: Int = pkStyle
    /**倒计时音效播放器*/
    var mediaPlay: SoundPool? = null
    /**
     * Id returned by SoundPool.load for the countdown clip; while it is 0, playCountdownSound
     * stays silent.
     */
    var countDownSoundId: Int = 0
    /**计时Timer*/
    private var countDownTimer: CustomCountDownTimer? = null

    /**插值动画*/
    val animatorSet = AnimatorSet()

    init {
        // Inflating with attachToRoot true places the layout's imgLeft and imgRight under this
        // view, where onTick finds them with findViewById.
        LayoutInflater.from(context).inflate(R.layout.layout_pk_time, this, true)
        initSoundPool()
    }

    /**
     * 斩首样式的数字计时图标Resource
     */
    private fun loadBeheadNumbers() {
        // Skips reloading when the list already starts with the behead zero digit, so repeated
        // starts in the same style keep the list; index i holds the image for digit i.
        if (!numList.isEmpty() && numList[0] == R.drawable.pic_behead_time_0) {
            return
        }
        numList.clear()
        numList.add(R.drawable.pic_behead_time_0)
        numList.add(R.drawable.pic_behead_time_1)
        numList.add(R.drawable.pic_behead_time_2)
        numList.add(R.drawable.pic_behead_time_3)
        numList.add(R.drawable.pic_behead_time_4)
        numList.add(R.drawable.pic_behead_time_5)
        numList.add(R.drawable.pic_behead_time_6)
        numList.add(R.drawable.pic_behead_time_7)
        numList.add(R.drawable.pic_behead_time_8)
        numList.add(R.drawable.pic_behead_time_9)
    }

    /**
     * PK样式的数字计时图标Resource
     */
    private fun loadPkNumbers() {
        // Same guard for the PK digits; after a style switch the check fails and the list is
        // rebuilt.
        if (!numList.isEmpty() && numList[0] == R.drawable.icon_pk_time_0) {
            return
        }
        numList.clear()
        numList.add(R.drawable.icon_pk_time_0)
        numList.add(R.drawable.icon_pk_time_1)
        numList.add(R.drawable.icon_pk_time_2)
        numList.add(R.drawable.icon_pk_time_3)
        numList.add(R.drawable.icon_pk_time_4)
        numList.add(R.drawable.icon_pk_time_5)
        numList.add(R.drawable.icon_pk_time_6)
        numList.add(R.drawable.icon_pk_time_7)
        numList.add(R.drawable.icon_pk_time_8)
        numList.add(R.drawable.icon_pk_time_9)
    }

    /**
     * Builds the pool only for the PK style and only once; because playCountdownSound calls this
     * first, a pool nulled by releaseResources is rebuilt on the next sound.
     */
    private fun initSoundPool() {
        if (style != pkStyle) {
            return
        }
        if (mediaPlay == null) {
            // Up to 10 simultaneous streams on the music stream.
            mediaPlay = SoundPool(10, AudioManager.STREAM_MUSIC, 0)
            countDownSoundId = mediaPlay!!.load(context, R.raw.countdown_pk, 1)
        }
    }

    private fun playCountdownSound() {
        initSoundPool()
        if (style != pkStyle) {
            return
        }
        if (countDownSoundId == 0 || mediaPlay == null) {
            return
        }
        // Full volume on both channels, no loop, and rate 2F, which plays the clip at double
        // speed.
        mediaPlay!!.play(countDownSoundId, 1F, 1F, 0, 0, 2F)
    }

    /**
     * Pulses the view to twice its size, back through 1.5, then to normal over 900 ms; each tick
     * builds a new AnimatorSet.
     */
    private fun playScaleAnimation() {
        val pvhX = ObjectAnimator.ofFloat(this, "scaleX", 1F, 2F, 1.5F, 1F)
        val pvhY = ObjectAnimator.ofFloat(this, "scaleY", 1F, 2F, 1.5F, 1F)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(pvhX, pvhY)
        animatorSet.duration = 900
        animatorSet.interpolator = SpringInterpolator(0.3F)
        animatorSet.start()
    }

    /**
     * time is in seconds (default 30000 / 1000 = 30) and is multiplied into milliseconds for the
     * timer, which ticks every UNIT_TIME ms.
     */
    fun startCountDown(time: Long = TOTAL_TIME / UNIT_TIME, style: Int = pkStyle) {
        this.style = style
        if (this.style == pkStyle) {
            loadPkNumbers()
        } else {
            loadBeheadNumbers()
        }

        // Cancels any running timer first, so a restart never leaves two timers updating the same
        // images.
        countDownTimer?.cancel()
        countDownTimer = object : CustomCountDownTimer(time * 1000, UNIT_TIME) {
            override fun onTick(millisUntilFinished: Long) {
                // 剩余秒数
                val curTime = (millisUntilFinished / 1000).toString()
                // 11秒内出现播放音效
                if (curTime.toLong() <= 11) {
                    // Integer division floors, so 11999 ms counts as 11; the sound starts once
                    // fewer than 12000 ms remain and then plays on every tick.
                    playCountdownSound()
                }
                // 更新动画表示
                if (curTime.length < 2) {
                    // Single digit, e.g. 7800 ms gives "7": the left image is hidden and the right
                    // image is centered and shows numList[7].
                    val imgLeft = findViewById<ImageView>(R.id.imgLeft)
                    imgLeft.visibility = View.GONE
                    var imgRight = findViewById<ImageView>(R.id.imgRight)
                    if (imgRight != null) {
                        val params = imgRight.layoutParams
                        if (params != null && params is RelativeLayout.LayoutParams) {
                            // 中央显示
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                            // 取消靠右
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                        }
                    }
                    val num = curTime.toInt()
                    imgRight.setImageResource(numList[num])
                } else {
                    // Two digits, e.g. 25400 ms gives "25": the left image shows numList[2], and
                    // the right image, moved back to the right edge, shows numList[5].
                    val imgLeft = findViewById<ImageView>(R.id.imgLeft)
                    imgLeft.visibility = View.VISIBLE
                    val imgRight = findViewById<ImageView>(R.id.imgRight)
                    if (imgRight != null) {
                        val params = imgRight.layoutParams
                        if (params != null && params is RelativeLayout.LayoutParams) {
                            // 不在中央显示
                            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
                            // 靠右面
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                        }
                    }
                    // Each character is turned back into its digit value to index numList.
                    val num1 = curTime[0].toString().toInt()
                    imgLeft.setImageResource(numList[num1])
                    val num2 = curTime[1].toString().toInt()
                    imgRight.setImageResource(numList[num2])
                }

                playScaleAnimation()
            }

            override fun onFinish() {
                // Hides the whole view when time runs out; startCountDown does not make it visible
                // again.
                visibility = View.GONE
            }
        }

        countDownTimer?.start()
    }

    /**
     * Leaving the window cancels the timer and frees the sound pool.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.releaseResources()
    }

    /**
     * The pool is nulled after release, so a second call does not release it again.
     */
    fun releaseResources() {
        countDownTimer?.cancel()
        mediaPlay?.release()
        mediaPlay = null
    }

}
