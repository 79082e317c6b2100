/*
 * Full-screen explainer for private chat that shows a picture, offers a button leading on to
 * ImPayChatDialog and closes itself either way.
 */
package com.welnotix.android.activity.im.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class PrivateChatDescDialog(context: Context?) : BaseDialog(context, R.layout.dialog_private_chat_desc, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
) {
    val imageUrl = "https://img-photo.example/ios/nm.png"
    init {
        // The picture is fetched with DiskCacheStrategy.NONE, so each open loads it afresh from
        // the network.
        ImageUtils.loadUrlWithCacheStrategyCropped(findViewById<ImageView>(R.id.ivDesc), imageUrl, R.drawable.default_img, DiskCacheStrategy.NONE,true)
        findViewById<TextView>(R.id.tvPrivateChatUp).setOnClickListener {
            // The pay-chat dialog is shown before this one is dismissed, using the same context.
            ImPayChatDialog(context).show()
            dismiss()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }
}
