/*
 * Shows a small, centred, undimmed toast-style dialog with one icon and one line of text. Callers
 * set the icon and message through setIconText, and optionally call setIsLoad for a spinning icon.
 * Both must happen before the view is created, because onViewCreated reads res, msg, isLoad and
 * anim once to fill the views.
 */
package com.welnotix.android.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.framework.utils.AnimationUtils
import com.zallevan.android.R

public class SmallToastStyleDialog : AutoDismissDialog() {
    var im_icon: ImageView? = null
    var tv_msg: TextView? = null
    val STATE_LOADING = 0
    val STATE_SUCCESS = 1
    val STATE_FAILED = 2
    var res = 0
    var msg = ""
    var isLoad = false
    var anim: RotateAnimation? = null


    /**
     * 根据状态设置图标和文字
     *
     * @param state
     * @param msg
     */
    fun setIconText(state: Int, msg: String) {
        // An unrecognised state leaves res as it was, while msg is still replaced.
        if (state == STATE_LOADING) {
            res = R.drawable.pic_dialog_load
        } else if (state == STATE_SUCCESS) {
            res = R.drawable.pic_dialog_check
        } else if (state == STATE_FAILED) {
            res = R.drawable.pic_dialog_close
        }
        this.msg = msg
    }


    /**
     * 跟上面方法没区别，只是第二个为drawRes
     *
     * @param msg
     * @param drawRes
     */
    fun setIconText(msg: String, drawRes: Int) {
        this.msg = msg
        res = drawRes
    }

    /**
     * 需要loading图片
     */
    fun setIsLoad() {
        isLoad = true
        // Clears the inherited isDismiss flag along with enabling loading. The icon then turns 0
        // to 360 degrees around its centre every 1000 ms and restarts forever.
        isDismiss = false
        anim = AnimationUtils.createRotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, 1000)
        anim?.setRepeatCount(Animation.INFINITE)
        anim?.setRepeatMode(Animation.RESTART)
    }

    override var millisInFuture: Long = 3000

    override var countDownInterval: Long = 1000

    override fun dismiss() {
        super.dismiss()
        // Clears any rotation started in onViewCreated.
        im_icon?.clearAnimation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.dialog_small_toast, container, false)
        im_icon = root.findViewById(R.id.im_icon)
        tv_msg = root.findViewById(R.id.tv_msg)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        // Centres the window, removes dimming and the default background, and sizes it to its
        // content.
        dialog?.window?.run {
            setGravity(Gravity.CENTER)
            setDimAmount(0.0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The rotation is started before the image is set; both act on the same ImageView.
        if (isLoad) {
            im_icon?.startAnimation(anim)
        }
        im_icon?.setImageResource(res)
        tv_msg?.setText(msg)
    }
}
