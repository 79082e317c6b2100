/*
 * Shows a full-screen profile card for a user picked in a live room, filling it from cached room
 * data in LiveCommonData and from several network requests. showOperatePanel is the entry point:
 * it checks login and audience data, stores the user in mSelectedUserInfo, wires the click
 * handlers, picks the star or ordinary-user layout, starts the guard, rank, archive and star-tip
 * requests, and then shows the dialog. Request callbacks write straight into views looked up by
 * id, and most requests carry TAG so that dismiss and onStop can cancel them. Follow and unfollow
 * go out as CommandCenter commands, and their results come back through the onAddFavStar… and
 * onDelFavStarSuccess methods registered in onStart, which redraw the follow state.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.UserZoneActivity
import com.welnotix.android.activity.im.CHAT_ENTRANCE_CARD
import com.welnotix.android.activity.im.CHAT_FROM_LIVE
import com.welnotix.android.activity.im.IM_EXTRA_TYPE
import com.welnotix.android.activity.im.IM_EXTRA_SOURCE
import com.welnotix.android.activity.im.showBackExtraKey
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.config.VipType
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.GuardListResult
import com.welnotix.android.cloudapi.result.RankSpendResult
import com.welnotix.android.cloudapi.result.RoomStarResult
import com.welnotix.android.cloudapi.result.StageInfoUserWrap
import com.welnotix.android.cloudapi.result.UserBadgeResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AudienceUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.TypefaceUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV6Service
import com.welnotix.android.framework.widget.baseUi.UiActionSheet
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.StarNotifyTaskResult
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.KickOutUtils
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.utils.ShutUpUtils
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog_string.DialogString
import com.welnotix.android.widget.live.H5JsActivityComWindow
import com.welnotix.android.widget.live.LevelSpanUtils
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import java.io.PrintWriter
import java.io.StringWriter
import java.util.Collections

import org.json.JSONObject

/**
 * The layout defaults to dialog_user_info and is forced with !!, so passing null explicitly throws
 * at construction. The dialog is laid out match-parent in both directions with FILL_VERTICAL
 * gravity. As an OnDataChangeObserver it receives the love-group refresh key that onStart
 * subscribes to.
 */
