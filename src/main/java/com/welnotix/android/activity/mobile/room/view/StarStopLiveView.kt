/*
 * Shows an end-of-live summary screen for a star's stream: server-fetched counters, a horizontal
 * list of viewers who sent gifts for the first time, the session time, and a box for saving a
 * leave message. Calling setVisibility(VISIBLE) is what brings the screen up. It runs showContent,
 * which builds the panel helper and the gift adapter, loads images and requests the stats. Hiding
 * the view clears the request guard and drops the panel helper. The host should assign timer
 * before showing, because showContent reads the session time from it. A successful message save
 * clicks the close icon, which finishes the current activity.
 */
package com.welnotix.android.activity.mobile.room.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.effective.android.panel.PanelSwitchHelper
import com.welnotix.android.activity.im.showBackExtraKey
import com.welnotix.android.activity.im.IM_EXTRA_TYPE
import com.welnotix.android.activity.im.imModeType
import com.welnotix.android.activity.im.IM_EXTRA_SOURCE
import com.welnotix.android.activity.im.imSourceType
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.RoomStarLiveData
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.zallevan.android.R

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.item_star_new_send_giftuser.view.tvLemon
import kotlinx.android.synthetic.main.item_star_new_send_giftuser.view.tvNickName
import kotlinx.android.synthetic.main.layout_stop_live.view.*

class StarStopLiveView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver {

    // Created in showContent just before loadStarLiveData runs, so it is non-null by the time the
    // stats callback calls setData.
    private var giftAdapter: StarGiftAdapter? = null
    // Assigned by the host; showContent hides it and copies its getTime() text into tvTime, so a
    // null timer leaves tvTime with null text.
    var timer: StarTimerView?=null
    // Guard so only one stats request is made per showing: set in loadStarLiveData, never cleared
    // by its callbacks, and reset only when the view is hidden.
    private var requesting = false
    private var panelSwitchHelper: PanelSwitchHelper? = null

    init {
        // Inflating with attachToRoot true makes this view the parent, so the synthetic ids used
        // below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.layout_stop_live, this,true)
        imgLiveStop.setOnClickListener {
            ActivityManager.getInstance()?.getCurrentActivity()?.finish()
            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A160b001")
        }
    }

    // Posts the message with the user's token and id. A result code of 1 counts as success: it
    // shows a toast, then clicks the close icon, which finishes the activity. Any other code, or a
    // null result, goes through onRequestFailure.
    private fun requestSetMessage(msg:String){
        val service = RetrofitManager.getApiService(APIConfig.getApiUrl(), ApiHostService::class.java)
        val subscriber = service.editMessage(UserUtils.getTokenKey(), UserUtils.getUserId().toString(), msg)
        subscriber.enqueue(object : RequestCallback<BaseResult> {

            override fun onRequestSuccess(result: BaseResult?) {
                if (result?.getCode() == 1) {
                    PromptUtils.showToast("保存成功")
                    imgLiveStop?.performClick()
                } else {
                    onRequestFailure(result)
                }
            }

            override fun onRequestFailure(result: BaseResult?) {
                if (result != null) {
                    // The sensitive-words code gets a dismissable tips dialog instead of the
                    // generic save-failed toast.
                    if (result.getCode() == ResultCode.MODIFY_NICKNAME_ILLEGAL.getCode()) {
                        val dialog = BaseDialog(context, R.layout.layout_sensitive_words_tips)
                        dialog.show()
                        dialog.findViewById<View>(R.id.btnKonw).setOnClickListener { dialog.dismiss() }
                    } else {
                        PromptUtils.showToast("保存失败")
                    }
                } else {
                    PromptUtils.showToast("保存失败")
                }
            }
        })
    }

    // Keeps its own list of gift senders, which setData replaces as a whole.
    class StarGiftAdapter : BaseRecyclerViewAdapter() {

