/*
 * Builds a dialog anchored to the bottom of the window, with one tappable text row per message,
 * thin lines between rows and an optional cancel row below. Builder setters only store settings;
 * create turns them into views through createView and sizes the window to full width, so settings
 * changed after create do not affect that sheet. Each tap is reported to the
 * ActionSheetClickListener, if one is set, and then the sheet is dismissed.
 */
package com.welnotix.android.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.framework.utils.DisplayUtils
import com.zallevan.android.R

class ActionSheet : Dialog {
    /**
     * The !! means a null context throws NullPointerException before the dialog is built.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, themeResId: Int) : super(context!!, themeResId)
    protected constructor(context: Context?, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context!!, cancelable, cancelListener)

    class Builder(context: Context) {
        var context : Context
        private var msgs = arrayOf<String>()
        private var colors = arrayOf<Int>()
        private var cancelTextColor = Color.parseColor("#fffe0034")
        private var cancelText = "取消"
        var needCancleText = true
        private var mTextSize = 16f
        private var cancelable = true
        private var actionSheetClickListener: ActionSheetClickListener? = null

        init {
            this.context = context
        }

        // Stacks the action block and the cancel row inside a 359dp-wide vertical layout; the
        // click handlers capture the given sheet so they can dismiss it.
        private fun createView(actionSheet: ActionSheet): View {
            val linearLayoutMain = LinearLayout(context)
            linearLayoutMain.layoutParams = LinearLayout.LayoutParams(DisplayUtils.dpToPx(359), LinearLayout.LayoutParams.WRAP_CONTENT)
            linearLayoutMain.orientation = LinearLayout.VERTICAL
            val linearLayoutAction = LinearLayout(context)
            linearLayoutAction.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            linearLayoutAction.setBackgroundResource(R.drawable.actionsheet_bg)
            linearLayoutAction.orientation = LinearLayout.VERTICAL
            // With an empty message array, the action block stays empty and no separators are
            // added.
            val length = msgs.size
            for (i in 0 until length) {
                val textView = TextView(context)
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                textView.gravity = Gravity.CENTER
                textView.text = msgs[i]
                textView.textSize = mTextSize
                var color = Color.parseColor("#ff292929")
                // Row position passed to onItemClick, counting from 0.
                val index = i
                // Colors are matched by index, and rows beyond the colors array keep the default
                // text color; for example, three messages with one color leave rows 1 and 2 at the
                // default.
                if (i < colors.size) {
                    color = colors[i]
                }
                textView.setTextColor(color)
                // The listener runs before dismiss; with no listener set, a tap only dismisses the
                // sheet.
                textView.setOnClickListener({ v ->
                    if (actionSheetClickListener != null) {
                        actionSheetClickListener!!.onItemClick(actionSheet, index)
                    }
                    actionSheet.dismiss()
                })
                textView.layoutParams = layoutParams
                val padding = DisplayUtils.dpToPx(15)
                textView.setPadding(padding, padding, padding, padding)
                linearLayoutAction.addView(textView)
                // A 1dp divider goes between rows only, never after the last one.
                if (i != msgs.size - 1) {
                    val view = View(context)
                    view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(1))
                    view.setBackgroundColor(Color.parseColor("#80111111"))
                    linearLayoutAction.addView(view)
                }
            }
            linearLayoutMain.addView(linearLayoutAction)
            if (needCancleText) {
                val cancelAction = TextView(context)
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                cancelAction.gravity = Gravity.CENTER
                cancelAction.text = cancelText
                cancelAction.textSize = mTextSize
                cancelAction.setTextColor(cancelTextColor)
                // The 8dp top margin separates the cancel row from the action block.
                layoutParams.setMargins(0, DisplayUtils.dpToPx(8), 0, 0)
                val padding = DisplayUtils.dpToPx(15)
                cancelAction.setPadding(padding, padding, padding, padding)
                cancelAction.layoutParams = layoutParams
                cancelAction.setOnClickListener({ v ->
                    if (actionSheetClickListener != null) {
                        actionSheetClickListener!!.onCancleClick(actionSheet)
                    }
                    actionSheet.dismiss()
                })
                cancelAction.setBackgroundResource(R.drawable.actionsheet_bg)
                linearLayoutMain.addView(cancelAction)
            }
            return linearLayoutMain
        }

        // Each call builds a new sheet and view tree; the theme comes from
        // R.style.ActionSheetDialogStyle.
        fun create(): ActionSheet {
            val actionSheet = ActionSheet(context, R.style.ActionSheetDialogStyle)
            val view = createView(actionSheet)
            actionSheet.setCancelable(cancelable)
            actionSheet.setContentView(view)
            val dlgwin = actionSheet.window
            val mlayoutparam = dlgwin?.attributes
            // Window attributes are rewritten so the sheet spans the full window width, wraps its
            // height and sits at the bottom.
            mlayoutparam?.width = WindowManager.LayoutParams.MATCH_PARENT
            mlayoutparam?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dlgwin?.attributes = mlayoutparam
            dlgwin?.setGravity(Gravity.BOTTOM)
            return actionSheet
        }

        // Sets the row texts; their order gives the indices passed to onItemClick.
        fun setMessage(msgs: Array<String>): Builder {
            this.msgs = msgs
            return this
        }

        // Each entry is the color int for the row at the same index.
        fun setColor(colors: Array<Int>): Builder {
            this.colors = colors
            return this
        }

        fun setActionSheetClickListener(actionSheetClickListener: ActionSheetClickListener?): Builder {
            this.actionSheetClickListener = actionSheetClickListener
            return this
        }

        fun setCancelText(cancelText: String): Builder {
            this.cancelText = cancelText
            return this
        }

        fun setCancelTextColor(cancelTextColor: Int): Builder {
            this.cancelTextColor = cancelTextColor
            return this
        }

        fun setNeedCancleText(needCancleText: Boolean): Builder {
            this.needCancleText = needCancleText
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        // Creates and shows a new sheet without returning it, so the caller cannot dismiss it
        // directly.
        fun show() {
            val actionSheet = create()
            actionSheet.show()
        }
    }

    /**
     * Receives item taps with their 0-based index and taps on the cancel row; the sheet is
     * dismissed after either call.
     */
    interface ActionSheetClickListener {
        fun onItemClick(actionSheet: ActionSheet?, index: Int)

        fun onCancleClick(actionSheet: ActionSheet?)
    }
}
