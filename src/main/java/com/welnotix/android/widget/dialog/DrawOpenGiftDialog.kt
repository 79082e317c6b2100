/*
 * Shows the two gifts from a chest draw. Each gift gets its own image and animation, one caption
 * lists both gifts, and a label names the chest type. showPkDrawDialog shows the dialog, fills
 * slot 0 and then slot 1 through setData, posts a 3-second auto-dismiss and picks the label.
 * setData depends on that order because both calls share the sb buffer. A tap on the root layout
 * closes the dialog early.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.hybrid.dsbridge.data.DrawPkGiftData
import com.opensource.svgaplayer.SVGAImageView
import com.zallevan.android.R

class DrawOpenGiftDialog(context: Context?) : BaseDialog(context, R.layout.dialog_draw_open_gift,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
    /**
     * The handler is bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private val dismissHandler = Handler(Looper.getMainLooper())

    init {
        // On dismiss, animations stop and pending dismissHandler callbacks are removed. This includes
        // the 3-second auto-dismiss, so it cannot fire after a manual close.
        setOnDismissListener {
            findViewById<SVGAImageView>(R.id.ivSvga).clearAnimation()
            findViewById<SVGAImageView>(R.id.ivSvga).stopAnimation(true)
            findViewById<ImageView>(R.id.ivGift).clearAnimation()
            dismissHandler.removeCallbacksAndMessages(null)
        }
        window?.setWindowAnimations(R.style.ScaleAnimationDialog)
        window?.setDimAmount(0f)
        setCancelable(true)
        findViewById<ConstraintLayout>(R.id.rootLayout).setOnClickListener{
            dismiss()
        }
    }

    /**
     * The caption buffer is shared between setData calls. Index 0 starts it over and any other
     * index adds to the end.
     */
    val sb = StringBuilder()

    /**
     * Index 0 fills ivGift and any other index fills ivGift2. Each call reloads the image,
     * restarts the pk_draw_gift_anim animation on that view and refreshes the caption.
     */
    fun setData(data:DrawPkGiftData,index : Int){
        if (index == 0){
            ImageUtils.loadUrlWithMaxSize(findViewById(R.id.ivGift), data.pic, R.drawable.default_room_gift)
            // Only the first slot clears the buffer. For example, gifts A×1 and then B×2 give "A
            // *1" and then "A *1   B *2". Calling index 1 twice without an index-0 call first
            // makes the text keep growing.
            sb.clear()
            sb.append("${data.name} *${data.count}")
            val animation = AnimationUtils.loadAnimation(context, R.anim.pk_draw_gift_anim)
            findViewById<ImageView>(R.id.ivGift).startAnimation(animation)
        }else{
            ImageUtils.loadUrlWithMaxSize(findViewById(R.id.ivGift2), data.pic, R.drawable.default_room_gift)
            sb.append("   ").append("${data.name} *${data.count}")
            val animation = AnimationUtils.loadAnimation(context, R.anim.pk_draw_gift_anim)
            findViewById<ImageView>(R.id.ivGift2).startAnimation(animation)
        }
        // The caption is written after each call, so between the two calls it shows only the first
        // gift.
        findViewById<TextView>(R.id.tvGiftDecName).text = sb.toString()
    }

    /**
     * The dialog is shown before its views are filled, so for a moment it can show the previous or
     * default content.
     */
    fun showPkDrawDialog(data:DrawPkGiftData,data2:DrawPkGiftData,drawNewUserGiftIndex : Int) {
        show()
        setData(data,0)
        setData(data2,1)
        // Auto-dismiss after 3000 ms.
        dismissHandler.postDelayed({
            this.dismiss()
        }, 3000)

        // Indexes 0 to 5 and -1 each set their own fixed label. Any other value leaves
        // tv_gift_type with whatever text it already had.
        when(drawNewUserGiftIndex){
            0->{
                findViewById<TextView>(R.id.tv_gift_type).text = "木头宝箱获得"
            }
            1->{
                findViewById<TextView>(R.id.tv_gift_type).text = "黄铜宝箱获得"
            }
            2->{
                findViewById<TextView>(R.id.tv_gift_type).text = "白银宝箱获得"
            }
            3->{
                findViewById<TextView>(R.id.tv_gift_type).text = "黄金宝箱获得"
            }
            4->{
                findViewById<TextView>(R.id.tv_gift_type).text = "钻石宝箱获得"
            }
            5 ->{
                findViewById<TextView>(R.id.tv_gift_type).text = "次留宝箱获得"
            }
            -1 ->{
                findViewById<TextView>(R.id.tv_gift_type).text = "新手宝箱获得"
            }
            else ->{

            }
        }

    }

}
