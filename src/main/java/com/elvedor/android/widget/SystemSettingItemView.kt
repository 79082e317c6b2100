/*
 * Draws one settings row holding a title, a description and an optional control label whose text
 * and enabled state follow an on/off flag. The init block reads the XML attributes into the four
 * fields, then passes each through its setter, so the views match the attributes on creation. The
 * same setters keep the fields in step when called later.
 */
package com.elvedor.android.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView
import com.zallevan.android.R

class SystemSettingItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(
        context,
        attrs,
        defStyleAttr
    ) {

    /**
     * 标题
     */
    var mTitle: String? = null

    /**
     * 内容
     */
    var mContent: String? = null

    /**
     * 是否开启
     */
    var mOpenSetting: Boolean = false

    /**
     * 是否显示启用
     */
    var mShowOpen: Boolean = true


    init {
        // Inflation must come first, because every setter finds its views with findViewById.
        LayoutInflater.from(context).inflate(R.layout.pp_item_system_setting_view, this, true)

        loadAttributes(attrs)
        setShowSystemOpen(mShowOpen)
        setSystemOpen(mOpenSetting)
        setContent(mContent)
        setTitle(mTitle)

    }


    private fun loadAttributes(attrs: AttributeSet?) {
        // If the TypedArray is null, each field takes the fallback after ?:, which equals the
        // getter default.
        val a = context?.obtainStyledAttributes(attrs, R.styleable.SystemSettingItemView)

        mTitle = a?.getString(R.styleable.SystemSettingItemView_ssi_title)

        mContent = a?.getString(R.styleable.SystemSettingItemView_ssi_content)

        mOpenSetting = a?.getBoolean(R.styleable.SystemSettingItemView_ssi_open_setting, false) ?: false

        mShowOpen = a?.getBoolean(R.styleable.SystemSettingItemView_ssi_show_open, true) ?: true

        a?.recycle()
    }

    //设置描述
    fun setContent(content: String?) {
        // Null or empty text is ignored, leaving whatever text the view already shows.
        if (!TextUtils.isEmpty(content)) {
            findViewById<TextView>(R.id.mTVDescribe)?.text = content
        }
    }

    fun setShowSystemOpen(showOpen: Boolean) {
        mShowOpen = showOpen
        if (showOpen) {
            findViewById<Space>(R.id.mSpace).visibility = View.VISIBLE
            findViewById<TextView>(R.id.mTVControl).visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the spacer and the control take no room in the row.
            findViewById<Space>(R.id.mSpace).visibility = View.GONE
            findViewById<TextView>(R.id.mTVControl).visibility = View.GONE
        }
    }

    /**
     * 设置点击回调
     */
    fun setSystemListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.mTVControl).setOnClickListener(listener)
    }

    //是否打开
    fun setSystemOpen(openSetting: Boolean) {
        mOpenSetting = openSetting

        // The label switches between one text for on and another for off. The control and the
        // whole row are disabled while the setting is on, so the listener from setSystemListener
        // only gets clicks while it is off.
        if (openSetting) {
            findViewById<TextView>(R.id.mTVControl).text = "已开启"
        } else {
            findViewById<TextView>(R.id.mTVControl).text = "快速设置"
        }

        findViewById<TextView>(R.id.mTVControl).isEnabled = !openSetting

        this.isEnabled = !openSetting

    }


    fun setTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.mTVTitle)?.text = title
        }
    }

}
