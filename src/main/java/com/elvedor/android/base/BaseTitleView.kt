/*
 * Title bar that inflates pp_view_base_title into itself and fills it from XML attributes. These
 * give a title, a back icon, and an optional right-hand text that also makes tev_save visible. The
 * back icon's click handler is set with setNavigationListener.
 */
package com.elvedor.android.base

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.framework.R

class BaseTitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These declarations must stay above init: Kotlin runs initializers in order, so placed below
     * they would reset the values read there to null.
     */
    var mTitle :String? = null
    var navigationIcon :Int? = null
    var rightText :String? = null

    private fun loadAttributes(attrs: AttributeSet?) {
        val ta = context?.obtainStyledAttributes(attrs, R.styleable.BaseTitleView);
        mTitle = ta?.getString(R.styleable.BaseTitleView_base_title)
        // Falls back to icon_pp_back_gray when the attribute is absent, so navigationIcon is null
        // only when context is.
        navigationIcon = ta?.getResourceId(R.styleable.BaseTitleView_base_navigation_button,R.drawable.icon_pp_back_gray)
        rightText = ta?.getString(R.styleable.BaseTitleView_base_right_text)
        ta?.recycle()
    }

    init {

        LayoutInflater.from(context).inflate(R.layout.pp_view_base_title, this, true)
        loadAttributes(attrs)
        if (!TextUtils.isEmpty(mTitle)) {
            findViewById<TextView>(R.id.tev_title).text = mTitle
        }
        if (!TextUtils.isEmpty(rightText)) {
            findViewById<TextView>(R.id.tev_save).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tev_save).text = rightText
        }
        if (navigationIcon != null) {
            findViewById<ImageView>(R.id.img_back_other).setImageResource(navigationIcon!!)
        }
    }

    fun setNavigationListener(listener: OnClickListener) {
        findViewById<ImageView>(R.id.img_back_other).setOnClickListener(listener)
    }
}
