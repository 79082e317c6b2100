/*
 * Shows a full-screen dialog that sells a game prop gift bag. On show it registers for pay-result
 * notifications and fetches the gift info, which fills the price labels, sets payPrice and feeds a
 * three-column grid adapter with the bag's items. Tapping a buy button validates the first gift
 * with the server, then opens either the pay screen with a PayBuilder filled from that gift or,
 * when no mobile number is bound, the quick SMS bind screen. A pay-success notification opens the
 * nested success dialog and closes this one, while a failure only closes it. dismiss undoes what
 * show set up.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.GameDetailInfo
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.fragment.login.showBackKey
import com.welnotix.android.fragment.login.bindMobileBackToMainKey
import com.welnotix.android.fragment.login.showJumpKey
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.pay_platform.PayDialogActivity
import com.welnotix.android.sdk.lib.request.GameBuyValidateResult
import com.welnotix.android.sdk.lib.request.GameGiftInfoResult
import com.welnotix.android.sdk.lib.request.PayBuilder
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.GameUtil
import com.welnotix.android.utils.applyColorSpan
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.zallevan.android.R

import java.math.BigDecimal

/**
 * 游戏礼包对话框
 */
class GameGiftBagDialog(context: Context?) : BaseDialog(context, R.layout.dialog_game_gift_bag, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER), OnDataChangeObserver {
    /**
     * Tag attached to both network requests, so dismiss can unregister them as a group through
     * RetrofitManager.unregister.
     */
    val TAG = "GameGiftBagDialog"
    /**
     * A single builder reused across buy taps; each successful validation overwrites its type,
     * amount, description and body before launching payment.
     */
    val payBuilder = PayBuilder()
    /**
     * Price in yuan used for the payment until requestGameInfo succeeds and replaces it with the
     * first gift's price.
     */
    var payPrice = 25
    /**
     * Column count of the item grid; the padding logic in requestGameInfo also uses it to size the
     * first row.
     */
    val spanCount = 3
    var mGameDetailInfo: GameDetailInfo? = null
    var mGameGiftInfoResult: GameGiftInfoResult? = null
    val mAdapter by lazy { GameGiftAdapter() }
    /**
     * Built once on first use and then reused, so each pay success shows the same success dialog
     * instance.
     */
    val mGameBuySuccessDialog: GameBuySuccessDialog by lazy {
        GameBuySuccessDialog(context)
    }

    /**
     * Switching the mode toggles between the single buy image with the first bottom background and
     * the llChoose row with the second background; any other value only stores the field and
     * leaves the views unchanged.
     */
    var type = GAME_BAG_BUY
        set(value) {
            field = value
            if (field == GAME_BAG_BUY) {
                findViewById<LinearLayout?>(R.id.llChoose)?.visibility = View.GONE
                findViewById<ImageView?>(R.id.ivBut)?.visibility = View.VISIBLE
                findViewById<ImageView?>(R.id.ivBottomBg)?.setImageResource(R.drawable.game_bag_dialog_bottom)
            } else if (field == GAME_BAG_TOOLBOX) {
                findViewById<LinearLayout?>(R.id.llChoose)?.visibility = View.VISIBLE
                findViewById<ImageView?>(R.id.ivBut)?.visibility = View.GONE
                findViewById<ImageView?>(R.id.ivBottomBg)?.setImageResource(R.drawable.game_bag_dialog_bottom2)

            }
        }

