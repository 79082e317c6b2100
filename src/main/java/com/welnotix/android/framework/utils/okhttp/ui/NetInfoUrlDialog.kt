/*
 * A dialog that shows a title and some text and copies that text to the clipboard when the save
 * button is tapped. Callers configure it through the chained with* setters, which only store
 * values in a Config. onCreate then binds the views, attaches the click handlers, applies the
 * cancel flags and fills in the text. Setters must therefore be called before the first show() for
 * their values to take effect.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.okhttp.utils.NetWorkUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog

class NetInfoUrlDialog(context: Context?, layoutResID: Int = R.layout.dialog_net_url) : BaseDialog(context, layoutResID) {


    //视图
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var noSaveButton: TextView? = null
    private var saveButton: TextView? = null
    /**
     * Holds the caller's settings until onCreate reads them, since the views do not exist before
     * then.
     */
    private var config = Config()

    private class Config {
        var content: String? = null
        var title: String? = null
        var cancelable: Boolean = true
        var canceledOnTouchOutside: Boolean = true
    }


    /**
     * Trims only what is displayed. A 450-character content shows its first 200 characters, while
     * the save button still copies all 450.
     */
    private fun originContentText(content: String): String {
        return when {
            content.length > 200 -> content.substring(0, 200)
            else -> content
        }
    }


    /**
     * A null or empty title falls back to the default heading. A null content closes the dialog as
     * soon as it is created, so content must be set before show().
     */
    private fun initData() {
        if (config.title != null && (config.title?.length ?: 0) > 0) {
            titleView?.setText(config.title)
        } else {
            titleView?.setText("复制下面数据")
        }
        if (config.content != null) {
            contentView?.setText(originContentText(config.content!!))
        } else {
            dismiss()
        }

    }


    private fun bindViews() {
        titleView = findViewById(R.id.tvTitle)
        contentView = findViewById(R.id.tv_content)
        noSaveButton = findViewById(R.id.tv_no_save)
        saveButton = findViewById(R.id.tv_save)
    }

    private fun setClickListeners() {
        noSaveButton?.setOnClickListener { dismiss() }
        // Copies the full, untrimmed config.content. When content is null, the tap only dismisses
        // the dialog.
        saveButton?.setOnClickListener {
            config.content?.let { content ->
                NetWorkUtils.copyToClipboard(context, content)
            }
            dismiss()
        }
    }

    fun withContent(content: String?): NetInfoUrlDialog {
        config.content = content
        return this
    }

    fun withTitle(title: String?): NetInfoUrlDialog {
        config.title = title
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are bound before initData and the listeners, because both write into these fields
        // and would silently do nothing on null references.
        bindViews()
        setClickListeners()
        setCancelable(config.cancelable)
        setCanceledOnTouchOutside(config.canceledOnTouchOutside)
        initData()
    }

    fun withCancelable(cancelable: Boolean): NetInfoUrlDialog {
        config.cancelable = cancelable
        return this
    }

    fun withCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): NetInfoUrlDialog {
        config.canceledOnTouchOutside = canceledOnTouchOutside
        return this
    }


}
