/*
 * A full-width panel anchored at the bottom, with a back button and four entries that open mood
 * upload screens. Every entry starts its screen and then closes the panel.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.elvedor.android.activity.NewUploadMoodActivity
import com.elvedor.android.activity.UploadMoodActivity
import com.elvedor.android.bean.isPeiPei
import com.zallevan.android.R

class MainControlPanelDialog(context: Context?) : BaseDialog(context, R.layout.pp_dialog_main_control_panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
    init {
        findViewById<ImageView>(R.id.mIVBack).setOnClickListener { v ->
            dismiss()
        }
        // Under isPeiPei(), video upload opens NewUploadMoodActivity with an upload type string;
        // otherwise UploadMoodActivity gets MOOD_TYPE 0. The safe call skips wiring if the layout
        // lacks this view.
        findViewById<LinearLayout>(R.id.mLLUploadVideo)?.setOnClickListener { v ->
            if (isPeiPei()) {
                NewUploadMoodActivity.startWithUploadType(v.context, "upload_video")
            } else {
                context?.startActivity(Intent(context, UploadMoodActivity::class.java).apply {
                    putExtra("MOOD_TYPE", 0)
                })
            }
            dismiss()
        }
        // The dynamic entries don't check isPeiPei(). They always open UploadMoodActivity with
        // PUBLISH_TYPE 1 added. MOOD_TYPE is 0 for video and 1 for photo throughout.
        findViewById<LinearLayout>(R.id.mLLDynamicVideo)?.setOnClickListener { v ->
            context?.startActivity(Intent(context, UploadMoodActivity::class.java).apply {
                putExtra("MOOD_TYPE", 0)
                putExtra("PUBLISH_TYPE", 1)
            })
            dismiss()
        }
        findViewById<LinearLayout>(R.id.mLLDynamicPhoto)?.setOnClickListener { v ->
            context?.startActivity(Intent(context, UploadMoodActivity::class.java).apply {
                putExtra("MOOD_TYPE", 1)
                putExtra("PUBLISH_TYPE", 1)
            })
            dismiss()
        }
        // The photo counterpart of the video entry: the upload type string is "upload_photo", and
        // the fallback sends MOOD_TYPE 1.
        findViewById<LinearLayout>(R.id.mLLTakeAPhone)?.setOnClickListener { v ->
            if (isPeiPei()) {
                NewUploadMoodActivity.startWithUploadType(v.context, "upload_photo")
            } else {
                context?.startActivity(Intent(context, UploadMoodActivity::class.java).apply {
                    putExtra("MOOD_TYPE", 1)
                })
            }
            dismiss()
        }
    }
}
