package com.elvedor.android.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * Dialog counterpart of [LocalFragment]: subclasses supply the layout and fill it in
 * onInitFastData once the view exists. The window has no title and a transparent background (the
 * layout draws its own card), sits at [getGravity] and is [getDialogWidth] wide; bottom dialogs
 * span the screen by default, others wrap their content.
 */
abstract class LocalDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitFastData()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(getGravity())
            window.setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    protected abstract fun getLayoutRes(): Int

    /**
     * Fills the view; runs on every view creation.
     */
    protected abstract fun onInitFastData()

    protected open fun getGravity(): Int = Gravity.CENTER

    protected open fun getDialogWidth(): Int {
        return if (getGravity() == Gravity.BOTTOM) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
    }

    /**
     * A width as a share of the screen width, e.g. 0.5f on a 1080px screen gives 540.
     */
    protected fun screenWidthRatio(ratio: Float): Int {
        return (resources.displayMetrics.widthPixels * ratio).toInt()
    }
}
