/*
 * Keeps a capped list of chat feed items for a RecyclerView, picks a holder layout for each
 * payload type, and binds span arrays into message text views. A shared companion sizes the
 * message bubbles from measured text and image widths. addMessage and replaceData throw unless
 * they are called on the main thread. Each change takes a snapshot of the old list, changes the
 * LinkedList, and then either diffs old against new with DiffUtil or calls notifyDataSetChanged;
 * trimDataList then drops the oldest items from the head. getItemViewType maps each payload to a
 * RoomConstant code, and onCreateViewHolder and onBindViewHolder switch on those same codes, while
 * CommonViewHolder adds image widths into measuredWidth for adjustMessageWidth to read.
 */
package com.welnotix.android.activity.mobile.room

import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.mobile.room.holder.AnnouncementHolder
import com.welnotix.android.activity.mobile.room.holder.BackGuardItemViewHolder
import com.welnotix.android.activity.mobile.room.holder.ChatItemViewHolder
import com.welnotix.android.activity.mobile.room.holder.FollowStarViewHolder
import com.welnotix.android.activity.mobile.room.holder.ItemViewHolder
import com.welnotix.android.activity.mobile.room.holder.TemplateItemViewHolder
import com.welnotix.android.cloudapi.data.FollowStarMessage
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.MessageTemplate
import com.welnotix.android.cloudapi.data.NoticeRecomm
import com.welnotix.android.cloudapi.result.RoomAnnouncementResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan
import com.welnotix.android.widget.common.span.UrlImageSpan
import com.welnotix.android.widget.live.chat.EdgeTransparentView
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel
import com.welnotix.android.widget.live.chat.spannable_event.TagImageSpan
import com.zallevan.android.R
import java.util.LinkedList
import kotlin.math.max
import kotlinx.android.extensions.LayoutContainer
import pl.droidsonroids.gif.GifSpan
import pl.droidsonroids.gif.MessageTextView

class FeedAdapter : RecyclerView.Adapter<FeedAdapter.CommonViewHolder>() {
    /**
     * Holds shared mutable pixel sizes and one Paint with 12dp text, all set through
     * DisplayUtils.dpToPx when the companion is first loaded. Every holder reads these values, so
     * changing a var here changes the sizing of all rows. The guard and non-guard values differ
     * only for the minimum layout width (140dp against 150dp) and the drop width (193dp against
     * 203dp).
     */
    companion object TextMeasureUtils {
        var maxTextGuardWidth = DisplayUtils.dpToPx(209)
        var maxTextWidth = DisplayUtils.dpToPx(209)
        var minTextGuardWidth = DisplayUtils.dpToPx(105)
        var minTextWidth = DisplayUtils.dpToPx(105)
        var maxLayoutGuardWidth = DisplayUtils.dpToPx(285)
        var maxLayoutWidth = DisplayUtils.dpToPx(285)
        var minLayoutGuardWidth = DisplayUtils.dpToPx(140)
        var minLayoutWidth = DisplayUtils.dpToPx(150)
        var measurePaint = Paint().apply {
            textSize = DisplayUtils.dpToPx(12f).toFloat()
        }
        var dropGuardWidth = DisplayUtils.dpToPx(193)
        var dropWidth = DisplayUtils.dpToPx(203)
        var guardPadding = DisplayUtils.dpToPx(56)
        var padding = DisplayUtils.dpToPx(56)
        /**
         * Stays 0 unless something assigns it; while it is 0, spaceCharWidth measures a space
         * afresh on each read.
         */
        var spaceWidth = 0f

        /**
         * isMax picks the upper or lower bound and isGuard picks the guard variant, so (false,
         * true) returns minTextGuardWidth, the px value of 105dp.
         */
        fun getMaxOrMinTextWidth(isMax: Boolean, isGuard: Boolean): Int {
            val maxOrMinTextWidth: Int
            if (isMax) {
                maxOrMinTextWidth = if (isGuard) maxTextGuardWidth else maxTextWidth
            } else {
                maxOrMinTextWidth = if (isGuard) minTextGuardWidth else minTextWidth
            }

            return maxOrMinTextWidth
        }

        /**
         * Same selection as getMaxOrMinTextWidth, but for the bubble's layout bounds; only the
         * minimum differs between guard and non-guard rows.
         */
        fun getMaxOrMinLayoutWidth(isMax: Boolean, isGuard: Boolean): Int {
            val maxOrMinLayoutWidth: Int
            if (isMax) {
                maxOrMinLayoutWidth = if (isGuard) maxLayoutGuardWidth else maxLayoutWidth
            } else {
                maxOrMinLayoutWidth = if (isGuard) minLayoutGuardWidth else minLayoutWidth
            }

            return maxOrMinLayoutWidth
        }

        /**
         * Measures the plain string and the char sequence with the shared 12dp paint and returns
         * the wider one, truncated to Int. Paint measures characters only, so image spans add
         * nothing here; their widths arrive separately through measuredWidth.
         */
        fun measureMaxTextWidth(text: String, charSequence: CharSequence): Int {
            return Math.max(measureStringWidth(text), measurePaint.measureText(charSequence, 0, charSequence.length).toInt())
        }

        fun measureStringWidth(text: String): Int {
            return measurePaint.measureText(text).toInt()
        }

        fun getTextPaint(): Paint {
            return measurePaint
        }

        /**
         * Returns the cached spaceWidth when it is nonzero. Otherwise it measures a single space
         * on every read, because the result is never stored back.
         */
        val spaceCharWidth: Float
            get() {
                if (spaceWidth != 0f) {
                    return spaceWidth
                }
                return measurePaint.measureText(" ")
            }
    }

