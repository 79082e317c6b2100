/*
 * Backs a grid of recharge amounts: each amount the current PayType supports gets a fixed button,
 * and one trailing cell holds a free-form input box. getView binds both kinds of cell from the
 * shared payType, selectedPosition and payCount fields, styles the selected cell, and publishes
 * the chosen amount through DataChangeNotification under ISSUE_SELECTED_PAY_AMOUNT. Clicks, focus
 * and text changes update selectedPosition and call notifyDataSetChanged, so every cell is rebound
 * with the new selection. setPayType must be called before cells are bound, since getView
 * dereferences payType with !!.
 */
package com.welnotix.android.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.TextView
import com.welnotix.android.cloudapi.config.PayType
import com.welnotix.android.cloudapi.data.NewUserShowTitleInPay
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.common.ClearEditText
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class PayAmountGridAdapter(private var context: Context) : BaseAdapter() {
    
    private var payType: PayType? = null  // 当前选中的充值渠道
    /**
     * Index into the grid cells, where index supportMoney.size is the custom input cell; it starts
     * at 0 and setPayType resets it to 1.
     */
    private var selectedPosition = 0      // 当前选中的位置
    private var payCount = 0              // 为 0 时显示金额提示标签
    /**
     * Read once when the adapter is built; when it is null, getTitleByAmount returns null and no
     * label text is found.
     */
    private val userShowTitles =
        PropertiesUtils.getNewUserShowTitleInPay()  // 按金额区间显示的提示语

    /**
     * 通过金额获取对应区间的提示语
     */
    private fun getTitleByAmount(count: String, isUsDollar: Boolean): String? {
        // Text that is not an integer, such as "12.5" or "abc", counts as 1 and lands in the
        // lowest band.
        val amount = count.toIntOrNull() ?: 1
        val titles = userShowTitles ?: return null
        // Dollar amounts are multiplied by 6 before banding: "5" becomes 30 and takes
        // title_10_100, while "20" becomes 120 and takes title_100_over.
        val preAmount = if (isUsDollar) amount * 6 else amount
        // Zero or negative amounts fall to the else branch and get null.
        return when (preAmount) {
            in 1..9 -> titles.title_1_10
            in 10..99 -> titles.title_10_100
            else -> if (preAmount >= 100) titles.title_100_over else null
        }
    }

    /**
     * 设置充值渠道
     */
    fun setPayType(payType: PayType) {
        // Does not rebind by itself; the grid redraws on the next notifyDataSetChanged, such as
        // the one in setPayCount.
        selectedPosition = 1
        this.payType = payType
    }

    fun setPayCount(payCount: Int) {
        this.payCount = payCount
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // One cell per supported amount plus the trailing input cell: five amounts give 6 cells,
        // with index 5 as the input. With no payType, only the input cell is counted.
        return payType?.let { 1 + it.supportMoney.size } ?: 1
    }

    override fun getItem(position: Int): Any? {
        return payType?.let { it.supportMoney[position] }
    }

    override fun getItemId(position: Int): Long = position.toLong()

    @SuppressLint("SetTextI18n", "ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder

        // A ViewHolder is created and stored in the tag on first inflation; recycled views reuse
        // it.
        if (convertView == null) {
            view = View.inflate(context, R.layout.layout_pay_amount_grid_item, null)
            holder = ViewHolder().apply {
                amountEditText = view.findViewById<View>(R.id.amount_et) as ClearEditText
                amountTextView = view.findViewById<View>(R.id.amount_tv) as TextView
                titleMoneyView = view.findViewById(R.id.title_money)
            }
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // 样式设置：根据选中状态动态修改 UI
        if (selectedPosition == position) {
            holder.amountTextView?.apply {
                setTextColor(Color.parseColor("#fffc455d"))
                setBackgroundResource(R.drawable.shape_draw_cash_btn)
            }
            holder.amountEditText?.apply {
                setTextColor(Color.parseColor("#ff999999"))
                setBackgroundResource(R.drawable.shape_draw_cash_btn)
            }
            styleRoundTextView(holder.titleMoneyView!!, true)
        } else {
            holder.amountTextView?.apply {
                setTextColor(Color.parseColor("#ff999999"))
                setBackgroundResource(R.drawable.shape_round_sign_btn)
            }
            holder.amountEditText?.apply {
                setTextColor(Color.parseColor("#ff999999"))
                setBackgroundResource(R.drawable.shape_round_sign_btn)
            }
            styleRoundTextView(holder.titleMoneyView!!, false)
        }

        // 设置金额布局（区分自定义金额输入和普通金额按钮）
        if (position + 1 == count) {
            holder.amountTextView?.visibility = View.GONE
            holder.amountEditText?.visibility = View.VISIBLE
            holder.titleMoneyView?.visibility = View.GONE
        } else {
            // Normal cells keep the titleMoneyView visibility that styleRoundTextView chose unless
            // the label text turns out empty below.
            holder.amountTextView?.visibility = View.VISIBLE
            holder.amountEditText?.visibility = View.GONE
        }

        // The input cell, whose position equals supportMoney.size, skips the body of this block.
        payType!!.let { currentPayType ->
            currentPayType.supportMoney?.let { supportMoneyList ->
                if (position < supportMoneyList.size) {
                    val showTitle: String?
                    if (currentPayType.value == 5) {
                        holder.amountTextView?.text = "${supportMoneyList[position]} 美元"
                        showTitle = getTitleByAmount(supportMoneyList[position], true)
                    } else {
                        holder.amountTextView?.text = "${supportMoneyList[position]} 元"
                        showTitle = getTitleByAmount(supportMoneyList[position], false)
                    }
                    // A non-empty title keeps the visibility chosen by styleRoundTextView, so with
                    // a non-zero payCount the label stays hidden even though its text is set.
                    if (StringUtils.isEmpty(showTitle)) {
                        holder.titleMoneyView?.visibility = View.GONE
                    } else {
                        holder.titleMoneyView?.text = showTitle
                    }

                    // 初始化默认选中的金额（发布选中金额通知）
                    if (selectedPosition == position) {
                        DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_SELECTED_PAY_AMOUNT, supportMoneyList[position])
                    }

                    // 金额按钮点击事件
                    holder.amountTextView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Positions 1 to 4 map to their own event codes; position 0 and any
                            // other position use the default code.
                            val sensoresRouteEvent = when (position) {
                                1 -> "A063b003"
                                2 -> "A063b004"
                                3 -> "A063b005"
                                4 -> "A063b006"
                                else -> "A063b002"
                            }
                            SensorsAutoTrackUtils.getInstance().trackViewClick(v, sensoresRouteEvent)
                            selectedPosition = position
                            notifyDataSetChanged()
                        }
                    })
                }
            }
        }

        // 自定义金额输入框 -> 获取焦点/点击 -> 更新选中态 + 发布当前输入金额
        holder.amountEditText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tracked only when the input cell sits at index 5, that is, when the pay type has
                // five amounts.
                if (position == 5) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A063b007")
                }
                selectedPosition = position
                notifyDataSetChanged()
                DataChangeNotification.getInstance().notifyDataChanged(
                    IssueKey.ISSUE_SELECTED_PAY_AMOUNT,
                    (v as EditText).text.toString()
                )
            }
        })

        // Acts only on gaining focus; the input cell becomes selected and its current text is
        // published.
        holder.amountEditText?.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) return@OnFocusChangeListener
                selectedPosition = position
                if (position == 5) {
                    SensorsAutoTrackUtils.getInstance().trackViewClick(v, "A063b007")
                }
                notifyDataSetChanged()
                DataChangeNotification.getInstance().notifyDataChanged(
                    IssueKey.ISSUE_SELECTED_PAY_AMOUNT,
                    (v as EditText).text.toString()
                )
            }

        // 自定义金额输入框文本变化监听（限制两位小数、处理首位 0，并发布输入金额）
        if (convertView == null) holder.amountEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Each setText below re-enters this watcher with the corrected text, so the checks
                // run again on the new value.
                var input: CharSequence = s
                // 最多保留两位小数
                if (input.toString().contains(".")
                    && input.length - 1 - input.toString().indexOf(".") > 2
                ) {
                    input = input.toString().subSequence(0, input.toString().indexOf(".") + 3)
                    holder.amountEditText!!.setText(input)
                    holder.amountEditText!!.setSelection(input.length)
                }

                // 只输入小数点时在前面补 0
                if (input.toString().trim { it <= ' ' }.substring(0) == ".") {
                    input = "0$input"
                    holder.amountEditText!!.setText(input)
                    holder.amountEditText!!.setSelection(2)
                }

                // 判断首位是否为0的处理
                if (input.toString().startsWith("0")) {
                    if (input.toString().trim { it <= ' ' }.length > 1) {
                        val subString = input.toString().substring(1, 2)
                        if (subString != ".") {
                            holder.amountEditText!!.setText(input.subSequence(0, 1))
                            holder.amountEditText!!.setSelection(1)
                            // Returns early; afterTextChanged still publishes the trimmed text.
                            return
                        }
                    }
                }
            }

            // Publishes the trimmed box text after every change, including the changes made by the
            // setText corrections above.
            override fun afterTextChanged(edt: Editable) {
                edt.toString()
                DataChangeNotification.getInstance().notifyDataChanged(
                    IssueKey.ISSUE_SELECTED_PAY_AMOUNT,
                    holder.amountEditText!!.text.toString().trim { it <= ' ' }
                )
            }
        })

        return view
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    /**
     * 根据选中状态设置金额提示标签的样式，payCount 不为 0 时隐藏
     */
    private fun styleRoundTextView(roundTextView: RoundTextView, isSelected: Boolean) {
        // Any non-zero payCount hides the label on every cell, whatever the selection.
        if (payCount != 0) {
            roundTextView.visibility = View.GONE
            return
        }
        roundTextView.visibility = View.VISIBLE
        if (isSelected) {
            roundTextView.delegate.setBackgroundColor(Color.parseColor("#FF2339"))
            roundTextView.setTextColor(Color.parseColor("#ffffffff"))
        } else {
            roundTextView.delegate.setBackgroundColor(Color.parseColor("#F2F2F2"))
            roundTextView.setTextColor(Color.parseColor("#ff999999"))
        }
    }

    /**
     * One instance is stored in each cell's tag, and its fields are filled once at inflation.
     */
    inner class ViewHolder {
        var amountEditText: ClearEditText? = null
        var amountTextView: TextView? = null
        var titleMoneyView: RoundTextView? = null
    }
}
