/*
 * Shows the list of pay amounts: fixed-price rows and one editable row where the user types an
 * amount. Each fixed row shows its price and that price times PayManager.defaultPayValue, and
 * takes the selection style of the item's isSelected flag. A tap on a fixed row, or on the hint
 * over the edit row, goes through selectItem, which keeps one item selected and redraws the list.
 * The picked or typed amount is broadcast under ISSUE_SELECTED_PAY_AMOUNT. Typed text passes
 * through one shared TextWatcher; it keeps at most two decimals and a single leading zero, updates
 * the converted count, and shows a warning once the text reaches seven characters.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.cloudapi.config.PayType
import com.welnotix.android.cloudapi.data.NewUserShowTitleInPay
import com.welnotix.android.cloudapi.data.PayChooseData
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.helper.PayManager
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.DinNumEditTextView
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

import java.math.BigDecimal

/**
 * payType is kept in a property whose setter redraws every row, so a new unit label appears at
 * once.
 */
class ChooseMoneyAdapter(private val context: Context, payType: PayType) : BaseRecyclerViewAdapter() {
    var mData: List<PayChooseData>? = null
    var selectedMode = 1
        set(selectedMode) {
            field = selectedMode
            notifyDataSetChanged()
        }
    var payType: PayType = payType
        set(payType) {
            field = payType
            notifyDataSetChanged()
        }
    val editViewType = 6
    val normalViewType = 7
    var userShowTitle: NewUserShowTitleInPay? = null
    /**
     * An unset list counts as zero rows, so the adapter can be attached before setData is called.
     */
    override fun getAdapterItemCount(): Int {
        return mData?.size ?: 0
    }

    /**
     * Items whose type is 2 get the editable layout; every other type value falls back to the
     * fixed-price layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData?.get(position)?.type == 2) {
            editViewType
        } else {
            normalViewType
        }
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): ChooseMoneyViewHolder {
        return if (viewType == editViewType) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.pay_choose_edit_item, parent, false)
            ChooseMoneyViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.pay_choose_normal_item, parent, false)
            ChooseMoneyViewHolder(itemView)
        }
    }

    /**
     * Answers true for the edit type and for any other type that is not the normal one, so only
     * fixed-price rows answer false.
     */
    override fun isFullItem(type: Int): Boolean {
        return type != normalViewType
    }


    fun setData(data: List<PayChooseData>) {
        mData = data
        notifyDataSetChanged()
    }

    /**
     * Single-select rule: every item in mData is cleared and then this one is marked. The item
     * should come from mData, or two items can end up selected. Tapping the selected item again
     * returns early with no redraw. If mData is null, nothing changes, and the item itself is not
     * marked either.
     */
    fun selectItem(item: PayChooseData) {
        if (item.isSelected) return
        if (mData != null) {
            mData!!.forEach {
                it.isSelected = false
            }
            item.isSelected = true
            notifyDataSetChanged()
        }
    }

    /**
     * Binds a row by its view type and sets up its click, text and focus listeners again on every
     * bind. Nothing is drawn if the position has no item or the holder has no view.
     */
    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val item = mData?.get(position)
        val itemView = viewHolder?.itemView

        val itemViewType = getItemViewType(position)

