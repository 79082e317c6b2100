/*
 * Extends the Rong message list so that some messages are kept out of the list and each row's
 * decorations are adjusted. Every add path runs items through isDisplayable and drops those that
 * ImProviderManager does not report as showable. bindView lets the base class draw first and then
 * overrides the status icons, the system badge, the live icon and the history divider line, using
 * showLive and systemMode.
 */
package com.welnotix.android.activity.im.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.framework.utils.UserUtils
import com.zallevan.android.R

import io.rong.imkit.RongContext
import io.rong.imkit.model.UIMessage
import io.rong.imkit.resend.ResendManager
import io.rong.imkit.widget.adapter.MessageListAdapter
import io.rong.imlib.model.Message

class MemeConversationAdapter(c: Context?) : MessageListAdapter(c) {

    /**
     * Read in bindView: the live icon shows only when this is true and the row's left portrait is
     * visible.
     */
    var showLive = false

    /**
     * Only the value 2 changes binding: it allows the system badge and switches the history line
     * to read/unread tracking.
     */
    var systemMode: Int = 0

    var userFlag = UserUtils.isStar()

    /**
     * Returns true when the item should be dropped. A null item or null message passes null
     * content to isShowableMessage.
     */
    private fun isDisplayable(item: UIMessage?) : Boolean {
        val message = if (item == null) null else item.message
        val content = if ( item == null || message == null) {
            null
        } else {
            message.content
        }
        return !ImProviderManager.isShowableMessage(content)
    }

    override fun addCollection(inCollection: MutableCollection<UIMessage>?) {
        // Removes the dropped items from the caller's collection itself before handing it to the
        // base class.
        inCollection?.removeAll { item ->
            isDisplayable(item)
        }
        super.addCollection(inCollection)
    }

    override fun add(t: UIMessage?) {
        if (isDisplayable(t)) {
            return
        }
        super.add(t)
    }

    override fun add(t: UIMessage?, position: Int) {
        if (isDisplayable(t)) {
            return
        }
        super.add(t, position)
    }

    override fun bindView(v: View?, position: Int, data: UIMessage?) {
        // The base class binds first, so the visibility changes below override whatever it set.
        super.bindView(v, position, data)
        if (v == null) {
            return
        }
        val holder = v.tag as MessageListAdapter.ViewHolder
        holder.rightIconView?.visibility = View.GONE
        if (data!!.sentStatus == Message.SentStatus.SENDING ) {

        } else if (data.sentStatus == Message.SentStatus.FAILED && ResendManager.getInstance().needResend(data.messageId)) {
            // For a failed message that ResendManager still wants to resend, the spinner is hidden
            // and the warning is shown.
            holder.progressBar.visibility = View.GONE
            holder.warning.visibility = View.VISIBLE
        }
        RongContext.getInstance().getConversationProviderTag(data.conversationType.getName())

        // The system badge and the live icon both depend on the left portrait being visible.
        // Without it, both stay hidden whatever systemMode or showLive are.
        val portaitV = holder.leftIconView.visibility == View.VISIBLE
        val noticeVisible = (systemMode == 2)
        var liveVisible = false
        if (portaitV) {
            liveVisible = showLive
            if (noticeVisible) {
                findViewById<View>(v, R.id.ivSystem).visibility = View.VISIBLE
            } else {
                findViewById<View>(v, R.id.ivSystem).visibility = View.GONE
            }
        } else {
            findViewById<View>(v, R.id.ivSystem).visibility = View.GONE
        }
        //刷新播放框图标
        findViewById<View>(v, R.id.imgLive).visibility = if (liveVisible) View.VISIBLE else View.GONE

        // In system mode the divider appears only under a read message whose next message is
        // unread. For example, read item 3 followed by unread item 4 shows the line on item 3. A
        // missing received status counts as read.
        if (systemMode == 2) {
            val hLine = findViewById<View>(v, R.id.rc_history_line)
            hLine.visibility = View.GONE

            val isRead = data.message?.receivedStatus?.isRead ?: true
            val nextUIMsg = getItem(position + 1);
            if (nextUIMsg != null) {
                val nextReadStatus = nextUIMsg.message?.receivedStatus?.isRead ?: true;
                if (isRead && (!nextReadStatus)) {
                    hLine.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun newView(context: Context?, position: Int, group: ViewGroup?): View {
        return super.newView(context, position, group)
    }
}
