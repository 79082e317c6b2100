/*
 * Builds a simple list dialog at runtime by appending TextView rows to the llContent LinearLayout,
 * with every builder method returning the dialog for chaining. Click and bold indices assume the
 * title is child 0, so withTitle should be called before withItems. For example, withTitle("T")
 * then withItems(["A","B"]) makes B child 2, and it is reported to the listener as index 1.
 */
package com.welnotix.android.framework.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.DisplayUtils

class ListBaseDialog(context: Context) : BaseDialog(context, R.layout.layout_list_base_dialog) {
    private fun addItemView(child: View) {
        child.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPx(40))
        findViewById<LinearLayout>(R.id.llContent).addView(child)
    }

    private fun addTextItem(txt: String, listener: DialogInterface.OnClickListener?) {
        val txtView = TextView(context)
        txtView.text = txt
        txtView.gravity = Gravity.CENTER
        txtView.textSize = 16f
        txtView.setOnClickListener {
            // The index is computed at click time from the row's position minus one for the title
            // row; without a title, the first item reports -1.
            listener?.onClick(this,
                    findViewById<LinearLayout>(R.id.llContent).indexOfChild(it) - 1)
        }
        txtView.setTextColor(Color.BLACK)
        addItemView(txtView)
    }

    private fun addTitleItem(txt: String) {
        val txtView = TextView(context)
        txtView.text = txt
        txtView.gravity = Gravity.CENTER
        txtView.textSize = 20f
        txtView.setTextColor(Color.BLACK)
        txtView.typeface = Typeface.DEFAULT_BOLD
        addItemView(txtView)
    }

    /**
     * Delegates to the superclass method only so the call can return this for chaining.
     */
    fun withCancelable(flag: Boolean): ListBaseDialog {
        super.setCancelable(flag)
        return this
    }

    fun withItems(items: List<String>,
            listener: DialogInterface.OnClickListener): ListBaseDialog {
        items.forEach {
            addTextItem(it, listener)
        }
        return this
    }

    fun boldItem(index: Int): ListBaseDialog {
        if (index >= 0) {
            // The +1 skips the title row. An out-of-range index makes getChildAt return null and
            // leaves the list unchanged, and the cast holds because only TextViews are added.
            val view = findViewById<LinearLayout>(R.id.llContent).getChildAt(index + 1)
            if (view != null) {
                (view as TextView).typeface = Typeface.DEFAULT_BOLD
            }
        }
        return this
    }

    fun withTitle(title: String?): ListBaseDialog {
        // A null title still adds an empty row, which keeps the one-row offset that item indices
        // rely on.
        addTitleItem(title ?: "")
        return this
    }
}