    val tag = "FeedAdapter"

    /**
     * Items in display order, with the oldest at the head; trimDataList polls from the front and
     * getLastMessage peeks at the tail.
     */
    private val dataList = LinkedList<ChatItemModel>()

    var handler: Handler = Handler()

    /**
     * Caps the list at RoomConstant.codeNinetyNine items by polling the surplus from the head. For
     * example, with a cap of N and N+3 items, the three oldest go. The snapshot taken before
     * polling lets dispatchDiff report these as removals at the top rather than a full refresh.
     */
    private fun trimDataList() {
        val removeCount = dataList.size - RoomConstant.codeNinetyNine
        if (removeCount <= 0) {
            return
        }
        val oldList = ArrayList<ChatItemModel>()
        oldList.addAll(dataList)

        for (index in 0 until removeCount) {
            dataList.poll()
        }
        dispatchDiff(oldList)
    }

    /**
     * myLooper returns null on threads without a looper, so those threads fail here too, as do
     * background threads that have one.
     */
    private fun assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("must be called on the main thread")
        }
    }

    /**
     * Diffs the snapshot against the current dataList on the calling thread and sends the inserts,
     * removals and moves to this adapter; the true flag enables move detection. Both callbacks
     * compare builderArray by reference. An item therefore counts as the same and unchanged only
     * while it holds the very same array object, and edits inside that array are not reported.
     */
    private fun dispatchDiff(oldList: List<ChatItemModel>) {
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].builderArray ===
                        dataList[newItemPosition].builderArray
            }

            override fun getOldListSize() = oldList.size

            override fun getNewListSize() = dataList.size

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].builderArray ===
                        dataList[newItemPosition].builderArray
            }

        }, true).dispatchUpdatesTo(this)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. The parent is still
     * passed so the layout root's params resolve against it.
     */
    fun inflateItem(layoutId: Int, parent: ViewGroup): View {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        return inflater.inflate(layoutId, parent, false)
    }

    /**
     * 根据下标 获取adapter中指定的数据 （有边界处理）
     *
     * @param position 下标
     * @return 数据
     */
    fun getMessageAt(position: Int): ChatItemModel {
        // Positions at or past the end are replaced by the list size before the lookup; smaller
        // positions are used as given.
        var index = position
        val size = dataList.size
        if (index >= size) {
            index = size
        }
        return dataList[index]
    }

    /**
     * Gives 0 for an empty list and also for a one-item list.
     */
    fun getLastIndex(): Int = max(0, dataList.size - 1)

    fun getLastMessage(): ChatItemModel = dataList.peekLast()

    /**
     * The snapshot, append and diff let RecyclerView see a single insertion at the end.
     * trimDataList then runs a second diff only when the cap is exceeded, so an add that overfills
     * the list produces two update passes.
     */
    fun addMessage(data: ChatItemModel) {
        assertMainThread()
        val oldList = ArrayList<ChatItemModel>()
        oldList.addAll(dataList)

        dataList.add(data)
        dispatchDiff(oldList)
        trimDataList()
    }

    /**
     * Relies on ChatItemModel equality and returns -1 when no item matches.
     */
    fun indexOfMessage(msg: ChatItemModel): Int = dataList.indexOf(msg)

    /**
     * Removes the first matching item and redraws every row; this path has no thread check and no
     * diff.
     */
    fun removeMessage(data: ChatItemModel) {
        dataList.remove(data)
        notifyDataSetChanged()
    }

    /**
     * The first notify after clearing makes RecyclerView drop every old row before the new ones
     * arrive. The trim then keeps only the newest items and diffs against the untrimmed
     * replacement list.
     */
    fun replaceData(replaceData: ArrayList<ChatItemModel>) {
        assertMainThread()
        dataList.clear()
        this.notifyDataSetChanged()
        dataList.addAll(replaceData)
        this.notifyDataSetChanged()
        trimDataList()
    }

    fun clear() {
        dataList.clear()
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dataList.size

    /**
     * ReceiveModel maps to codeSix when isLevelUp is set and to codeTen otherwise.
     * JoinGroupTipString maps to codeSix and FollowStarMessage to codeSeven. The announcement,
     * follow, share, broadcast and NoticeRecomm payloads map to codeNine, and a null or unlisted
     * payload yields 0.
     */
    override fun getItemViewType(position: Int): Int {
        val model = dataList[position].payload

        return when (model) {
            is Message.ReceiveModel ->
                if (model.isLevelUp) RoomConstant.codeSix else RoomConstant.codeTen
            is MessageTemplate -> {
                // A positive model is tested first, so a template with both a positive model and
                // source 11 takes codeEight.
                when {
                    model.model > 0 -> RoomConstant.codeEight
                    model.source == 11 -> RoomConstant.codeSix
                    else -> 0
                }
            }
            is Message.JoinGroupTipString -> RoomConstant.codeSix
            is FollowStarMessage -> RoomConstant.codeSeven
            is RoomAnnouncementResult.AnnouncementContent,
            is Message.FollowMessageModel,
            is Message.ShareMessageModel,
            is Message.BroadCastModel,
            is NoticeRecomm -> RoomConstant.codeNine
            else -> 0
        }
    }

    /**
     * Each code from getItemViewType gets its own holder class and layout; any other value falls
     * through to ItemViewHolder with layout_message_item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        LogUtils.debug(tag, "onCreateViewHolder viewType = $viewType")
        return when {
            viewType == RoomConstant.codeSix -> BackGuardItemViewHolder(inflateItem(R.layout.layout_message_bg_item, parent))
            viewType == RoomConstant.codeTen -> ChatItemViewHolder(inflateItem(R.layout.layout_item_feed_chat_message, parent))
            viewType == RoomConstant.codeSeven -> FollowStarViewHolder(inflateItem(R.layout.layout_message_followstar_item, parent))
            viewType == RoomConstant.codeEight -> TemplateItemViewHolder(inflateItem(R.layout.layout_message_template_bg_item, parent))
            viewType == RoomConstant.codeNine -> AnnouncementHolder(inflateItem(R.layout.layout_announcement_msg, parent))
            else -> ItemViewHolder(inflateItem(R.layout.layout_message_item, parent))
        }
    }

    /**
     * Sets the item's flag to true, recomputes the view type and casts the holder to the class
     * that onCreateViewHolder built for that code. The casts hold only because both methods switch
     * on the same codes in the same way.
     */
    override fun onBindViewHolder(viewHolder: CommonViewHolder, position: Int) {
        val model = getMessageAt(position)
        model.flag = true
        val textArray = model.builderArray
        val content = model.payload

        LogUtils.debug(tag,
                "onBindViewHolder type ="
                        + getItemViewType(position)
                        + " content = " + content + " index =" + position)

        when (getItemViewType(position)) {
            RoomConstant.codeSix -> {
                with(viewHolder as BackGuardItemViewHolder) {
                    // A ReceiveModel supplies its own chatFrame, a source-11 template gives 5, a
                    // join-group tip gives 6, and anything else gives 0.
                    val chatFrame: Int = when (content) {
                        is Message.ReceiveModel -> content.chatFrame
                        is MessageTemplate -> if (content.source == 11) 5 else 0
                        is Message.JoinGroupTipString -> 6
                        else -> 0
                    }
                    bind(textArray, chatFrame, content)
                }
            }
            RoomConstant.codeTen -> {
                with(viewHolder as ChatItemViewHolder) {
                    // Uses the same chatFrame rule as the codeSix branch. setExpanded receives
                    // enterFlag before the spans are set, so the holder's expanded state is in
                    // place when the text is laid out.
                    val chatFrame: Int = when (content) {
                        is Message.ReceiveModel -> content.chatFrame
                        is MessageTemplate -> if (content.source == 11) 5 else 0
                        is Message.JoinGroupTipString -> 6
                        else -> 0
                    }
                    setExpanded(model.enterFlag)
                    setSpans(textArray, chatFrame, content, model)
                }
            }
            RoomConstant.codeSeven -> (viewHolder as FollowStarViewHolder).showMessage(textArray)

            // codeEight comes only from the MessageTemplate branch of getItemViewType, which is
            // what keeps this cast valid.
            RoomConstant.codeEight -> (viewHolder as TemplateItemViewHolder).bindTemplate(textArray, content as MessageTemplate)

            // Every payload type that maps to codeNine is a non-null instance, so content is not
            // null in this branch.
            RoomConstant.codeNine -> (viewHolder as AnnouncementHolder).bindMessage(textArray, content!!)

            else -> (viewHolder as ItemViewHolder).bindMessage(textArray, content!!)
        }
    }


    /**
     * Base holder that turns span arrays into MessageTextView text and sizes the bubble.
     * measuredWidth accumulates across convertStringBuilder calls and persists while the holder is
     * reused. adjustMessageWidth reads it, and bindExpression resets it once sizing is done.
     */
    open class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View
            get() = itemView

        /**
         * Running pixel total of image and tag widths, plus one space width for each converted
         * builder.
         */
        var measuredWidth = 0f

        var paint = Paint()

        /**
         * Slot 1 is the name part. When iconText is given, the name is converted with measuring
         * turned on and shown in iconText, so its image widths land in measuredWidth before the
         * drop arrow is decided. The remaining slots are joined into mMessageText, the bubble is
         * sized only when iconText is present, and the joined builder is returned.
         */
        fun bindExpression(spans: Array<out SpannableStringBuilder?>,
                           mMessageText: MessageTextView, iconText: MessageTextView? = null,
                           imageCheck: ImageView? = null, isGuard: Boolean = false): SpannableStringBuilder {
            var messageSpans = spans
            val builder = SpannableStringBuilder()
            // Starts as an empty builder, so an array of one slot still enters the name block. A
            // null slot 1 skips both the name and the drop-arrow block.
            var nameText: SpannableStringBuilder? = SpannableStringBuilder()
            if (messageSpans.size > 1) {
                nameText = messageSpans[1]
            }
            if (nameText != null && iconText != null) {
                // The end index of copyOfRange is exclusive, so a ten-slot array keeps indices 4
                // to 8, dropping the first four slots and the last one. Arrays of four or fewer
                // slots stay whole, name slot included.
                if (messageSpans.isNotEmpty() && messageSpans.size > 4) messageSpans = messageSpans.copyOfRange(4, messageSpans.size - 1)
                iconText.setText(convertStringBuilder(nameText, iconText, true).trim(),
                        TextView.BufferType.SPANNABLE)
                if (imageCheck != null) {
                    // At this point measuredWidth holds only the name's image widths plus one
                    // space width. If it exceeds the drop width, the arrow shows, the edge gets a
                    // 25dp right margin and a 28dp fade; otherwise the margin and fade are set to
                    // zero.
                    val showDropWidth = if (isGuard) TextMeasureUtils.dropGuardWidth else TextMeasureUtils.dropWidth
                    LogUtils.debug("FeedAdapter", "width:" + measuredWidth
                            + "showDropWidth:" + showDropWidth)
                    val lay = containerView.findViewById<FrameLayout>(R.id.layEdge)
                    val lpEdge = lay.layoutParams
                    val lp = lpEdge as? ViewGroup.MarginLayoutParams
                    if (measuredWidth > showDropWidth) {
                        imageCheck.visibility = View.VISIBLE
                        lp?.rightMargin = DisplayUtils.dpToPx(25)
                        containerView.findViewById<EdgeTransparentView>(R.id.layEdge).setDrawSize(DisplayUtils.dpToPx(28).toFloat())
                    } else {
                        imageCheck.visibility = View.GONE
                        lp?.rightMargin = DisplayUtils.dpToPx(0)
                        containerView.findViewById<EdgeTransparentView>(R.id.layEdge).setDrawSize(0f)
                        containerView.findViewById<MessageTextView>(R.id.tvLabel).setOnClickListener { }
                    }
                }
            }
            // Each non-null slot is converted without image measuring. convertStringBuilder still
            // adds one space width per slot to measuredWidth, and adjustMessageWidth sees that
            // total.
            for (span in messageSpans) {
                if (span != null) {
                    val spannableStringBuilder = convertStringBuilder(span, mMessageText, false)
                    builder.append(spannableStringBuilder)
                }
            }
            if (iconText != null) {
                adjustMessageWidth(builder, isGuard)
            }
            // Reset after sizing so the next bind on this reused holder starts counting from zero.
            measuredWidth = 0f
            mMessageText.setText(builder, TextView.BufferType.SPANNABLE)
            mMessageText.setTextColor(Color.parseColor("#B3FFFFFF"))
            mMessageText.setDelayUpdateTime(64)
            if (iconText != null) {
                iconText.setDelayUpdateTime(64)
            }
            return builder
        }

        /**
         * Converts every span in order and joins them into one new builder (the empty slots of a
         * ten-slot array are skipped).
         */
        fun convertStringBuilder(spans: Array<out SpannableStringBuilder?>,
                                 text: MessageTextView): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            for (span in spans) {
                if (span != null) {
                    builder.append(convertStringBuilder(span, text, false))
                }
            }
            return builder
        }

        /**
         * Points every GifSpan and UrlImageSpan at the given text view, passing each GifSpan its
         * order index. When measureWidth is true, each image or tag width plus one space width is
         * added to measuredWidth. The return value is a new builder with the input appended.
         */
        fun convertStringBuilder(stringBuilder: SpannableStringBuilder,
                                 text: MessageTextView,
                                 measureWidth: Boolean = false): SpannableStringBuilder {
            val builder = SpannableStringBuilder()
            val length = stringBuilder.length
            val gifSpans = stringBuilder.getSpans(0, length, GifSpan::class.java)
            if (gifSpans != null && gifSpans.isNotEmpty()) {
                var index = 0
                for (gifSpan in gifSpans) {
                    gifSpan.updateView(text, index++)
                    if (measureWidth) {
                        LogUtils.debug("FeedAdapter gifSpens :", " / " + gifSpan.getmWidth().toString())
                        measuredWidth += gifSpan.getmWidth() + TextMeasureUtils.spaceCharWidth
                    }
                }
            }
            // Only null is checked here; an empty array simply skips the loop.
            val fillUrlImageSpans = stringBuilder.getSpans(0, stringBuilder.length, UrlImageSpan::class.java)
            if (fillUrlImageSpans != null) {
                for (span in fillUrlImageSpans) {
                    span.setTextView(text)
                    if (measureWidth) {
                        measuredWidth += (span.bitmapWidth + TextMeasureUtils.spaceCharWidth)
                        LogUtils.debug("FeedAdapter urlImageSpens :", " / " + span.bitmapWidth.toString())
                    }
                }
            }
            if (measureWidth) {
                val centerImageSpans = stringBuilder.getSpans(0, stringBuilder.length, CenterVerticalImageSpan::class.java)
                if (centerImageSpans != null && centerImageSpans.isNotEmpty()) {
                    for (span in centerImageSpans) {
                        // UrlImageSpans are skipped because the loop above already counted them
                        // whenever measuring is on, so they would otherwise be added twice.
                        if (span !is UrlImageSpan) {
                            LogUtils.debug("FeedAdapter CenterImageSpens :", " / " + span.bitmapWidth.toString())
                            measuredWidth += (span.bitmapWidth + TextMeasureUtils.spaceCharWidth)
                        }
                    }
                }
                // Tag widths come from the shared 12dp paint, which keeps them on the same scale
                // as measureMaxTextWidth.
                val fillTagImageSpans = stringBuilder.getSpans(0, stringBuilder.length, TagImageSpan::class.java)
                if (fillTagImageSpans != null && fillTagImageSpans.isNotEmpty()) {
                    for (span in fillTagImageSpans) {
                        LogUtils.debug("FeedAdapter tagSpens :", " / " + span.measureWidth(TextMeasureUtils.getTextPaint()).toString())
                        measuredWidth += (span.measureWidth(TextMeasureUtils.getTextPaint()) + TextMeasureUtils.spaceCharWidth)
                    }
                }
            }
            // This is added even when measureWidth is false, so every call grows measuredWidth by
            // one space width.
            measuredWidth += TextMeasureUtils.spaceCharWidth
            builder.append(stringBuilder)
            if (measureWidth) {
                LogUtils.debug("FeedAdapter width",
                        stringBuilder.toString() + "width:" + measuredWidth)
            }
            return builder
        }

        fun setViewBackground(view: View?, resId: Int) {
            view?.setBackgroundResource(resId)
        }

        /**
         * 设置消息的宽度
         *
         * @param message
         * @param isGuard
         */
        fun adjustMessageWidth(message: CharSequence, isGuard: Boolean) {
            // Layouts without tvNickName return here, leaving the bubble's layout width untouched.
            if (containerView.findViewById<TextView>(R.id.tvNickName) == null) {
                return
            }
            val textMaxWidth = TextMeasureUtils.measureMaxTextWidth(containerView.findViewById<TextView>(R.id.tvNickName).text.toString(), message)
            // The candidate width is the largest of the nickname text, the message text and the
            // accumulated image width. For example, 180px of text against 220px of images gives
            // 220px.
            var maxWidth = Math.max(textMaxWidth, measuredWidth.toInt())
            val layMessageParent = containerView.findViewById<RelativeLayout>(R.id.layMessageParent)
            val layoutParams = layMessageParent.layoutParams

            val minLayoutParams = TextMeasureUtils.getMaxOrMinLayoutWidth(false, isGuard)
            val maxLayoutParams = TextMeasureUtils.getMaxOrMinLayoutWidth(true, isGuard)
            val maxTextWidth = TextMeasureUtils.getMaxOrMinTextWidth(true, isGuard)
            val minTextWidth = TextMeasureUtils.getMaxOrMinTextWidth(false, isGuard)

            // Clamps the bubble width by the text width. Below the min text width it uses the min
            // layout width, and above the max it uses the max layout width. In between it uses the
            // text width plus padding, e.g. non-guard text of DisplayUtils.dpToPx(150) gives about
            // c(150) + c(56), still under c(285).
            if (maxWidth < minTextWidth) {
                // Any content narrower than 105dp gets the fixed minimum width: 140dp for guard
                // rows and 150dp otherwise.
                layoutParams.width = minLayoutParams
            } else if (maxWidth > maxTextWidth) {
                // Content wider than 209dp is capped at 285dp, the same for guard and non-guard
                // rows.
                layoutParams.width = maxLayoutParams
            } else {
                // The width changes only when the params are RelativeLayout.LayoutParams;
                // otherwise the earlier width stays. For example, guard content measuring 120dp
                // gives 120dp plus the 56dp guardPadding, which is 176dp.
                if (layoutParams is RelativeLayout.LayoutParams) {  //文本宽度大于 105DP，小于 209DP
                    if (isGuard) layoutParams.width = maxWidth + TextMeasureUtils.guardPadding else layoutParams.width = maxWidth + TextMeasureUtils.padding
                }
            }
            // The margin is set on every bind, 10dp for guard rows and 0 otherwise, because reused
            // holders keep their last value.
            if (layoutParams is RelativeLayout.LayoutParams) {
                if (isGuard)
                    layoutParams.rightMargin = DisplayUtils.dpToPx(10)
                else layoutParams.rightMargin = DisplayUtils.dpToPx(0)
            }
            // Reassigning layoutParams makes the view request a layout pass, so the new width and
            // margin take effect.
            layMessageParent.layoutParams = layoutParams
        }
    }
}
