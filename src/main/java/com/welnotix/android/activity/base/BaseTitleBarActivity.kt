/*
 * Every setContentView overload wraps the given view inside the activity_base_title LinearLayout,
 * below the title bar, then binds the bar. The back button finishes the activity, first sending a
 * tracking event when backBtnId is set. The bar text follows the activity title, both when the
 * content view is set and on later setTitle calls.
 */
package com.welnotix.android.activity.base

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_base_title.*

/**
 * 带标题的界面
 */
open class BaseTitleBarActivity : BaseActivity() {

    // When null, back clicks finish without sending a tracking event.
    private var backBtnId: String? = null

    fun setBackBtnId(id: String?) {
        backBtnId = id
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(buildContentView(layoutInflater.inflate(layoutResID, null)))
        // Must follow super.setContentView because imgBack and tvTitle only resolve once the
        // wrapper layout is attached.
        setTileInfo()
    }

    override fun setContentView(view: View) {
        super.setContentView(buildContentView(view))
        setTileInfo()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(buildContentView(view), params)
        setTileInfo()
    }

    // Replaces the default handler, so finishing and tracking no longer happen; call it after
    // setContentView, since setTileInfo overwrites it.
    fun setOnBackListener(listener: View.OnClickListener) {
        imgBack?.setOnClickListener(listener)
    }

    private fun buildContentView(contentView: View?): View {
        val layout = layoutInflater.inflate(R.layout.activity_base_title, null) as LinearLayout
        // The content fills the space left under the title bar.
        if (contentView != null) layout.addView(contentView,
                LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                )
        )
        return layout
    }

    fun setTileInfo() {
        imgBack.setOnClickListener {
            if (backBtnId != null) SensorsAutoTrackUtils.getInstance().trackEvent(backBtnId)
            finish()
        }
        tvTitle.text = title
    }

    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        tvTitle.text = title
    }

    fun setTitleVisibility(visibility: Int) {
        rlTitle?.visibility = visibility
    }


}
