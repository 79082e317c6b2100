/*
 * Renders text chat messages, including burn-after-reading ones, inside the IM kit's message list.
 * newView inflates a row and caches its child views in a ViewHolder kept as the view's tag.
 * bindView and onItemClick later cast that tag back, so they only work on views that newView
 * produced. bindView picks the bubble and, for destruct messages, hands off to bindFireView, which
 * shows either an unread placeholder or the text with a countdown. processTextView builds the
 * emoji spannable, caches it on the UIMessage and wires up link, click and long-click handling,
 * while DestructListener updates the countdown only while a row is still tagged with its message's
 * uId.
 */
package com.welnotix.android.activity.im.provider

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.utils.EmoticonUtils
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
import io.rong.message.TextMessage

import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The annotation ties this provider to TextMessage content.
 */
@ProviderTag(messageContent = TextMessage::class)
class PPTextMessageItemProvider : IContainerItemProvider.MessageProvider<TextMessage>() {
    val logTag: String = "TextMessageItemProvider"

    /**
     * Caches the row's child views so each bind can reach them without another findViewById; every
     * field is filled once in newView.
     */
    class ViewHolder {
        var contentView: AutoLinkTextView? = null

        var unreadView: TextView? = null
        var sendFireLayout: FrameLayout? = null
        var receiverFireLayout: FrameLayout? = null
        var receiverFireIcon: ImageView? = null
        var receiverFireText: TextView? = null
    }

    override fun newView(context: Context?, group: ViewGroup?): View {
        // With a null root, the layout's root attributes are not turned into layout params at
        // inflation time.
        val view = LayoutInflater.from(context).inflate(com.xiaoneng.xnchatui.R.layout.rc_item_destruct_text_message, null as ViewGroup?)
        val holder = ViewHolder()
        holder.contentView = view.findViewById(android.R.id.text1) as AutoLinkTextView
        holder.unreadView = view.findViewById(com.xiaoneng.xnchatui.R.id.tv_unread) as TextView
        holder.sendFireLayout = view.findViewById(com.xiaoneng.xnchatui.R.id.fl_send_fire) as FrameLayout
        holder.receiverFireLayout = view.findViewById(com.xiaoneng.xnchatui.R.id.fl_receiver_fire) as FrameLayout
        holder.receiverFireIcon = view.findViewById(com.xiaoneng.xnchatui.R.id.iv_receiver_fire) as ImageView
        holder.receiverFireText = view.findViewById(com.xiaoneng.xnchatui.R.id.tv_receiver_fire) as TextView
        // bindView, bindFireView, onItemClick and the delayed setter in processTextView all read
        // the holder back from this tag.
        view.tag = holder
        return view
    }

    fun reset() {

    }

    override fun bindView(v: View, position: Int, content: TextMessage, data: UIMessage) {
        val holder = v.tag as ViewHolder
        // Tagging the receiver fire layout with the message uId records which message this
        // recycled row currently shows; DestructListener and the delayed text setter compare
        // against this tag before changing the row.
        holder.receiverFireLayout?.tag = data.uId
        if (data.messageDirection == Message.MessageDirection.SEND) {
            if (content.extra == "ERROR" || data.extra == "ERROR") {
                holder.contentView?.setBackgroundResource(R.drawable.pp_ic_bubble_right)
            } else {
                holder.contentView?.setBackgroundResource(R.drawable.pp_ic_bubble_right)
            }
        } else {
            holder.contentView?.setBackgroundResource(R.drawable.pp_ic_bubble_left)
        }
        holder.contentView?.setTextColor(Color.parseColor("#ff292929"))
        // The non-destruct branch must hide every fire element and the unread view explicitly,
        // because a recycled row may still show them from an earlier destruct message.
        if (content.isDestruct) {
            bindFireView(v, position, content, data)
        } else {
            holder.sendFireLayout?.visibility = View.GONE
            holder.receiverFireLayout?.visibility = View.GONE
            holder.unreadView?.visibility = View.GONE
            holder.contentView?.visibility = View.VISIBLE
            processTextView(v, position, content, data, holder.contentView)
        }

    }

