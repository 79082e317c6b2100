/*
 * Shows the room star's truncated nickname and owner ID, with helpers that fade the view in and
 * out. It registers with RoomRouter for the current room mode and follows the room lifecycle
 * callbacks. On start it subscribes to star-info success notifications. It refreshes its text on
 * data load and on each such notification, and on stop it unsubscribes and resets alpha. It begins
 * transparent and GONE, so showAnim is needed to reveal it.
 */
package com.welnotix.android.activity.mobile.room.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.sdk.lib.util.StringUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.view_simple_star_name.view.*

class SimpleStarNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr), ControllerProxy, OnDataChangeObserver {

  init {
    // Registration happens during construction, so it uses whatever room mode LiveCommonData
    // reports at that moment.
    RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)

    LayoutInflater.from(context).inflate(R.layout.view_simple_star_name, this)
    // Starting at alpha 0 lets showAnim fade in from fully transparent.
    alpha = 0f
    visibility = View.GONE
  }

  private fun updateStarInfo() {
    var nickName = LiveCommonData.getStarNickName()
    if(LiveCommonData.isMobileRoom()) {
      nickName = LiveCommonData.getStarNickName()
    }
    tvStarName.text = StringUtils.truncate(nickName, 6)
    tvStarId.text = "ID:" + LiveCommonData.getOwnerId()
  }

  fun fadeOut() {
    // Both end and cancel set GONE, so an interrupted fade still hides the view.
    animate().alpha(0f).setDuration(300).setListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator?) {
      }

      override fun onAnimationEnd(animation: Animator?) {
        visibility = View.GONE
      }

      override fun onAnimationCancel(animation: Animator?) {
        visibility = View.GONE
      }

      override fun onAnimationStart(animation: Animator?) {
      }
    }).start()
  }

  fun showAnim() {
    // Visibility must be set first, or the 1000 ms fade to alpha 1 would not be seen. The empty
    // listener replaces fadeOut's listener on the shared animator.
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(1000).setListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator?) {
      }

      override fun onAnimationEnd(animation: Animator?) {
      }

      override fun onAnimationCancel(animation: Animator?) {
      }

      override fun onAnimationStart(animation: Animator?) {
      }

    }).start()
  }

  // If a fadeOut is running, cancelling triggers its cancel callback, so the view ends up GONE but
  // at alpha 1. Visibility is not restored here.
  fun resetAlpha() {
    animate().cancel()
    alpha = 1f
  }

  override fun roomDataLoad(refresh: Boolean) {
    updateStarInfo()
  }

  // Nothing is released here, so unsubscribing relies on roomStopLoad.
  override fun roomDestoryLoad() {
  }

  override fun roomStartLoad() {
    DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this)
  }

  override fun roomStopLoad() {
    DataChangeNotification.getInstance().removeObserver(this)
    resetAlpha()
  }

  // Issues other than star-info success are ignored.
  override fun onDataChanged(issue: IssueKey?, data: Any?) {
    when (issue) {
      IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS -> updateStarInfo()
      else -> {}
    }
  }
}
