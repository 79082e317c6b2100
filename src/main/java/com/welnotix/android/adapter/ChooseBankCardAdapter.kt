/*
 * Lists a user's bank cards in a RecyclerView, optionally followed by an add-card row. updateCards
 * fills the mixed items list with the card beans and then the BankType.AddBankCardType marker.
 * getItemViewType maps that marker to view type 6, which onExtendCreateView inflates as the add
 * row. Card rows show the bank name, a masked number and the remaining amount for the month. Taps
 * on a card, its delete button or the add row go to onCardItemClickListener, which must be
 * assigned before any row is clicked.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.cloudapi.result.BankCardResult
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R

class ChooseBankCardAdapter(private val mContext: Context) :
    BaseRecyclerViewAdapter() {
    /**
     * Marker object stored in items to stand for the add-card row.
     */
    enum class BankType {
        AddBankCardType
    }

    /**
     * Holds card beans and marker objects side by side, so each entry is type-checked when bound.
     */
    var items: ArrayList<Any> = ArrayList()
    /**
     * View type for the add-card marker; any other view type creates a card row.
     */
    val mAddCardViewType = 6
    /**
     * Read only inside click handlers, so clicking before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onCardItemClickListener: OnCardItemClickListener
    val hostContext: Context
        get() = mContext

    /**
     * Null data with showAdd true leaves only the add row, and with showAdd false an empty list;
     * the whole list is then redrawn.
     */
    fun updateCards(data: List<BankCardResult.ItemsBean>?, showAdd: Boolean) {
        items.clear()
        if (data != null) {
            items.addAll(data)
        }
        if (showAdd) {
            items.add(BankType.AddBankCardType)
        }
        notifyDataSetChanged()
    }

    override fun getAdapterItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        if (items[position] is BankCardResult) {
            return super.getItemViewType(position)
        } else if (items[position] === BankType.AddBankCardType) {
            return mAddCardViewType
        }
        return super.getItemViewType(position)
    }

    override fun isFullItem(viewType: Int): Boolean {
        return true
    }

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == mAddCardViewType) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_card_add, null)
            AddCardHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_card_normal, null)
            ChooseCardHolder(view)
        }
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        if (viewHolder is ChooseCardHolder) {
            val item = items[position]
            if (item is BankCardResult.ItemsBean) {
                val view = viewHolder.itemView
                (view.findViewById<View>(R.id.tvBankName) as TextView).text = item.bank_name
                // For 1234567890123456 the row shows "1234 **** **** **** 3456". A number of eight
                // or fewer characters shows only the mask, and a null number leaves the text
                // unchanged.
                val bank_card_no = item.bank_card_no
                if (bank_card_no != null) {
                    // Only the first and last four digits of the card number are shown
                    if (bank_card_no.length > 8) {
                        (view.findViewById<View>(R.id.tvBankNumber) as TextView).text =
                            bank_card_no.substring(0, 4) + " **** **** **** " + bank_card_no.substring(
                                bank_card_no.length - 4,
                                bank_card_no.length
                            )
                    } else {
                        (view.findViewById<View>(R.id.tvBankNumber) as TextView).text =
                            "**** **** **** "
                    }
                }
                (view.findViewById<View>(R.id.tvBankRemain) as TextView).text =
                    "本月剩余额度：" + item.balance
                // The listener receives the position captured when this row was bound.
                viewHolder.itemView.setOnClickListener { v ->
                    onCardItemClickListener.onCardClick(position)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
                val tvBankDelete = view.findViewById<View>(R.id.tvBankDel)
                // Delete is visible only for cards whose isCan_delete flag is set, though its
                // click listener is attached either way.
                tvBankDelete.visibility = if (item.isCan_delete) View.VISIBLE else View.GONE
                tvBankDelete.setOnClickListener { v ->
                    onCardItemClickListener.onCardDelete(position)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            }
        } else if (viewHolder is AddCardHolder) {
            // The add row reports no position, only the tap itself.
            viewHolder.itemView.setOnClickListener { v ->
                onCardItemClickListener.onAddCardClick()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
    }

    inner class ChooseCardHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )

    inner class AddCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnCardItemClickListener {
        fun onCardClick(position: Int)
        fun onCardDelete(position: Int)
        fun onAddCardClick()
    }
}
