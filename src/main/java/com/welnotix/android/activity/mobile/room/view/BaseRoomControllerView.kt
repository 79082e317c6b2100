/*
 * Abstract FrameLayout base for room controller views that ties setup and teardown to the
 * ControllerProxy room lifecycle. roomStartLoad registers the subclass's command table with
 * CommandCenter once, building it through createCommandMap, collectCommands and then
 * configureCommands. roomStopLoad and roomDestoryLoad undo that and stop data-change
 * notifications; destroy first broadcasts the room-destroy issue. roomDataLoad adjusts and
 * refreshes the hybrid window, then fetches multi-room info. findCachedView keeps a map of
 * looked-up child views so repeated lookups skip findViewById.
 */
package com.welnotix.android.activity.mobile.room.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.LoveGroupInfoResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.crash.CrashHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.RequestCallback
import java.lang.reflect.Method

abstract class BaseRoomControllerView @JvmOverloads constructor(context : Context, attrs : AttributeSet? = null, defStyleAttr : Int = 0) : FrameLayout(context, attrs, defStyleAttr),OnDataChangeObserver,ControllerProxy {

    /**
     * 首次访问时根据context查找所在的Activity
     */
    var activity: Activity? = null
        get() {
            // The lookup runs only while the field is null, so a found Activity is kept for the
            // view's lifetime and a failed lookup is retried on the next read.
            if (field == null) {
                field = ActivityManager.getActivity(context)
            }
            return field
        }

    var BASETAG: String = "Controller"

    /**
     * Created on the first findCachedView call; clearViewCache empties it but keeps the map.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * 房间模式开启时请求多人房信息
     */
    fun getJoinMultiRroom() {
        // Outside room mode nothing is requested and the stored love-group info stays as it was; a
        // failed or null response also leaves it unchanged.
        if (LiveCommonData.isRoomModeActive()) {
            val apiV1SerVice = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
            val request = apiV1SerVice.getJoinMultiRroom(UserUtils.getTokenKey(), LiveCommonData.getStarId().toString(), LiveCommonData.getRoomMode())
            request.retry(3).enqueue(object : RequestCallback<LoveGroupInfoResult> {
                override fun onRequestSuccess(t: LoveGroupInfoResult?) {
                    if (t != null) LiveCommonData.setLoveGroupInfo(t)
                }

                override fun onRequestFailure(t: LoveGroupInfoResult?) {

                }
            })
        }
    }

    /**
     * 清空所有缓存的view
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 根据ID获取缓存的view
     */
    open fun findCachedView(viewId: Int): View? {
        // A hit returns the stored view; a miss calls findViewById and stores its result under the
        // id, so later calls reuse it until clearViewCache runs.
        if (viewCache == null) viewCache = HashMap()
        var cacheView = viewCache?.get(viewId)
        return cacheView ?: findViewById<View>(viewId).also { viewCache?.put(viewId,it) }
    }

    /**
     * Hook run by registerCommands after collection and before registration, on the same map that
     * is then registered.
     */
    protected open fun configureCommands(commandMap: Map<CommandID, Method>) {

    }

    /**
     * 收集命令，子类可重写
     */
    protected open fun collectCommands(commandMap: Map<CommandID, Method>?) {
    }

    /**
     * 统一上报异常
     */
    protected open fun reportException(ex: Exception){
        CrashHelper.reportException(ex)
    }

    /**
     * 创建命令表并收集命令
     */
    protected open fun createCommandMap() : Map<CommandID,Method>{
        val commandMap = HashMap<CommandID, Method>()
        try {
            collectCommands(commandMap)
        }catch (e : Exception){
            throw RuntimeException(e)
        }
        return commandMap
    }

    protected open fun registerCommands() {
        // Returning early makes repeated roomStartLoad calls harmless until this view is
        // unregistered.
        val registered : Boolean = CommandCenter.getInstance().isRegistered(this)
        if (registered) return
        val commandMap : Map<CommandID, Method> = createCommandMap()
        configureCommands(commandMap)
        CommandCenter.getInstance().register(this, commandMap)
    }

    override fun onDataChanged(issue: IssueKey, data: Any?) {
    }

    fun getSupportFragmentManager(): FragmentManager? {
        // Resolves the Activity again instead of using the cached activity property; null when it
        // is not a FragmentActivity.
        val activity: Activity? = ActivityManager.getActivity(context)
        if (activity is FragmentActivity) {
            return activity.supportFragmentManager
        }
        return null
    }

    override fun roomDataLoad(refresh: Boolean) {
        // Order: move the hybrid window to the bottom level, ask it to refresh, then request
        // multi-room info.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ADJUST_HIBRID_WINDOW_LEVEL, "bottom")
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFLESH_HYBRID)

        getJoinMultiRroom()
    }

    override fun roomDestoryLoad() {
        // The destroy issue goes out before this view removes itself as observer and drops its
        // commands.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ROOM_ONDESTORY)
        DataChangeNotification.getInstance().removeObserver(this)
        CommandCenter.getInstance().unregister(this)
    }

    override fun roomStartLoad() {
        registerCommands()
    }

    override fun roomStopLoad() {
        // Same teardown as roomDestoryLoad but broadcasts nothing, so a later roomStartLoad can
        // register again.
        DataChangeNotification.getInstance().removeObserver(this)
        CommandCenter.getInstance().unregister(this)
    }

    /**
     * 初始化各个单独的View
     */
    abstract fun initView()
}
