/*
 * Shows a non-cancelable prompt that lets the user claim a star reward from a host, optionally
 * following that host in the same tap. Callers must call bindStarInfo before show, because show
 * does nothing while the star id is still 0. bindStarInfo sets the two button labels, and both
 * click handlers later compare those labels to pick which analytics event to send, so labels and
 * tracking are coupled. Claiming queues an ADD_FAV_STAR command when a follow is pending, then
 * sends the draw request, whose outcome is reported by toast and an ISSUE_REFRESH_GET_STAR
 * notification.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.EnterFromValue
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

class GetStarDialog(context: Context?) : BaseDialog(context, R.layout.dialog_get_star, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER) {
    var TAG = "GetStarDialog"
    var mStarId = 0L
    /**
     * True only when claiming should also follow the host; bindStarInfo clears it again when the
     * host is already followed.
     */
    var ifCheckFollow = false
    var mNickname = ""
    var mPic = ""
    /**
     * These label constants are matched against the button text in the click handlers, so changing
     * one changes which analytics event fires.
     */
    val STR_GET_STAR = "领星星"
    val STR_GET_STAR_AND_FOLLOW = "关注并领取"
    val STR_WANT_NO_FOLLOW = "不想关注"
    val STR_WANT_NO_GET_STAR = "不领取"
    /**
     * Compared with EnterFromValue.hourRank to choose between the two sets of analytics event ids.
     */
    var enter_from = ""

    init {
        // Back presses cannot close the dialog, so the two buttons are the paths that dismiss it.
        this.setCancelable(false)
        // The decline button tracks an event chosen by entry source and its current label, then
        // dismisses whatever the label was.
        this.findViewById<TextView>(R.id.tvNoFollow).setOnClickListener {
            if (enter_from == EnterFromValue.hourRank) {
                if (this.findViewById<TextView>(R.id.tvNoFollow).text == STR_WANT_NO_FOLLOW) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A165b013")
                } else if (this.findViewById<TextView>(R.id.tvNoFollow).text == STR_WANT_NO_GET_STAR) {
                    if (LiveCommonData.isRoomModeActive()){
                        SensorsAutoTrackUtils.getInstance().trackEvent("A165b015")
                    }else{
                        SensorsAutoTrackUtils.getInstance().trackEvent("A165b011")
                    }
                }
            }else{
                if (this.findViewById<TextView>(R.id.tvNoFollow).text == STR_WANT_NO_FOLLOW) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b091")
                } else if (this.findViewById<TextView>(R.id.tvNoFollow).text == STR_WANT_NO_GET_STAR) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b089")
                }
            }
            dismiss()
        }
        // The claim runs before dismiss, so its network callbacks arrive after the dialog is gone
        // and report only through toasts and notifications.
        this.findViewById<TextView>(R.id.tvGet).setOnClickListener {
            clickGetStarAction(context)
            dismiss()
        }
        // The "don't show again" choice is stored per user, keyed by the fixed prefix plus the
        // current user id, and the checkbox starts from that stored value.
        val noshow = Preferences.getBoolean("GET_STAR_NOSHOW_TIP${UserUtils.getUserId()}", false)
        this.findViewById<CheckBox>(R.id.checkTip).isChecked = noshow
        // Tapping the row only toggles the checkbox, which fires the change listener below, so the
        // preference is written in one place.
        this.findViewById<LinearLayout>(R.id.llNoTip).setOnClickListener {
            this.findViewById<CheckBox>(R.id.checkTip).isChecked = !this.findViewById<CheckBox>(R.id.checkTip).isChecked
        }
        this.findViewById<CheckBox>(R.id.checkTip).setOnCheckedChangeListener { _, isChecked ->
            Preferences.getEditor().putBoolean("GET_STAR_NOSHOW_TIP${UserUtils.getUserId()}", isChecked).commit()
        }
    }

    /**
     * Must be called before show. With checkFollow set, an already followed host gets the plain
     * claim labels and no follow, while an unfollowed host gets the follow-and-claim labels;
     * without checkFollow the plain labels are used and ifCheckFollow is left false.
     */
    fun bindStarInfo(starId: Long, pic: String, nickName: String, checkFollow: Boolean, enter_from: String) {
        this.enter_from = enter_from
        ifCheckFollow = checkFollow
        mStarId = starId
        mNickname = nickName
        mPic = pic

        ImageUtils.loadUrlWithMaxSize(this.findViewById<RoundImageView>(R.id.rivHead), pic, R.drawable.default_room_user)
        // The nickname is passed through StringUtils.truncate with length 4 before display.
        this.findViewById<TextView>(R.id.tvNickName).text = "${StringUtils.truncate(nickName, 4)}"

        val isFollowedStar = FollowedStarUtils.isFollowedStar(starId)
        if (checkFollow) {
            if (isFollowedStar) {
                //已关注
                this.findViewById<TextView>(R.id.tvGet).text = STR_GET_STAR
                ifCheckFollow = false
                this.findViewById<TextView>(R.id.tvNoFollow).text = STR_WANT_NO_GET_STAR
            } else {
                //未关注
                this.findViewById<TextView>(R.id.tvGet).text = STR_GET_STAR_AND_FOLLOW
                ifCheckFollow = true
                this.findViewById<TextView>(R.id.tvNoFollow).text = STR_WANT_NO_FOLLOW
            }
        } else {
            this.findViewById<TextView>(R.id.tvGet).text = STR_GET_STAR
            this.findViewById<TextView>(R.id.tvNoFollow).text = STR_WANT_NO_GET_STAR
        }

    }

    /**
     * Tracks by entry source and the current claim-button label, with hour-rank plain claims
     * further split on room mode; then, if a follow is pending, queues ADD_FAV_STAR with the bound
     * id, nickname and picture (passed twice) before requesting the draw.
     */
    fun clickGetStarAction(context: Context?) {
        if (enter_from == EnterFromValue.hourRank) {
            if (this.findViewById<TextView>(R.id.tvGet).text == STR_GET_STAR) {
                if (LiveCommonData.isRoomModeActive()){
                    SensorsAutoTrackUtils.getInstance().trackEvent("A165b014")
                }else{
                    SensorsAutoTrackUtils.getInstance().trackEvent("A165b010")
                }
            } else if (this.findViewById<TextView>(R.id.tvGet).text == STR_GET_STAR_AND_FOLLOW) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A165b012")
            }
        }else{
            if (this.findViewById<TextView>(R.id.tvGet).text == STR_GET_STAR) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b088")
            } else if (this.findViewById<TextView>(R.id.tvGet).text == STR_GET_STAR_AND_FOLLOW) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b090")
            }
        }

        if (ifCheckFollow) {
            val finance = Finance()
            // The follow command carries a Finance payload with isShowFollowToast turned off.
            finance.isShowFollowToast = false
            CommandCenter.getInstance().execute(
                    Command(CommandID.ADD_FAV_STAR, context, mStarId, mNickname, mPic, mPic, 0, 0L,
                            true, finance))
        }
        requestGetStar()
    }

    /**
     * The id sent comes from LiveCommonData, not from mStarId: the current star id, or the room's
     * origin_room_id when room mode is active.
     */
    fun requestGetStar() {
        var starId: Long = LiveCommonData.getStarId()
        if (LiveCommonData.isRoomModeActive()) {
            starId = LiveCommonData.getRoomExtraInfo().origin_room_id
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java).hourRankDraw(starId.toString(), UserUtils.getTokenKey()).setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
            override fun onRequestSuccess(baseResult: BaseResult?) {
                if (baseResult != null) {
                    // A non-null success triggers the refresh notification and shows the server
                    // message only when it is non-empty; a null result does nothing.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_GET_STAR)
                    if (!baseResult.getServerMsg().isNullOrEmpty()) PromptUtils.showToast(baseResult.getServerMsg())
                }
            }


            override fun onRequestFailure(result: BaseResult?) {
                // Failure also triggers the refresh, and falls back to a fixed toast text when
                // there is no server message.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_GET_STAR)
                if (result?.getServerMsg().isNullOrEmpty()){
                    PromptUtils.showToast("领取失败")
                }else{
                    PromptUtils.showToast(result!!.getServerMsg())
                }
            }
        })
    }

    /**
     * Refuses to show while mStarId is 0, which is the case until bindStarInfo supplies a non-zero
     * id.
     */
    override fun show() {
        if (mStarId == 0L) {
            return
        }
        super.show()
    }
}
