/*
 * Renders PPTipMessage items in the conversation list as centered tip bubbles without portraits,
 * with extra handling for burn-after-reading messages. newView inflates the layout and caches its
 * views in a ViewHolder stored as the view tag. bindView styles the text, then either shows plain
 * text with clickable links or hands off to bindDestructMessage. For received destruct messages, a
 * DestructListener registered with DestructManager updates the countdown through a weak holder
 * reference. The holder's receiverFireLayout tag carries the bound message uId, so a recycled view
 * ignores ticks meant for another message. onItemClick reveals an unread destruct message, and
 * getContentSummary supplies preview text.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.framework.support.im.message.PPTipMessage
import com.zallevan.android.R

import io.rong.imkit.RongContext
import io.rong.imkit.destruct.DestructManager
import io.rong.imkit.emoticon.AndroidEmoji
import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.AutoLinkTextView
import io.rong.imkit.widget.ILinkClickListener
import io.rong.imkit.widget.LinkTextViewMovementMethod
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Message

import java.lang.ref.WeakReference
import java.util.Locale

@ProviderTag(
        messageContent = PPTipMessage::class
        , showPortrait = false
        , centerInHorizontal = true
        )
class PPTipMessageItemProvider : IContainerItemProvider.MessageProvider<PPTipMessage>() {
    /**
     * Passed as the tag argument each time a countdown listener is registered with
     * DestructManager.
     */
    val logTag = "TextMessageItemProvider"

    /**
     * Acts only when the callback's messageId matches both the stored message uId and the holder's
     * receiverFireLayout tag. The second check matters because the holder may since have been
     * rebound to a different message.
     */
    class DestructListener(holder: ViewHolder?, message: UIMessage) : RongIMClient.DestructCountDownTimerListener {
        /**
         * A weak reference does not keep the holder and its views reachable, so a callback after
         * the holder is collected finds null and does nothing. It is typed Any? and cast back to
         * ViewHolder in each callback.
         */
        private var holderRef = WeakReference<Any?>(holder)
        private var message: UIMessage = message


        fun setHolder(holder: ViewHolder?) {
            this.holderRef = WeakReference(holder)
        }

        fun setMessage(message: UIMessage) {
            this.message = message
        }

        override fun onTick(millisUntilFinished: Long, messageId: String) {
            if (message.uId == messageId) {
                val holder = holderRef.get() as ViewHolder?
                if (holder != null && messageId == holder.receiverFireLayout?.tag) {
                    holder.receiverFireText?.visibility = View.VISIBLE
                    holder.receiverFireIcon?.visibility = View.GONE
                    // Clamped to at least 1, so a final tick of 0 ms still shows "1". The text is
                    // also stored in unDestructTime, and bindDestructMessage prefers that value
                    // over asking DestructManager.
                    val failTime = Math.max(millisUntilFinished, 1L).toString()
                    holder.receiverFireText?.text = failTime
                    message.unDestructTime = failTime
                }
            }
        }

        override fun onStop(messageId: String) {
            if (message.uId == messageId) {
                val holder = holderRef.get() as ViewHolder?
                if (holder != null && messageId == holder.receiverFireLayout?.tag) {
                    holder.receiverFireText?.visibility = View.GONE
                    holder.receiverFireIcon?.visibility = View.VISIBLE
                    // Clearing unDestructTime makes the next bind of this message read the
                    // remaining time from DestructManager again.
                    message.unDestructTime = null
                }
            }
        }
    }

    /**
     * All fields are nullable and are filled once in newView. Every access uses ?., so a missing
     * view skips that step instead of throwing.
     */
    class ViewHolder {
        var textView: AutoLinkTextView? = null
        var unreadView: TextView? = null
        var sendFireLayout: FrameLayout? = null
        var receiverFireLayout: FrameLayout? = null
        var receiverFireIcon: ImageView? = null
        var receiverFireText: TextView? = null
    }

    fun reset() {}

    override fun newView(context: Context?, group: ViewGroup?): View {
        val view: View = LayoutInflater.from(context).inflate(R.layout.rc_item_destruct_tip_message, null)
        val holder = ViewHolder().also {
            it.textView = view.findViewById<View>(android.R.id.text1) as AutoLinkTextView
            it.unreadView = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.tv_unread) as TextView
            it.sendFireLayout = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.fl_send_fire) as FrameLayout
            it.receiverFireLayout = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.fl_receiver_fire) as FrameLayout
            it.receiverFireIcon = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.iv_receiver_fire) as ImageView
            it.receiverFireText = view.findViewById<View>(com.xiaoneng.xnchatui.R.id.tv_receiver_fire) as TextView
        }
        // bindView and onItemClick cast this tag back to ViewHolder, so they only work on views
        // created here.
        view.tag = holder
        return view
    }

    override fun bindView(v: View, position: Int, content: PPTipMessage, data: UIMessage) {
        val holder = v.tag as ViewHolder
        // Set on every bind, before branching, so that countdown callbacks still registered for
        // this view's previous message fail their tag check.
        holder.receiverFireLayout?.tag = data.uId
        holder.textView?.setBackgroundResource(R.drawable.bg_tips_message)
        holder.textView?.setTextColor(Color.parseColor("#949499"))
        holder.textView?.setTextSize(12f)
        if (content.isDestruct) {
            bindDestructMessage(v, position, content, data)
        } else {
            // A recycled view may still show the fire widgets or unread marker from a destruct
            // message, so they are hidden explicitly.
            holder.sendFireLayout?.visibility = View.GONE
            holder.receiverFireLayout?.visibility = View.GONE
            holder.unreadView?.visibility = View.GONE
            holder.textView?.visibility = View.VISIBLE
            processTextView(v, position, content, data, holder.textView)
        }
    }

    fun bindDestructMessage(v: View, position: Int, content: PPTipMessage, data: UIMessage) {
        val holder = v.tag as ViewHolder
        // Sent destruct messages show the send marker and the text at once; no countdown listener
        // is registered for them.
        if (data.messageDirection == Message.MessageDirection.SEND) {
            holder.sendFireLayout?.visibility = View.VISIBLE
            holder.receiverFireLayout?.visibility = View.GONE
            holder.unreadView?.visibility = View.GONE
            holder.textView?.visibility = View.VISIBLE
            processTextView(v, position, content, data, holder.textView)
        } else {
            holder.sendFireLayout?.visibility = View.GONE
            holder.receiverFireLayout?.visibility = View.VISIBLE
            // A new listener keyed by uId is registered on every bind of a received destruct
            // message.
            DestructManager.getInstance().addListener(data.uId, DestructListener(holder, data), logTag)
            val message = data.message
            // A readTime above zero means the message was already opened. The countdown text comes
            // from data.unDestructTime if a tick has set it, otherwise from
            // DestructManager.getUnFinishTime.
            if (message.readTime > 0) {
                holder.unreadView?.visibility = View.GONE
                holder.textView?.visibility = View.VISIBLE
                holder.receiverFireText?.visibility = View.VISIBLE
                var unFinishTime = ""
                if (TextUtils.isEmpty(data.unDestructTime)) {
                    unFinishTime = DestructManager.getInstance().getUnFinishTime(data.uId)
                } else {
                    unFinishTime = data.unDestructTime
                }
                holder.receiverFireText?.text = unFinishTime
                holder.receiverFireIcon?.visibility = View.GONE
                processTextView(v, position, content, data, holder.textView)
                // Called on every bind of an opened message, not only the first.
                DestructManager.getInstance().startDestruct(data.message)
            } else {
                // Until the user taps the item (see onItemClick), the text stays hidden behind the
                // unread marker and the fire icon.
                holder.unreadView?.visibility = View.VISIBLE
                holder.textView?.visibility = View.GONE
                holder.receiverFireText?.visibility = View.GONE
                holder.receiverFireIcon?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 设置文本内容，并处理链接点击、单击和长按
     */
    fun processTextView(
            v: View,
            position: Int, content: PPTipMessage,
            data: UIMessage, textView: AutoLinkTextView?
    ) {
        textView?.text = content.content
        textView?.setMovementMethod(
                LinkTextViewMovementMethod(object : ILinkClickListener {
                    override fun onLinkClick(link: String?): Boolean {
                        // conversationBehaviorListener takes priority; conversationClickListener
                        // is consulted only when the first is null. If the chosen listener returns
                        // true, the click is treated as handled.
                        var listener = RongContext.getInstance().conversationBehaviorListener
                        val listener2 = RongContext.getInstance().conversationClickListener
                        var isDealt = false
                        if (listener != null) {
                            isDealt = listener!!.onMessageLinkClick(v.context, link)
                        } else if (listener2 != null) {
                            isDealt = listener2!!.onMessageLinkClick(v.context, link, data.message)
                        }
                        if (listener != null || listener2 != null) {
                            if (isDealt) {
                                return true
                            }
                        }
                        // Links that are not handled and start with "http" (which also covers
                        // "https"), compared in lowercase, open the webview action limited to this
                        // app's package, with the link in the "url" extra. Any other link returns
                        // false.
                        if (link!!.lowercase(Locale.getDefault()).startsWith("http") || link!!.lowercase(
                                        Locale.getDefault()
                                ).startsWith("https")
                        ) {
                            val intent = Intent("io.rong.imkit.intent.action.webview")
                            intent.setPackage(v.context.packageName)
                            intent.putExtra("url", link)
                            v.context.startActivity(intent)
                            return true
                        }
                        return false
                    }
                })
        )
        // The text view takes touches for link handling, so taps and long presses are forwarded to
        // the row view to keep its own click and long-click handling working.
        textView?.setOnClickListener(View.OnClickListener { v.performClick() })
        textView?.setOnLongClickListener(View.OnLongClickListener { v.performLongClick() })
        textView?.stripUnderlines()
    }

    override fun onItemClick(view: View, position: Int, content: PPTipMessage?, message: UIMessage) {
        val holder = view.tag as ViewHolder
        if (content != null && content.isDestruct) {
            val m = message.message

            // 还未点击阅读
            if (m.readTime <= 0) {
                holder.unreadView?.visibility = View.GONE
                holder.textView?.visibility = View.VISIBLE
                holder.receiverFireText?.visibility = View.VISIBLE
                holder.receiverFireIcon?.visibility = View.GONE

                processTextView(view, position, content, message, holder.textView)
                DestructManager.getInstance().startDestruct(message.message)
            }
        }
    }

    /**
     * Always null; the overload below that takes a Context builds the real summary.
     */
    override fun getContentSummary(data: PPTipMessage?): Spannable? {
        return null
    }

    override fun getContentSummary(context: Context, data: PPTipMessage?): Spannable? {
        if (data == null) {
            return null
        }
        // For destruct messages the summary is a fixed resource string, so the message content
        // never appears in the preview.
        if (data.isDestruct) {
            return SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn));
        } else {
            var content = data.content
            if (content != null) {
                // Long text is cut to its first 100 characters (a 250-character message keeps
                // characters 0 to 99) before it is passed through AndroidEmoji.ensure.
                if (content.length > 100) {
                    content = content.substring(0, 100)
                }
                return SpannableString(AndroidEmoji.ensure(content))
            }
            return null
        }
    }
}