class UserInfoDialogNew @JvmOverloads constructor(context: Context, layoutResID: Int? = R.layout.dialog_user_info) :
    BaseDialog(context, layoutResID!!, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.FILL_VERTICAL, com.xiaoneng.xnchatui.R.style.AnimationDialog),
    OnDataChangeObserver {

    /**
     * Tag attached to the Retrofit calls made here; dismiss cancels every call carrying it and
     * onStop unregisters it, so a new request needs setTag(TAG) to be cancelled with the dialog.
     */
    private var TAG = "UserInfoDialogNew"
    /**
     * Upper bound on the badges sortUserBadge returns; it matches the three badge slots that
     * showUserBadges can fill.
     */
    private var SHOW_MAX_COUNT = 3
    /**
     * Source for focusOther, which returns without doing anything while this is null, and for the
     * data passed to showOtherFavStatus.
     */
    var roomStarResult: RoomStarResult? = null
    internal var mIsStar: Boolean = false
    /**
     * Each of these labels is both the text shown in the star-tip action sheet and the key matched
     * in onItemClick to choose the server type string, so editing one changes both.
     */
    val TASK_TIP = "提示新人任务"
    val SALEBAG_TIP = "提示超值礼包"
    val GAMEBAG_TIP = "提示12元游戏礼包"

    /**
     * When set and holding a web view, pageRelode reloads that view directly instead of
     * broadcasting a hybrid refresh.
     */
    var mActivityH5Windows: H5JsActivityComWindow? = null
    /**
     * The user the card is showing; set by showOperatePanel and setUserType and read at click time
     * by every handler. updateBadgeInfo, updateMenuState and updateStarNumInfo dereference it with
     * !!, so they throw if it is still null.
     */
    var mSelectedUserInfo: ChatUserInfo? = null
    val specialCityList = listOf("北京", "上海", "重庆", "天津", "香港", "澳门", "台湾", "深圳")

    /**
     * Attaches the click handlers. It runs from showOperatePanel after mSelectedUserInfo is
     * assigned, and the handlers read that field when clicked, not when attached. Running it again
     * just replaces the listeners.
     */
    private fun addListener() {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.space).setOnClickListener(View.OnClickListener { dismiss() })
        findViewById<LinearLayout>(R.id.layoutDrag).setOnClickListener(UserInfoDialogTrackClickListener)
        //个人主页
        findViewById<RelativeLayout>(R.id.layMainPage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A user who is not logged in only gets the dialog closed; no navigation happens.
                if (!UserUtils.ensureLoggedIn()) {
                    dismiss()
                    return
                }
                // The ?. reads put null extras when no user is selected; the user-zone screen gets
                // the name, id and picture, and the picture may have been replaced by the star's
                // picture in showOperatePanel.
                val myIntent = Intent(context, UserZoneActivity::class.java)
                myIntent.putExtra("from_user_name", mSelectedUserInfo?.name)
                myIntent.putExtra("from_user_id", mSelectedUserInfo?.id)
                myIntent.putExtra("from_user_pic_url", mSelectedUserInfo?.userPic)
                context.startActivity(myIntent)
                dismiss()
                // Sent after this dialog closes so observers of this key, such as a rank dialog,
                // can close as well.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc021b002")
            }
        })
        //送礼
        findViewById<ConstraintLayout>(R.id.layGift).setOnClickListener(UserInfoDialogGiftClickListener(this))
        //AT
        findViewById<RelativeLayout>(R.id.layAt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The three guards run in order (no user, not logged in, selecting oneself) and
                // each returns while leaving the dialog open.
                if (mSelectedUserInfo == null) {
                    return
                }
                if (!UserUtils.isLoggedIn()) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.please_login)
                    return
                }
                if (mSelectedUserInfo?.id == UserUtils.getUserId()) {
                    PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.cant_chat_with_self)
                    return
                }
                dismiss()
                // Observers of PUBLIC_MESSAGE_REMIND get the selected user as payload, so the
                // mention target travels with the notification.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PUBLIC_MESSAGE_REMIND, mSelectedUserInfo)
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
                try {
                    // Event choice: a viewer who is not the room owner mentioning the owner logs
                    // STAR_TO_TA; mentioning anyone else logs USER_T0_TA; the owner logs no card
                    // event. The try keeps a JSON failure from skipping the auto-track event
                    // below.
                    if (UserUtils.getUserId() != LiveCommonData.getOwnerId() && mSelectedUserInfo?.id == LiveCommonData.getOwnerId()) {
                        val `object` = JSONObject()
                        `object`.put("client_type", "Android")
                        `object`.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_TO_TA.value)
                        SensorsUtils.track2(
                            "moblie_live_room_data_card",
                            `object`
                        )
                    } else if (UserUtils.getUserId() != LiveCommonData.getOwnerId()) {
                        val `object` = JSONObject()
                        `object`.put("client_type", "Android")
                        `object`.put("type", SensorsConfig.MoblieLiveRoomDataCardType.USER_T0_TA.value)
                        SensorsUtils.track2(
                            "moblie_live_room_data_card",
                            `object`
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                SensorsAutoTrackUtils.getInstance().trackEvent("Atc021b014")
            }
        })
        findViewById<ImageView>(R.id.tvMore).setOnClickListener(UserInfoDialogMoreClickListener(this))
        findViewById<RoundImageView>(R.id.im_head).setOnClickListener(StarChatClickListener(this))
    }

    /**
     * 关注
     *
     * @param isFocus
     */
    internal fun focus(isFocus: Boolean) {
        if (isFocus) {
            PromptUtils.showProgressDialog(
                context,
                R.string.committing
            )
            // The star picture URL fills two argument slots; the visitor count, follower count and
            // room visibility come from the current room cache, and a new empty Finance is sent
            // with them.
            CommandCenter.getInstance().execute(
                Command(
                    CommandID.ADD_FAV_STAR,
                    context,
                    LiveCommonData.getOwnerId(),
                    LiveCommonData.getStarNickName(),
                    LiveCommonData.getStarPicUrl(),
                    LiveCommonData.getStarPicUrl(),
                    LiveCommonData.getVisitorCount(),
                    LiveCommonData.getFollowersCount(),
                    LiveCommonData.isRoomVisible(),
                    Finance()
                )
            )
            MobclickAgent.onEvent(context, "手机直播间_关注主播")

            // The STAR_FAV card event is logged only when a viewer who is not the owner follows
            // from the owner's own card.
            if (UserUtils.getUserId() != LiveCommonData.getOwnerId() && mSelectedUserInfo?.id == LiveCommonData.getOwnerId()) {
                val `object` = JSONObject()
                `object`.put("client_type", "Android")
                `object`.put("type", SensorsConfig.MoblieLiveRoomDataCardType.STAR_FAV.value)
                SensorsUtils.track2("moblie_live_room_data_card", `object`)
            }
        } else {
            RemoveFavoriteRoomDialog.show(context, LiveCommonData.getStarNickName(), LiveCommonData.getOwnerId())
        }
        // Logged for both paths, with the event id picked by isFocus.
        SensorsAutoTrackUtils.getInstance().trackEvent(if (isFocus) "Atc021b007" else "Atc021b008")
    }

    /**
     * 关注另一个用户。
     */
    internal fun focusOther() {
        val user1 = roomStarResult?.data?.user ?: return
        if (!FollowedStarUtils.isFollowedStar(user1.id)) {
            PromptUtils.showProgressDialog(context, R.string.committing)
            CommandCenter.getInstance().execute(
                Command(
                    CommandID.ADD_FAV_STAR, context, user1.id, user1.nickName
                    , user1.picUrl, user1.picUrl, roomStarResult!!.data?.room?.realVisitorCount, user1.followersCount
                    , roomStarResult!!.data?.room?.isLive, Finance()
                )
            )
            MobclickAgent.onEvent(context, "手机直播间_关注主播")

        } else {
            RemoveFavoriteRoomDialog.show(context, user1.nickName, user1.id)
        }
    }

    /**
     * Reloads the H5 window's web view when both the window and its view exist; in every other
     * case it broadcasts ISSUE_REFLESH_HYBRID so an observer of that key can refresh instead.
     */
    private fun pageRelode() {
        if (mActivityH5Windows != null) {
            val webView = mActivityH5Windows?.webView
            if (webView != null) {
                webView.reload()
                return
            }
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)
    }

    /**
     * Callers pass the selected user's id. The guard count shown is current guards plus last
     * champions: for example 5 current and 1 last champion shows "6", and missing data shows "0".
     * This replaces the value showOperatePanel first set from the cached list, which counts
     * current guards only.
     */
    internal fun requestGuardListData(roomId: Long) {
        PublicAPI.getRoomGuards(roomId).execute(object : RequestCallback<GuardListResult> {
            override fun onRequestSuccess(baseResult: GuardListResult) {
                // Skips the update once the hosting activity is no longer valid, so views are not
                // touched after it goes away.
                if (!CheckUtils.isActivityValid(context)) {
                    return
                }
                findViewById<DinNumTextView>(R.id.guarders_count)?.let {
                    it.text = (baseResult.data?.let {
                        it.currentGuardList.size + it.lastChampionList.size
                    }
                        ?: 0).toString()
                }
            }

            // A failure leaves the count already on screen.
            override fun onRequestFailure(baseResult: GuardListResult) {
            }
        })
    }

    /**
     * Held so dismiss can cancel this rank request, because it is not tagged with TAG and
     * RetrofitManager.cancelWithTag would miss it.
     */
    var request: Request<RankSpendResult>? = null;
    /**
     * Loads the live spending rank for the current star, asking for 10 entries, and fills at most
     * the first three avatar and name slots. With two entries, for example, the third slot keeps
     * whatever the layout showed before; a null result or list changes nothing.
     */
    private fun requestNomalRank() {
        request = LiveAPI.getRoomUserRank(ExpenseType.LIVE, LiveCommonData.getStarId(),
            10)
        request?.execute(object :RequestCallback<RankSpendResult>{
            override fun onRequestSuccess(result: RankSpendResult?) {
                if (result != null) {
                    val dataList = result.dataList
                    if (dataList != null) {
                        if (dataList.size >= 1) {
                            ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.im_head1),
                                dataList[0].picUrl,
                                R.drawable.default_user_bg)
                            findViewById<TextView>(R.id.tvName1).text = dataList[0].nickName
                        }
                        if (dataList.size >= 2) {
                            ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.im_head2),
                                dataList[1].picUrl,
                                R.drawable.default_user_bg)
                            findViewById<TextView>(R.id.tvName2).text = dataList[1].nickName
                        }
                        if (dataList.size >= 3) {
                            ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.im_head3),
                                dataList[2].picUrl,
                                R.drawable.default_user_bg)
                            findViewById<TextView>(R.id.tvName3).text = dataList[2].nickName
                        }
                    }
                }
            }

            override fun onRequestFailure(result: RankSpendResult?) {

            }
        })
    }

    /**
     * Tells the server to send a tip of the given type to the selected user, falling back to id 0
     * when none is selected. The call retries up to 3 times, carries TAG so dismiss cancels it,
     * and is handled by SendTipRequestCallback.
     */
    private fun requestSendTip(type: String) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        ).starNotifySend(UserUtils.getTokenKey(), mSelectedUserInfo?.id
            ?: 0L, type)
            .setTag(TAG)
            .setClass(BaseResult::class.java)
            .retry(3)
            .enqueue(SendTipRequestCallback())
    }

    /**
     * Runs only when the viewer owns the room and a user is selected; otherwise no star-tip
     * request is made. The reply goes to StarTipRequestCallback, which receives this dialog.
     */
    private fun requestStarTip() {
        if (!LiveCommonData.isOwnerMe()) {
            return
        }
        if (mSelectedUserInfo == null) {
            return
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            .starNotifyTask(mSelectedUserInfo!!.id)
            .setTag(TAG)
            .retry(3)
            .enqueue(StarTipRequestCallback(this))
    }

    /**
     * Switches between the star layout and the ordinary-user layout. True shows the follow block,
     * the hidden-user group and the main-page entry but leaves layRank to setRankInfo; false hides
     * all of these, layRank included.
     */
    internal fun setIsStar(star: Boolean) {
        if (star) {
            findViewById<ConstraintLayout>(R.id.home_layout)?.setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.user_hide_group)?.setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.layMainPage).visibility = View.VISIBLE
        } else {
            findViewById<ConstraintLayout>(R.id.home_layout)?.setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.user_hide_group)?.setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.layRank)?.setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.layMainPage).visibility = View.GONE
        }
    }

    /**
     * Starts the archive request for the user's id; PopInfoUserArchiveCallback gets this dialog,
     * the id and the original info to fill the card.
     */
    private fun setPopInfo(info: ChatUserInfo) {
        val id = info.id
        val request = UserSystemAPI.getUserArchive(id)
        request.execute(PopInfoUserArchiveCallback(this, id, info))
    }

    /**
     * Applies the given typeface to the three count views, skipping any missing from the layout.
     */
    private fun setTextType(typeface: Typeface) {
        findViewById<DinNumTextView>(R.id.follows_count)?.let {
            it.typeface = typeface
        }
        findViewById<DinNumTextView>(R.id.loves_fans)?.let {
            it.typeface = typeface
        }
        findViewById<DinNumTextView>(R.id.guarders_count)?.let {
            it.typeface = typeface
        }
    }

    /**
     * Stores the user again and sets up the VIP icon, the recommend-star button and the
     * cute-number badge. It runs at the end of showOperatePanel, after the type has been
     * recomputed.
     */
    internal fun setUserType(selectedUserInfo: ChatUserInfo) {
        this.mSelectedUserInfo = selectedUserInfo
        if (selectedUserInfo.vipType == VipType.NONE) {
            findViewById<ImageView>(R.id.imgVipIconImage).setVisibility(View.GONE)
        } else {
            findViewById<ImageView>(R.id.imgVipIconImage).setVisibility(View.VISIBLE)
        }
        // 推荐主播
        if (UserUtils.getUserInfoResult().data.privType == UserRole.OPERATER && selectedUserInfo.id == LiveCommonData.getOwnerId()) {
            findViewById<ImageView>(R.id.ivRecomStar).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.ivRecomStar).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    RetrofitManager.getApiService(APIConfig.getCryoliteApiV6Url(), ApiV6Service::class.java)
                        .addHomePageRecommend(LiveCommonData.getOwnerId())
                        .setTag(TAG)
                        .enqueue(UserTypeRequestCallback())
                }
            })
        } else {
            findViewById<ImageView>(R.id.ivRecomStar).setVisibility(View.GONE)
        }

        //靓号
        if (selectedUserInfo.cuteNum > 0 && selectedUserInfo.cuteNum != selectedUserInfo.id) {
            findViewById<ImageView>(R.id.imLiangHao).setVisibility(View.VISIBLE)
            val textView = findViewById<DinNumTextView>(R.id.tvNum)
            textView.text = selectedUserInfo.cuteNum.toString()
            findViewById<ImageView>(R.id.imLiangHao)?.setOnClickListener {
                val intent = Intent(context, BannerActivity::class.java)
                // checkAvailable returns true while the viewer is broadcasting, so the click shows
                // a toast and returns before the intent is started.
                if (checkAvailable("靓号")) {
                    return@setOnClickListener
                }
                intent.putExtra(
                    "click_url",
                    PropertiesUtils.getH5_2339Flint().myGoodNumber
                )
                intent.putExtra("show_action_bar", false)
                context.startActivity(intent)
            }
        } else {
            findViewById<ImageView>(R.id.imLiangHao).setVisibility(View.GONE)
        }
    }

    /**
     * Draws the follow block for the room owner and attaches its click; any other user goes to
     * showOtherFavStatus with that user's id, or -1 when none is selected.
     */
    private fun showFavStatus() {
        if (mSelectedUserInfo?.id == LiveCommonData.getOwnerId()) {
            if (FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
                // Followed owner with a love group: a member sees whole days since joining, a
                // non-member sees the group label. A followed owner without a group shows the
                // already-followed text; an unfollowed owner shows the follow icon and "关注".
                if (LiveCommonData.isExistLoveGroup()) {
                    findViewById<ImageView>(R.id.imLove).setImageResource(R.drawable.icon_card_love)
                    if (LiveCommonData.isLoveMember()) {
                        LiveCommonData.getLoveDetail()?.run {
                            val timeStamp = timeStamp
                            // Integer division of elapsed milliseconds by 86,400,000: joining 3
                            // days and 5 hours ago gives "3天". This treats timeStamp as
                            // milliseconds since the epoch.
                            findViewById<TextView>(R.id.tvFav).setText("${(System.currentTimeMillis() - timeStamp) / (24 * 3600 * 1000)}天")
                        }
                    } else {
                        findViewById<TextView>(R.id.tvFav).setText("真爱团")
                    }
                } else {
                    findViewById<TextView>(R.id.tvFav).setText(R.string.already_followed)
                    findViewById<ImageView>(R.id.imLove).setImageResource(R.drawable.icon_card_love)
                }
            } else {
                findViewById<ImageView>(R.id.imLove).setImageResource(R.drawable.icon_card_fav)
                findViewById<TextView>(R.id.tvFav).setText("关注")
            }
            findViewById<ConstraintLayout>(R.id.home_layout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Click outcomes: not followed calls focus(true); followed with a group but
                    // not a member opens the love_group page through ISSUE_OPEN_HIBRID_WINDOW and
                    // closes the card; followed and already a member does nothing; followed
                    // without a group calls focus(false).
                    if (!FollowedStarUtils.isFollowedStar(LiveCommonData.getOwnerId())) {
                        focus(true)
                    } else {
                        if (LiveCommonData.isExistLoveGroup()) {
                            if (!LiveCommonData.isLoveMember()) {
                                val `object` = JSONObject()
                                `object`.put("type", "popupWindow")
                                `object`.put("url", PropertiesUtils.getH5_2339Flint().love_group)
                                DataChangeNotification.getInstance()
                                    .notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, `object`.toString())
                                dismiss()
                            }
                        } else {
                            focus(false)
                        }
                    }
                }
            })
            return
        }
        showOtherFavStatus(l = mSelectedUserInfo?.id ?: -1L)
    }

    /**
     * The id checked is the result's user id, or the second argument when the result carries no
     * user. The text set here is read back by prapareOpeationData, which offers follow only while
     * it is exactly "关注". The click listener is attached only when a result user exists, so calls
     * without a result keep the previous listener on home_layout.
     */
    internal fun showOtherFavStatus(result: RoomStarResult? = null,l:Long = -1){
        if (FollowedStarUtils.isFollowedStar(result?.data?.user?.id ?: l)) {
            findViewById<TextView>(R.id.tvFav).setText(R.string.already_followed)
            findViewById<ImageView>(R.id.imLove).setImageDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        context,
                        com.faceunity.R.color.transparent
                    )
                )
            )
        } else {
            findViewById<ImageView>(R.id.imLove).setImageResource(R.drawable.icon_card_fav)
            findViewById<TextView>(R.id.tvFav).setText("关注")
        }
        result?.data?.user?.let{
            findViewById<ConstraintLayout>(R.id.home_layout).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    focusOther()
                }
            })
        }
    }

    /**
     * Builds the action-sheet entries in a fixed order (charge box, new-user task, game gift),
     * keeping only the flags the result sets. The clicked index is looked up in that same array:
     * with only the charge-box and game-gift flags set, index 1 is GAMEBAG_TIP and sends
     * "game_gift".
     */
    internal fun showStarTipactionSheet(result: StarNotifyTaskResult) {
        var actionSheetTp = arrayListOf<String>()
        if (result.isCharge_box) {
            actionSheetTp.add(SALEBAG_TIP)
        }
        if (result.isNew_user_task) {
            actionSheetTp.add(TASK_TIP)
        }
        if (result.isGame_gift) {
            actionSheetTp.add(GAMEBAG_TIP)
        }

        val arrayTip = actionSheetTp.toTypedArray()

        UiActionSheet.Builder(context)
            .setCancelText("取消")
            .setCancelable(true)
            .setMessages(arrayTip)
            .setActionSheetClickListener(object : UiActionSheet.ActionSheetClickListener {
                override fun onItemClick(actionSheet: UiActionSheet?, index: Int) {
                    // Only the task and bag choices log auto-track events; the game-gift choice
                    // sends its request without one.
                    when (arrayTip[index]) {
                        TASK_TIP -> {
                            SensorsAutoTrackUtils.getInstance().trackEvent("A087b083")
                            requestSendTip("new_user_task")
                        }
                        SALEBAG_TIP -> {
                            SensorsAutoTrackUtils.getInstance().trackEvent("A087b086")
                            requestSendTip("charge_box")
                        }
                        GAMEBAG_TIP -> {
                            requestSendTip("game_gift")
                        }
                    }
                }

                // Cancelling sends nothing.
                override fun onCancleClick(actionSheet: UiActionSheet?) {

                }
            }).show2()
    }

    /**
     * Fills one, two or three badge slots from the front of the list. An empty list reaches the
     * else branch and loads nothing, and a list longer than three shows only its first three.
     * Slots beyond the list size are left as they were.
     */
    private fun showUserBadges(list: List<UserBadgeResult.Data>) {
        val count = list.size
        when (count) {
            1 -> {
                ImageUtils.loadUrlWithMaxSize(
                    findViewById<ImageView>(R.id.baddage1),
                    list.get(0).getmPicUrl(),
                    com.faceunity.R.color.transparent
                )
            }
            2 -> {
                ImageUtils.loadUrlWithMaxSize(
                    findViewById<ImageView>(R.id.baddage1),
                    list.get(0).getmPicUrl(),
                    com.faceunity.R.color.transparent
                )
                ImageUtils.loadUrlWithMaxSize(
                    findViewById<ImageView>(R.id.baddage2),
                    list.get(1).getmPicUrl(),
                    com.faceunity.R.color.transparent
                )
            }
            else -> {
                if (count >= 3) {
                    ImageUtils.loadUrlWithMaxSize(
                        findViewById<ImageView>(R.id.baddage1),
                        list.get(0).getmPicUrl(),
                        com.faceunity.R.color.transparent
                    )
                    ImageUtils.loadUrlWithMaxSize(
                        findViewById<ImageView>(R.id.baddage2),
                        list.get(1).getmPicUrl(),
                        com.faceunity.R.color.transparent
                    )
                    ImageUtils.loadUrlWithMaxSize(
                        findViewById<ImageView>(R.id.baddage3),
                        list.get(2).getmPicUrl(),
                        com.faceunity.R.color.transparent
                    )
                }
            }
        }
    }

    /**
     * Sorts the given list in place by rank, highest first (ranks 1, 5, 3 become 5, 3, 1), then
     * keeps only awarded badges, grouped as mvip, type 2 or type 1; awarded non-mvip badges of
     * other types are dropped. Groups keep the rank order inside them.
     */
    private fun sortUserBadge(userBadgeResultData: List<UserBadgeResult.Data>): MutableList<UserBadgeResult.Data> {
        Collections.sort(userBadgeResultData) { o1, o2 -> o2.rank.compareTo(o1.rank) }
        val typeTwoData = mutableListOf<UserBadgeResult.Data>()
        val mvipData = mutableListOf<UserBadgeResult.Data>()
        val typeOneData = mutableListOf<UserBadgeResult.Data>()
        var hasOwnBadgeCount = 0
        for (index in 0 until userBadgeResultData.size) {
            if (userBadgeResultData.get(index).ismAward()) {
                hasOwnBadgeCount++
            }
            if (userBadgeResultData.get(index).ismAward()) {
                if (userBadgeResultData.get(index).getIsMvip()) {
                    mvipData.add(userBadgeResultData.get(index))
                } else {
                    if (userBadgeResultData.get(index).type == 2) {
                        typeTwoData.add(userBadgeResultData.get(index))
                    } else if (userBadgeResultData.get(index).type == 1) {
                        typeOneData.add(userBadgeResultData.get(index))
                    }
                }
            }
        }
        val str = context.resources.getString(R.string.badge_count, hasOwnBadgeCount)
        val spannableString = SpannableString(str)
        spannableString.setSpan(
            RelativeSizeSpan(0.8f),
            spannableString.length - 1,
            spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Type 2 comes first, then each later group is added in full only while fewer than
        // SHOW_MAX_COUNT are collected, and the whole list is cut to the limit. For example, 1
        // type-2, 1 mvip and 4 type-1 badges give 6 entries, cut to type-2, mvip and the first
        // type-1.
        val resultData = mutableListOf<UserBadgeResult.Data>()
        resultData.addAll(typeTwoData)
        if (resultData.size < SHOW_MAX_COUNT) {
            resultData.addAll(mvipData)
        }
        if (resultData.size < SHOW_MAX_COUNT) {
            resultData.addAll(typeOneData)
        }
        // An empty list comes back as the same empty list; a longer list comes back as a subList
        // view of resultData.
        return if (resultData.size > 0) {
            val subList = if (resultData.size > SHOW_MAX_COUNT) resultData.subList(0, SHOW_MAX_COUNT) else resultData
            subList
        } else {
            resultData
        }
    }

    /**
     * 加载个人徽章
     */
    internal fun updateBadgeInfo() {
        UserSystemAPI.getUserBadges(mSelectedUserInfo?.id!!).execute(object : RequestCallback<UserBadgeResult> {
            override fun onRequestSuccess(userBadgeResult: UserBadgeResult?) {
                if (!CheckUtils.isActivityValid(context)) {
                    return
                }
                userBadgeResult?.let {
                    val dataList = it.dataList
                    if (dataList != null) {
                        showUserBadges(sortUserBadge(dataList))
                    }
                }
            }

            override fun onRequestFailure(userBadgeResult: UserBadgeResult) {
            }
        })
    }

    /**
     * When the user hides private chat, the chat label is greyed and the method returns before the
     * chat entry's visibility is set or a listener is attached. The !! throws when no user is
     * selected or the flag is null.
     */
    private fun updateMenuState(friendId: Long) {
        if (mSelectedUserInfo?.isHidePrivate!!) {
            findViewById<TextView>(R.id.tvPriviteChat)?.setTextColor(
                context.resources.getColor(
                    R.color.textColor_disable
                )
            )
            return
        }
        // The chat entry is visible only while the IM chat switch in the properties is on.
        val show = PropertiesUtils.isImChatVersionSwitch()
        findViewById<RelativeLayout>(R.id.layChat).visibility = (if (show) View.VISIBLE else View.GONE)

        val privateChatListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!UserUtils.ensureLoggedIn()) {
                    dismiss()
                    return
                }
                // 非主播用户等级低于3级时不能私聊
                if (findViewById<RelativeLayout>(R.id.layChat) == v) {
                    if (!UserUtils.isStar() && UserUtils.getUserLevel() < 3) {
                        PromptUtils.showToast(R.string.send_chat_tips)
                        return
                    }
                }
                // A missing user or the viewer's own card stops here, so id.toString() below never
                // formats a null id.
                if (mSelectedUserInfo == null || mSelectedUserInfo?.id == UserUtils.getUserId()) {
                    return
                }
                dismiss()
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)

                try {
                    // Same event split as the mention button, here logging STAR_ADD_FRIEND or
                    // USER_ADD_FRIEND, with the owner logging no card event.
                    if (UserUtils.getUserId() != LiveCommonData.getOwnerId() && mSelectedUserInfo?.id == LiveCommonData.getOwnerId()) {
                        val `object` = JSONObject()
                        `object`.put("client_type", "Android")
                        `object`.put(
                            "type",
                            SensorsConfig.MoblieLiveRoomDataCardType.STAR_ADD_FRIEND.value
                        )
                        SensorsUtils.track2(
                            "moblie_live_room_data_card",
                            `object`
                        )
                    } else if (UserUtils.getUserId() != LiveCommonData.getOwnerId()) {
                        val `object` = JSONObject()
                        `object`.put("client_type", "Android")
                        `object`.put(
                            "type",
                            SensorsConfig.MoblieLiveRoomDataCardType.USER_ADD_FRIEND.value
                        )
                        SensorsUtils.track2(
                            "moblie_live_room_data_card",
                            `object`
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                SensorsAutoTrackUtils.getInstance()
                    .trackEvent("Atc021b004")
                // The bundle marks the chat as opened from live through the card entrance, with
                // the back-extra flag set to false; the conversation is private and keyed by the
                // user id as a string.
                val bundle = Bundle()
                bundle.putInt(
                    IM_EXTRA_SOURCE,
                    CHAT_FROM_LIVE
                )
                bundle.putInt(
                    IM_EXTRA_TYPE,
                    CHAT_ENTRANCE_CARD
                )
                bundle.putBoolean(showBackExtraKey(), false)
                RongIM.getInstance().startConversation(
                    context,
                    Conversation.ConversationType.PRIVATE,
                    mSelectedUserInfo?.id.toString(),
                    mSelectedUserInfo?.name,
                    bundle
                )
            }
        }
        findViewById<RelativeLayout>(R.id.layChat)?.setOnClickListener(privateChatListener)
    }

    /**
     * @return true表示不允许访问
     */
    fun checkAvailable(hint: String): Boolean {
        if (LiveCommonData.isOwnerMe()) {
            PromptUtils.showToast("开播在无法查看我的$hint, 请在直播结束后查看")
            return true
        }
        return false
    }

    /**
     * Stops observing data changes and cancels the held rank request plus every TAG request, so
     * late callbacks do not reach this dialog after it closes.
     */
    override fun dismiss() {
        super.dismiss()
        DataChangeNotification.getInstance().removeObserver(this)
        request?.cancel()
        RetrofitManager.cancelWithTag(TAG)
    }

    /**
     * Loads the star's stage pay rank for uid from the v5 service (10 entries, page 1) and fills
     * up to three avatar and name slots. setRankInfo uses it in link-mic mode.
     */
    fun getPkRank(uid: Long) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(),
            ApiV5Service::class.java
        )
            .getStagePayRank(
                LiveCommonData.getStarId().toString(), uid.toString(), 10, 1
            )
            .setTag(TAG)
            .enqueue(object : RequestCallback<StageInfoUserWrap> {
                override fun onRequestSuccess(baseResult: StageInfoUserWrap?) {
                    baseResult?.items?.let {
                        if (it.size >= 1) {
                            ImageUtils.loadUrlWithMaxSize(
                                findViewById<RoundImageView>(R.id.im_head1),
                                it[0].avatar,
                                R.drawable.default_user_bg
                            )
                            findViewById<TextView>(R.id.tvName1).text = it[0].nickname
                        }
                        if (it.size >= 2) {
                            ImageUtils.loadUrlWithMaxSize(
                                findViewById<RoundImageView>(R.id.im_head2),
                                it[1].avatar,
                                R.drawable.default_user_bg
                            )
                            findViewById<TextView>(R.id.tvName2).text = it[1].nickname
                        }
                        if (it.size >= 3) {
                            ImageUtils.loadUrlWithMaxSize(
                                findViewById<RoundImageView>(R.id.im_head3),
                                it[2].avatar,
                                R.drawable.default_user_bg
                            )
                            findViewById<TextView>(R.id.tvName3).text = it[2].nickname
                        }
                    }
                }

                override fun onRequestFailure(result: StageInfoUserWrap?) {
                }
            })
    }

    /**
     * Same rank fill as getPkRank but through the v1 service; setRankInfo uses it in standard
     * mode.
     */
    fun getStageRoomRank(uid: Long) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java
        )
            .getStagePayRank(
                LiveCommonData.getStarId().toString(), uid.toString(), 10, 1
            )
            .setTag(TAG)
            .enqueue(object : RequestCallback<StageInfoUserWrap> {
                override fun onRequestSuccess(baseResult: StageInfoUserWrap?) {
                    baseResult?.let {
                        it.items?.let {
                            if (it.size >= 1) {
                                ImageUtils.loadUrlWithMaxSize(
                                    findViewById<RoundImageView>(R.id.im_head1),
                                    it[0].avatar,
                                    R.drawable.default_user_bg
                                )
                                findViewById<TextView>(R.id.tvName1).text = it[0].nickname
                            }
                            if (it.size >= 2) {
                                ImageUtils.loadUrlWithMaxSize(
                                    findViewById<RoundImageView>(R.id.im_head2),
                                    it[1].avatar,
                                    R.drawable.default_user_bg
                                )
                                findViewById<TextView>(R.id.tvName2).text = it[1].nickname
                            }
                            if (it.size >= 3) {
                                ImageUtils.loadUrlWithMaxSize(
                                    findViewById<RoundImageView>(R.id.im_head3),
                                    it[2].avatar,
                                    R.drawable.default_user_bg
                                )
                                findViewById<TextView>(R.id.tvName3).text = it[2].nickname
                            }
                        }
                    }
                }

                override fun onRequestFailure(result: StageInfoUserWrap?) {
                }
            })
    }

    /**
     * The bottom bar is hidden when showOperatePanel was called with hideBottom true or the viewer
     * opened their own card; prapareOpeationData uses this to drop mute and kick.
     */
    fun isHideBottom(): Boolean {
        return findViewById<LinearLayout>(R.id.bottom_layout).visibility == View.GONE
    }

    /**
     * Registered by name in onStart through CommandMapBuilder, so the strings there have to stay
     * in step with this name. It redraws the follow state and closes the progress dialog opened by
     * focus(true); starId is not read.
     */
    fun onAddFavStarFail(starId: Long?) {
        showFavStatus()
        PromptUtils.dismissProgressDialog()
    }

    /**
     * Besides redrawing and closing the progress dialog, reloads the follower and love-group
     * counts.
     */
    fun onAddFavStarSuccess(starId: Long?) {
        showFavStatus()
        PromptUtils.dismissProgressDialog()
        updateStarNumInfo()
    }

    /**
     * Only ISSUE_REFRESH_LOVE_GROUP is handled: the counts reload and the label resets to "0天"
     * with the love icon. All other keys are ignored.
     */
    override fun onDataChanged(key: IssueKey?, data: Any?) {
        when (key) {
            IssueKey.ISSUE_REFRESH_LOVE_GROUP -> {
                updateStarNumInfo()
                findViewById<ImageView>(R.id.imLove).setImageResource(R.drawable.icon_card_love)
                findViewById<TextView>(R.id.tvFav).setText("0天")
            }
            else -> {}
        }
    }

    /**
     * Closes no progress dialog, since the unfollow path in focus does not open one.
     */
    fun onDelFavStarSuccess(starId: Long?) {
        showFavStatus()
        updateStarNumInfo()
    }

    /**
     * Registers the follow-result command handlers by method name, reports the screen view and
     * subscribes to love-group refreshes. The subscription is removed in dismiss and the commands
     * in onStop.
     */
    override fun onStart() {
        super.onStart()
        CommandMapBuilder.create(this).add(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
            .add(CommandID.ADD_FAV_STAR_FAIL, "onAddFavStarFail")
            .add(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess")
            .register()
        SensorsUtils.currentInstance.reportScreenView("Atc021")
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFRESH_LOVE_GROUP, this)
    }

    override fun onStop() {
        super.onStop()
        CommandCenter.getInstance().unregister(this)
        RetrofitManager.unregister(TAG)
    }

    /**
     * Builds the labels for the more menu from the current card state. The follow entry depends on
     * the tvFav text, so it is valid only after showFavStatus or showOtherFavStatus has run. The
     * result is one or more of: report (owner card only), follow or unfollow, mute, kick, set or
     * remove manager.
     */
    fun prapareOpeationData(): ArrayList<String> {
        var operates = ArrayList<String>()
        if (mSelectedUserInfo?.id == LiveCommonData.getOwnerId()) {
            operates.add("举报")
        }
        if (findViewById<ConstraintLayout>(R.id.home_layout).visibility == View.VISIBLE) {
            // Any text other than exactly "关注", such as the day count or the love-group label,
            // yields the unfollow entry.
            if (findViewById<TextView>(R.id.tvFav).text == "关注") {
                operates.add("关注")
            } else {
                operates.add("取消关注")
            }
        }
        //禁言
        val canSendChat =
            ShutUpUtils.canShutUp(mSelectedUserInfo, LiveCommonData.getAudienceResult())
        // Mute needs ShutUpUtils to allow it, a non-mobile room and a visible bottom bar; kick
        // below follows the same pattern with KickOutUtils.
        if (canSendChat && !LiveCommonData.isMobileRoom() && !isHideBottom()) {
            operates.add("禁言")
        }

        //踢人
        val isHide =
            !(KickOutUtils.canKickOutWhenOffline(
                mSelectedUserInfo,
                LiveCommonData.getAudienceResult()
            ) && !LiveCommonData.isMobileRoom() && !isHideBottom())
        LogUtils.info("kick", "isHide = $isHide isHideBottom() = ${isHideBottom()}")
        if (!isHide) {
            operates.add("踢人")
        }
        // 设为管理
        val isManager = AudienceUtils.getAudienceType(
            UserUtils.getUserInfoResult().data.id, LiveCommonData.getOwnerId(),
            LiveCommonData.getAudienceResult()
        ) == 4
        if (!isManager || LiveCommonData.getRoomMode() == LiveCommonData.modeSpecial) {
        } else {
            selectedUserType = AudienceUtils.getAudienceType(
                mSelectedUserInfo?.id ?: 0L,
                LiveCommonData.getOwnerId(), LiveCommonData.getAudienceResult()
            )
            if (!isManager || selectedUserType != 2) {
                operates.add("设为管理")
            } else {
                operates.add("删除管理")
            }
        }
        return operates
    }

    /**
     * Starts at UserRole.NONE.value and is overwritten by showOperatePanel and prapareOpeationData
     * with AudienceUtils results.
     */
    internal var selectedUserType: Int = UserRole.NONE.value;

    /**
     * In standard and link-mic rooms the rank block appears only when uid matches a stage star id
     * (compared as strings), loading the stage or PK rank by mode. In other modes only the room
     * owner gets it, loaded through requestNomalRank. Anyone else keeps layRank as it was.
     */
    fun setRankInfo(uid: Long) {
        if (roomtype == LiveCommonData.modeStandard || roomtype == LiveCommonData.modeLinkMic) {
            var isStar = false
            LiveCommonData.getStageStars()?.forEach {
                if (uid.toString() == it.id) {
                    isStar = true
                }
            }
            if (isStar) {
                findViewById<RelativeLayout>(R.id.layRank).setVisibility(View.VISIBLE)
                if (roomtype == LiveCommonData.modeStandard) {
                    getStageRoomRank(uid)
                } else if (roomtype == LiveCommonData.modeLinkMic) {
                    getPkRank(uid)
                }
            }
        } else if (uid == LiveCommonData.getOwnerId()) {
            findViewById<RelativeLayout>(R.id.layRank).setVisibility(View.VISIBLE)
            requestNomalRank()
        }
    }

    /**
     * Read once when the dialog is built, so a later room-mode change is not seen by setRankInfo.
     */
    val roomtype = LiveCommonData.getRoomMode()

    /**
     * 弹出操作菜单
     */
    fun showOperatePanel(selectedUserInfo: ChatUserInfo) {
        showOperatePanel(selectedUserInfo, false)
    }


    /**
     * The card gets a ChatUserInfo holding only the id; an id of 0 makes showOperatePanel return
     * without showing anything.
     */
    fun showOperatePanelWithUid(uid: Long) {
        showOperatePanel(ChatUserInfo().also { it.id = uid })
    }

    /**
     * A star-type user gets the star level from setLevelDefault (with 10 as its last argument);
     * everyone else gets the user level with its sub-level. Both come from the user's finance
     * data, and the level view is made visible either way.
     */
    fun updateLevel(chatUserInfo: ChatUserInfo) {
        val starLevelInfo = LevelUtils.getStarLevelInfo(chatUserInfo.getmFinance())//主播单独处理

        if (chatUserInfo.type == UserRole.STAR.value) {
            LevelSpanUtils.setLevelDefault(
                context,
                findViewById<TextView>(R.id.id_star_level_icon1),
                starLevelInfo.level.toInt(),
                DisplayUtils.dpToPx(18),
                10
            )
        } else {
            val userLevelInfo = LevelUtils.getLevelInfo(chatUserInfo.getmFinance())
            LevelSpanUtils.setLevelSpan(
                context,
                findViewById(R.id.id_star_level_icon1),
                userLevelInfo.level.toInt(),
                DisplayUtils.dpToPx(18),
                userLevelInfo.subLevel.toInt()
            )
        }
        findViewById<TextView>(R.id.id_star_level_icon1).visibility = View.VISIBLE
    }

    /**
     * Reloads the selected user's room summary and shows the love-group member count and the
     * formatted follower count; a missing field shows 0 and a failure leaves the old values.
     */
    fun updateStarNumInfo() {
        if (mSelectedUserInfo != null) {
            LiveAPI.getRoomStarSummary(mSelectedUserInfo?.id!!)
                .execute(object : RequestCallback<RoomStarResult> {
                    override fun onRequestSuccess(baseResult: RoomStarResult?) {
                        var memCount = baseResult?.data?.getmGroupInfo()?.member_count ?: 0
                        findViewById<DinNumTextView>(R.id.loves_fans).text = memCount.toString()
                        findViewById<DinNumTextView>(R.id.follows_count).text =
                            StringUtils.formatCount(baseResult?.data?.user?.followersCount ?: 0L)
                                .toString()
                    }

                    override fun onRequestFailure(result: RoomStarResult?) {
                    }

                })
        }
    }

    /**
     * Main entry point; see the steps below for what each check stops. The dialog is shown only
     * when the id is non-zero, login info exists and the room audience data is loaded.
     */
    fun showOperatePanel(selectedUserInfo: ChatUserInfo, hideBottom: Boolean) {
        // The bottom bar is hidden before any check, so even an early return leaves it hidden.
        if (hideBottom) {
            findViewById<LinearLayout>(R.id.bottom_layout).setVisibility(View.GONE)
        }
        if (selectedUserInfo.id == 0L) {
            return
        }
        val userInfoResult = UserUtils.getUserInfoResult()
        // The guard flag says whether the viewer actively guards the current star; it is set
        // before the login check, so it is set even when the card is not shown.
        selectedUserInfo.guard = UserUtils.isGuardStarActive(LiveCommonData.getStarId())
        // With no login info the login selector opens instead of the card.
        if (userInfoResult == null) {
            LoginUtils.showLoginSelector(context, DialogString.getClickOtherUserPrompt())
            return
        }
        val audienceResult = LiveCommonData.getAudienceResult()
        if (audienceResult == null) {
            PromptUtils.showToast(R.string.get_admin_info)
            return
        }
        // On one's own card the more button keeps its space (INVISIBLE) but cannot be clicked.
        if (selectedUserInfo.id == UserUtils.getUserId()) {
            findViewById<ImageView>(R.id.tvMore).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.tvMore).isEnabled = false
        }
        // This STAR/NONE type only picks the branch below.
        if (selectedUserInfo.id == LiveCommonData.getOwnerId()) {
            selectedUserInfo.type = UserRole.STAR.value
        } else {
            selectedUserInfo.type = UserRole.NONE.value
        }
        // Must be set before updateMenuState and addListener, which read this field and, in
        // updateMenuState, dereference it with !!.
        mSelectedUserInfo = selectedUserInfo

        updateMenuState(selectedUserInfo.id)

        addListener()
        findViewById<TextView>(R.id.tvUserName)!!.text = selectedUserInfo.name

        // For the owner: draw the follow state, log the card view, show counts from the cached
        // room and guard data, then request the guard total, switch to the star layout and set up
        // the rank block.
        if (selectedUserInfo.type==UserRole.STAR.value) {
            //主播
            showFavStatus()
            try {
                val `object` = JSONObject()
                `object`.put("client_type", "Android")
                `object`.put(
                    "type",
                    SensorsConfig.MoblieLiveRoomDataCardType.STAR_DATA_CARD_CHECK.value
                )
                SensorsUtils.track2(
                    "moblie_live_room_data_card",
                    `object`
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var fansCount = LiveCommonData.getRoomStarResult()?.data?.user?.followersCount ?: 0L
            var memCount = LiveCommonData.getRoomStarResult()?.data?.getmGroupInfo()?.member_count ?: 0
            findViewById<DinNumTextView>(R.id.follows_count)!!.text =
                StringUtils.formatCount(fansCount)
            findViewById<DinNumTextView>(R.id.loves_fans)!!.text = memCount.toString()
            findViewById<DinNumTextView>(R.id.guarders_count).text =
                (LiveCommonData.getGuardList()?.data?.currentGuardList?.size ?: 0).toString()
            requestGuardListData(selectedUserInfo.id)
            setIsStar(true)
            setRankInfo(selectedUserInfo.id)
        } else {
            //普通用户
            selectedUserType = AudienceUtils.getAudienceType(
                selectedUserInfo.id, LiveCommonData.getOwnerId(),
                audienceResult
            )
            selectedUserInfo.type = selectedUserType
            if (selectedUserType == 4) {
                selectedUserInfo.userPic = LiveCommonData.getStarPicUrl()
                requestGuardListData(selectedUserInfo.id)
            }
            try {
                val `object` = JSONObject()
                `object`.put("client_type", "Android")
                `object`.put(
                    "type",
                    SensorsConfig.MoblieLiveRoomDataCardType.USER_DATA_CARD_CHECK.value
                )
                SensorsUtils.track2(
                    "moblie_live_room_data_card",
                    `object`
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setIsStar(false)
        }
        // Only takes effect for a room owner looking at a selected user.
        requestStarTip()
        setPopInfo(selectedUserInfo)
        // On one's own card the bottom actions are hidden, which also removes mute and kick from
        // the menu.
        if (UserUtils.getUserId() == selectedUserInfo.id) {
            findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE
        }
        // Recomputed for every card, which overwrites the STAR/NONE value set above. From here on,
        // userType is whatever AudienceUtils returns, even for the room owner. userPic becomes the
        // star's picture only when that type is 4, and the main-page intent later sends userPic as
        // "from_user_pic_url".
        selectedUserType =
            AudienceUtils.getAudienceType(selectedUserInfo.id, LiveCommonData.getOwnerId(), audienceResult)
        selectedUserInfo.type = selectedUserType
        if (selectedUserType == 4) {
            selectedUserInfo.userPic = LiveCommonData.getStarPicUrl()
        }
        setUserType(selectedUserInfo)
        // A RuntimeException from show() is reported to analytics with its stack trace and does
        // not stop the rest of the setup; the hide-bottom-button broadcast goes out only when
        // show() did not throw.
        try {
            show()
            DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON)
        } catch (e: RuntimeException) {
            val sw = StringWriter()
            val pw = PrintWriter(sw)
            e.printStackTrace(pw)
            MobclickAgent.reportError(
                context,
                "弹出聊天窗口崩溃再次发生（InputChannel)>>\n" + sw.toString()
            )
        }

        // Closes the soft keyboard of the current activity so it does not stay over the card.
        if (InputMethodUtils.isSoftInputShown()) {
            InputMethodUtils.hideSoftInputForActivity(
                ActivityManager.getInstance().getCurrentActivity()
            )
        }
        val typeface = TypefaceUtils.getDinProMediumFont()
        setTextType(typeface)
        // With no current star id, the gift and mention entries are hidden.
        if (LiveCommonData.getStarId() == 0L) {
            // 星号为0时隐藏送礼和@
            findViewById<ConstraintLayout>(R.id.layGift).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layAt).visibility = View.GONE
        }
        super.show()
    }
}
