/*
 * Renders video-call tip messages in a Rong IM conversation list and supplies their summary text.
 * When the message's callUid is the current user, the row shows a full-width call-return layout
 * whose icon posts a PP_EVENT_CALL_RETURN event. Otherwise it shows a text bubble with a status
 * icon chosen by type. Self-destructing messages also get a countdown, driven by DestructManager
 * through DestructListener. newView builds a ViewHolder and stores it as the view tag, and
 * bindView, bindDestructView and onItemClick all read it back from there.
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.framework.support.im.message.VideoTipMessage
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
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

@ProviderTag(messageContent = VideoTipMessage::class)
class PPVideoTipProvider : IContainerItemProvider.MessageProvider<VideoTipMessage>() {

    /**
     * Passed as the listener tag on every DestructManager.addListener call, so all rows from this
     * provider register under the same tag.
     */
    val listenerTag = "TextMessageItemProvider"
    /**
     * The single-argument summary is never filled in; only the Context overload below produces
     * text.
     */
    override fun getContentSummary(data: VideoTipMessage?): Spannable? = null

    /**
     * Null data gives null, and a destruct message shows only the burn string so its text never
     * leaks into the summary. Otherwise the user whose id matches userID sees content and everyone
     * else sees otherContent, cut to 100 chars (a 150-char text keeps chars 0..99) before emoji
     * processing.
     */
    override fun getContentSummary(context: Context, data: VideoTipMessage?): Spannable? =
            if (data != null) {
                if (data.isDestruct) {
                    SpannableString(context.getString(com.xiaoneng.xnchatui.R.string.rc_message_content_burn))
                } else {
                    var content = data.content
                    // userID is a String, so the current user id is converted with toString before
                    // comparing.
                    if (data.userID != UserUtils.getUserId().toString()) {
                        content = data.otherContent
                    }
                    if (content != null) {
                        if (content.length > 100) {
                            content = content.substring(0, 100)
                        }
                        SpannableString(AndroidEmoji.ensure(content))
                    } else {
                        null
                    }
                }
            } else {
                null
            }

    /**
     * Inflated with a null parent, so the XML root layout params are not resolved against group.
     * The holder goes into the view tag, and later casts of the tag to ViewHolder throw
     * ClassCastException if any other tag is found.
     */
    override fun newView(context: Context?, group: ViewGroup?): View =
            LayoutInflater.from(context).inflate(R.layout.rc_item_pp_destruct_text_message_root, null)
                    .apply {
                        val holder = ViewHolder()
                        holder.contentView = findViewById<AutoLinkTextView>(android.R.id.text1)
                        holder.unreadView = findViewById<TextView>(com.xiaoneng.xnchatui.R.id.tv_unread)
                        holder.sendFireLayout = findViewById<FrameLayout>(com.xiaoneng.xnchatui.R.id.fl_send_fire)
                        holder.receiverFireLayout =
                                findViewById<FrameLayout>(com.xiaoneng.xnchatui.R.id.fl_receiver_fire)
                        holder.receiverFireIcon = findViewById<ImageView>(com.xiaoneng.xnchatui.R.id.iv_receiver_fire)
                        holder.receiverFireText = findViewById<TextView>(com.xiaoneng.xnchatui.R.id.tv_receiver_fire)
                        holder.destructRoot = findViewById<FrameLayout>(R.id.mDestructRoot)
                        holder.callReturnLayout = findViewById<ConstraintLayout>(R.id.mIncludeCallReturn)
                        holder.otherIcon = findViewById<ImageView>(R.id.mLLOther)
                        holder.selfIcon = findViewById<ImageView>(R.id.mLLSelf)
                        tag = holder
                    }

    /**
     * Picks one of two layouts per bind: the call-return layout for the user's own call, or the
     * destruct/text bubble for everything else. Each branch hides the other root, because recycled
     * views keep their old visibility.
     */
    override fun bindView(view: View, position: Int, content: VideoTipMessage, data: UIMessage) {
        val holder = view.tag as ViewHolder
        // The row remembers which message it shows, so DestructListener callbacks can tell whether
        // this row was recycled to another message.
        holder.receiverFireLayout?.tag = data.uId
        if (isSelfCall(content)) {
            holder.destructRoot?.isVisible = false
            holder.callReturnLayout?.isVisible = true
            // Forces the call-return layout to screen width with wrap-content height, whatever the
            // inflated params were.
            val layoutParams = holder.callReturnLayout?.layoutParams
            layoutParams?.width = DisplayUtils.getScreenWidth()
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            holder.callReturnLayout?.layoutParams = layoutParams
            // Both directions post the same event. Direction only decides which of the two icons
            // is visible and clickable.
            if (data.messageDirection == Message.MessageDirection.SEND) {
                holder.selfIcon?.isVisible = true
                holder.otherIcon?.isVisible = false
                holder.selfIcon?.setOnClickListener {
                    LiveEventBus.get<Any>("PP_EVENT_CALL_RETURN").post(null)
                }
            } else {
                holder.selfIcon?.isVisible = false
                holder.otherIcon?.isVisible = true
                holder.otherIcon?.setOnClickListener {
                    LiveEventBus.get<Any>("PP_EVENT_CALL_RETURN").post(null)
                }
            }
        } else {
            holder.destructRoot?.isVisible = true
            holder.callReturnLayout?.isVisible = false
            holder.contentView?.apply {
                if (data.messageDirection == Message.MessageDirection.SEND) {
                    setBackgroundResource(R.drawable.pp_ic_bubble_right)
                } else {
                    setBackgroundResource(R.drawable.pp_ic_bubble_left)
                }
                // Equivalent to content.type. A null or unlisted type leaves the compound drawable
                // untouched in this bind.
                val result = if (content.type == null) null else content.type
                result?.run {
                    when (this) {
                        "PICK_SUCCESS" -> {
                            val drawable = view.context.resources.getDrawable(R.drawable.icon_message_video, null)
                            // setCompoundDrawables uses the drawable's current bounds, so they are
                            // set to its minimum size first; without this the icon would draw with
                            // empty bounds.
                            drawable?.setBounds(
                                0,
                                0,
                                drawable!!.minimumWidth,
                                drawable.minimumHeight
                            )
                            setCompoundDrawables(drawable, null, null, null)
                        }
                        "PICK_CANCEL" -> {
                            val drawable = view.context.resources.getDrawable(R.drawable.icon_message_cancel, null)
                            drawable?.setBounds(
                                0,
                                0,
                                drawable!!.minimumWidth,
                                drawable.minimumHeight
                            )
                            setCompoundDrawables(drawable, null, null, null)
                        }
                        "PICK_REJECT", "PICK_ABNORMAL", "PICK_TIME_OUT" -> {
                            val drawable = view.context.resources.getDrawable(R.drawable.icon_message_refuse, null)
                            drawable?.setBounds(
                                0,
                                0,
                                drawable!!.minimumWidth,
                                drawable.minimumHeight
                            )
                            setCompoundDrawables(drawable, null, null, null)
                        }
                    }
                }
                // Text color is fixed for both directions, regardless of which bubble background
                // was chosen.
                setTextColor(Color.parseColor("#ff292929"))
            }
            // The non-destruct path hides both fire indicators and the unread label, which an
            // earlier bind of this recycled view may have shown.
            if (content.isDestruct) {
                bindDestructView(view, position, content, data)
            } else {
                holder.sendFireLayout?.visibility = View.GONE
                holder.receiverFireLayout?.visibility = View.GONE
                holder.unreadView?.visibility = View.GONE
                holder.contentView?.visibility = View.VISIBLE
                processTextView(view, position, content, data, holder.contentView)
            }
        }
    }

    /**
     * True when callUid equals the current user id. A null content compares null against that id.
     */
    private fun isSelfCall(content: VideoTipMessage?) =
            content?.callUid == UserUtils.getUserId()

    /**
     * The sender always sees the text with the send-fire marker. The receiver registers a
     * DestructListener on every bind. A read message (readTime > 0) shows the remaining time and
     * restarts destruction. An unread one hides the text behind the unread label until onItemClick
     * reveals it.
     */
    fun bindDestructView(view: View, position: Int, content: VideoTipMessage, data: UIMessage) {
        val holder = view.tag as ViewHolder

        if (data.messageDirection == Message.MessageDirection.SEND) {
            holder.sendFireLayout?.visibility = View.VISIBLE
            holder.receiverFireLayout?.visibility = View.GONE
            holder.unreadView?.visibility = View.GONE
            holder.contentView?.visibility = View.VISIBLE
            processTextView(view, position, content, data, holder.contentView)
        } else {
            holder.sendFireLayout?.visibility = View.GONE
            holder.receiverFireLayout?.visibility = View.VISIBLE

            DestructManager.getInstance().addListener(
                data.uId,
                DestructListener(holder, data),
                listenerTag
            )

            // data.message is asserted non-null; a null message throws here.
            if (data.message!!.readTime > 0) {
                holder.unreadView?.visibility = View.GONE
                holder.contentView?.visibility = View.VISIBLE
                holder.receiverFireText?.visibility = View.VISIBLE

                // Prefers the last value cached by DestructListener.onTick, and falls back to
                // asking DestructManager when nothing is cached.
                val time: String = if (TextUtils.isEmpty(data.unDestructTime)) {
                    DestructManager.getInstance().getUnFinishTime(data.uId)
                } else {
                    data.unDestructTime!!
                }
                holder.receiverFireText?.text = time
                holder.receiverFireIcon?.visibility = View.GONE

                processTextView(view, position, content, data, holder.contentView)
                // Called on every bind of a read received message, not only on first display.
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
     * Fills the text by the same rule as the summary (content for the matching userID, otherwise
     * otherContent), without truncation. It then installs link handling and forwards clicks so the
     * row's own handlers still run.
     */
    fun processTextView(
        view: View,
        position: Int,
        content: VideoTipMessage,
        data: UIMessage,
        textView: AutoLinkTextView?
    ) {
        if (content.userID == UserUtils.getUserId().toString()) {
            textView?.text = content.content
        } else {
            textView?.text = content.otherContent
        }
        // Link clicks go first to the conversation behavior listener, or, only if that is absent,
        // to the click listener. A true result ends handling there. Otherwise links starting with
        // http open the webview action inside this app's package.
        textView?.movementMethod = LinkTextViewMovementMethod(object : ILinkClickListener {
            override fun onLinkClick(link: String): Boolean {
                var result = false
                val listener = RongContext.getInstance().getConversationBehaviorListener()
                val clickListener = RongContext.getInstance().getConversationClickListener()
                if (listener != null) {
                    result = listener.onMessageLinkClick(view.context, link)
                } else if (clickListener != null) {
                    result = clickListener.onMessageLinkClick(view.context, link, data.message)
                }
                if ((listener != null || clickListener != null) && result) {
                    return result
                }
                val lowerCase = link.lowercase(Locale.getDefault())
                if (lowerCase.startsWith("http") || lowerCase.startsWith("https")) {
                    val intent = Intent("io.rong.imkit.intent.action.webview")
                    intent.setPackage(view.context.packageName)
                    intent.putExtra("url", link)
                    view.context.startActivity(intent)
                    return true
                }
                // Non-http links return whatever the listener returned, false when no listener
                // exists.
                return result
            }
        })
        // The text view consumes touches itself, so click and long click are re-sent to the item
        // view, which lets onItemClick fire for taps on the text.
        textView?.setOnClickListener {
            view.performClick()
        }
        textView?.setOnLongClickListener { view.performLongClick() }
        textView?.stripUnderlines()
    }

    /**
     * Reveals a destruct message on tap only when it is not the user's own call and its readTime
     * is still <= 0. Direction is not checked. Already-read messages are left to bindView.
     */
    override fun onItemClick(
        view: View,
        position: Int,
        content: VideoTipMessage?,
        data: UIMessage
    ) {
        val holder = view.tag as ViewHolder
        if (!isSelfCall(content)) {
            if (content != null && content.isDestruct) {
                // data.message is asserted non-null here as well.
                if (data.message!!.readTime <= 0) {
                    holder.unreadView?.visibility = View.GONE
                    holder.contentView?.visibility = View.VISIBLE
                    holder.receiverFireText?.visibility = View.VISIBLE
                    holder.receiverFireIcon?.visibility = View.GONE

                    processTextView(view, position, content, data, holder.contentView)
                    DestructManager.getInstance().startDestruct(data.message)  //开始焚烧
                }
            }
        }

    }

    /**
     * Every field is nullable because findViewById may find nothing, and every use in this file
     * goes through ?.
     */
    class ViewHolder {
        var contentView: AutoLinkTextView? = null
        var unreadView: TextView? = null
        var sendFireLayout: FrameLayout? = null
        var receiverFireLayout: FrameLayout? = null
        var receiverFireIcon: ImageView? = null
        var receiverFireText: TextView? = null
        var destructRoot: FrameLayout? = null
        var callReturnLayout: ConstraintLayout? = null
        var otherIcon: ImageView? = null
        var selfIcon: ImageView? = null
    }

    /**
     * Keeps the holder only through a WeakReference, so a registered listener does not keep the
     * row's views reachable; the UIMessage is held strongly.
     */
    class DestructListener(pHolder: ViewHolder?, pUIMessage: UIMessage) :
            RongIMClient.DestructCountDownTimerListener {
        private var holderRef: WeakReference<*>
        private var message: UIMessage

        init {
            holderRef = WeakReference(pHolder)
            message = pUIMessage
        }

        /**
         * Replaces the weakly held holder; the next callback uses the new target.
         */
        fun setHolder(pHolder: ViewHolder?) {
            holderRef = WeakReference(pHolder)
        }

        /**
         * Replaces the message whose uId filters callbacks and which receives the cached time.
         */
        fun setMessage(pUIMessage: UIMessage) {
            message = pUIMessage
        }

        /**
         * Ignores ticks for other message ids. It updates the row only if the holder still exists
         * and its receiverFireLayout tag still equals messageId, meaning the row has not been
         * rebound to another message.
         */
        override fun onTick(millisUntilFinished: Long, messageId: String) {
            if (message.uId == messageId) {
                val holder: ViewHolder? = holderRef.get() as ViewHolder?
                if (holder != null && messageId == holder.receiverFireLayout?.tag) {
                    holder.receiverFireText?.visibility = View.VISIBLE
                    holder.receiverFireIcon?.visibility = View.GONE
                    // Values below 1 are clamped, so 0 is shown as "1". The text is the raw
                    // millisUntilFinished number.
                    var time = millisUntilFinished
                    if (time < 1) {
                        time = 1
                    }
                    val destructTime = time.toString()
                    holder.receiverFireText?.text = destructTime
                    // Cached on the UIMessage so a later bindDestructView shows the last tick
                    // instead of querying DestructManager.
                    message.unDestructTime = destructTime
                }

            }
        }

        /**
         * When the countdown stops for this message and the row still shows it, the row returns to
         * the fire icon. Clearing the cached time makes the next bind ask DestructManager again.
         */
        override fun onStop(messageId: String) {
            if (message.uId == messageId) {
                val holder: ViewHolder? = holderRef.get() as ViewHolder?
                if (holder != null && messageId == holder.receiverFireLayout?.tag) {
                    holder.receiverFireText?.visibility = View.GONE
                    holder.receiverFireIcon?.visibility = View.VISIBLE
                    message.unDestructTime = null
                }
            }
        }
    }

}
