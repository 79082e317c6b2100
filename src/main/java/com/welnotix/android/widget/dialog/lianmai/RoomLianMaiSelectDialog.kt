/*
 * A bottom-anchored option sheet for lianmai modes that asks the server for the user's current
 * lianmai status, adjusts badges and rows from it and caches it. Clicks then read that cached
 * status through getLianmaiMode to block options while a session is active. Allowed clicks either
 * report an integer type to OnSelectListener or stop the current session through exitLianmai, and
 * then close the dialog. A separate limit-count request is tagged with the dialog's name so that
 * dismiss can unregister it.
 */
package com.welnotix.android.widget.dialog.lianmai

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.MobileLiveAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.result.LianMaiStatusResult
import com.welnotix.android.cloudapi.result.LimitInfo
import com.welnotix.android.fragment.live.mobile.LiveStarManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

/**
 * The instance registers itself as the click listener of every option view, so all selection logic
 * runs through onClick.
 */
class RoomLianMaiSelectDialog(context: Context?) :
    BaseDialog(context, R.layout.room_lianmai_select_dialog, -1, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM),
    View.OnClickListener {

    /**
     * Every call goes through a safe call, so with no listener set an allowed click only tracks
     * and dismisses.
     */
    private var mOnSelectListener:OnSelectListener?=null
    /**
     * Written together with mLianmaiStateFlag by updateView and by a successful exitLianmai, and
     * passed to stopLianMai as the session to end.
     */
    private var lianmaiId: String = ""
    /**
     * Decides in onClick whether a click starts a session (onSelectType(0)) or ends the current
     * one through exitLianmai.
     */
    private var mLianmaiStateFlag: Boolean = false
    /**
     * These three strings must equal the values getLianmaiMode returns, because onClick compares
     * them directly.
     */
    val FREEDOM_MODE: String = "freedom_pk"
    val MATCH_PK_MODE: String = "match_pk"
    val FRIEND_PK_MODE: String = "friend_pk"
    /**
     * Mode codes for changeUiByMode; MODE_MULTI_PK is instead sent unchanged to the listener.
     */
    val MODE_RANDOM_PK = 1;
    val MODE_PK = 2;
    val MODE_FREEDOM_PK = 3;
    val MODE_AUDIENCE = 4;
    /**
     * 多人连麦PK
     * @property MODE_MULTI_PK Int
     */
    val MODE_MULTI_PK = 5;
    /**
     * The limit request at the end runs once per instance, not on each showDlg.
     */
    init {
        setCanceledOnTouchOutside(true)
        setDialogAttributes();
        (findViewById(R.id.layout_lianmai_random) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.layout_lianmai_friend) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.layout_lianmai_pk) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.tvIsFreeDomPk) as RoundTextView).setOnClickListener(this)
        (findViewById(R.id.layout_lianmai_audience) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.tvPk) as TextView).setOnClickListener(this)
        (findViewById(R.id.ivPkHelp) as ImageView).setOnClickListener(this)
        (findViewById(R.id.layout_muti_random_pk) as RelativeLayout).setOnClickListener(this)
        getLimitTimes()


    }

    companion object {
        /**
         * 获取连麦的模式
         * @return 连麦的模式
         */

        fun  getLianmaiMode() :String?{
            // Reads the status that updateView stores with Cache.saveLianMaiStatus, so the result
            // reflects the last successful status request.
            var status = Cache.getLianMaiStatus()


            // Trace: null status or id gives "". A type other than INVITE gives match_pk. INVITE
            // with game TIMING_PK or TIMING_ANNIVERSARY19 gives friend_pk. INVITE with another
            // game gives freedom_pk only if topic content is set, and falls through to ""
            // otherwise.
            if (status != null && status.id != null) {
                if (status.type != null && status.type.equals("INVITE")) {
                    if (status.game != "TIMING_PK" && status.game != "TIMING_ANNIVERSARY19") {
                        if (status.topic != null && status.topic.content != null) {
                            return "freedom_pk"
                        }

                    } else {
                        return "friend_pk"
                    }
                } else {
                    return "match_pk"

                }
            }
            return ""
        }
    }


    /**
     * Only sets views to VISIBLE or GONE and never restores views that another mode changed.
     */
    private fun changeUiByMode(mode: Int) {
        if (mode == MODE_RANDOM_PK) {
            (findViewById(R.id.frameRandom) as RoundTextView).visibility = View.GONE
            (findViewById(R.id.frameFriend) as RoundTextView).visibility = View.VISIBLE
            (findViewById(R.id.frameAudience) as RoundTextView).visibility = View.VISIBLE
            (findViewById(R.id.tvIsRandomPk) as TextView).visibility = View.VISIBLE
        } else if (mode == MODE_FREEDOM_PK || mode == MODE_PK) {
            (findViewById(R.id.frameRandom) as RoundTextView).visibility = View.VISIBLE
            (findViewById(R.id.frameFriend) as RoundTextView).visibility = View.GONE
            (findViewById(R.id.frameAudience) as RoundTextView).visibility = View.VISIBLE
            // MODE_FREEDOM_PK shows the tvIsFreeDomPk badge, while MODE_PK shows tvIsFriendPk
            // instead.
            if (mode == MODE_FREEDOM_PK) (findViewById(R.id.tvIsFreeDomPk) as RoundTextView).visibility = View.VISIBLE else (findViewById(R.id.tvIsFriendPk) as TextView).visibility = View.VISIBLE
        } else if (mode == MODE_AUDIENCE) {
            (findViewById(R.id.frameRandom) as RoundTextView).visibility = View.VISIBLE
            (findViewById(R.id.frameFriend) as RoundTextView).visibility = View.VISIBLE
            (findViewById(R.id.frameAudience) as RoundTextView).visibility = View.GONE
            (findViewById(R.id.ivAudienceSwitch) as ImageView).setImageResource(R.drawable.lianmai_audience_open)
        }

    }

    /**
     * A null star list gives false, and an empty list gives true for every user. Otherwise the
     * result is true only when the current user id appears in the list.
     */
    private fun checkPKOpen(): Boolean {
        val jsonArray = PropertiesUtils.getMultiPkStarList()
        jsonArray?.let {
            if (it.length() == 0) {
                return true
            }
            val myId = UserUtils.getUserId().toString()
            for (i in 0 until it.length()) {
                // Both sides are compared as strings, so an entry matches whether the JSON holds
                // it as a number or as text.
                if (it.get(i).toString() == myId) {
                    return true
                }
            }

        }
        return false
    }

    /**
     * The pull URLs may be null, in which case each URL argument is passed as null.
     */
    private fun exitLianmai() {
        val pullUrls: Message.LianMaiStart.Data.PullUrls? = LiveStarManager.getPullUrls()

        val stopLianMai = MobileLiveAPI.stopLianMai(
                UserUtils.getTokenKey(),
                lianmaiId, 5, pullUrls?.rtmp_url, pullUrls?.hls_url, pullUrls?.flv_url
        )
        stopLianMai.execute(
                UserUtils.getTokenKey(),
                object : RequestCallback<BaseResult?> {
                    // Only success clears the session state; on failure the id and flag keep their
                    // values, so a later click tries to stop the same session again.
                    override fun onRequestSuccess(result: BaseResult?) {
                        lianmaiId = ""
                        mLianmaiStateFlag = false
                    }

                    override fun onRequestFailure(result: BaseResult?) {

                    }
                })
    }

    /**
     * Applies the same INVITE and non-timing test as getLianmaiMode but ignores topic content. An
     * INVITE with game "X" and no topic is freedom here, while getLianmaiMode returns "" for it.
     */
    private fun isFreedomMode(result: LianMaiStatusResult?): Boolean {
        return if (result != null && result.id != null && result.type.equals(
                "INVITE"
            ) && result.game != "TIMING_PK" && result.game != "TIMING_ANNIVERSARY19"
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Writes the window's own attributes back unchanged and sets the bottom gravity and the dialog
     * animation style.
     */
    private fun setDialogAttributes() {
        val window = window
        val params = window?.attributes
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = params
        window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
    }

    private fun updateView() {
        MobileLiveAPI.getLianMaiStatus(UserUtils.getUserId())
                .execute(object : RequestCallback<LianMaiStatusResult> {
                    // Failure clears the session state but leaves the cached status alone, so
                    // getLianmaiMode still sees the previously saved status.
                    override fun onRequestFailure(result: LianMaiStatusResult) {
                        mLianmaiStateFlag = false;
                        lianmaiId = "";
                    }

                    override fun onRequestSuccess(result: LianMaiStatusResult) {
                        // A status counts as active only with a non-null id and a positive
                        // star_id. For other results the UI and the flag are left untouched.
                        if (result.id != null && result.star_id > 0
                        ) {
                            if (isFreedomMode(result)) {
                                changeUiByMode(MODE_FREEDOM_PK)
                            } else if (LiveCommonData.isSeatLinked()) {
                                changeUiByMode(MODE_RANDOM_PK)
                            } else {
                                changeUiByMode(MODE_PK)
                            }
                            mLianmaiStateFlag = true
                            lianmaiId = result.id
                        }
                        // Saved even for inactive results, so the click guards always use the
                        // latest successful response.
                        Cache.saveLianMaiStatus(result)
                    }
                })
        // This check and the PK check below run right after the request is issued, not inside its
        // callback.
        if (LiveCommonData.isRoomFinished()) {
            changeUiByMode(MODE_AUDIENCE);
        }
        // The multi-PK row is only ever made visible here, never hidden.
        if (checkPKOpen()) {
            (findViewById(R.id.layout_lianmai_pk) as RelativeLayout).visibility = View.VISIBLE
        }
    }

    /**
     * Unregistering the tag that getLimitTimes sets drops a pending limit request once the dialog
     * closes.
     */
    override fun dismiss() {
        super.dismiss()
        RetrofitManager.unregister("RoomLianMaiSelectDialog")
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b007");
    }




    /**
     * Retries up to three times and handles success only. A null result leaves the text as it is,
     * and a negative count is shown as 0: day_free_count -1 shows 0, while 2 shows 2.
     */
    fun getLimitTimes() {
        val url = APIConfig.getCryoliteApiV2Url()

        ((RetrofitManager.getApiService(
            url,
                ApiV2Service::class.java
        ).requestLimitTimes()
            .setTag("RoomLianMaiSelectDialog").setClass(LimitInfo::class.java))).retry(3)
            .enqueue(onSuccess = { limitInfo ->

            if (limitInfo != null) {
                if (limitInfo.day_free_count < 0) {
                    (findViewById(R.id.tvLimitTime) as TextView?)?.text = "今日总豁免禁闭次数:0"
                } else {
                    (findViewById(R.id.tvLimitTime) as TextView?)?.text = "今日总豁免禁闭次数:${limitInfo.day_free_count}"
                }
            }
        });
    }

    /**
     * Each branch identifies the clicked view by comparing it with the looked-up views. Guarded
     * early returns report the click themselves, so every path tracks it exactly once.
     */
    @SensorsDataInstrumented
    override fun onClick(v: View?) {

          if(v==(findViewById(R.id.tvPk)as TextView)||v==(findViewById(R.id.ivPkHelp)as ImageView)){

               SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b001");
               LianMaiTipsDialog(getContext()).showDlg()
           }else if (v==(findViewById(R.id.tvIsFreeDomPk) as RoundTextView)){
              // Acts only while the cached mode is freedom_pk; otherwise the click does nothing
              // and the dialog stays open.
              if(getLianmaiMode()==FREEDOM_MODE){
                  SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b004");

                  if (!mLianmaiStateFlag) {
                      mOnSelectListener?.onSelectType(0)


                  } else {


                      exitLianmai()

                  }
                  dismiss()


              }
          }else if (v==(findViewById(R.id.layout_lianmai_friend) as RelativeLayout)) {
              // Blocked while any session mode is cached or the room is finished. Otherwise the
              // click starts a session (type 0) or ends the current one, depending on
              // mLianmaiStateFlag.
              if (getLianmaiMode() == FRIEND_PK_MODE || getLianmaiMode() == MATCH_PK_MODE || getLianmaiMode() == FREEDOM_MODE || LiveCommonData.isRoomFinished()) {
                  SensorsDataAutoTrackHelper.trackViewOnClick(v)
                  return
              }
              SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b003");

              if (!mLianmaiStateFlag) {
                  mOnSelectListener?.onSelectType(0)
              } else {


                  exitLianmai()

              }
              dismiss()

          }else if (v == (findViewById(R.id.layout_lianmai_random) as RelativeLayout)) {
              // Same guard as the friend row, but this row always reports type 1 and has no exit
              // path.
              if (getLianmaiMode() == FRIEND_PK_MODE || getLianmaiMode() == MATCH_PK_MODE || getLianmaiMode() == FREEDOM_MODE || LiveCommonData.isRoomFinished()) {
                  SensorsDataAutoTrackHelper.trackViewOnClick(v)
                  return
              }
              SensorsAutoTrackUtils.getInstance().trackEvent("Atc096b002");
              mOnSelectListener?.onSelectType(1)
              dismiss()
          } else if (v == (findViewById(R.id.layout_lianmai_audience) as RelativeLayout)) {
              // Unlike the friend and random rows, this guard does not check whether the room is
              // finished.
              if (getLianmaiMode() == FRIEND_PK_MODE || getLianmaiMode() == MATCH_PK_MODE || getLianmaiMode() == FREEDOM_MODE) {
                  SensorsDataAutoTrackHelper.trackViewOnClick(v)
                  return
              }
              mOnSelectListener?.onSelectType(2)
              dismiss()
          } else if (v == (findViewById(R.id.layout_lianmai_pk) as RelativeLayout)) {
              // Reports the constant 5 rather than one of the 0–2 codes used by the other rows.
              mOnSelectListener?.onSelectType(MODE_MULTI_PK)
              dismiss()
          } else if (v == (this.findViewById(R.id.layout_muti_random_pk) as RelativeLayout)) {
              // Bypasses the listener and broadcasts the choice through DataChangeNotification
              // instead.
              DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLICK_MUTI_PK)
              SensorsAutoTrackUtils.getInstance().trackEvent("A087b100");
              dismiss()
          }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }


    fun setOnSelectListener(listener: OnSelectListener){
        this.mOnSelectListener = listener
    }

    override fun show() {
        super.show();
        SensorsUtils.currentInstance.reportScreenView("Atc096");
    }

    /**
     * The status request starts before the dialog is shown, so its result may arrive after the
     * dialog is already visible.
     */
    fun showDlg(type: Int) {
        updateView();
        show()


    }

    /**
     * onSelectType receives 0 (start friend or freedom), 1 (random), 2 (audience) or
     * MODE_MULTI_PK, as sent by onClick.
     */
    interface OnSelectListener {

        fun onSelectType(type: Int)

    }





}
