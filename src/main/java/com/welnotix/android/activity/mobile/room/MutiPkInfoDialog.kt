/*
 * Shows a full-screen, bottom-anchored panel for the current multi-PK invite held in
 * MutiRandowPkManager.mutiPkInfo: host details plus one cell per member slot in layHead.
 * onViewCreated subscribes to ISSUE_MUTI_PK_STATUE_REFRESH_SUCCESS, fills the views with setData
 * and installs a tick callback, and each refresh notification calls setData again until
 * onDestroyView unsubscribes. setStarInfo seeds the second, waitSecond and waitMintue fields from
 * the current user's timestamp, and the tick callback then advances them to keep the wait-time
 * label counting.
 */
package com.welnotix.android.activity.mobile.room

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.result.MutiPkInfo
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.AutoDismissDialog
import com.zallevan.android.R

class MutiPkInfoDialog : AutoDismissDialog(), OnDataChangeObserver {
  /**
   * The countdown is 600000 ms (ten minutes) in 1000 ms steps; the tick callback adds one to
   * waitSecond per call, so it relies on this one-second step.
   */
  override var millisInFuture = 600000L

  override var countDownInterval = 1000L

  override var isDismiss: Boolean = true


  // 是否秒计时
  var second = true

  // 分钟计时
  var waitMintue: Long = 0L

  // 秒计时
  var waitSecond: Long = 0L


  /**
   * The window is transparent, undimmed and stretched to MATCH_PARENT both ways, so the layout's
   * own space view covers the area outside the panel and handles taps there (see setData).
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setCancelable(true)
    dialog?.setCanceledOnTouchOutside(true)
    val window = dialog?.window
    window?.setGravity(Gravity.BOTTOM)
    window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
       window?.setDimAmount(0.0f)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.layout_muti_pk_info_dialog, container, false)
  }


  override fun onDataChanged(issue: IssueKey?, o: Any?) {
    when (issue) {
      IssueKey.ISSUE_MUTI_PK_STATUE_REFRESH_SUCCESS -> {
        setData()
      }
      else -> {}
    }
  }

  /**
   * Unsubscribing here matters because setData goes through requireView(), which throws once the
   * view is gone.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    DataChangeNotification.getInstance().removeObserver(this)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MUTI_PK_STATUE_REFRESH_SUCCESS, this)
    setData()
    timeCount = (object : TimeCount {

      // In seconds mode the label runs from 1s to 60s: when waitSecond is 59 it shows 60s, and on
      // the next tick (waitSecond 60) it switches to minute mode at 1 minute. In minute mode
      // waitSecond counts without updating the label, and every 60th tick bumps the minute.
      override fun ontick(millisUntilFinished: Long) {
        if (second) {
          if (waitSecond <= 59) {
            requireView().findViewById<TextView>(R.id.tvWaitTime).text = "已等待${++waitSecond}s"
          } else {
            second = false
            waitMintue = 1
            waitSecond = 0
            requireView().findViewById<TextView>(R.id.tvWaitTime).text =
              "已等待${waitMintue}分钟"
          }
        } else {
          waitSecond++
          if (waitSecond == 60L) {
            requireView().findViewById<TextView>(R.id.tvWaitTime).text =
              "已等待${++waitMintue}分钟"
            waitSecond = 0
          }
        }

      }

    })


  }


  /**
   * Host fields are filled only when both mutiPkInfo and invite_info are non-null; otherwise the
   * earlier text stays. Click listeners are reassigned on every call: the space view and tvRight
   * close the dialog, and tvLeft asks the manager for the cancel dialog.
   */
  fun setData() {
    MutiRandowPkManager.mutiPkInfo?.let { mutiPkInfo ->
      mutiPkInfo.invite_info?.let { info ->
        requireView().findViewById<TextView>(R.id.tvHostName).text = info.nickname
        requireView().findViewById<TextView>(R.id.tvHostCount).text = "主持PK场数: ${info.host_round}"
        requireView().findViewById<TextView>(R.id.tvRoomName).text = info.room_name
        ImageUtils.loadUrlWithMaxSize(
          requireView().findViewById<RoundImageView>(R.id.host_head),
          info.host_pic_url,
          R.drawable.default_room_user
        )
      }
    }
    requireView().findViewById<ImageView>(R.id.space).setOnClickListener {
      dismiss()
    }
    requireView().findViewById<TextView>(R.id.tvRight).setOnClickListener {
      dismiss()
    }
    requireView().findViewById<TextView>(R.id.tvLeft).setOnClickListener {
      MutiRandowPkManager.showCancelDialog()
    }
    with(requireView().findViewById<LinearLayout>(R.id.layHead)) {
      // Cells are bound only when members holds at least four entries, and each child index of
      // layHead is used directly as the list index.
      for (index in 0 until childCount) {
        val starList = MutiRandowPkManager.mutiPkInfo?.invite_info?.members
        if (starList != null && starList.size >= 4) {
          setStarInfo(
            index,
            getChildAt(index) as? ViewGroup,
            starList[index]
          )
        }
      }
    }
  }

  /**
   * Binds one member cell: avatar, a 1-based slot label (index 2 shows slot 3), and the nickname
   * or a placeholder when it is null. imMe is shown only when the member's uid equals the current
   * user id as a string.
   */
  fun setStarInfo(index: Int, view: ViewGroup?, starInfo: MutiPkInfo.StarInfo) {
    view?.let {
      val imageStar = it.findViewById<ImageView>(R.id.imStar)
      val imageMe = it.findViewById<ImageView>(R.id.imMe)
      val textIndex = it.findViewById<TextView>(R.id.tvMaiIndex)
      val textName = it.findViewById<TextView>(R.id.tvName)
      ImageUtils.loadUrlWithMaxSize(
        imageStar,
        starInfo.pic_url,
        R.drawable.default_room_user
      )
      if (starInfo.uid == UserUtils.getUserId().toString()) {
        imageMe.visibility = View.VISIBLE
      } else {
        imageMe.visibility = View.GONE
      }
      textIndex.text = "麦位${index + 1}"
      textName.text = starInfo.nickname ?: "暂无主播"
      // For the current user's cell only, the time since starInfo.timestamp re-seeds the counters.
      // For example, 135000 ms gives second 135 and minute 2, so the label shows 2 minutes with
      // waitSecond 15, and the minute advances after 45 more ticks. 42000 ms gives 42s in seconds
      // mode.
      if (starInfo.uid == UserUtils.getUserId().toString()) {
        val minute =
          ((System.currentTimeMillis() - starInfo.timestamp) / 60 / 1000)
        val second =
          ((System.currentTimeMillis() - starInfo.timestamp) / 1000)
        if (second >= 60) {
          requireView().findViewById<TextView>(R.id.tvWaitTime).text =
            "已等待${minute}分钟"
          // this.second is the field; the local second above shadows it.
          this.second = false
          waitMintue = minute
          waitSecond = second % 60
        } else {
          requireView().findViewById<TextView>(R.id.tvWaitTime).text =
            "已等待${second}s"
          this.second = true
          waitSecond = second
        }
      }
    }

  }

}