        if (item != null) {
            if (itemView != null) {
                if (itemViewType == normalViewType) {
                    if (item.isShowGiftTip) {
                        itemView.findViewById<TextView>(R.id.tvSupport).text = item.tipText
                        itemView.findViewById<TextView>(R.id.tvSupport).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tvSupport).visibility = View.GONE
                    }

                    // Both operands go through BigDecimal built from strings, so the product has
                    // no binary rounding. toLong then drops any fraction: with a factor of 10, a
                    // price of 6.05 gives 60.5 and shows 60.
                    val price = BigDecimal(item.price.toString()).multiply(BigDecimal(PayManager.defaultPayValue.toString()))
                    itemView.findViewById<DinNumTextView>(R.id.tvLemonNum).text = StringUtils.formatCount(price.toLong())
                    itemView.findViewById<DinNumTextView>(R.id.tvMoneyNum).text = item.price
                    itemView.findViewById<TextView>(R.id.tvYuan).text = payType.unit

                    applyItemStyle(item, itemView)
                    // The click sends a tracking event, selects the item, hides the keyboard, then
                    // publishes the price as a Double. The order matters because selectItem
                    // redraws the list before listeners hear of the new amount.
                    itemView.setOnClickListener(View.OnClickListener { v ->
                        if (position == 5) {
                            // Row 5 has its own event id. Other rows add 2 to the position and
                            // append it, so position 3 sends the id ending in 5.
                            SensorsAutoTrackUtils.getInstance().trackEvent("A063b015")
                        } else {
                            SensorsAutoTrackUtils.getInstance().trackEvent("A063b00" + (position + 2))
                        }

                        selectItem(item)
                        InputMethodUtils.hideSoftInputForView(itemView)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SELECTED_PAY_AMOUNT, item.price.toDouble())
                    })
                } else if (itemViewType == editViewType) {
                    // A selected edit row hides its hint and checks the length warning against the
                    // current text. An unselected row shows the hint and hides the warning, which
                    // still keeps its space.
                    if (item.isSelected) {
                        itemView.findViewById<RoundTextView>(R.id.tvHint).visibility = View.GONE
                        refreshOutOfMaxHint(itemView, itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).text)
                    } else {
                        itemView.findViewById<RoundTextView>(R.id.tvHint).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvOutOfMax).visibility = View.INVISIBLE
                    }

                    itemView.findViewById<TextView>(R.id.tvYuanEdit).text = payType.unit
                    itemView.findViewById<RoundTextView>(R.id.tvHint).setOnClickListener(View.OnClickListener { v ->
                        selectItem(item)
                        SensorsAutoTrackUtils.getInstance().trackEvent("A063b007")
                        // Deferred to a later main-thread message, so focus and the keyboard are
                        // requested after the click handler and the redraw that selectItem queued
                        // have run.
                        itemView.post {
                            itemView.findViewById<RoundTextView>(R.id.tvHint).visibility = View.GONE
                            itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).isFocusable = true
                            itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).isFocusableInTouchMode = true
                            itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).requestFocus()
                            InputMethodUtils.showSoftInput2(itemView.findViewById<DinNumEditTextView>(R.id.tvEdit))
                        }
                        // Text already in the field is published at once on reselection. An empty
                        // field publishes nothing here.
                        if (!TextUtils.isEmpty(itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).text)) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SELECTED_PAY_AMOUNT, itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).text.toString().toDouble())
                        }
                    })

                    // The watcher is one object shared by the whole adapter. Its itemView is moved
                    // to the row bound last, so its edits and labels always act on that row.
                    // Removing it before adding it keeps a rebound view from holding it twice.
                    textChangeListener.itemView = itemView
                    itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).removeTextChangedListener(textChangeListener)
                    itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).addTextChangedListener(textChangeListener)
                    // A tap on the unit label next to the field puts the cursor after the last
                    // character.
                    itemView.findViewById<TextView>(R.id.tvYuanEdit).setOnClickListener {
                        itemView.findViewById<DinNumEditTextView>(R.id.tvEdit)?.setSelection(itemView.findViewById<DinNumEditTextView>(R.id.tvEdit)?.text?.length
                                ?: 0)
                    }

                    // On gaining focus the cursor moves to the end in a posted call, after the
                    // focus change is done, and becomes visible. Losing focus hides the cursor.
                    itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).onFocusChangeListener = object : View.OnFocusChangeListener {
                        override fun onFocusChange(v: View?, hasFocus: Boolean) {
                            if (hasFocus) {
                                itemView.post {
                                    itemView.findViewById<DinNumEditTextView>(R.id.tvEdit)?.setSelection(itemView.findViewById<DinNumEditTextView>(R.id.tvEdit)?.text?.length
                                            ?: 0)
                                    itemView.findViewById<DinNumEditTextView>(R.id.tvEdit)?.isCursorVisible = true
                                }
                            } else {
                                itemView.findViewById<DinNumEditTextView>(R.id.tvEdit)?.isCursorVisible = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Corrects the typed amount as it changes. Each setText below calls this watcher again from
     * within, so the inner call sees the corrected text before the outer call goes on.
     */
    private val textChangeListener = object : TextWatcher {
        // Must be set by onExtendBindView before any text event reaches the watcher; reading it
        // earlier throws.
        lateinit var itemView: View
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            refreshOutOfMaxHint(itemView, s)
            var tempString = s
            // Counts the digits after the first dot. For "12.345" the dot is at index 2 and the
            // length is 6, so 6 - 1 - 2 = 3 > 2, and the text is cut to its first 5 characters,
            // "12.34", with the cursor at the end.
            if (s.toString().contains(".")) { //小数点后最多两位
                if (tempString.length - 1 - s.toString().indexOf(".") > 2) {
                    tempString = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                    itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).setText(tempString)
                    itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).setSelection(tempString.length)
                }
            }

            //删除字符串里面的空格，然后取出来判断
            var buffer: CharSequence? = tempString.toString()
            //去掉字符串中的空格,回车,换行符,制表符
            var st: Int
            // Trims characters whose code is at or below a space from both ends. The loop walks
            // forward from st to the first such character's end, then sets check and walks back
            // from end.
            var end: Int
            st = 0
            end = buffer!!.length - 1
            var check = false
            while (st <= end) {
                if (buffer[if (!check) st else end].code <= ' '.code) {
                    if (!check) {
                        st++
                    } else end--
                } else {
                    if (!check) {
                        check = true
                    } else break
                }
            }
            //"." 全部换成  "0."
            buffer = buffer.subSequence(st, end + 1)
            // A lone "." (after trimming) becomes "0.", with the cursor after the dot at index 2.
            if (buffer.substring(0).equals(".", ignoreCase = true)) {
                tempString = "0$tempString"
                itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).setText(tempString)
                itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).setSelection(2)
            }
            // A leading zero may only be followed by a dot. For "05" the second character is not
            // ".", so the text drops back to "0" with the cursor at 1. "0.5" is kept, and a lone
            // "0" is kept because its trimmed length is 1.
            if (tempString.toString().startsWith("0")) {
                //--------------------复用上面的删除字符串中空格的方法开始----------------


                //复用上面的删除字符串中空格的方法
                var buffer: CharSequence? = tempString.toString()
                //去掉字符串中的空格,回车,换行符,制表符
                var st: Int
                var end: Int
                var tempCh: Char
                st = 0
                end = buffer!!.length - 1
                var check = false
                while (st <= end) {
                    tempCh = buffer[if (!check) st else end]
                    if (tempCh.code <= ' '.code) {
                        if (!check) {
                            st++
                        } else end--
                    } else {
                        if (!check) {
                            check = true
                        } else break
                    }
                }
                buffer = buffer.subSequence(st, end + 1)

                //--------------------复用上面的删除字符串中空格的方法结束----------------
                if (buffer.toString().length > 1) {
                    //如果第二个不是小数点
                    if (!tempString.toString().substring(1, 2).equals(".", ignoreCase = true)) {
                        itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).setText(tempString.subSequence(0, 1))
                        itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).setSelection(1)
                        return
                    }
                }
            }
        }

        // Reads the field's current text rather than s, so it sees any correction made in
        // onTextChanged. For example, with a factor of 100, "12.34" shows 1234 in tvLemonNumEdit.
        // Empty text clears the label and publishes 0.0.
        override fun afterTextChanged(s: Editable?) {
            var num = 0.0
            if (!TextUtils.isEmpty(itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).text.toString())) {
                num = itemView.findViewById<DinNumEditTextView>(R.id.tvEdit).text.toString().toDouble()
                // num.toString() gives BigDecimal the shortest decimal form of the double, so
                // 12.34 stays 12.34 instead of the longer binary value.
                val block = BigDecimal(num.toString())
                PayManager.getInstance().checkMinPayAmount(block)
                val price = block.multiply(BigDecimal(PayManager.defaultPayValue.toString()))
                // toLong drops any fraction of the product, so a product of 12.5 shows 12.
                val lemon = price.toLong()
                itemView.findViewById<DinNumTextView>(R.id.tvLemonNumEdit).text = StringUtils.formatCount(lemon)
            } else {
                itemView.findViewById<DinNumTextView>(R.id.tvLemonNumEdit).text = ""
            }
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SELECTED_PAY_AMOUNT, num)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    /**
     * Counts every character, the dot included. "1000000" and "1234.56" both reach 7 and show the
     * warning, while "999999" does not. INVISIBLE keeps the warning's space in the layout, so the
     * row does not jump.
     */
    private fun refreshOutOfMaxHint(itemView: View, s: CharSequence) {
        if (s.length >= 7) {
            itemView.findViewById<TextView>(R.id.tvOutOfMax).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.tvOutOfMax).visibility = View.INVISIBLE
        }
    }

    private fun getTitleByAmount(num: Double): String? {
        if (userShowTitle == null) return ""
        var title = ""
        if (num >= 0 && num < 10) {
            title = userShowTitle!!.title_1_10
        } else if (num >= 10 && num < 100) {
            title = userShowTitle!!.title_10_100
        } else if (num >= 100) {
            title = userShowTitle!!.title_100_over
        }
        return title
    }

    /**
     * Selection styling of a fixed-price row: the selected state sets one shared colour on the
     * border and all four texts and shows the tick icon. The unselected state sets its own colours
     * and hides the icon. Both branches set the same views, so a recycled row carries nothing over
     * from an earlier item.
     */
    private fun applyItemStyle(item: PayChooseData, itemView: View) {
        if (item.isSelected) {
            val pinkColor = Color.parseColor("#FF504D")
            itemView.findViewById<RoundRelativeLayout>(R.id.layoutItem).delegate.setStrokeColor(pinkColor)
            itemView.findViewById<DinNumTextView>(R.id.tvLemonNum).setTextColor(pinkColor)
            itemView.findViewById<TextView>(R.id.tvLemon).setTextColor(pinkColor)
            itemView.findViewById<DinNumTextView>(R.id.tvMoneyNum).setTextColor(pinkColor)
            itemView.findViewById<TextView>(R.id.tvYuan).setTextColor(pinkColor)
            itemView.findViewById<ImageView>(R.id.ivRight).visibility = View.VISIBLE
        } else {
            itemView.findViewById<RoundRelativeLayout>(R.id.layoutItem).delegate.setStrokeColor(Color.parseColor("#CCCCCC"))
            itemView.findViewById<DinNumTextView>(R.id.tvLemonNum).setTextColor(Color.parseColor("#292929"))
            itemView.findViewById<TextView>(R.id.tvLemon).setTextColor(Color.parseColor("#292929"))
            itemView.findViewById<DinNumTextView>(R.id.tvMoneyNum).setTextColor(Color.parseColor("#CCCCCC"))
            itemView.findViewById<TextView>(R.id.tvYuan).setTextColor(Color.parseColor("#CCCCCC"))
            itemView.findViewById<ImageView>(R.id.ivRight).visibility = View.GONE
        }
    }

    inner class ChooseMoneyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        userShowTitle = PropertiesUtils.getNewUserShowTitleInPay()
    }
}
