/*
 * Builds a bottom-anchored action-sheet dialog entirely from views created in code. The sheet is a
 * background block with an optional title and one centered row per message, thin dividers between
 * the rows, then an 8 dp gray gap and a separate cancel row. UiActionSheet only forwards to
 * Dialog's constructors, and all layout and wiring live in the nested Builder. Chainable setters
 * collect the settings. build() creates the dialog first so buildContentView can hand that
 * instance to every click handler, and only then sizes the window full-width, pins it to the
 * bottom and sets its dim. Each row click notifies the optional ActionSheetClickListener and then
 * dismisses the sheet.
 */
package com.welnotix.android.framework.widget.baseUi

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.DisplayUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class UiActionSheet : Dialog {

    /**
     * Interface definition for a callback to be invoked when an item in this dialog is clicked.
     */
    interface ActionSheetClickListener {
        /**
         * Called when an item is clicked.
         *
         * @param actionSheet
         * 回调的本实例
         * @param index
         * 当前按钮下标 （第一个按钮为 0）
         */
        fun onItemClick(actionSheet: UiActionSheet?, index: Int)

        /**
         * Called when Cancel is clicked.
         *
         * @param actionSheet
         * 当前实例
         */
        fun onCancleClick(actionSheet: UiActionSheet?)
    }

    /**
     * Creates a new ActionSheet Dialog Object
     *
     * @param context
     * Activity Context
     */
    constructor(context: Context) : super(context) {}

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    protected constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {}

    /**
     * Builder for an UiActionSheet
     *
     * @param context
     * Acitivity Context
     */
    class Builder(
        /**
         * The parent Context for this Builder.
         */
        var context: Context) {
        /**
         * Padding for all four sides of every message row and of the cancel row. It goes through
         * DisplayUtils.dpToPx at build time, so 13 becomes dpToPx(13) pixels.
         */
        private var padding = 13

        /**
         * TextSize for each button in the ActionSheet
         */
        private var textSize = 15f

        /**
         * Messages to be shown on each button. The *i*th entry corresponds to
         * the index of each button
         */
        private var messages = arrayOf<String>(
        )

        /**
         * 背景透明度(默认值 -1 时不使背景变暗)
         */
        private var dimAmount = -1f
        /**
         * Per-row text colors, matched to messages by index. A shorter array leaves later rows in
         * the default color held in `white`, and surplus entries are ignored. For example, three
         * messages with a one-entry array give row 0 colors[0] and rows 1 and 2 the default.
         */
        private var colors: Array<Int> = arrayOf()
        /**
         * When null, no title row is added. A title does not shift the index reported to
         * onItemClick.
         */
        private var title: String? = null
        /**
         * Optional: when null, clicks still dismiss the sheet.
         */
        private var clickListener: ActionSheetClickListener? = null
        private var cancelText = "取消"
        private var cancelTextColor = Color.parseColor("#ff666666")
        /**
         * Passed to Dialog.setCancelable in build(). It has no effect on the cancel row, which
         * dismisses the sheet regardless.
         */
        private var cancelable = true

        fun setCancelText(cancelText: String): Builder {
            this.cancelText = cancelText
            return this
        }

        fun setCancelTextColor(cancelTextColor: Int): Builder {
            this.cancelTextColor = cancelTextColor
            return this
        }

        fun setMessages(msgs: Array<String>): Builder {
            messages = msgs
            return this
        }

        fun setTextSize(textSize: Float): Builder {
            this.textSize = textSize
            return this
        }

        /**
         * -1 is the no-dimming value, and build() turns it into a window dim of 0. Any other value
         * reaches the window unchanged, so 0.5f sets a dim amount of 0.5.
         */
        fun setDimAmount(dimamount: Float): Builder {
            dimAmount = dimamount
            return this
        }

        fun setColors(colors: Array<Int>): Builder {
            this.colors = colors
            return this
        }

        fun setTitle(titleText: String): Builder {
            title = titleText
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setActionSheetClickListener(actionSheetClickListener: ActionSheetClickListener?): Builder {
            clickListener = actionSheetClickListener
            return this
        }

        /**
         * The sheet parameter is only used so the click handlers can report and dismiss that
         * dialog. The order of the addView calls is the on-screen order: title, rows with
         * dividers, the gap, then the cancel row.
         */
        private fun buildContentView(sheet: UiActionSheet): View {
            val outLayout = LinearLayout(context)
            outLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            outLayout.orientation = LinearLayout.VERTICAL

            // contentView
            val contentLayout = LinearLayout(context)
            contentLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            contentLayout.setBackgroundResource(R.drawable.uiactionsheet_bg)
            contentLayout.orientation = LinearLayout.VERTICAL
            // Default text color for the title and for any row without a colors entry.
            val white = Color.parseColor("#ff333333")
            if (title != null) {
                val tvTitle = TextView(context)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                tvTitle.gravity = Gravity.CENTER
                tvTitle.text = title
                tvTitle.textSize = 17f
                tvTitle.setTextColor(white)
                tvTitle.layoutParams = params
                contentLayout.addView(tvTitle)
            }
            var length = messages.size
            // With an empty messages array this loop adds nothing, leaving only the title (if any)
            // above the cancel row.
            for (i in 0 until length) {
                val tvMsg = TextView(context)
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                tvMsg.gravity = Gravity.CENTER
                tvMsg.text = messages[i]
                tvMsg.textSize = textSize
                var color = white
                if (i < colors.size) {
                    color = colors[i]
                }
                // Index passed to onItemClick: the zero-based position in messages, the same
                // whether or not a title row exists.
                val c = i
                tvMsg.setTextColor(color)
                tvMsg.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(view: View) {
                        // The listener runs before dismiss, so it sees the sheet still showing.
                        // The sheet is dismissed even when no listener is set, and the analytics
                        // tracking call comes last.
                        if (clickListener != null) {
                            clickListener!!.onItemClick(sheet, c)
                        }
                        sheet.dismiss()
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                })
                tvMsg.layoutParams = params
                val c1 = DisplayUtils.dpToPx(padding)
                tvMsg.setPadding(c1, c1, c1, c1)
                contentLayout.addView(tvMsg)

                // 构造分隔线
                if(i != messages.size -1){
                    // Dividers go only between rows: three messages give two 0.5 dp lines, and a
                    // single message gives none.
                    val view = View(context)
                    view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxFloat(0.5f).toInt())
                    view.setBackgroundColor(Color.parseColor("#ECECEC"))
                    contentLayout.addView(view)
                }

            }
            outLayout.addView(contentLayout)
            // 取消按钮
            val cancelTV = TextView(context)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            cancelTV.gravity = Gravity.CENTER
            cancelTV.text = cancelText
            cancelTV.textSize = textSize
            cancelTV.setTextColor(cancelTextColor)
            val c = DisplayUtils.dpToPx(padding)
            cancelTV.setPadding(c, c, c, c)
            cancelTV.layoutParams = params
            // The cancel row reports through onCancleClick, so it carries no index. Cancelling by
            // the back key does not reach this listener, since no cancel listener is registered
            // here.
            cancelTV.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(view: View) {
                    if (clickListener != null) {
                        clickListener!!.onCancleClick(sheet)
                    }
                    sheet.dismiss()
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }

            })
            cancelTV.setBackgroundColor(Color.parseColor("#FFFFFF"))

            //增加一个间距
            val view = View(context)
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(8))
            view.setBackgroundColor(Color.parseColor("#F8F8F8"))
            outLayout.addView(view)
            outLayout.addView(cancelTV)
            return outLayout
        }

        /**
         * Builds an UIActionSheet
         *
         * @return sheet the created dialog.
         */
        fun build(): UiActionSheet {
            // The dialog is created before its content so the click handlers built next can
            // capture it.
            val sheet = UiActionSheet(context, R.style.UiActionSheetDialogStyle)
            val view = buildContentView(sheet)
            sheet.setCancelable(cancelable)
            // The content is set before the window attributes change. The window is then made full
            // width and wrap height and anchored to the bottom.
            sheet.setContentView(view)
            val dialogWindow = sheet.window
            val lp = dialogWindow?.attributes
            lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (dialogWindow != null && lp != null) {
                dialogWindow.attributes = lp
            }
            dialogWindow?.setGravity(Gravity.BOTTOM)
            if (dimAmount == -1f) {
                dialogWindow?.setDimAmount(0f)
            } else {
                dialogWindow?.setDimAmount(dimAmount)
            }
            return sheet
        }

        /**
         * Each call builds and shows a fresh dialog. Because the instance isn't returned, it can
         * only be closed by its own rows or by cancelling.
         */
        fun show2() {
            build().show()
        }
    }
}
