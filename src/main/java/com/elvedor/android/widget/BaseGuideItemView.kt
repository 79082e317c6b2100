/*
 * Compound view for one guide item, showing a title, a number, an optional description and a
 * confirm button. The XML attributes are read into the m-fields first, then pushed into the
 * inflated child views through the same setters that callers use later. Most setters change the
 * text only for non-empty input. The description setter instead hides its view when the input is
 * empty.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_view_base_guide_item.view.*

class BaseGuideItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // These fields mirror what the setters last received, whether or not that value was shown.
    var mTitle: String? = null
    var mConfirmText: String? = null
    var mConfirmSelect = false
    var mDescribeText: String? = null
    var mNumberText: String? = null

    // Inflation must come before the setters, because they touch the child views. The attributes
    // must be loaded before the setters too, or XML values would never reach the views.
    init {
        LayoutInflater.from(context).inflate(R.layout.pp_view_base_guide_item, this, true)
        loadAttributes(attrs)
        setTitle(mTitle)
        setConfirmText(mConfirmText)
        setDescribeText(mDescribeText)
        setNumber(mNumberText)
        // With no attribute set, the confirm button starts disabled.
        mTVConfirm.isEnabled = mConfirmSelect
    }

    // If the context or styled attributes are null, all text fields end up null and the confirm
    // flag ends up false.
    private fun loadAttributes(attrs: AttributeSet?) {
        val ta = context?.obtainStyledAttributes(attrs, R.styleable.BaseGuideItemView)
        // styleable indices: 0 confirm select, 1 confirm text, 2 describe, 3 number, 4 title
        mTitle = ta?.getString(R.styleable.BaseGuideItemView_guide_title)
        mConfirmText = ta?.getString(R.styleable.BaseGuideItemView_guide_confirm_text)
        mDescribeText = ta?.getString(R.styleable.BaseGuideItemView_guide_describe)
        mNumberText = ta?.getString(R.styleable.BaseGuideItemView_guide_number)
        mConfirmSelect = ta?.getBoolean(R.styleable.BaseGuideItemView_guide_confirm_select, false) ?: false
        ta?.recycle()
    }

    // A null or empty title keeps whatever text the view already had, for example the layout's
    // default.
    fun setTitle(title: String?) {
        mTitle = title
        if (!mTitle.isNullOrEmpty()) {
            mTVTitle.text = mTitle
        }
    }

    fun setConfirmText(confirmText: String?) {
        mConfirmText = confirmText
        if (!mConfirmText.isNullOrEmpty()) {
            mTVConfirm.text = mConfirmText
        }
    }

    // Only the enabled state is toggled here, and the click listener stays attached.
    fun setConfirmSelect(confirmSelect: Boolean) {
        mConfirmSelect = confirmSelect
        mTVConfirm.isEnabled = mConfirmSelect
    }

    fun setConfirmClickListener(listener: OnClickListener) {
        mTVConfirm.setOnClickListener(listener)
    }

    // An empty description hides the view entirely instead of leaving a blank gap.
    fun setDescribeText(describe: String?) {
        this.mDescribeText = describe
        if (this.mDescribeText.isNullOrEmpty()) {
            mTVDescribe.visibility = View.GONE
        } else {
            mTVDescribe.visibility = View.VISIBLE
            mTVDescribe.text = mDescribeText
        }
    }

    // Like the title, an empty number leaves the existing text unchanged.
    fun setNumber(number: String?) {
        this.mNumberText = number
        if (!number.isNullOrEmpty()) {
            mTVNumber.text = number
        }
    }

}
