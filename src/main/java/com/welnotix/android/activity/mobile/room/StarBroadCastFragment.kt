/*
 * Hosts the full-screen broadcast room. onAttach resets LiveCommonData and loads it from the host
 * activity's intent. onViewCreated sets full-screen mode, adds a RoomControllerView and starts
 * RoomRouter loading. onDestroyView drops requests tagged with TAG and tears down all RoomRouter
 * state. checkAuth, for users without identity authentication, fetches the server time and shows a
 * non-cancelable real-name notice that leads to VerifiedActivity, first going through a
 * phone-binding dialog if no mobile is bound.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.activity.mobile.room.view.RoomControllerView
import com.welnotix.android.activity.verified.VerifiedActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.SmsCodeType
import com.welnotix.android.cloudapi.result.TimeStampResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.widget.dialog.VerifyMobileDialog
import com.zallevan.android.R

class StarBroadCastFragment : BaseFragment() {

    /**
     * Tags the timestamp request and is unregistered in onDestroyView, so a response arriving
     * after the view is gone is dropped.
     */
    val TAG = "StarBroadCastFragment"


    companion object {
        fun newInstance(): StarBroadCastFragment {
            val fragment = StarBroadCastFragment()
            return fragment
        }
    }
    /**
     * Assigned in onViewCreated; reading it earlier throws.
     */
    lateinit var mRoomControlView: RoomControllerView

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    /**
     * Authenticated users return at once; everyone else needs the server time to decide whether to
     * show the notice.
     */
    fun checkAuth() {
        if (UserUtils.isIdentityAuthed()) {
            return
        }
        val authTime = PropertiesUtils.getAnchorIdentityAuthTime()
        val apiUrl = APIConfig.getApiUrl()
        // The timestamp request is retried up to 3 times; a final failure is ignored and no notice
        // appears.
        RetrofitManager.getApiService(apiUrl, ApiHostService::class.java).timeStamp().retry(3).setTag(TAG).enqueue(object : RequestCallback<TimeStampResult> {
            override fun onRequestSuccess(result: TimeStampResult?) {
                // For hexTimeStamp "5F5E1000" the next line yields 1600000000 * 1000 + 1000 =
                // 1600000001000 ms, one second past the server stamp.
                result?.apply {
                    // server time comes as hex seconds; convert to millis
                    val nowTime = this.hexTimeStamp.toLong(16) * 1000 + 1000L
                    var authTimeStr: String? = null
                    var authMonth: String? = null
                    // A stored time of 0 is treated as taking effect immediately, so the month
                    // text is fixed and the shown date is the server's current date.
                    if (authTime == 0L) {
                        authMonth = "即日"
                        authTimeStr = TimeUtils.formatTime(nowTime, TimeUtils.DateFormat.MDD)
                    } else {
                        // Otherwise both the month and the month-day text come from the stored
                        // authTime.
                        authMonth = "${TimeUtils.getMonthFromDateKey(authTime)}月"
                        authTimeStr = TimeUtils.formatTime(authTime, TimeUtils.DateFormat.MDD)
                    }
                    val content = "应相关部门要求，$authMonth" + "起开播主播需完成实名与人脸认证。请尽快在乐享APP中点击「我」-「设置」-「账号与安全」进行认证。${authTimeStr}起未认证的主播将无法开播。"
                    // The notice appears only once server time has reached authTime; with authTime
                    // 0 this always holds.
                    if (nowTime >= authTime) {
                        UiAlertDialog(activity)
                                .setTitleText("实名认证通知")
                                .setMessage(content)
                                .showPositiveButtonOnly()
                                .setPositiveButton("立即认证", DialogInterface.OnClickListener { dialog, which ->
                                    dialog?.dismiss()
                                    // With a mobile already bound, the hosting activity is
                                    // finished and verification opens directly.
                                    if (UserUtils.isMobileBound()) {
                                        activity?.finish()
                                        startActivity(Intent(activity, VerifiedActivity::class.java))
                                        return@OnClickListener
                                    }
                                    activity?.apply {
                                        val verifyDialog = VerifyMobileDialog(this)
                                        verifyDialog.setType(SmsCodeType.BIND_MOBILE)
                                        verifyDialog.setBindHintText("请先完成手机绑定")
                                        verifyDialog.show()
                                        // On dismissal the activity is finished whether or not
                                        // binding succeeded, and verification opens only if a
                                        // mobile is now bound.
                                        verifyDialog.setOnDismissListener {
                                            activity?.finish()
                                            if (UserUtils.isMobileBound()) {
                                                // Qualified because inside activity?.apply the
                                                // activity is the implicit receiver, and the
                                                // fragment's startActivity is wanted here.
                                                this@StarBroadCastFragment.startActivity(Intent(activity, VerifiedActivity::class.java))
                                            }
                                        }
                                    }
                                })
                                .setMessageGravity(Gravity.LEFT)
                                .setMessageTextSize(14f)
                                .setMessageTopMargin(10)
                                .apply {
                                    // Non-cancelable, so back presses and outside taps cannot skip
                                    // the notice; only the positive button closes it.
                                    setCancelable(false)
                                    show()
                                }
                    }

                }
            }

            override fun onRequestFailure(result: TimeStampResult?) {

            }
        })

    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        // ImmersionBar sizes the layout's statusBarView to the status bar so content starts below
        // it.
        ImmersionBar.with(this)
                .statusBarView(requireView().findViewById<View>(R.id.statusBarView))
                .init()
    }

    /**
     * onAttach runs before onViewCreated, so LiveCommonData is reset and filled from the intent
     * before the room mode is set and loading starts.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        LiveCommonData.resetState()
        LiveCommonData.parseIntent(activity?.intent)
        LiveCommonData.setInterrupted(true)
        LiveCommonData.isSoundEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_star_broad_cast, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RetrofitManager.unregister(TAG)
        // Pairs with startRoomLoad in onViewCreated, releasing room state whenever the view is
        // destroyed.
        RoomRouter.destroyAll()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LiveCommonData.setInterrupted(true)
        LiveCommonData.setRoomMode(LiveCommonData.modeFullScreen)
        // The control view is built in code and placed into the frameControlView container.
        mRoomControlView = RoomControllerView(requireContext())
        requireView().findViewById<FrameLayout>(R.id.frameControlView).addView(mRoomControlView)
        // Loading uses the mode just set, which is full screen.
        RoomRouter.startRoomLoad(LiveCommonData.getRoomMode())
    }
}
