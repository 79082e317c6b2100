/*
 * Keeps references to a room screen's control layout, its web container and a hybrid web view, and
 * changes the container's place and visibility when notifications arrive. attach stores the views,
 * records the container's starting child index in webIndex and subscribes to several issue keys;
 * onDataChanged then sends each issue to its handler. adjustWindowLevel later uses the recorded
 * index to put the container back. release unsubscribes and clears every reference, so attach must
 * run again before the handlers have views to act on.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.activity.mobile.room.controller.RoomBottomManager
import com.welnotix.android.activity.mobile.room.controller.RoomUnitManager
import com.welnotix.android.activity.mobile.room.view.webIndex
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.GameUtils
import com.welnotix.android.widget.KeyboardHeightProvider
import com.welnotix.android.widget.dialog.GameListDialog
import com.welnotix.android.widget.live.MobileHybridActivityView

/**
 * A singleton, so whatever attach stores stays held until release clears it.
 */
object MobileHybridManager : OnDataChangeObserver{
    var context : Context? = null
    val TAG : String = "MobileHybridManager"
    var layoutControl : ViewGroup? = null
    var layoutWebContainer : ViewGroup? = null
    var hybridView : MobileHybridActivityView? = null

    /**
     * Only the messages "top" and "bottom" do anything; any other string, or null from a
     * non-String payload, leaves the layout unchanged.
     */
    private fun adjustWindowLevel(message: String?) {
        layoutControl?.let {
            val webContainer = layoutWebContainer ?: return@let
            val currentIndex = it.indexOfChild(webContainer)
            LogUtils.info(TAG, "currentIndex:$currentIndex" + "  message:" + message)
            if (message == "top") {
                // The container is already in front when it is the last child, so it is only moved
                // when it is not last.
                if (currentIndex != it.childCount - 1) {
                    LogUtils.info(TAG, "Top移动到顶层webContainer.bringToFront()")
                    webContainer.bringToFront()
                }
            }
            if (message == "bottom") {
                // With children [a, web, b] and webIndex 1, "top" gives [a, b, web]; "bottom" then
                // removes web and inserts it at 1, giving [a, web, b].
                if (currentIndex != webIndex) {
                    it.removeView(webContainer)
                    it.addView(webContainer, webIndex)
                    // These two calls run only when the container actually moved back to its saved
                    // position.
                    RoomBottomManager.getInstance().refreshBagGiftCount()
                    RoomUnitManager.notifyWebClose()
                    LogUtils.info(TAG, "bottom移动到原始位置："+ webIndex)
                }
            }
        }
    }

    /**
     * Returns 0 when no context is attached or no navigation bar is shown. Otherwise it reads the
     * platform's "navigation_bar_height" dimension in pixels.
     */
    private fun getNavigationBarHeight(): Int {
        var navigationBarHeight = 0
        context?.let { context ->
            val activity = ActivityManager.getActivity(context)
            val isVirtualKeyShow = KeyboardHeightProvider.hasNavigationBar(context, activity.window)
            if (isVirtualKeyShow) {
                val resourceId = context.getResources().getIdentifier(
                    "navigation_bar_height", "dimen",
                    "android"
                )
                navigationBarHeight = context.getResources().getDimensionPixelSize(resourceId)
            }
        }
        return navigationBarHeight
    }


    fun attach(context: Context, layoutControl: ViewGroup, hybird_webview: MobileHybridActivityView,layoutWebContainer: ViewGroup?=null) {
        this.context = context
        this.layoutControl = layoutControl
        this.layoutWebContainer = layoutWebContainer
        hybridView = hybird_webview
        // The index is recorded here, before any notification can move the container, so it holds
        // the container's starting position.
        saveWebIndex()
        registerDataObservers()
        // When the feature is enabled, the container starts out hidden.
        if (UserUtils.isFeatureEnabled()) {
            layoutWebContainer?.visibility = View.GONE
        }
    }

    fun registerDataObservers() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ADJUST_HIBRID_WINDOW_LEVEL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_USER_TASK_SHOW_FREE_GIFT_DIALOG, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_GANME_PAGE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOVE_GIFT_QUICKENTER, this)
    }

    fun release() {
        // Unsubscribes this object before the views are dropped.
        DataChangeNotification.getInstance().removeObserver(this)
        hybridView?.release()
        hybridView = null
        context = null
        layoutControl = null
        layoutWebContainer = null
    }

    fun saveWebIndex() {
        layoutControl?.let {
            // indexOfChild returns -1 when the container is not a child of the control layout.
            webIndex = it.indexOfChild(layoutWebContainer)
            LogUtils.info(TAG, "webIndex:$webIndex")
        }
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_ADJUST_HIBRID_WINDOW_LEVEL -> adjustWindowLevel(data as? String)
            // The navigation bar height is worked out again for each open request.
            IssueKey.ISSUE_OPEN_GAME_TRANSPARENT_WEB-> GameUtils.showGame(context,layoutControl,data,true,getNavigationBarHeight())
            IssueKey.ISSUE_CLOSE_GANME_PAGE -> GameListDialog.isGameing = false;
            // A non-Boolean payload is ignored. When the feature is enabled, the container is
            // hidden whatever the payload. Otherwise true hides it and false shows it.
            IssueKey.ISSUE_LOVE_GIFT_QUICKENTER -> {
                if (data is Boolean) {
                    if (UserUtils.isFeatureEnabled()) {
                        layoutWebContainer?.visibility = View.GONE
                    }else{
                        if (data) {
                            layoutWebContainer?.visibility = View.GONE
                        } else {
                            layoutWebContainer?.visibility = View.VISIBLE
                        }
                    }
                }
            }
            else -> {}
        }
    }

}
