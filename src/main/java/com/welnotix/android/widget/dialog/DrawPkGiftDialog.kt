/*
 * Shows one drawn gift at the bottom of the screen. It loads the gift image, writes a "name
 * *count" caption, plays a scale animation and posts a dismiss for 3 seconds later. After that,
 * optional fields in DrawPkGiftData can change the view: a title replaces the caption, and a
 * description swaps the ivPkDraw image and sets the type label. A tap on the root layout closes
 * the dialog early.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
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

class DrawPkGiftDialog(context: Context?) : BaseDialog(context, R.layout.dialog_draw_pk_gift,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
    /**
     * The handler is bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private val autoDismissHandler = Handler(Looper.getMainLooper())

    init {
        // On dismiss, animations stop and the pending 3-second auto-dismiss is removed from
        // autoDismissHandler.
        setOnDismissListener {
            findViewById<SVGAImageView>(R.id.ivSvga).clearAnimation()
            findViewById<SVGAImageView>(R.id.ivSvga).stopAnimation(true)
            findViewById<ImageView>(R.id.ivGift).clearAnimation()
            autoDismissHandler.removeCallbacksAndMessages(null)
        }
        window?.setWindowAnimations(R.style.ScaleAnimationDialog)
        window?.setDimAmount(0f)
        setCancelable(true)

        findViewById<ConstraintLayout>(R.id.rootLayout).setOnClickListener{
            dismiss()
        }
    }

    fun showPkDrawDialog(data:DrawPkGiftData,drawNewUserGiftIndex : Int=-1) {
        show()
        ImageUtils.loadUrlWithMaxSize(findViewById(R.id.ivGift), data.pic, R.drawable.default_room_gift)
        // This default caption is written first and may be overwritten a few lines below.
        findViewById<TextView>(R.id.tvGiftDec).text = "${data.name} *${data.count}"
        val animation = AnimationUtils.loadAnimation(context, R.anim.pk_draw_gift_anim)
        findViewById<ImageView>(R.id.ivGift).startAnimation(animation)

        autoDismissHandler.postDelayed({
            this.dismiss()
        }, 3000)

        // TextUtils.isEmpty treats null and zero-length text the same way, so only a title with
        // content replaces the caption. For example, title "Bonus" shows "Bonus" instead of "Gem
        // *3".
        if (!TextUtils.isEmpty(data.title)){
            findViewById<TextView>(R.id.tvGiftDec).text =data.title.toString()
        }
        // Without a description, ivPkDraw and tv_gift_type keep the image and text they already
        // had.
        if (!TextUtils.isEmpty(data.desc)){
            findViewById<ImageView>(R.id.ivPkDraw).setImageResource(R.drawable.bg_open_new_gift)
            findViewById<TextView>(R.id.tv_gift_type).text = data.desc
        }

    }

}
