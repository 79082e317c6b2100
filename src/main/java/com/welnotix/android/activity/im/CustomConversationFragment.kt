/*
 * Extends the RongIM conversation screen for a private chat with targetId, adding a custom title
 * bar, input bar, gift sending and daily paid-chat limits. onViewCreated wires the views, reads
 * intent extras, loads cached limit and per-peer chat info before refreshing them from the server,
 * and requests the peer's profile, which showTitleData renders. onActivityCreated then builds the
 * PanelSwitchHelper, which showImGiftDialog and onDestroyView both depend on. Before each send,
 * sendMessage checks limitInfo, chatInfo and isOverTalkerNum, and rongCallBack raises
 * chatInfo.count after every accepted text or gift message. Observers, the click listener, the
 * request tag, the hand loop and the live animation are all set up during view creation and
 * released in onDestroyView.
 */
package com.welnotix.android.activity.im

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener
import com.effective.android.panel.utils.DisplayUtil
import com.effective.android.panel.view.panel.IPanelView
import com.effective.android.panel.view.panel.PanelView
import com.faceunity.utils.DensityUtil
import com.welnotix.android.activity.AccuseActivity
import com.welnotix.android.activity.im.adapter.MemeConversationAdapter
import com.welnotix.android.activity.im.dialog.BaseTopImageDialog
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.activity.im.view.AutoHidePannelRelativeLayout
import com.welnotix.android.activity.mobile.room.FollowGuideManager
import com.welnotix.android.activity.user.account.SmsCodeActivity
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.GiftUserInfo
import com.welnotix.android.cloudapi.data.ImExtraData
import com.welnotix.android.cloudapi.result.ChatDayCountResult
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.ImPayTipConfig
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.fragment.login.showBackKey
import com.welnotix.android.fragment.login.bindMobileBackToMainKey
import com.welnotix.android.fragment.login.showJumpKey
import com.welnotix.android.fragment.login.QuickVerifySmsActivity
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.getStageRoomMode
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.ImRoleInfo
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.support.im.message.GiftMessage
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.crash.CrashHelper
import com.welnotix.android.framework.utils.findGiftWithCachedTab
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.im_rongyun
import com.welnotix.android.framework.utils.report.im_send_error
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.baseUi.UiActionSheet
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.dialog.RoomGiftDialog.OnComboListener
import com.welnotix.android.utils.PreferenceUtils
import com.welnotix.android.utils.cmdReceivedId
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.dialog.ImPayTipDialog
import com.welnotix.android.widget.dialog.PayLiveDialog
import com.welnotix.android.widget.dialog.RoomMultipleGiftDialog
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.expression.ExpressionPanel
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage

/**
 * Implements OnImReceiveMessageListener so that onReceived refreshes the unread badge, and
 * OnDataChangeObserver so that onDataChanged can react to payment and phone-binding events.
 */
class CustomConversationFragment : ConversationFragment(), OnImReceiveMessageListener, OnDataChangeObserver {

    /**
     * Peer profile from the zoneUserInfo request; it stays null until requestData succeeds. The
     * title bar, gift recipient, pay tip dialog and report screen all read it, and each falls back
     * when it is missing.
     */
    var memeUserInfo: ZoneUserInfoResult? = null

    /**
     * Created on first use by showPayLiveDialog, reused afterwards, and dismissed in
     * onDestroyView.
     */
    var mPayLiveDialog: PayLiveDialog? = null

    /**
     * Created once in initGiftDialog, then released and set to null in onDestroyView, so the later
     * null-checked calls in showImGiftDialog do nothing.
     */
    var mGiftDialog: RoomMultipleGiftDialog? = null

    /**
     * Expression panel found inside panel_emotion and bound to tvEdit in onViewCreated.
     */
    var mEmojiBoard: ExpressionPanel? = null


    /**
     * Built in onActivityCreated. showImGiftDialog and onDestroyView call resetState on it, so
     * neither may run before it exists.
     */
    lateinit var mHelper: PanelSwitchHelper

    /**
     * Read from the intent in onViewCreated. Comparing it with fullImScreen() decides the stubView
     * height and the title background.
     */
    var imScreen = defaultImScreen()

    /**
     * Read from the intent; it shows or hides both the back arrow and the unread badge.
     */
    var showBack = true

    /**
     * Role from ImProviderManager.getImRole. Roles 1 to 3 hide the input bar, and roles that
     * isImRole accepts get the system-account title and ignore live clicks.
     */
    var imRoleInfo = ImRoleInfo(0)

    /**
     * Intent "title" query parameter. When it is non-empty, showTitleData keeps it instead of the
     * peer's nickname.
     */
    var title = ""


    /**
     * Per-peer counters from ImHelper.getChatInfo. count is compared with day_msg_limit in
     * sendMessage and raised on each accepted send. loadChatInfo sets it in onViewCreated, before
     * any send is possible.
     */
    lateinit var chatInfo: ChatDayCountResult.ChatInfo

    /**
     * Daily limits for the current limit key. getLocalLimitInfo uses -1 for both limits when no
     * limits are cached.
     */
    lateinit var limitInfo: ChatDayCountResult.LimitInfosBean

    /**
     * True when this peer is a new contact today and today's new-contact count has reached
     * day_new_limit. sendMessage reads it only when isHasLimit is set.
     */
    var isOverTalkerNum = false


    /**
     * Built on the first prompt and reused for later ones.
     */
    var checkMobileDialog: UiAlertDialog? = null

    /**
     * Inner message ListView of the base layout. Transcript mode is set on it in onViewCreated and
     * again when the keyboard opens.
     */
    var listView: ListView? = null

