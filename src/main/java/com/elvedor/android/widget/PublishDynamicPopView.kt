/*
 * Shows a drop-down popup offering four publish choices and sends each tap to an upload screen.
 * The init block inflates the layout, wires all four items to this window's single onClick, and
 * sizes the window to wrap its content. showAtView can replace that size before showing the window
 * under an anchor. Each tap starts an activity, dismisses the popup and reports the click to the
 * Sensors Data tracker.
 */
package com.elvedor.android.widget

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.widget.common.BasePopupWindow
import com.elvedor.android.activity.NewUploadMoodActivity
import com.elvedor.android.activity.UploadMoodActivity
import com.elvedor.android.bean.isPeiPei
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class PublishDynamicPopView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : BasePopupWindow(context, attrs, defStyle), View.OnClickListener {
    init {
        val view = View.inflate(context, R.layout.layout_dynamic_publish_pop, null)
        contentView = view
        bindClickListeners(view)
        // WRAP_CONTENT is only the default size; showAtView overwrites both dimensions with pixel
        // values.
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // Transparent background, so only the inflated layout is drawn.
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    /**
     * Shows the popup under anchor, moved by xOff/yOff, at the given width and height (pixels).
     */
    fun showAtView(anchor: View, xOff: Int, yOff: Int, width: Int, height: Int) {
        // The size is set before showAsDropDown so the window appears at these dimensions, not at
        // the wrap-content ones from init.
        this.width = width
        this.height = height
        showAsDropDown(anchor, xOff, yOff)
    }

    private fun bindClickListeners(rootView: View) {
        // All four items share this window as their listener, and onClick tells them apart by view
        // id.
        rootView.findViewById<TextView>(R.id.mLLDynamicPhoto).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.mLLDynamicVideo).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.mLLTakeAPhone).setOnClickListener(this)
        rootView.findViewById<TextView>(R.id.mLLUploadVideo).setOnClickListener(this)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        val intent: Intent
        when (v.id) {
            // Both Dynamic items always open UploadMoodActivity with PUBLISH_TYPE 1 and differ
            // only in MOOD_TYPE: 1 here, 0 for the video item.
            R.id.mLLDynamicPhoto -> {
                intent = Intent(v.context, UploadMoodActivity::class.java)
                intent.putExtra("MOOD_TYPE", 1)
                intent.putExtra(
                    "PUBLISH_TYPE",
                    1
                )
                v.context.startActivity(intent)
            }
            R.id.mLLDynamicVideo -> {
                intent = Intent(v.context, UploadMoodActivity::class.java)
                intent.putExtra("MOOD_TYPE", 0)
                intent.putExtra(
                    "PUBLISH_TYPE",
                    1
                )
                v.context.startActivity(intent)
            }
            // The other two items depend on isPeiPei(). When it is true they hand off to
            // NewUploadMoodActivity with an upload-type string. When it is false they open
            // UploadMoodActivity with MOOD_TYPE only and no PUBLISH_TYPE extra.
            R.id.mLLTakeAPhone -> if (isPeiPei()) {
                NewUploadMoodActivity.startWithUploadType(v.context, "upload_photo")
            } else {
                intent = Intent(v.context, UploadMoodActivity::class.java)
                intent.putExtra("MOOD_TYPE", 1)
                v.context.startActivity(intent)
            }
            R.id.mLLUploadVideo -> if (isPeiPei()) {
                NewUploadMoodActivity.startWithUploadType(v.context, "upload_video")
            } else {
                intent = Intent(v.context, UploadMoodActivity::class.java)
                intent.putExtra("MOOD_TYPE", 0)
                v.context.startActivity(intent)
            }
        }
        // Runs for every click, including an id that no branch matches, so the popup closes after
        // any activity has been started.
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
