/*
 * Adjusts message rows after the base MessageListAdapter binds them. Once super.bindView has
 * filled a row, bindView shows the warning mark for messages ResendManager still holds and sets
 * side margins from padding, with zero for personal cards. It also hides the time for one fixed
 * send time and hides whole rows whose content is an UnknownMessage. getMessages exposes the base
 * list; padding and enabled can be read or replaced at any time, and a new padding shows on the
 * next bind.
 */
package com.welnotix.android.activity.im.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.faceunity.utils.DensityUtil
import com.welnotix.android.framework.utils.UserUtils
import io.rong.imkit.model.UIMessage
import io.rong.imkit.resend.ResendManager
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.model.Message
import io.rong.imlib.model.UnknownMessage

class PPConversationAdapter(context: Context?) : MessageListAdapter(context) {

  /**
   * Side margin for message content views: 4 passed through DensityUtil.dp2px. Personal cards get no
   * margin.
   */
  private var padding: Int = DensityUtil.dp2px(4f)

  /**
   * Starts from UserUtils.isStar() when the adapter is built; the code shown only reads and writes
   * it through the accessors.
   */
  private var enabled:Boolean = UserUtils.isStar()

  fun getPadding(): Int {
    return padding
  }

  fun getMessages():List<io.rong.imkit.model.UIMessage>?{
    return mList
  }

  fun isEnabled(): Boolean {
    return enabled
  }

  fun setPadding(padding: Int) {
    this.padding = padding
  }

  fun setEnabled(enabled: Boolean) {
    this.enabled = enabled
  }

  override fun bindView(v: View?, position: Int, data: UIMessage?) {
    super.bindView(v, position, data)
    v?.let { view ->
      val holder = view.tag as ViewHolder
      // Messages still waiting to be resent show the failure mark
      if (data?.sentStatus != Message.SentStatus.SENDING && data?.sentStatus != Message.SentStatus.FAILED
          && ResendManager.getInstance().needResend(data?.messageId ?: 0)) {
          holder.progressBar.visibility = View.GONE
          holder.warning.visibility = View.VISIBLE
      }
      val contentView = holder.contentView
      if (contentView != null) {
          val params = contentView.layoutParams as LinearLayout.LayoutParams
          if (data?.objectName == "MM:PersonalCard") {
              params.leftMargin = 0
              params.rightMargin = 0
          } else {
              params.leftMargin = padding
              params.rightMargin = padding
          }
          // Reassigning the params makes the view lay out again with the new margins.
          contentView.layoutParams = params
          // Messages with this fixed send time show no timestamp
          if (data?.sentTime == 1617206400000) {
              holder.time.visibility = View.GONE
          }
          // data!! throws if a view arrives with null data. Visibility is set in both branches
          // because rows are reused: a row hidden for an UnknownMessage must be shown again for
          // other content. This reset only runs when contentView is non-null.
          if (data!!.content.javaClass == UnknownMessage::class.java) {
              view.visibility = View.GONE
              holder.time.visibility = View.GONE
          } else {
              view.visibility = View.VISIBLE
          }
      }
    }
  }
}
