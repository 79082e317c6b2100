/*
 * Centred dialog for editing a contact's remark, configured through chained setListener and
 * bindUserInfo calls. Pressing OK reads the edited text and passes it to the listener before
 * closing; cancel just closes.
 */
package com.welnotix.android.activity.im.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.zallevan.android.R

class RemarkSetDialog(context: Context?) : BaseDialog(context,
        R.layout.dialog_set_remark, DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(
        80
    ), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
) {
    private var listener: ((remark: String?) -> Unit)? = null
    init {
        findViewById<TextView>(R.id.text_ok).setOnClickListener {
            submitRemark()
        }
        findViewById<TextView>(R.id.text_cancel).setOnClickListener {
            dismiss()
        }
    }

    private fun submitRemark() {
        // Trimmed, so whitespace-only input counts as empty and is reported as null rather than a
        // blank string, telling the listener the remark was cleared.
        var remark: String? = findViewById<EditText>(R.id.edit_remark).text.toString().trim()
        if (TextUtils.isEmpty(remark)) {
            remark = null
        }
        // Without a listener, OK behaves like cancel apart from reading the text.
        listener?.invoke(remark)
        dismiss()
    }

    fun setListener(listener: (remark: String?) -> Unit): RemarkSetDialog {
        this.listener = listener
        return this
    }

    /**
     * Null arguments become empty text or an empty avatar address, so fields from an earlier bind
     * are overwritten rather than kept.
     */
    fun bindUserInfo(nickName: String?, remark: String?, avatarUrl: String?): RemarkSetDialog {
        findViewById<TextView>(R.id.text_title).text = nickName ?: ""
        findViewById<EditText>(R.id.edit_remark).setText(remark ?: "")
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundedImageView>(R.id.image_avatar), avatarUrl
                ?: "", R.drawable.img_room_def
        )
        return this
    }
}
