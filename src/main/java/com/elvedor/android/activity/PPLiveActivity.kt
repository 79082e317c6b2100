/*
 * Hosts a live-room screen. onCreate sets orientation and the enter animation before calling the
 * base class. initViews clears gift caches and page state, prepares the Zego SDK and its beauty
 * filter, builds PPLiveFragment from intent extras and adds it to the container. The lazy
 * properties read their extras once and keep those values, so the intent stored by onNewIntent
 * does not change anything already read. The activity listens for network changes from initViews
 * until finish or onDestroy, and onResume and onPause toggle a shared visibility flag.
 */
package com.elvedor.android.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.cloudapi.data.PickInviteData
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.utils.LiveMessageParseUtils
import com.welnotix.android.framework.utils.NetConnectStatusManager
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ZegoApiManager
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.fragment.PPLiveFragment
import com.sensetime.SenseTimeManagerForFilter
import com.zallevan.android.R
import com.xiaoneng.xnchatui.R as XnR

class PPLiveActivity : LocalActivity(), NetConnectStatusManager.OnNetListener {

    var mLiveFragment: Fragment? = null

    //相直播滤镜服用
    var senseTimeManagerForFilter: SenseTimeManagerForFilter? = null

    /**
     * 派单数据
     */
    val ppInviteData by lazy {
        // A missing extra gives null here, but an extra of a different type would throw
        // ClassCastException.
        intent?.getSerializableExtra("EXTRA_INVITE_DATA") as PickInviteData?
    }

    /**
     * 派单id
     */
    val ppInviteId by lazy {
        // The type is Long? because of the intent safe call, and a missing extra gives 0.
        intent?.getLongExtra("EXTRA_INVITE_ID", 0)
    }

    /**
     * 是否用户点击进入
     */
    val isUserActive by lazy {
        intent?.getBooleanExtra("EXTRA_USER_ACTIVE", false)
    }

    /**
     * 是不是系统代拨
     */
    val isSystemProxy by lazy {
        intent?.getBooleanExtra("EXTRA_SYSTEM_PROXY", false)
    }

    /**
     * 是否即时开黑
     */
    val isSoonOpen by lazy {
        intent?.getBooleanExtra("IS_SOON_OPEN", false)
    }

    /**
     * 从哪里进入
     */
    val whereFrom by lazy {
        intent?.getStringExtra("EXTRA_WHERE_FROM")
    }
    /**
     * 推送类型
     */
    val pushType by lazy { intent?.getIntExtra("EXTRA_PUSH_TYPE", 0) }

    /**
     * Orientation and the transition animation are set before super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        orientation()
        overridePendingTransition(
            XnR.anim.pp_live_left_in,
            XnR.anim.pp_live_left_out
        )
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId() = R.layout.pp_activity_live

    override fun initViews() {
        LiveUtils.checkLicense(this)

        LiveCommonData.pageTitle = ""
        // Both cached gift entries are removed, so later reads find no entry for this screen.
        Cache.removeKey(ObjectCacheID.PP_GIFT_LIST)
        Cache.removeKey(ObjectCacheID.PP_GIFTLIST_TABTOMAP)
        LiveCommonData.setGiftEffectOn(true)
        RoomUnitManager.init(this)

        ZegoApiManager.getInstance().resetSdk(false)
        ZegoApiManager.getInstance().setupVideoFactories()

        // If the getter returns null, the safe calls below skip init, beauty and sticker setup
        // without failing.
        this.senseTimeManagerForFilter =
            ZegoApiManager.getInstance().getSenseTimeManager()
        senseTimeManagerForFilter?.init()
        senseTimeManagerForFilter?.setBeautyEnabled(true)
        senseTimeManagerForFilter?.enableSticker(true)


        onInitStatusBar()


        // The fragment is built before onInitLiveFragment runs, because that method dereferences
        // mLiveFragment with !!.
        mLiveFragment = PPLiveFragment.newInstance(
            isUserActive,
            ppInviteData,
            ppInviteId,
            isSystemProxy,
            isSoonOpen,
            whereFrom,
            pushType
        )

        trackMatch()

        onInitLiveFragment()

        // Removed again in finish() and in onDestroy.
        NetConnectStatusManager.addListener(this)
    }

    /**
     * 添加fg
     */
    private fun onInitLiveFragment() {
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of losing it if that state is later restored.
        supportFragmentManager.beginTransaction().add(R.id.mFMLiveControl, mLiveFragment!!)
            .commitAllowingStateLoss()
    }