        private val sendGiftUsers = arrayListOf<RoomStarLiveData.SendGiftUser>()



        /**
         * Binds avatar, nickname (passed through StringUtils.truncate with 4) and lemon count.
         * Tapping a row opens a private Rong IM conversation keyed by the sender's uid, with
         * source and mode extras and the back flag set to false.
         */
        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, pos: Int) {
            val viewHolder = holder as StarGiftViewHolder
            val sendGiftUser = sendGiftUsers[pos]
            val itemView=holder.itemView
            ImageUtils.loadUrlWithMaxSize(itemView.findViewById(R.id.rivHead),sendGiftUser.pic_url, R.drawable.default_room_user)
            itemView.tvNickName.text=StringUtils.truncate(sendGiftUser.nickName,4)
            itemView.tvLemon.text=StringUtils.formatCount(sendGiftUser.lemon)+"柠檬"
            itemView.setOnClickListener {
                RongIM.getInstance().startConversation(itemView.context,
                        Conversation.ConversationType.PRIVATE,
                        sendGiftUser.uid.toString(),
                        sendGiftUser.nickName,
                        Bundle().apply {
                            putInt(IM_EXTRA_SOURCE, imSourceType())
                            putInt(IM_EXTRA_TYPE, imModeType())
                            putBoolean(showBackExtraKey(), false)
                        })
            }
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_star_new_send_giftuser,
                    parent, false)
            return StarGiftViewHolder(itemView)
        }

        override fun getAdapterItemCount(): Int = sendGiftUsers.size

        override fun isFullItem(type: Int): Boolean {
            return false
        }

        /**
         * Copies the elements, so later changes to the caller's list do not reach the adapter
         * until the next setData call.
         */
        fun setData(list: MutableList<RoomStarLiveData.SendGiftUser>) {
            sendGiftUsers.clear()
            sendGiftUsers.addAll(list)
            notifyDataSetChanged()
        }

        inner class StarGiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
    // Fetches the summary from the cryolite base URL using only the token. A failure is ignored,
    // so the counters keep whatever text they had.
    private fun loadStarLiveData() {
        if (requesting)
            return
        requesting = true
        val service = RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
        val starLiveData = service.getStarLiveData(UserUtils.getTokenKey())
        starLiveData.enqueue(object : RequestCallback<RoomStarLiveData> {
            override fun onRequestSuccess(result: RoomStarLiveData?) {
               result?.let {
                   tvNum1.text = StringUtils.formatCount(it.vc)
                   tvNum2.text = StringUtils.formatCount(it.totalSendUserCount)
                   tvNum3.text = StringUtils.formatCount(it.sendUserCount)
                   tvNum4.text = StringUtils.formatCount(it.newSendUserCount)
                   tvNum5.text = StringUtils.formatCount(it.totalUserCount)
                   tvNum6.text = StringUtils.formatCount(it.totalSpeakCount)

                   // An empty sender list hides the whole gift section; for example, 3 senders
                   // show "3 位新观众首次送礼哦~" and fill the adapter.
                   if (it.sendGiftUser.size > 0) {
                       tvGiftNumTip.text = it.sendGiftUser.size.toString() + " 位新观众首次送礼哦~"
                       rlGiftUser.visibility = View.VISIBLE
                       giftAdapter?.setData(it.sendGiftUser)
                   } else {
                       rlGiftUser.visibility = View.GONE
                   }
               }
            }

            override fun onRequestFailure(result: RoomStarLiveData?) {
            }
        })
    }

    // Formats both ends as HH:mm and rounds the duration up to whole minutes, with a floor of 1
    // minute. For example, 3,725,000 ms is 3725 s: hour 1, minute 62 % 60 = 2, second 5, so minute
    // becomes 3 and the text reads "1 小时 3 分钟". A zero duration still shows 1 minute.
    fun formatTimeRange(starTime:Long,endTime:Long):String{
        val starTimeStr = TimeUtils.formatTime(starTime, TimeUtils.DateFormat.HHMM)
        val endTimeStr = TimeUtils.formatTime(endTime, TimeUtils.DateFormat.HHMM)
        var costSecond = (endTime - starTime)/1000
        var hour = costSecond/3600
        var minute = costSecond/60%60
        val second = costSecond%60
        if(second>0){
            minute++
            if(minute==60L){
                hour++
                minute=0
            }
        }
        minute=Math.max(minute,1)
        return "$starTimeStr - $endTimeStr  共 $hour 小时 $minute 分钟"
    }

    fun initPanelSwitchHelper(){
        // The helper is bound to the hosting activity's window, with this view as its root.
        val activity = ActivityManager.getActivity(context)
        val window = activity.window
        panelSwitchHelper = PanelSwitchHelper.Builder(window, this)
                .contentScrollOutsideEnable(true)
                // content scroll: the default distance minus 250dp, applied to the scroll view
                .addContentScrollMeasurer {
                    // The default scroll distance passed in as it is reduced by the pixel value of
                    // 250 dp.
                    it.getScrollDistance { it - DisplayUtils.dpToPx(50 + 200) }
                    it.getScrollViewId { com.lihang.R.id.scrollView }
                }
                .build()
    }

    @SuppressLint("SetTextI18n")
    private fun showContent() {
        // Runs on every showing, so the helper, the adapter and the listeners are all set up again
        // each time the view becomes visible.
        initPanelSwitchHelper()
        ImageUtils.loadDrawableRes(stopbg,R.drawable.bg_stop_live)

        // Falls back to the logged-in user's picture when the live picture URL is null or empty.
        // The blurred cover below uses the live URL directly, without this fallback.
        var appPicUrl=LiveCommonData.getAppPicUrl2()
        if(appPicUrl.isNullOrEmpty()){
            appPicUrl = UserUtils.getUserInfoResult()?.data?.picUrl
        }

        giftRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        giftAdapter = StarGiftAdapter()
        giftRecyclerView.adapter = giftAdapter
        ImageUtils.loadUrlWithMaxSize(rivHead,appPicUrl, R.drawable.default_room_user)
        ImageUtils.loadBlurredUrl(tvConver,LiveCommonData.getAppPicUrl2(),10,R.drawable.default_room_user,100,200)
        loadStarLiveData()
        timer?.visibility= View.GONE
        tvTime.setText(timer?.getTime())
        // An empty input saves the field's hint text, so the hint acts as the default message.
        tvSave.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A160b003")
            if(etLeaveMessage.text.isNotEmpty()){
                requestSetMessage(etLeaveMessage.text.toString())
            }else{
                requestSetMessage(etLeaveMessage.hint.toString())
            }
        }

        etLeaveMessage.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackViewClick(it, "A160b002")
        }

        etLeaveMessage.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Shows the remaining characters out of 40, floored at 0; for example, 12 typed
                // characters show 28.
                inputCount.text = "" + Math.max(0, 40 - etLeaveMessage.text.length)
            }
        })
        // Fills in the counter right away, since the watcher only fires on later edits.
        if (etLeaveMessage?.text?.toString() != null) {
            inputCount.text = "" + Math.max(0, 40 - etLeaveMessage.text.length)
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Making the view visible triggers the whole screen setup, clears the interrupted flag and
        // reports the page view.
        if (visibility == View.VISIBLE) {
            showContent()
            LiveCommonData.setInterrupted(false)
            SensorsUtils.currentInstance.reportCustomView("A160");
        } else {
            // Clearing the guard lets the next showing fetch the stats again. The helper is reset
            // and released because showContent builds a new one.
            requesting = false
            panelSwitchHelper?.resetState()
            panelSwitchHelper=null
        }
    }

    // Required by OnDataChangeObserver; the view takes no action on data changes.
    override fun onDataChanged(key: IssueKey?, value: Any?) {
    }
}