    /**
     * Sent messages always show their text along with the send-side fire badge. For received ones,
     * a listener is registered under the message uId, and readTime picks the state. Once the
     * message is read, the text and remaining time are shown and destruction is started. Before
     * that, only the unread placeholder and fire icon are visible until onItemClick reveals the
     * message.
     */
    fun bindFireView(v: View, position: Int, content: TextMessage, data: UIMessage) {
        val holder: ViewHolder = v.tag as ViewHolder
        if (data.messageDirection == Message.MessageDirection.SEND) {
            holder.sendFireLayout?.visibility = View.VISIBLE
            holder.receiverFireLayout?.visibility = View.GONE
            holder.unreadView?.visibility = View.GONE
            holder.contentView?.visibility = View.VISIBLE
            processTextView(v, position, content, data, holder.contentView)
        } else {
            holder.sendFireLayout?.visibility = View.GONE
            holder.receiverFireLayout?.visibility = View.VISIBLE

            // A fresh listener is created on each bind, and it holds the holder only through a
            // WeakReference, so the listener alone does not keep a discarded row alive.
            val listener = DestructListener(holder, data)
            DestructManager.getInstance()
                    .addListener(data.uId, listener, "TextMessageItemProvider")
            if (data.message.readTime > 0) {
                holder.unreadView?.visibility = View.GONE
                holder.contentView?.visibility = View.VISIBLE

                holder.receiverFireText?.visibility = View.VISIBLE
                // Uses the time that DestructListener last stored on the UIMessage, and asks
                // DestructManager only when no time is stored.
                val time: String = if (TextUtils.isEmpty(data.unDestructTime)) {
                    DestructManager.getInstance().getUnFinishTime(data.uId)
                } else {
                    data.unDestructTime
                }
                holder.receiverFireText?.text = time
                holder.receiverFireIcon?.visibility = View.GONE
                processTextView(v, position, content, data, holder.contentView)
                DestructManager.getInstance().startDestruct(data.message)
            } else {
                holder.unreadView?.visibility = View.VISIBLE
                holder.contentView?.visibility = View.GONE

                holder.receiverFireText?.visibility = View.GONE
                holder.receiverFireIcon?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the text once per UIMessage and caches it in contentSpannable, so later binds reuse
     * it. It returns null when there is no message, the content is not a TextMessage, or its text
     * is null. In those cases the cache stays empty and the next call tries again.
     */
    fun buildSpannableContent(data: UIMessage): SpannableStringBuilder? {
        if (data.contentSpannable == null) {
            val textMessage = (data.message ?: return null).content
            if (textMessage is TextMessage) {
                val text = textMessage.content

                if (text != null) {
                    val spannable = AndroidEmoji.replaceEmojiWithText(SpannableStringBuilder(text))

                    AndroidEmoji.ensure(spannable)

                    data.contentSpannable = spannable
                }
            }
        }
        return data.contentSpannable
    }

    fun processTextView(v: View, position: Int, content: TextMessage, data: UIMessage, textView: AutoLinkTextView?) {
        // 显示消息
        val spannable = buildSpannableContent(data)
        if (spannable != null) {
            // Hands EmoticonUtils the full range, from 0 to the spannable's length, together with
            // the expression code array before the text is set on the view.
            EmoticonUtils.loadEmoticon(v.context, textView, spannable, 0, spannable.length, R.color.color_mobile_system, com.zallevan.android.R.array.expression_codes, false)

            // Text longer than 500 characters is set 50 ms later through the view's handler when
            // one exists. A view that has no handler gets the text immediately.
            if (v.handler != null && spannable.length > 500) {
                v.handler.postDelayed(Runnable {
                    // The row may be rebound to another message within those 50 ms, so the text is
                    // applied only if the holder's uId tag still matches this message.
                    if ((v.tag as? ViewHolder)?.receiverFireLayout?.tag == data.uId) {
                        textView?.text = spannable
                    }
                }, 50L)
            } else {
                textView?.text = spannable
            }
        }

        //处理Link和长按事件
        textView?.movementMethod = LinkTextViewMovementMethod(object : ILinkClickListener {
            // A registered behavior listener takes precedence over the click listener. Only when
            // neither exists or neither handles the link does the default run: a link whose
            // lowercase form starts with http opens in the kit's webview action, limited to this
            // app's package, and any other link returns false.
            override fun onLinkClick(link: String?): Boolean {
                var handled = false
                val listener = RongContext.getInstance().conversationBehaviorListener
                val clickListener = RongContext.getInstance().conversationClickListener
                if (listener != null) {
                    handled = listener.onMessageLinkClick(v.context, link)
                } else if (clickListener != null) {
                    handled = clickListener.onMessageLinkClick(v.context, link, data.message)
                }

                if ((listener != null || clickListener != null) && handled) {
                    return true
                }

                val str = link!!.lowercase(Locale.getDefault())

                if (str.startsWith("http") || str.startsWith("https")) {
                    val intent = Intent("io.rong.imkit.intent.action.webview")
                    intent.setPackage(v.context.packageName)
                    intent.putExtra("url", link)
                    v.context.startActivity(intent)
                    return true
                }

                return false
            }

        })

        // Forwarding clicks and long clicks to the row view lets the row's own handlers run when
        // the text itself is tapped.
        textView?.setOnClickListener {
            v.performClick()
        }

        textView?.setOnLongClickListener {
            v.performLongClick()
        }

        textView?.stripUnderlines()
    }

    /**
     * Receives countdown callbacks for one received destruct message. Both callbacks ignore other
     * ids. They change the row only if the weakly held holder still exists and is still tagged
     * with this id, so a recycled row that now shows another message is left alone.
     */
    class DestructListener(holder: ViewHolder?, uiMessage: UIMessage) : RongIMClient.DestructCountDownTimerListener {

        private var holderRef: WeakReference<Any?> = WeakReference(holder)
        private var message: UIMessage = uiMessage

        fun setHolder(holder: ViewHolder?) {
            holderRef = WeakReference(holder)
        }

        fun setUIMessage(uiMessage: UIMessage) {
            message = uiMessage
        }

        override fun onTick(millisUntilFinished: Long, messageId: String) {
            if (message.uId == messageId) {
                val holderObj: Any? = holderRef.get()
                if (holderObj != null) {
                    val holder: ViewHolder = holderObj as ViewHolder
                    if (messageId == holder.receiverFireLayout?.tag) {
                        holder.receiverFireText?.visibility = View.VISIBLE
                        holder.receiverFireIcon?.visibility = View.GONE
                        // The displayed value is never below 1; for example, a tick with 0 shows
                        // 1. It is also stored on the UIMessage so that bindFireView can show it
                        // again after the row is rebound.
                        var time = millisUntilFinished
                        if (time <= 0) {
                            time = 1L
                        }
                        holder.receiverFireText?.text = time.toString()
                        message.unDestructTime = time.toString()

                    }
                }
            }
        }

        /**
         * When the countdown stops, the row goes back to the fire icon and the stored time is
         * cleared, so the next bindFireView asks DestructManager instead.
         */
        override fun onStop(messageId: String) {
            if (message.uId == messageId) {
                val holderObj: Any? = holderRef.get()
                if (holderObj != null) {
                    val holder: ViewHolder = holderObj as ViewHolder
                    if (messageId == holder.receiverFireLayout?.tag) {
                        holder.receiverFireText?.visibility = View.GONE
                        holder.receiverFireIcon?.visibility = View.VISIBLE
                        message.unDestructTime = null
                    }
                }
            }
        }
    }

    override fun getContentSummary(data: TextMessage?): Spannable? {
        return null
    }

    /**
     * Destruct messages get a fixed string resource instead of their text. Other text is cut to
     * its first 100 characters, so 150 characters become 100, then a space is appended and emoji
     * are applied. Null data or null content returns null.
     */
    override fun getContentSummary(context: Context, data: TextMessage?): Spannable? {
        return if (data == null) {
            null
        } else if (data.isDestruct) {
            SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn))
        } else {
            var content = data.content ?: return null
            if (content.length > 100) {
                content = content.substring(0, 100)
            }

            SpannableString(AndroidEmoji.ensure("$content "))
        }
    }


    /**
     * Tapping an unread destruct message reveals it the same way bindFireView shows a read one,
     * and starts its destruction. Read messages and ordinary messages are left unchanged here.
     */
    override fun onItemClick(v: View, position: Int, content: TextMessage?, data: UIMessage) {
        val holder = v.tag as ViewHolder
        if (content != null && content.isDestruct) {
            if (data.message.readTime <= 0) {
                holder.unreadView?.visibility = View.GONE
                holder.contentView?.visibility = View.VISIBLE
                holder.receiverFireText?.visibility = View.VISIBLE
                holder.receiverFireIcon?.visibility = View.GONE
                processTextView(v, position, content, data, holder.contentView)
                DestructManager.getInstance().startDestruct(data.message)

            }
        }
    }

}
