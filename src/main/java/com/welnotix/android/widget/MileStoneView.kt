/*
 * Shows a progress bar with a percentage label and four boxes that switch to open images, plus a
 * reusable popup tip anchored above a box. bindMonsterInfo closes the boxes and installs the seek
 * bar listener, and setProgress then drives the bar, which updates radio and the label through
 * that listener. Tips appear only while isGameStart is true. onDataChanged sets that flag from
 * fight start and end notifications, which are subscribed on attach and unsubscribed on detach.
 * mHandler dismisses each tip after three seconds, and detaching dismisses the tip and cancels
 * that timer.
 */
package com.welnotix.android.widget

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.welnotix.android.cloudapi.result.MonsterInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.widget.dialog.MileStoneGiftTipPopWindow
import com.zallevan.android.R

class MileStoneView : FrameLayout, OnDataChangeObserver {

    /**
     * Carries only the tip auto-dismiss callback, so clearing all of its messages cancels just
     * that timer.
     */
    lateinit var mHandler: Handler
    lateinit var mileStoneGiftTipPopWindow: MileStoneGiftTipPopWindow

    /**
     * Fraction progress / max, written only by the listener from bindMonsterInfo; it stays 0 until
     * that listener is installed.
     */
    var radio = 0f

    var isGameStart = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.mile_stone_view, this)
        mHandler = Handler()
        mileStoneGiftTipPopWindow = MileStoneGiftTipPopWindow(context)
    }

    private fun handleProgressChange(progress: Int) {
        val seekBar = findViewById<UnTouchSeekBar>(R.id.seekBar)
        // Float division, for example progress 37 with max 150 gives 0.2466…, and toInt truncates
        // that to a label of 24%.
        radio = progress.toFloat() / seekBar.max
        findViewById<TextView>(R.id.tvTextProgress).text = "怪物击杀进度：${(radio * 100).toInt()}%"
    }

    private fun showTip(targetView: View, tipText: String) {
        if (!isGameStart) return
        // Cancels an earlier pending dismiss so a new tip gets its full three seconds instead of
        // closing early on an old timer.
        mHandler.removeCallbacksAndMessages(null)
        // The single popup instance is reused, so any tip still showing is closed before it
        // reappears at the new anchor.
        if (mileStoneGiftTipPopWindow.isShowing) {
            mileStoneGiftTipPopWindow.dismiss()
        }
        mileStoneGiftTipPopWindow.showUpView(targetView, tipText, DisplayUtils.dpToPx(30))
        mHandler.postDelayed({
            if (mileStoneGiftTipPopWindow.isShowing) {
                mileStoneGiftTipPopWindow.dismiss()
            }
        }, 3000)
    }


    /**
     * Progress set before this call does not refresh the label, because the listener does not
     * exist yet.
     */
    fun bindMonsterInfo(infoData: MonsterInfoResult) {
        resetBoxes()

        findViewById<UnTouchSeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                handleProgressChange(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

    }

    // Boxes opened are index - 1; the tip is shown above the last opened box.
    fun openBoxes(index: Int, show: Boolean, tipText: String = "") {
        val temp = index - 1
        // Index 1 or less maps to 0 and changes nothing. Index 3 opens boxes 1 and 2 and anchors
        // the tip on box 2. Index 5 opens all four, and index 6 or more falls to else. Open boxes
        // are never closed here; only resetBoxes does that, and a tip also needs show, non-empty
        // text and isGameStart.
        when (if (temp <= 0) 0 else temp) {
            1 -> {
                if (show && TextUtils.isEmpty(tipText).not())
                    showTip(findViewById(R.id.ivBox1), tipText)
                findViewById<ImageView>(R.id.ivBox1).setImageResource(R.drawable.mile_box_open1)
            }
            2 -> {
                if (show && TextUtils.isEmpty(tipText).not())
                    showTip(findViewById(R.id.ivBox2), tipText)
                findViewById<ImageView>(R.id.ivBox1).setImageResource(R.drawable.mile_box_open1)
                findViewById<ImageView>(R.id.ivBox2).setImageResource(R.drawable.mile_box_open2)
            }
            3 -> {
                if (show && TextUtils.isEmpty(tipText).not())
                    showTip(findViewById(R.id.ivBox3), tipText)
                findViewById<ImageView>(R.id.ivBox1).setImageResource(R.drawable.mile_box_open1)
                findViewById<ImageView>(R.id.ivBox2).setImageResource(R.drawable.mile_box_open2)
                findViewById<ImageView>(R.id.ivBox3).setImageResource(R.drawable.mile_box_open3)
            }
            4 -> {
                if (show && TextUtils.isEmpty(tipText).not())
                    showTip(findViewById(R.id.ivBox4), tipText)
                findViewById<ImageView>(R.id.ivBox1).setImageResource(R.drawable.mile_box_open1)
                findViewById<ImageView>(R.id.ivBox2).setImageResource(R.drawable.mile_box_open2)
                findViewById<ImageView>(R.id.ivBox3).setImageResource(R.drawable.mile_box_open3)
                findViewById<ImageView>(R.id.ivBox4).setImageResource(R.drawable.mile_box_open4)
            }
            else -> {

            }
        }
    }

    fun resetBoxes() {
        findViewById<ImageView>(R.id.ivBox1).setImageResource(R.drawable.mile_box_close)
        findViewById<ImageView>(R.id.ivBox2).setImageResource(R.drawable.mile_box_close)
        findViewById<ImageView>(R.id.ivBox3).setImageResource(R.drawable.mile_box_close)
        findViewById<ImageView>(R.id.ivBox4).setImageResource(R.drawable.mile_box_close)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with removeObserver in onDetachedFromWindow so the view is notified only while
        // attached.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_START, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GAME_FIGHT_END, this)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        if (issue == IssueKey.ISSUE_GAME_FIGHT_START) {
            isGameStart = true
        } else if (issue == IssueKey.ISSUE_GAME_FIGHT_END) {
            isGameStart = false
           // Ending the fight hides any visible tip at once rather than waiting for the
           // three-second dismiss.
           if ( mileStoneGiftTipPopWindow.isShowing)mileStoneGiftTipPopWindow.dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (mileStoneGiftTipPopWindow.isShowing) mileStoneGiftTipPopWindow.dismiss()
        // Cancels a pending auto-dismiss so it does not run after the view leaves the window.
        mHandler.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    fun setProgress(progress: Int) {
        // The label and radio follow only through the listener installed by bindMonsterInfo.
        findViewById<UnTouchSeekBar>(R.id.seekBar).setProgress(progress)
    }
}