    /**
     * Shared by both buy buttons, and it acts only when gift info has loaded with at least one
     * gift.
     */
    private var buyClick = View.OnClickListener {
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b016")
        mGameGiftInfoResult?.game_gift?.let {
            if (it.isNotEmpty()) {

                val gift = it[0]
                // The server check runs before any payment, so the pay screen and the bind screen
                // only open from its success callback.
                RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).gameValidate(gift.id.toString()).setTag(TAG).enqueue(object : RequestCallback<GameBuyValidateResult> {
                    override fun onRequestFailure(result: GameBuyValidateResult?) {
                        if (result != null && result.serverMsg != null) {
                            PromptUtils.showToast(result.serverMsg)
                        }
                    }

                    override fun onRequestSuccess(result: GameBuyValidateResult?) {
                        if (result != null && result.buy_limit) {//true 校验成功
                            if (UserUtils.isMobileBound()){ //已绑定手机号
                                payBuilder.setBisinessType("GAME_GIFT")
                                // Built from an Int, so the amount has no fractional part; for
                                // example, payPrice 25 gives amount 25 and the description
                                // "25元道具礼包".
                                payBuilder.setBigDecimal(BigDecimal(payPrice))
                                payBuilder.setPayDesc("${payPrice}元道具礼包")
                                payBuilder.setBininessBody(hashMapOf(
                                    "bag_id" to gift.id,
                                    "platform" to "Android",
                                    "room_id" to LiveCommonData.getStarId()//房间号
                                ))
                                // The pay screen is launched only when the dialog still has a
                                // context.
                                context?.let { PayDialogActivity.launch(it,payBuilder) }
                            }else{//未绑定手机号 进入一键绑定功能
                                // For users without a bound mobile number, opens the quick SMS
                                // bind screen in bind-verify mode, with the jump and back options
                                // turned off and a flag asking it to return to main.
                                val intent = Intent(context, QuickVerifySmsActivity::class.java).apply {
                                    putExtra(bindMobileBackToMainKey,true)
                                    putExtra(showJumpKey,false)
                                    putExtra(showBackKey,false)
                                    putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_VERIFY_BIND)
                                }
                                context?.startActivity(intent)
                            }
                        } else {
                            // Shown when the result is null or buy_limit is false, including when
                            // the server answers successfully but refuses the purchase.
                            PromptUtils.showToast("校验失败")
                        }
                    }
                })
            }
        }
    }

    /**
     * Shown after a successful payment; both buttons close it, and the open-game button then
     * passes the "open_game_dialog" action to ImProviderManager.
     */
    class GameBuySuccessDialog(context: Context?) : BaseDialog(context, R.layout.dialog_game_buy_success, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER) {
        init {
            findViewById<TextView>(R.id.tvClose).apply {
                setOnClickListener {
                    dismiss()
                }
            }

            findViewById<TextView>(R.id.tvOpenGame).apply {
                setOnClickListener {
                    dismiss()
                    context?.let {
                        ImProviderManager.handleAction(it,"open_game_dialog","")
                    }
                }
            }
        }
    }

    /**
     * Wrap-content, cancelable help dialog that builds three rule lines, each mixing gray and red
     * color spans so the key phrases stand out.
     */
    class GameGiftHelpDialog(context: Context?) : BaseDialog(context, R.layout.dialog_game_gift_help, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {

        init {
            setCancelable(true)
            findViewById<TextView>(R.id.tvContent1).apply {
                text = SpannableStringBuilder().run {
                    append(applyColorSpan("该礼包每个新用户", "#ff666666"))
                    append(applyColorSpan("仅能购买1次", "#FF1E1E"))
                    this
                }
            }
            findViewById<TextView>(R.id.tvContent2).apply {
                text = SpannableStringBuilder().run {
                    append(applyColorSpan("游戏道具", "#ff666666"))
                    append(applyColorSpan("放置在【我的道具】中", "#FF1E1E"))
                    this
                }
            }
            findViewById<TextView>(R.id.tvContent3).apply {
                text = SpannableStringBuilder().run {
                    append(applyColorSpan("如有出现", "#ff666666"))
                    append(applyColorSpan("购买失败", "#FF1E1E"))
                    append(applyColorSpan("，或道具未发放的情况，请", "#ff666666"))
                    append(applyColorSpan("联系平台客服", "#FF1E1E"))
                    this
                }
            }
        }

    }

    /**
     * Registration happens on every show, and dismiss removes it, so notifications only arrive
     * while the dialog is open; the gift info is fetched again each time.
     */
    override fun show() {
        super.show()
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_RESULT_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_RESULT_FAILED, this)
        requestGameInfo()
    }

    override fun dismiss() {
        super.dismiss()
        // Pairs with setTag(TAG) on the validate and gift-info requests made by this dialog.
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    init {
        // The dialog cannot be closed with back or an outside tap; it closes only through the
        // close icon, entering a game, or a pay result.
        setCancelable(false)
        findViewById<ImageView>(R.id.ivClose).apply {
            setOnClickListener {
                dismiss()
            }
        }
        findViewById<ImageView>(R.id.ivQuestion).apply {
            setOnClickListener {
                // ivQuestion opens the frameHelp overlay inside this dialog, and tapping the
                // overlay hides it again.
                this@GameGiftBagDialog.findViewById<RelativeLayout>(R.id.frameHelp).visibility = View.VISIBLE
            }
        }

        findViewById<ImageView>(R.id.ivGameHelp).apply {
            setOnClickListener {
            }
        }

        findViewById<RelativeLayout>(R.id.frameHelp).apply {
            setOnClickListener {
                this@GameGiftBagDialog.findViewById<RelativeLayout>(R.id.frameHelp).visibility = View.GONE
            }
        }

        findViewById<ImageView>(R.id.ivBut).apply {
            setOnClickListener(buyClick)
        }

        findViewById<TextView>(R.id.ivBuyGameBut).apply {
            setOnClickListener(buyClick)
        }

        findViewById<ImageView>(R.id.ivEnterGameBut).apply {
            setOnClickListener {
                mGameDetailInfo?.let {
                    // Nothing happens unless mGameDetailInfo has been set from outside. When the
                    // user level is below minLevel, a toast names the level needed; for example,
                    // minLevel 5 gives "等级达到LV5后立即解锁".
                    if (UserUtils.getUserLevel() < it.minLevel) {
                        PromptUtils.showToast("等级达到LV${it.minLevel}后立即解锁")
                    } else {
                        context?.let { context ->
                            GameUtil.enterGame(it, context)
                            dismiss()
                        }
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tvOriginPrice).apply {
            // Sets the paint flags to strike-through so the original price appears crossed out
            // next to the sale price.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
            adapter = mAdapter
        }
    }

    /**
     * Inner adapter whose list may contain blank placeholder items that requestGameInfo inserts to
     * lay out the first grid row.
     */
    inner class GameGiftAdapter() : BaseRecyclerViewAdapter() {
        var mData = mutableListOf<GameGiftInfoResult.Item>()
        override fun onExtendCreateView(parent: ViewGroup?, type: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_game_gift_bag, parent, false)
            return GameGiftViewHolder(view)
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val holder: GameGiftViewHolder = viewHolder as GameGiftViewHolder
            val item = mData[position]
            // Blank items are made INVISIBLE rather than GONE, so they still take up their grid
            // cell and push real items into position.
            if (item.isEmptyItem) {
                viewHolder.itemView.findViewById<RoundRelativeLayout>(R.id.rootItem).visibility = View.INVISIBLE
            } else {
                viewHolder.itemView.findViewById<RoundRelativeLayout>(R.id.rootItem).visibility = View.VISIBLE
                ImageUtils.loadUrlWithMaxSize(viewHolder.itemView.findViewById<ImageView>(R.id.ivGift), item.image, R.drawable.default_gift_icon)
                viewHolder.itemView.findViewById<TextView>(R.id.tvGiftName).apply {
                    // Joins the fields with no spaces; for example, title "Coin", num 5 and unit
                    // "pcs" give "Coinx5pcs".
                    text = item.title + "x" + item.num + item.unit
                }
                viewHolder.itemView.findViewById<TextView>(R.id.tvGiftPrice).apply {
                    text = "价值" + item.coin + "柠檬币"
                    paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                }

            }
        }

        /**
         * Replaces the whole list and redraws every cell; an empty list clears the grid.
         */
        fun setData(list: List<GameGiftInfoResult.Item>) {
            mData.clear()
            mData.addAll(list)
            notifyDataSetChanged()
        }

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        inner class GameGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }

    /**
     * On success, the separate success dialog is shown before this one closes, so it stays on
     * screen after dismiss; other issue keys are ignored.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_PAY_RESULT_SUCCESS -> {
                mGameBuySuccessDialog.show()
                dismiss()
            }
            IssueKey.ISSUE_PAY_RESULT_FAILED -> {
                dismiss()
            }
            else -> {

            }
        }
    }

    fun requestGameInfo() {
        // Retried up to three times; on final failure only the server message is shown as a toast,
        // and the grid and labels keep their previous content.
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java).gameGiftInfo().setTag(TAG).retry(3).enqueue(
                object : RequestCallback<GameGiftInfoResult> {
                    override fun onRequestFailure(result: GameGiftInfoResult?) {
                        if (result != null && result.serverMsg != null) {
                            PromptUtils.showToast(result.serverMsg)
                        }
                    }

                    override fun onRequestSuccess(result: GameGiftInfoResult?) {
                        // Stored so buyClick can later read the first gift's id; a null result
                        // leaves the views untouched.
                        mGameGiftInfoResult = result
                        mGameGiftInfoResult?.game_gift?.let {
                            if (it.isNotEmpty()) {
                                val gift = it[0]
                                findViewById<TextView>(R.id.tvOriginPrice)?.apply {
                                    text = "原价：${gift.display_price}元"
                                }
                                findViewById<TextView>(R.id.tvBuyText)?.apply {
                                    text = gift.price.toString() + "元  立即购买"
                                }
                                findViewById<TextView>(R.id.ivBuyGameBut)?.apply {
                                    text = "\"" + gift.price.toString() + "元立即购买\""
                                }
                                // Only the first gift in game_gift is shown and sold, and any
                                // later gifts are ignored.
                                payPrice = gift.price

                                // The cast keeps the same list object, so the reordering below
                                // also changes the items held inside mGameGiftInfoResult.
                                var list: MutableList<GameGiftInfoResult.Item> = gift.items as MutableList<GameGiftInfoResult.Item>

                                // 7~9个礼物时，首行用空白项补齐居中显示
                                val mod = if (list.size in 7..9) {
                                    9 - list.size
                                } else {
                                    0
                                }
                                if (mod in 1..2) {
                                    val itemAddList = mutableListOf<GameGiftInfoResult.Item>()
                                    // Takes the items that belong on the short first row: 3 - 1 =
                                    // 2 items for size 8, or 3 - 2 = 1 item for size 7.
                                    itemAddList.addAll(list.subList(0, spanCount - mod))
                                    // Removes those items from the main list by equality, leaving
                                    // the remaining 6 to fill two full rows.
                                    list.removeAll(itemAddList)
                                    // With one item, the row becomes blank, item, blank so the
                                    // item sits in the middle. With two items, the row becomes
                                    // item, item, blank. Either way the list totals 9.
                                    when (itemAddList.size) {
                                        1 -> {
                                            itemAddList.add(0, GameGiftInfoResult.Item(true))
                                            itemAddList.add(GameGiftInfoResult.Item(true))

                                        }
                                        2 -> {
                                            itemAddList.add(GameGiftInfoResult.Item(true))
                                        }
                                    }
                                    // Puts the padded first row back in front, so it fills exactly
                                    // one grid row of spanCount cells.
                                    list.addAll(0, itemAddList)
                                }
                                mAdapter.setData(list)
                            }
                        }
                    }
                }
        )
    }
}
