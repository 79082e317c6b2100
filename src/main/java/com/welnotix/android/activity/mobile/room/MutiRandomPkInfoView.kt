/*
 * Shows a small status view for the room's multi-PK state and routes taps to the matching manager
 * dialog. The constructor inflates the layout and registers the view with RoomRouter for the
 * current room mode. roomStartLoad subscribes to ISSUE_MUTI_PK_STATUE_REFRESH_SUCCESS and
 * refreshes, and roomDestoryLoad unsubscribes. Each refresh rereads
 * MutiRandowPkManager.mutiPkInfo, sets visibility and text, then rebinds the click action.
 */
package com.welnotix.android.activity.mobile.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.utils.setVisibleWithTag
import com.zallevan.android.R

class MutiRandomPkInfoView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), OnDataChangeObserver, ControllerProxy {

  private val tag = "MutiRandomPkInfoView"

  private var viewCache: HashMap<Int, View?>? = null

  fun getTAG(): String {
    return tag
  }

  init {
    RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
    LayoutInflater.from(context).inflate(R.layout.layout_muti_pk_info_view, this, true)
  }

  /**
   * The action follows info.type: -1 does nothing, 0 opens the enter-PK dialog, and any other
   * value opens the info dialog. When mutiPkInfo is null, no listener is set, so any earlier one
   * stays.
   */
  fun setOnClick() {
    MutiRandowPkManager.mutiPkInfo?.let {info ->
      var onclick: () -> Unit = {}
      when (info.type) {
        -1 -> {
          onclick = {}
        }
        0 -> {
          // 匹配中
          onclick = {
            MutiRandowPkManager.showEnterPkDialog()
          }
        }
        else -> {
          onclick = {
            MutiRandowPkManager.showMutiPkInfoDialog()
          }
        }
      }
      setOnClickListener {
        onclick()
      }
    }
  }

  /**
   * The view can be visible only while LiveCommonData.isInterrupted() is true. It is hidden when
   * mutiPkInfo is null, when it has neither match_info nor invite_info, and for type -1 without
   * invite_info. Types other than -1, 0 and 3 keep the first showIfLive result and the previous
   * tvState text.
   */
  fun refreshPkState() {
    MutiRandowPkManager.mutiPkInfo?.let { info ->
      showIfLive()
      if (info.match_info == null && info.invite_info == null) {
        visibility = View.GONE
        return
      } else {
        when (info.type) {
          -1 -> {
            if (info.invite_info != null) {
              showIfLive()
              findCachedViewById<TextView>(R.id.tvState).text = "匹配中..."
            } else {
              visibility = View.GONE
            }
          }
          0 -> {
            showIfLive()
            findCachedViewById<TextView>(R.id.tvState).text = "匹配中..."
          }
          3 -> {
            showIfLive()
            findCachedViewById<TextView>(R.id.tvState).text = "正在组队..."
          }
        }
      }
    } ?: kotlin.run {
      visibility = View.GONE
    }
    setOnClick()
  }

  override fun onDataChanged(issue: IssueKey?, o: Any?) {
    when (issue) {
      IssueKey.ISSUE_MUTI_PK_STATUE_REFRESH_SUCCESS -> {
        refreshPkState()
      }
      else -> {}
    }
  }

  fun showIfLive() {
    if (LiveCommonData.isInterrupted()) {
      setVisibleWithTag()
    } else {
      visibility = View.GONE
    }
  }

  /**
   * Data load and stop do nothing here; only start and destroy manage the observer.
   */
  override fun roomDataLoad(refresh: Boolean) {

  }

  override fun roomStartLoad() {
    DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MUTI_PK_STATUE_REFRESH_SUCCESS, this)
    refreshPkState()
  }

  override fun roomStopLoad() {

  }

  override fun roomDestoryLoad() {
    DataChangeNotification.getInstance().removeObserver(this)
  }

  fun clearViewCache() {
    viewCache?.clear()
  }

  /**
   * Each id is looked up once and the result is kept in a map created on first use. A null result
   * is stored, but because get then returns null, it is looked up again on the next call.
   */
  fun <T : View?> findCachedViewById(id: Int): T {
    if (viewCache == null) {
      viewCache = HashMap()
    }
    var view = viewCache?.get(id)
    if (view == null) {
      view = findViewById(id)
      viewCache?.put(id, view)
    }
    return view as T
  }
}