    /**
     * The adapter made in onResolveAdapter, kept so this class can read userFlag and set showLive
     * and systemMode.
     */
    var mAdapter: MemeConversationAdapter? = null


    // 查找对方发来的最后一条自动消息
    private fun findStarAutoMessage(): ImExtraData? {

        // Returns the parsed extra only when the adapter's userFlag is false, the newest list item
        // was sent by someone other than the logged-in user, it is a TextMessage, and its extra
        // JSON holds a non-empty autoMessageId. Any failed check returns null.
        if (mAdapter != null) {
            if (!mAdapter!!.userFlag) {
                val lastIndex = mAdapter!!.getCount() - 1
                // With 5 items the index is 4. With no items lastIndex is -1 and index 0 is used
                // instead.
                val lastMessageIndex = if (lastIndex < 0) 0 else mAdapter!!.getCount() - 1
                val message = mAdapter!!.getItem(lastMessageIndex)
                if (message != null) {

                    val senderUserId = message.senderUserId
                    if (!senderUserId.isNullOrEmpty()) {
                        // Compares the sender id as a number with the logged-in user's id, so the
                        // user's own messages are skipped.
                        if (senderUserId.toLong() != UserUtils.getUserId()) {
                            val messageContent = message.getMessage()
                            if (messageContent != null && messageContent.content !== null) {
                                val content = messageContent.content
                                if (content is TextMessage && !content.extra.isNullOrEmpty()) {
                                    // A null result means the extra could not be parsed as
                                    // ImExtraData.
                                    val jsonObject = JSONUtils.fromJson(content.extra, ImExtraData::class.java)
                                    if (jsonObject != null) {
                                        val autoMessageId = jsonObject.autoMessageId
                                        if (!autoMessageId.isNullOrEmpty()) {
                                            return jsonObject
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null
    }


    /**
     * Reposts itself every 1000 ms. This matches one full tilt-and-return of startHandAnimation (2
     * × 500 ms). It stops when the stop runnable in checkShowTip removes it from ivHands, or on its
     * next run once the fragment has no view any more (a closed page).
     */
    val handTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            view ?: return
            startHandAnimation()
            requireView().findViewById<ImageView>(R.id.ivHands)?.postDelayed(this, 1000)
        }

    }

    /**
     * Asks RongIM for the total unread count across all conversations and shows it in tvUnReadNum.
     * view?. is used because the callback may arrive after the view is gone, in which case nothing
     * is updated. onError leaves the badge as it was.
     */
    private fun getUnReadCount() {
        RongIM.getInstance().getTotalUnreadCount(object : RongIMClient.ResultCallback<Int>() {
            override fun onSuccess(unreadCount: Int?) {

                val text = view?.findViewById<RoundTextView>(R.id.tvUnReadNum)
                unreadCount?.let { tNum ->
                    if (tNum > 0) {
                        text?.visibility = View.VISIBLE
                        // 42 shows as "42" and 150 shows as "99+". A count of 0 hides the badge in
                        // the else branch.
                        text?.text = if (tNum >= 100) "99+" else {
                            tNum.toString()
                        }
                    } else {
                        text?.visibility = View.GONE
                    }

                }
            }

            override fun onError(errorCode: RongIMClient.ErrorCode?) {
            }

        })
    }

    /**
     * Undoes what view creation set up: the conversation in ImHelper, the dialogs, the pending
     * handler tasks, the observers, the panel state, the hand loop, the global click listener,
     * tagged requests and the live animation.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ImHelper.releaseConversation()
        mPayLiveDialog?.dismiss()
        mGiftDialog?.onDestory()
        mGiftDialog = null
        // Stores unsent input as a RongIM draft, which getTextMessageDraft puts back the next time
        // this chat opens.
        saveTextMessageDraft()
        // Drops the one-second "message seen" report posted at the end of onViewCreated if it has
        // not run yet.
        handler?.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
        // mHelper is lateinit and must have been built in onActivityCreated by this point.
        mHelper.resetState()
        // Stops the hand loop in case the two-second stop runnable from checkShowTip has not run
        // yet.
        requireView().findViewById<ImageView>(R.id.ivHands)?.removeCallbacks(handTimeRunnable)
        RongIM.setConversationClickListener(null)
        // Uses the same tag that requestData sets on the profile request.
        RetrofitManager.unregister("ConversationFragment")
        requireView().findViewById<SVGAImageView>(R.id.sivLive)?.stopAnimation(true)

        RongIM.getInstance().getTotalUnreadCount(null)

        ImHelper.removeListener(this)


    }


    /**
     * Fetches the peer's profile using the numeric id parsed from targetId, with retry(3), under
     * the tag that onDestroyView unregisters. On success the result is stored and the title is
     * redrawn. On failure nothing changes, so the title built from cached RongIM user info stays.
     */
    private fun requestData() {
        RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java)
                .zoneUserInfo(AppUtils.parseUserId(targetId))
                .setTag("ConversationFragment")
                .retry(3)
                .enqueue(object : com.welnotix.android.sdk.lib.request.RequestCallback<ZoneUserInfoResult> {
            override fun onRequestFailure(result: ZoneUserInfoResult?) {

            }

            override fun onRequestSuccess(result: ZoneUserInfoResult?) {
                memeUserInfo = result
                showTitleData(result)

            }
        })
    }

    /**
     * Sends tvEdit's text as a TextMessage to targetId unless the text is blank or a daily limit
     * blocks it. For example, with isHasLimit set, day_msg_limit 20 and chatInfo.count 20, the
     * send stops. A star peer then gets an ImPayTipDialog that leads to the gift dialog; any other
     * peer opens the recharge dialog.
     */
    private fun sendMessage() {

        // 1. 验证消息
        val editText = requireView().findViewById<EditText>(R.id.tvEdit)

        val content = editText.text.toString()
        // ImProviderManager.isBlank rejects whitespace-only text with a toast, before any limit
        // check.
        if (ImProviderManager.isBlank(content)) {
            PromptUtils.showToast("不能发送空白消息")
            return
        }

        if (content.isEmpty()) {
            return
        }

        // 2. 扣费规则
        if (limitInfo.isHasLimit) {

            // 超过每日消息数或新增聊天人数时提示付费
            if (chatInfo.count >= limitInfo.day_msg_limit ||
                    isOverTalkerNum) {

                getActivity()?.let {
                    // priv is read from the peer's profile, not from the current user. While
                    // memeUserInfo is null, the recharge dialog is shown.
                    if (memeUserInfo?.data?.priv == UserRole.STAR.value) {
                        val tipDialog = ImPayTipDialog(it)
                        tipDialog.showWithInfo(memeUserInfo)
                        tipDialog.goListener = object : ImPayTipDialog.GoListener {
                            override fun goStyle(style: Int, config: ImPayTipConfig) {
                                when (style) {
                                    ImPayTipDialog.DIALOG_STYPE1 -> {
                                        // 直接打开打赏选择界面
                                        showImGiftDialog()
                                    }
                                    ImPayTipDialog.DIALOG_STYPE2 -> {
                                        // 打开指定礼物
                                        val gift = findGiftWithCachedTab(config.gift_id)
                                        showImGiftDialog(gift)
                                    }
                                }
                            }
                        }

                    } else {
                        // 弹出充值弹窗
                        showPayLiveDialog()
                    }

                }
                // A blocked send keeps the typed text in tvEdit, so the user can send it after
                // paying.
                return
            }
        }

        //3.发送消息
        val message = TextMessage.obtain(content)
        val cmdMessage = Message.obtain(targetId, conversationType, message) //会话ID，会话类型，消息内容
        // The local count is not raised here; rongCallBack.onSuccess raises it once RongIM reports
        // success, so a failed send does not use up the daily quota.
        RongIM.getInstance().sendMessage(cmdMessage, null, null, rongCallBack)


        // The field is cleared right after the send is queued, before the result is known.
        requireView().findViewById<EditText>(R.id.tvEdit).setText("")


        // Runs on every send that gets past the checks, whatever the send result turns out to be.
        FollowGuideManager.triggerChatGuide(targetId) // 触发关注主播引导
    }


    /**
     * Shows a three-item sheet. Index 0 opens AccuseActivity with the peer's numeric id and
     * nickname, index 1 asks to blacklist the peer, and index 2 asks to delete this chat's
     * history. Cancel does nothing.
     */
    private fun showMoreActionSheet() {

        if (getActivity() == null) {
            return
        }

        val builder = UiActionSheet.Builder(getActivity()!!).setMessages(arrayOf("举报", "拉黑", "删除聊天记录"))
                .setCancelable(true)
                .setCancelText("取消")
                .setActionSheetClickListener(object : UiActionSheet.ActionSheetClickListener {
                    override fun onCancleClick(pActionSheet: UiActionSheet?) {

                    }

                    override fun onItemClick(pActionSheet: UiActionSheet?, pIndex: Int) {
                        when (pIndex) {
                            0 -> {
                                //举报
                                val intent = Intent(context, AccuseActivity::class.java)
                                intent.putExtra("star_id", targetId.toLong())
                                intent.putExtra("star_nick_name", memeUserInfo?.data?.nick_name)
                                context?.startActivity(intent)
                            }

                            1 -> {
                                showApplyFriendBlackListConfirmDialog()
                            }
                            2 -> {
                                val dialog = BaseTopImageDialog(context)
                                dialog.setHeaderImage(R.drawable.icon_del_msg)
                                dialog.setTitleText("删除提示")
                                dialog.setMessageText("确定要删除该聊天记录吗？")
                                dialog.setEnterListener { _ ->
                                    run {
                                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b014")
                                        // Removes this private chat's history up to the current
                                        // time, with no result callback. The toast and the
                                        // follow-up steps depend only on clearMessages below.
                                        RongIMClient.getInstance().cleanHistoryMessages(
                                                Conversation.ConversationType.PRIVATE,
                                                targetId,
                                                System.currentTimeMillis(),
                                                true,
                                                null
                                        )
                                        RongIM.getInstance().clearMessages(
                                                Conversation.ConversationType.PRIVATE,
                                                targetId,
                                                object : RongIMClient.ResultCallback<Boolean?>() {
                                                    override fun onSuccess(b: Boolean?) {

                                                        PromptUtils.showToast("删除成功")

                                                        // After a successful local clear, a command message
                                                        // is sent to the peer and the top activity is
                                                        // finished, which closes the chat.
                                                        ImHelper.sendCmdMessage(targetId, cmdReceivedId(), "消息删除", true)
                                                        ActivityManager.getInstance().currentActivity.finish()

                                                    }

                                                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                                                        PromptUtils.showToast("删除失败")
                                                    }
                                                })
                                    }
                                }
                                dialog.show()

                                SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b013")
                            }
                            else -> {
                            }
                        }

                    }

                })
        // The sheet is shown only while the hosting activity exists and is not finishing.
        if (activity != null && !activity!!.isFinishing) {
            builder.show2()
        }
    }

    /**
     * Asks for confirmation. On OK, and only with a valid token, it calls addBlacklist for the
     * peer. On success it removes the peer from the local friend list and shows a toast with the
     * nickname; on failure it shows an error toast.
     */
    private fun showApplyFriendBlackListConfirmDialog() {
        val blackListDialog = StandardDialog(context)
        blackListDialog.setContentText(R.string.im_apply_add_black_title)
        blackListDialog.setViceContentText(R.string.im_apply_add_black_hint)
        blackListDialog.setPositiveButtonText2(R.string.ok)
        blackListDialog.setPositiveButtonClickListener(View.OnClickListener {
            if (UserUtils.isTokenValidForUserWithToast()) {
                FriendAPI.addBlacklist(UserUtils.getTokenKey(), targetId.toLong()).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(baseResult: BaseResult) {
                        PromptUtils.showToast(R.string.add_friend_to_black_list_fail)
                    }

                    override fun onRequestSuccess(result: BaseResult) {

                        UserUtils.removeFriend(targetId.toLong())

                        val text = context?.getString(R.string.add_friend_to_black_list_success, memeUserInfo?.data?.nick_name)
                        PromptUtils.showToast(text)
                    }
                })
            }
        })
        blackListDialog.show()
    }


    /**
     * Shared by text sends in sendMessage and gift sends from initGiftDialog, so accepted gifts
     * also raise chatInfo.count toward day_msg_limit.
     */
    val rongCallBack: IRongCallback.ISendMessageCallback = object : IRongCallback.ISendMessageCallback {
        override fun onAttached(message: Message?) {
            LogUtils.error("RongLog", message?.toString())
        }

        override fun onSuccess(message: Message?) {
            // chatInfo may have been replaced by refreshChatInfo since the send started; the
            // increment applies to the current object.
            chatInfo.count += 1
        }

        // Reports the RongIM error code, its message and the failed message to MemeReporter. There
        // is no retry, and the count stays the same.
        override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
            val eventParam = EventParam()
            eventParam.event = im_rongyun
            eventParam.event_type = im_send_error
            eventParam.content = "code:${errorCode?.value}  msg:${errorCode?.message}    sendMessage:${message?.toString()}"
            MemeReporter.instance.e(eventParam)

        }

    }

    /**
     * Falls back to PRIVATE when the base class has no type, so draft calls and Message.obtain
     * always receive a non-null type.
     */
    override fun getConversationType(): Conversation.ConversationType {
        val conversationType = super.getConversationType()
        return conversationType ?: Conversation.ConversationType.PRIVATE
    }

    /**
     * Returns the custom adapter to the base class and also keeps it in mAdapter for this class's
     * own use.
     */
    override fun onResolveAdapter(context: Context?): MessageListAdapter {

        mAdapter = MemeConversationAdapter(context)

        return mAdapter as MessageListAdapter
    }


    /**
     * Renders the title bar from a profile; a null profile changes nothing. It sets the nickname
     * (up to 8 characters) only when no intent title was given, passes the live flag to the
     * adapter, then either shows the system-account look for IM roles or, for ordinary peers, the
     * gift button, live animation, tip and subtitle.
     */
    private fun showTitleData(result: ZoneUserInfoResult?) {
        if (result == null) {
            return
        }

        // 1.1 标题赋值
        if (title.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvTitle).text =
                    StringUtils.truncate(result.data?.nick_name, 8)
        }


        // 1.2 直播状态
        mAdapter?.showLive = result.data.isLive
        LogUtils.info("ConversationFragment", "zoneUserInfo:isLive${result.data.isLive}")


        // 2.1 服务号不需要显示 直播按钮以及ID
        if (ImProviderManager.isImRole(imRoleInfo.role)) {
            requireView().findViewById<LinearLayout>(R.id.layoutSubTitle).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ivSystem).visibility = View.VISIBLE

        } else {
            // 2.2 是否需要显示打赏按钮
            if (result.data != null && result.data.priv == UserRole.STAR.value) {
                requireView().findViewById<ImageView>(R.id.ivGift)?.visibility = View.VISIBLE


            } else {
                requireView().findViewById<ImageView>(R.id.ivGift)?.visibility = View.GONE
            }

            // 2.3 直播中显示动态直播图
            if (result.data.isLiveOrShowing) {

                // 点击引导
                if (checkShowTip()) {
                    requireView().findViewById<LinearLayout>(R.id.layoutSubTitle)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvHint)?.text = "直播中"
                }


                // 播放直播中动画
                SVGAParser.shareParser().decodeFromAssets("svga/live_red.svga", object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        val drawable = SVGADrawable(videoItem)
                        requireView().findViewById<SVGAImageView>(R.id.sivLive)?.setImageDrawable(drawable)
                        // setLoops(0) makes the SVGA animation loop without end; onDestroyView
                        // stops it.
                        requireView().findViewById<SVGAImageView>(R.id.sivLive)?.setLoops(0)
                        requireView().findViewById<SVGAImageView>(R.id.sivLive)?.startAnimation()
                    }

                    override fun onError() {}
                })
                // Tapping the title while the peer is live saves the preference, so from then on
                // checkShowTip returns true and the tip no longer appears.
                requireView().findViewById<LinearLayout>(R.id.layoutTitleContent).setOnClickListener {
                    PreferenceUtils.getInstance().putBoolean("HAS_CLICK_IM_LIVE_HEAD_ITEM", true)
                    clickToLiveIfStar()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutTitleContent).setOnClickListener { clickToLiveIfStar() }
                requireView().findViewById<LinearLayout>(R.id.layoutSubTitle)?.visibility = View.GONE
            }

            // Whenever the tip is hidden, the subtitle is shown. A live peer gets the animation
            // and the live label; otherwise it reads, for example, "ID:123" for id 123.
            if (requireView().findViewById<LinearLayout>(R.id.layoutTip).visibility == View.GONE) {
                requireView().findViewById<LinearLayout>(R.id.layoutSubTitle)?.visibility = View.VISIBLE

                if (result.data.isLiveOrShowing) {
                    requireView().findViewById<SVGAImageView>(R.id.sivLive)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvHint)?.text = "直播中"
                } else {
                    requireView().findViewById<SVGAImageView>(R.id.sivLive)?.visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvHint)?.text = "ID:${result.data?.id}"
                }
            }
        }
    }

    /**
     * Tilts ivHands around its centre on the X axis to 40 degrees over 500 ms, then back to 0 over
     * 500 ms. Because animation2 is chained after animation1, each call lasts 1000 ms.
     */
    private fun startHandAnimation() {

        if (requireView().findViewById<ImageView>(R.id.ivHands) != null) {
            requireView().findViewById<ImageView>(R.id.ivHands).pivotX =
                (requireView().findViewById<ImageView>(R.id.ivHands).measuredWidth / 2).toFloat()
            requireView().findViewById<ImageView>(R.id.ivHands).pivotY =
                (requireView().findViewById<ImageView>(R.id.ivHands).measuredHeight / 2).toFloat()

            val animation1 = ObjectAnimator
                .ofFloat(requireView().findViewById<ImageView>(R.id.ivHands), "rotationX", 0.0f, 40f)
                .setDuration(500)
            val animation2 = ObjectAnimator
                .ofFloat(requireView().findViewById<ImageView>(R.id.ivHands), "rotationX", 40f, 0f)
                .setDuration(500)
            val animaSet = AnimatorSet()
            animaSet.play(animation2).after(animation1)
            animaSet.start()
        }


    }

    /**
     * Returns the stored flag that records whether the user has tapped the live title. If the flag
     * is false, it shows layoutTip and starts the hand loop at once; if true, it hides the tip.
     */
    fun checkShowTip(): Boolean {
        val hasClick = PreferenceUtils.getInstance().getBoolean("HAS_CLICK_IM_LIVE_HEAD_ITEM")
        if (!hasClick) {
            requireView().findViewById<LinearLayout>(R.id.layoutTip).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ivHands)?.post(handTimeRunnable)

            // Clears the hand loop after about 2 s, so the hint swings only about twice per
            // screen. A page closed by then has no view, and the loop has ended by itself.
            requireView().findViewById<ImageView>(R.id.ivHands)?.postDelayed(object : Runnable {
                override fun run() {
                    view?.findViewById<ImageView>(R.id.ivHands)?.removeCallbacks(handTimeRunnable)
                }

            }, 2000)

        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutTip)?.visibility = View.GONE
        }
        return hasClick
    }

    /**
     * Returns whether a phone number is bound. If not, it shows a prompt that cannot be cancelled,
     * built once and then reused; its positive button opens SMS verification and its negative
     * button just closes it.
     */
    fun checkVerifyMobileDialog(): Boolean {
        val hasVerifyPhone = UserUtils.isMobileBound()
        if (!hasVerifyPhone) {
            if (checkMobileDialog == null) {
                checkMobileDialog = UiAlertDialog(getActivity())
                checkMobileDialog?.setCancelable(false)
                checkMobileDialog?.setMessage("请先验证手机号")
                checkMobileDialog?.setPositiveButton("立即验证") { _, _ -> showVerifyMobileDialog() }
                checkMobileDialog?.setNegativeButton("暂不验证", null)
            }
            checkMobileDialog?.show()
        }
        return hasVerifyPhone
    }

    /**
     * Does nothing for IM-role conversations. It tags the video channel for tracking. A star peer
     * always goes through toLiveRoom; any other peer enters a room only when isLiveOrShowing is
     * true, and otherwise sees the user info panel. Before the profile loads, the flag counts as
     * false.
     */
    fun clickToLiveIfStar() {
        if (ImProviderManager.isImRole(imRoleInfo.role)) {
            return
        }
        SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.IM_HEAD_CLICK.value
        if (memeUserInfo?.data != null && memeUserInfo?.data!!.priv == UserRole.STAR.value) {
            toLiveRoomOrShowInfo(true)
        } else {
            toLiveRoomOrShowInfo(memeUserInfo?.data?.isLiveOrShowing ?: false)
        }
    }

    // 1.1 获取并更新每日聊天用户数信息(方便校验)
    fun getLocalLimitInfo() {
        // With no cached limit entries, limitInfo becomes a no-limit bean with -1 limits and
        // returns early, so isOverTalkerNum keeps its previous value.
        val cId = Cache.getImLimitInfo()
        val limitKey = cId.limit_key
        if (cId.limit_infos.isEmpty()) {
            limitInfo = ChatDayCountResult.LimitInfosBean()
            limitInfo.isHasLimit = false
            limitInfo.day_msg_limit = -1
            limitInfo.day_new_limit = -1
            return
        }
        // limit_infos must contain limit_key here, otherwise the !! throws.
        limitInfo = cId.limit_infos[limitKey]!!

        // The limit is switched off when both limits are negative, or for a star user even when a
        // limit is set. Otherwise the cached isHasLimit stays as it is.
        if (limitInfo.day_msg_limit >= 0 ||
            limitInfo.day_new_limit >= 0 ) {

            if (UserUtils.isStar()) {
                limitInfo.isHasLimit = false
            }
        } else {
            limitInfo.isHasLimit = false
        }
        // Only a peer missing from the contacted list, or an empty targetId, counts as a new
        // contact. For example, day_new_count 5 with day_new_limit 5 gives true for a new peer,
        // while an already contacted peer always gives false.
        isOverTalkerNum = if (targetId.isNullOrEmpty() || !cId.contacted.contains(AppUtils.parseUserId(targetId))) {
            cId.day_new_count >= limitInfo.day_new_limit
        } else {
            false
        }

    }

    // 1.2 获取并更新单个用户的聊天信息（方便校验）
    fun getLocalChatInfo() {
        chatInfo = ImHelper.getChatInfo(targetId)
    }

    // 1.3 请求更新最新状态
    fun refreshChatInfo() {
        // Both outcomes reload chatInfo and limitInfo from the local caches, so they reflect
        // whatever the cache holds once the request has finished.
        ImHelper.requestImLimitInfo(object : RequestCallback<ChatDayCountResult> {
            override fun onRequestFailure(result: ChatDayCountResult?) {
                getLocalChatInfo()
                getLocalLimitInfo()
            }

            override fun onRequestSuccess(result: ChatDayCountResult?) {
                getLocalChatInfo()
                getLocalLimitInfo()
            }
        })
    }

    // 2. 获取聊天输入框本地草稿
    fun getTextMessageDraft() {
        RongIMClient.getInstance().getTextMessageDraft(conversationType, targetId, object : RongIMClient.ResultCallback<String?>() {
            override fun onSuccess(draft: String?) {
                requireView().findViewById<EditText?>(R.id.tvEdit)?.setText(draft)
            }

            override fun onError(e: RongIMClient.ErrorCode?) {

            }
        })
    }

    /**
     * 保存输入草稿
     */
    fun saveTextMessageDraft() {
        // Empty input is not saved, so any draft stored earlier for this chat stays unchanged.
        val contentDraft = requireView().findViewById<EditText>(R.id.tvEdit).text.toString()
        if (TextUtils.isEmpty(contentDraft)) {
            return
        }
        RongIMClient.getInstance().saveTextMessageDraft(
                conversationType,
                targetId,
                contentDraft,
                object : RongIMClient.ResultCallback<Boolean>() {
                    override fun onSuccess(b: Boolean?) {
                    }

                    override fun onError(e: RongIMClient.ErrorCode?) {
                    }
                }
        )
    }

    /**
     * Builds the gift dialog once per view. The combo button sends the selected gift. Each
     * successful send posts a GiftMessage with the gift id and count to the peer, using "name x
     * count" as both unread and push text; for example, 3 of a gift named Rose gives "Rosex3".
     */
    fun initGiftDialog() {
        if(mGiftDialog == null) {
            mGiftDialog = RoomMultipleGiftDialog(activity)
            mGiftDialog?.showActivityType = getStageRoomMode()
            mGiftDialog!!.comBoListener = object : OnComboListener{
                override fun clickGiftButton() {
                    mGiftDialog?.sendGift()
                }

                override fun showCombo(pIsShow: Boolean) {
                }

            }
            mGiftDialog!!.sendGiftCompleteListener = object : RoomMultipleGiftDialog.SendGiftCompleteListener{
                override fun onSuccess(gift: GiftListResult.Gift, giftCount: Long) {

                    // Reports the gift to analytics before the chat message is sent, so the report
                    // does not depend on the RongIM result.
                    SensorsUtils.currentInstance.reportGiveGift(gift, giftCount, targetId)

                    val message = GiftMessage.obtain(gift.id, giftCount)
                    val giftInfo = Message.obtain(targetId, conversationType, message)
                    val unreadMessage = "${gift.name}x$giftCount"
                    val pushContent = "${gift.name}x$giftCount"
                    RongIM.getInstance().sendMessage(giftInfo, unreadMessage, pushContent, rongCallBack)

                }

                override fun onFailed() {
                }

            }
        }

    }

    /**
     * Registers for payment success and phone binding events; onDestroyView removes this observer.
     */
    fun initNotify() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PAY_SUCCESS_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIND_PHONE_SUCCESS, this)
    }

    /**
     * Replaces the global RongIM click listener. It returns true only for portrait clicks, which
     * go to clickToLiveIfStar, and false for all other clicks. onDestroyView clears it.
     */
    fun setConversationClickListener() {
        RongIM.setConversationClickListener(object : RongIM.ConversationClickListener {
            override fun onUserPortraitClick(context: Context?, conversationType: Conversation.ConversationType?, userInfo: UserInfo?, targetId: String?): Boolean {
                clickToLiveIfStar()
                return true
            }

            override fun onUserPortraitLongClick(context: Context?, conversationType: Conversation.ConversationType?, userInfo: UserInfo?, targetId: String?): Boolean {
                return false
            }

            override fun onMessageClick(context: Context?, view: View?, message: Message?): Boolean {
                return false
            }

            override fun onMessageLinkClick(context: Context?, link: String?, message: Message?): Boolean {
                return false
            }

            override fun onMessageLongClick(context: Context?, view: View?, message: Message?): Boolean {
                return false
            }

        })
    }

    /**
     * Builds the panel helper after onViewCreated has run. The emoji icon is selected when the
     * panel bound to view_more_btn opens and deselected when the keyboard opens or no panel is
     * showing. Opening the keyboard also keeps the list scrolled to the newest message.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mHelper = PanelSwitchHelper.Builder(this)
                .addKeyboardStateListener { null }
                .addViewClickListener { null }
                .addPanelChangeListener(object : OnPanelChangeListener {
                    override fun onPanel(panel: IPanelView?) {
                        if (panel?.getBindingTriggerViewId() == R.id.view_more_btn) {
                            requireView().findViewById<ImageView>(R.id.ivEmoji)?.isSelected = true
                        }
                    }

                    override fun onKeyboard() {
                        requireView().findViewById<ImageView>(R.id.ivEmoji)?.isSelected = false
                        listView?.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)
                    }

                    override fun onPanelSizeChange(
                        panel: IPanelView?,
                        portrait: Boolean,
                        oldWidth: Int,
                        oldHeight: Int,
                        width: Int,
                        height: Int
                    ) {

                        if (panel is PanelView) {
                            panel.id
                        }
                    }

                    override fun onNone() {
                        requireView().findViewById<ImageView>(R.id.ivEmoji)?.isSelected = false
                    }


                })
                .build()


        if (imScreen == fullImScreen()) {
            mHelper.setContentScrollOutsideEnable(false)
        } else {
            mHelper.setContentScrollOutsideEnable(false)
        }

        // Gives the helper to the auto-hide layout, which keeps it in its mHelper field.
        requireView().findViewById<AutoHidePannelRelativeLayout>(R.id.autoHideLayout).mHelper = mHelper


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list belongs to the base conversation layout and is nested inside
        // rc_layout_msg_list.
        listView = requireView().findViewById<View>(R.id.rc_layout_msg_list)
                .findViewById<ListView>(com.xiaoneng.xnchatui.R.id.rc_list)
        listView?.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL)

        // 按会话角色隐藏输入栏
        val role = ImProviderManager.getImRole(conversationType, targetId)
        // The role has to be stored before showTitleData runs further down, because it chooses the
        // system-account layout based on the role.
        imRoleInfo.role = role
        mAdapter?.systemMode = role
        // Roles 1 to 3 replace the input bar with bottomStubView and hide the more button, and
        // role 2 also shows tvStarTip. Any other role keeps the input bar.
        when (role) {
            1 -> {
                requireView().findViewById<View>(R.id.bottomStubView).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.layoutBottom).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.tvMore).visibility = View.GONE
            }
            2 -> {
                requireView().findViewById<View>(R.id.bottomStubView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvStarTip).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.layoutBottom).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.tvMore).visibility = View.GONE
            }
            3 -> {
                requireView().findViewById<View>(R.id.bottomStubView).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.layoutBottom).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.tvMore).visibility = View.GONE
            }
        }

        initNotify()
        // Loads the limits and chat info before the send button is wired, so sendMessage's
        // lateinit fields are already set.
        loadChatInfo()
        getTextMessageDraft()
        initGiftDialog()

        title = activity?.intent?.data?.getQueryParameter("title") ?: ""
        requireView().findViewById<TextView>(R.id.tvTitle).text = StringUtils.truncate(title, 8)
        requireView().findViewById<EditText>(R.id.tvEdit)?.hint =
                "${StringUtils.truncate(UserUtils.getUserInfoResult().data?.nickName, 6)}(我)"

        // Draws the title straight away from RongIM's cached user info, parsing its extra as a
        // profile, before requestData returns fresh data.
        val userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId)
        if (userInfo != null && !isDetached) {
            showTitleData(JSONUtils.fromJson(userInfo.extra, ZoneUserInfoResult::class.java))
        }

        // imScreen and showBack are read only here, after the cached title has been drawn but
        // before the layout code that depends on them.
        imScreen = activity?.intent?.getIntExtra(imScreenExtraKey(), defaultImScreen()) ?: defaultImScreen()
        showBack = activity?.intent?.getBooleanExtra(showBackExtraKey(), true) ?: true

        requireView().findViewById<EditText>(R.id.tvEdit).imeOptions = EditorInfo.IME_ACTION_SEND
        requireView().findViewById<EditText>(R.id.tvEdit).inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        requireView().findViewById<EditText>(R.id.tvEdit).setSingleLine(false)
        requireView().findViewById<EditText>(R.id.tvEdit).maxLines = 3
        // Every focus change, gained or lost, reports the peer's latest auto message when there is
        // one.
        requireView().findViewById<EditText>(R.id.tvEdit).setOnFocusChangeListener { _, _ ->
            findStarAutoMessage()?.let {
                SensorsReportHelper().put("message_id", it.autoMessageId).track("impush_want_reply")
            }
        }

        val layoutParams = requireView().findViewById<View>(R.id.stubView).layoutParams
        // Full mode sizes stubView to screen height minus windowHeight() minus the navigation bar;
        // for example, 2400, 1500 and 120 give 780 px.
        if (imScreen == fullImScreen()) {
            // 全屏模式下扣除导航栏高度
            val navigationBarHeight = activity?.let {
                if (KeyboardHeightProvider.hasNavigationBar(it, it.window)) {
                    val manufacturer = (Build.MANUFACTURER?.trim() ?: "").toLowerCase()
                    // On Samsung devices running Android 9, the bar height is the window's stable
                    // bottom inset, or 25 dp when no insets are available. Other devices use
                    // DisplayUtil.
                    if (manufacturer.contains("samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        it.window.decorView.rootWindowInsets?.stableInsetBottom ?: DensityUtil.dp2px(25f)
                    } else {
                        DisplayUtil.getNavigationBarHeight(it, it.window)
                    }
                } else {
                    0
                }
            } ?: 0
            layoutParams.height = DisplayUtils.getScreenHeight() - windowHeight() - navigationBarHeight
            requireView().findViewById<ConstraintLayout>(R.id.layoutTitlle)
                    .setBackgroundResource(R.drawable.im_title_full_bg)
        } else {
            // Outside full mode, stubView has no height and the title bar gets a plain colour.
            layoutParams.height = 0
            requireView().findViewById<ConstraintLayout>(R.id.layoutTitlle)
                    .setBackgroundColor(resources.getColor(R.color.color_im_full_bg))
        }
        requireView().findViewById<View>(R.id.stubView).layoutParams = layoutParams

        if (showBack) {
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.VISIBLE
            requireView().findViewById<RoundTextView>(R.id.tvUnReadNum).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
            requireView().findViewById<RoundTextView>(R.id.tvUnReadNum).visibility = View.GONE
        }

        requestData()
        getUnReadCount()
        setConversationClickListener()

        // Tapping the space above the chat closes the activity.
        requireView().findViewById<View>(R.id.stubView).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Each role reports its own back-click event before closing; other roles only close.
            when (imRoleInfo.role) {
                1 -> SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b008")
                2 -> SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b011")
                3 -> SensorsAutoTrackUtils.getInstance().trackEvent("Atc062b017")
            }
            activity?.finish()
        }

        mEmojiBoard = requireView().findViewById<PanelView>(R.id.panel_emotion)
                .findViewById<ExpressionPanel>(R.id.mExpressionPanel)
        mEmojiBoard?.bindEditText(requireView().findViewById<EditText>(R.id.tvEdit), false)

        requireView().findViewById<ImageView>(R.id.ivSend).setOnClickListener {
            sendMessage()
        }
        // Returning false leaves the action unconsumed, even after a send.
        requireView().findViewById<EditText>(R.id.tvEdit).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
            }
            false
        }

        // The binding banner shows only while no phone is bound; onDataChanged updates it when
        // binding succeeds.
        requireView().findViewById<View>(R.id.viewBind).visibility =
                if (!UserUtils.isMobileBound()) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.viewBind).setOnClickListener {
            checkVerifyMobileDialog()
        }
        requireView().findViewById<ImageView>(R.id.tvMore).setOnClickListener {
            showMoreActionSheet()
        }
        requireView().findViewById<ImageView>(R.id.ivGift).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b106")
            showImGiftDialog()
        }

        // One second after setup, if the newest message is an auto message from the peer, it is
        // reported as seen. onDestroyView clears the handler, which drops this task if the page
        // closes first.
        handler?.postDelayed({
            findStarAutoMessage()?.let {
                SensorsReportHelper().put("message_id", it.autoMessageId).track("impush_message_seen")
            }
        }, 1000)
    }

    /**
     * A payment success reloads the limits, so the next send is checked against the new values. A
     * binding event sets the banner from the current binding state.
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.ISSUE_PAY_SUCCESS_NOTIFY -> {
                refreshChatInfo()
            }
            IssueKey.ISSUE_BIND_PHONE_SUCCESS -> {
                if (UserUtils.isMobileBound()) {
                    requireView().findViewById<View>(R.id.viewBind).visibility = View.GONE
                } else {
                    requireView().findViewById<View>(R.id.viewBind).visibility = View.VISIBLE
                }
            }
            else -> {}
        }
    }

    /**
     * Every incoming message, from any conversation, refreshes the unread badge.
     */
    override fun onReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
        getUnReadCount()
        return false
    }

    /**
     * Built once with setNeedMoney(1) and shown again on later calls.
     */
    fun showPayLiveDialog() {
        if (mPayLiveDialog == null) {
            mPayLiveDialog = PayLiveDialog(context)
            mPayLiveDialog?.setNeedMoney(1)
        }

        mPayLiveDialog?.show()
    }

    /**
     * Closes any open panel or keyboard, then sets the gift recipient from the profile. Before the
     * profile loads, it uses the numeric targetId with no name or picture. It preselects g only
     * when g is a Gift, then shows the dialog.
     */
    fun showImGiftDialog(g: Any? = null) {
        mHelper.resetState()
        val temp = GiftUserInfo()
        temp.userId = memeUserInfo?.data?.id?.toLong() ?: targetId.toLong()
        temp.nickName = memeUserInfo?.data?.nick_name
        temp.picUrl = memeUserInfo?.data?.pic
        mGiftDialog?.setTempGiftUser(temp)
        if(g is GiftListResult.Gift) {
            mGiftDialog?.setTabAndGift(g, false)
        }
        mGiftDialog?.show()
    }

    /**
     * Opens SMS verification from the top activity with the back and skip buttons hidden. Without
     * a current activity it does nothing.
     */
    fun showVerifyMobileDialog() {
        val activity = ActivityManager.getInstance().currentActivity ?: return

        val intent = Intent(activity, QuickVerifySmsActivity::class.java)
                .putExtra(bindMobileBackToMainKey, true).putExtra(showJumpKey, false)
                .putExtra(showBackKey, false)
                .putExtra(SmsCodeActivity.TYPE, SmsCodeActivity.KEY_VERIFY)
        activity.startActivity(intent)
    }

    /**
     * Uses the numeric targetId as the room owner; the listener and extra room info are optional.
     */
    fun toLiveRoom(liveRoomListener: ImProviderManager.GoLiveRoomListener? = null, roomExtraInfo: StarRoomInfo.RoomExtraInfo? = null) {
        ImProviderManager.toLiveRoom(getActivity(), targetId.toLong(), liveRoomListener, roomExtraInfo)
    }

    /**
     * A successful jump finishes the chat activity. Being already in the room, or a failed jump,
     * leaves the chat open.
     */
    fun toLiveRoomOrShowInfo(isLive: Boolean) {
        if (isLive) {
            toLiveRoom(object : ImProviderManager.GoLiveRoomListener {
                override fun jumpSuccess() {
                    activity?.finish()
                }

                override fun hasInRoom() {
                }

                override fun jumpFailed() {

                }
            })

        } else {
            getActivity()?.let { UserInfoDialogNew(it).showOperatePanelWithUid(targetId.toLong()) }
        }
    }

    /**
     * Reads cached values first so sendMessage has limits straight away, then asks the server, and
     * refreshChatInfo reloads the values when the answer arrives.
     */
    fun loadChatInfo() {
        getLocalLimitInfo()
        getLocalChatInfo()
        refreshChatInfo()
    }

    /**
     * An exception from the base onPause is logged and reported to CrashHelper instead of crashing
     * the app.
     */
    override fun onPause() {
        try {
            super.onPause()
        }catch (e: Exception) {
            LogUtils.logException("exceptionStackTrace", e, true)
            CrashHelper.reportException(e)
        }

    }
}
