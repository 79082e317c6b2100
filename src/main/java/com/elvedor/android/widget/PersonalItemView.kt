/*
 * A custom row that shows a title and a content text. init first reads item_title and item_content
 * from the PPPersonalItemView styleable attributes, then inflates pp_view_personal_item, and only
 * then pushes the values into mTVTitle and mTVContent, since those views exist only after
 * inflation.
 */
package com.elvedor.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.zallevan.android.R

/**
 * 个人资料项item
 */
class PersonalItemView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    // Holds only the values from XML; later calls to setTitle or setContent do not update these
    // fields.
    var mTitle: String? = null
    var mContent: String? = null
    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = this.context?.obtainStyledAttributes(attrs, R.styleable.PPPersonalItemView)
        this.mTitle = typedArray?.getString(R.styleable.PPPersonalItemView_item_title)
        this.mContent = typedArray?.getString(R.styleable.PPPersonalItemView_item_content)
        typedArray?.recycle()
    }

    // A null or empty title leaves the current text untouched; setContent behaves the same way.
    fun setTitle(title: String?) {
        if (title?.isNotEmpty() == true) {
            findViewById<TextView>(R.id.mTVTitle)?.text = title
        }
    }

    fun setContent(content: String?) {
        if (content?.isNotEmpty() == true) {
            findViewById<TextView>(R.id.mTVContent)?.text = content
        }
    }

    // Returns an empty string when the view is missing or its text is null.
    fun getContent(): String {
        return findViewById<TextView>(R.id.mTVContent)?.text?.toString() ?: ""
    }

    fun getContentText(): TextView {
        return findViewById(R.id.mTVContent)
    }

    init {
        readAttributes(attrs)
        LayoutInflater.from(context).inflate(R.layout.pp_view_personal_item, this, true)
        setTitle(this.mTitle)
        setContent(this.mContent)
    }
}
