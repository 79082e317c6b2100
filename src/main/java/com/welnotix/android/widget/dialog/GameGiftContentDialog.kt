/*
 * Shows a full-screen dialog, not cancelable by back press or outside tap, with a three-column
 * grid of game gifts fetched from the v1 API each time it opens. show() calls requestGiftCount,
 * which tags its request and fills the inner adapter with items whose count is above zero.
 * dismiss() unregisters that tag with RetrofitManager. Each cell compares the user's level with
 * the item's level. When the level is reached and the count is positive, the use button closes
 * this dialog and opens the room's game list; otherwise it shows a disabled image, plus a toast
 * naming the required level when the level is short.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.GameGiftCountResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class GameGiftContentDialog(context: Context?) : BaseDialog(context, R.layout.dialog_game_gift_content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER) {

    /**
     * Passed to setTag on each request in requestGiftCount, so dismiss() can unregister it under
     * the same value.
     */
    val TAG: String = "GameGiftContentDialog"

    /**
     * First accessed in init when attached to the RecyclerView; later responses replace its
     * contents through setData.
     */
    val mAdapter: GameGiftCountAdapter by lazy { GameGiftCountAdapter() }
    /**
     * Created on the first tap of the question icon and reused for later taps.
     */
    val mGameHelpDialog: GameGiftBagDialog.GameGiftHelpDialog by lazy { GameGiftBagDialog.GameGiftHelpDialog(context) }

    init {
        // Back presses and outside taps no longer close the dialog; the close icon and the use
        // button call dismiss() directly.
        setCancelable(false)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.ivQuestion).setOnClickListener {
            mGameHelpDialog.show()
        }
        findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            it.adapter = mAdapter
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after super.dismiss() and releases what RetrofitManager holds under TAG, matching
        // the setTag call in requestGiftCount.
        RetrofitManager.unregister(TAG)
    }

    override fun show() {
        super.show()
        // Fetched after super.show(), so every opening requests fresh counts; until the response
        // arrives the grid keeps the list from the previous showing.
        requestGiftCount()
    }

    fun requestGiftCount() {
        val directUrl = APIConfig.getCryoliteApiV1Url()
        RetrofitManager.getApiService(directUrl, ApiV1SerVice::class.java)
            .gameGiftCount().setTag(TAG).enqueue(object : RequestCallback<GameGiftCountResult> {
                override fun onRequestSuccess(result: GameGiftCountResult?) {
                    // A null result leaves the current list unchanged.
                    result?.let { data ->
                        // only gifts the user still owns are listed
                        mAdapter.setData(data.dataList.filter { it.count > 0 })
                    }
                }

                override fun onRequestFailure(result: GameGiftCountResult?) {
                }
            })
    }

    inner class GameGiftCountAdapter : BaseRecyclerViewAdapter() {

        /**
         * Emptied and refilled in place by setData rather than reassigned.
         */
        var mData: MutableList<GameGiftCountResult.GameGiftCountItem> = arrayListOf()

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            (holder as GameGiftCountViewHolder).also { it ->
                val item = mData[position]
                val view = it.itemView

                view.findViewById<ImageView>(R.id.ivGift).also { iv ->
                    ImageUtils.loadUrlWithMaxSize(iv, item.image, R.drawable.default_gift_icon)
                }

                view.findViewById<TextView>(R.id.tvGName).also {
                    // Label is title, "x", then count; a title "Ticket" with count 3 gives
                    // "Ticketx3".
                    it.text = StringBuilder().append(item.title).append("x").append(item.count).toString()
                }

                // For lists from requestGiftCount this is always true, since that call already
                // drops counts of zero or less.
                val gift = item.count > 0
                // With user level 5 and item.level 8 this is false, so the badge shows and the
                // button is disabled; at user level 8 or above it is true.
                val level = UserUtils.getUserLevel() >= item.level
                // The badge shows the level name needed when the user's level is below
                // item.level.
                if (!level) {
                    view.findViewById<RoundTextView>(R.id.tvLevel).also {
                        it.visibility = View.VISIBLE
                        it.text = StringBuilder().append("Lv").append(item.level).append("级解锁").toString()
                        it.text = StringBuilder().append(LevelUtils.getLevelName(item.level.toLong())).append("解锁").toString()
                    }
                } else {
                    // Hidden explicitly because cell views are reused, and a recycled cell may
                    // still show the badge from a locked item.
                    view.findViewById<RoundTextView>(R.id.tvLevel).also {
                        it.visibility = View.GONE
                    }
                }

                if (level && gift) {
                    view.findViewById<ImageView>(R.id.ivGiftUse).also {
                        it.setImageResource(R.drawable.game_gift_user_enable)
                        // Both branches set a listener on every bind, so a reused button never
                        // keeps the action of its previous item.
                        it.setOnClickListener {
                            // This dialog closes first, then the shared RoomBottomManager instance
                            // shows the game list.
                            dismiss()
                            RoomBottomManager.getInstance().showGameListDialog()
                        }
                    }
                } else {
                    view.findViewById<ImageView>(R.id.ivGiftUse).also {
                        it.setImageResource(R.drawable.game_gift_use_unable)
                        it.setOnClickListener {
                            // When the level is met but the count is not positive, the tap does
                            // nothing.
                            if (!level) {
                                PromptUtils.showToast(StringBuilder().append("升级到").append(LevelUtils.getLevelName(item.level.toLong())).append("可解锁该游戏").toString())
                            }
                        }
                    }
                }
            }
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_game_cout_gift, parent, false)
            return GameGiftCountViewHolder(view)
        }

        fun setData(list: List<GameGiftCountResult.GameGiftCountItem>) {
            mData.clear()
            mData.addAll(list)
            // Rebinds every cell because the whole list was swapped.
            notifyDataSetChanged()
        }

        inner class GameGiftCountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