    /**
     * 设置状态栏
     */
    private fun onInitStatusBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .flymeOSStatusBarFontColor(XnR.color.white)
            .statusBarDarkFont(true)
            .init()
    }


    /**
     * Each back press posts the face-visibility issue before returning true.
     */
    override fun beforeBackPressed(): Boolean {
        DataChangeNotification.getInstance()
            .notifyDataChanged(IssueKey.PP_ISSUE_PRIVATE_CHAT_CHECK_BEAUTIFUL_FACE_VISIBLE)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.info("PPLiveActivity", "onDestroy, ppInviteId:$ppInviteId")
        RoomUnitManager.release()
        NetConnectStatusManager.removeListener(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces what getIntent returns, but lazy properties that were already read
        // keep their old values.
        setIntent(intent)
        LogUtils.info("PPLiveActivity", "onNewIntent ->${intent?.extras}")
    }


    private fun trackMatch() {
        LogUtils.info(
            "PPLiveActivity",
            "intent data -> isUserActive:${isUserActive},ppInviteData:${ppInviteData},ppInviteId:${ppInviteId},isSystemProxy:${isSystemProxy},isSoonOpen:${isSoonOpen},whereFrom:${whereFrom},${pushType}"
        )
        // Only the first matching branch runs. For example, if isPeiPei() is true and pick_type is
        // "FATE_SPEED_MATCH", jy_fate_speed_match is tracked. If isPeiPei() is true with any other
        // pick_type, nothing is tracked and later branches are not tried. If isSystemProxy is true
        // and isSoonOpen is exactly false, jy_pick_system is tracked. If isUserActive is exactly
        // false, jy_pp_launch is tracked; null does not match.
        when {
            isPeiPei() -> {
                if (ppInviteData?.pick_type != "FATE_SPEED_MATCH")
                    return
                SensorsReportHelper().put("uid", ppInviteData?.user?.user_id)
                    .track("jy_fate_speed_match")
            }
            isSystemProxy == true -> {
                if (isSoonOpen != false) return
                SensorsReportHelper().put("uid", ppInviteData?.user?.user_id)
                    .track("jy_pick_system")
            }
            isUserActive == false -> {
                if (isUserActive != false) return
                SensorsReportHelper().put("uid", ppInviteData?.user?.user_id)
                    .track("jy_pp_launch")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.info("PPLiveActivity", "onResume")
        // The flag is true only between onResume and onPause of this screen.
        LiveMessageParseUtils.isLiveVisible = true
        try {
            senseTimeManagerForFilter?.onResume2()
        } catch (ex: Exception) {
        }

    }

    /**
     * Orientation requests are dropped whenever isRequestedOrientation() returns true.
     */
    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (isRequestedOrientation()) {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    override fun onPause() {
        super.onPause()
        LogUtils.info("PPLiveActivity", "onPause")
        LiveMessageParseUtils.isLiveVisible = false
    }

    override fun finish() {
        // The close issue is posted before super.finish. The transition is applied after it, so
        // leaving uses the same pair of animations as entering.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_ISSUE_LIVE_CLOSE)
        super.finish()
        overridePendingTransition(
            XnR.anim.pp_live_left_in,
            XnR.anim.pp_live_left_out
        )
        // The listener is dropped on finish(). If the activity is destroyed without finish() being
        // called, onDestroy drops it.
        NetConnectStatusManager.removeListener(this)
    }

    override fun onCapabilitiesChanged(type: NetConnectStatusManager.NetConnectType) {

    }

    override fun onAvailable() {

        // runOnUiThread runs the web-socket status check on the main thread and posts it there if
        // the callback arrives on another thread.
        runOnUiThread {
            CommandCenter.getInstance().execute(Command(CommandID.CHECK_WEB_SOCKET_STATUS))
        }
    }

    override fun onLost() {

    }

}
