/*
 * Feeds a RecyclerView video wall from a map keyed by wall position, not from a list. addMessages
 * appends messages after the highest position written so far, and insertMessage places one at a
 * chosen position, stepping past instant messages already there; both call notifyDataSetChanged.
 * onBindViewHolder looks up the bound position and builds styled, partly clickable text for gift
 * and smash-egg messages, with names masked as "***" when the visibility checks fail. Tapping an
 * avatar or a clickable name opens PersonInfoActivity, but only when a user id is known for that
 * name.
 */
package com.elvedor.android.adapter

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.cloudapi.data.PPVideoWallMessage
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.elvedor.android.activity.PersonInfoActivity
import com.zallevan.android.R
import com.zhpan.bannerview.BaseViewHolder
import java.util.LinkedHashMap

/**
 * Positions are keys into dataCache rather than list indices. The list reports an effectively
 * endless count, so a position with no cached message shows an empty item.
 */
class PPVideoWallItemUserAdapter : RecyclerView.Adapter<BaseViewHolder<PPVideoWallMessage>>() {

    /**
     * Maps a wall position to its message; keys can have gaps, for example after
     * removeMessagesUpTo or when insertMessage lands beyond nextIndex.
     */
    private val dataCache = LinkedHashMap<Int, PPVideoWallMessage>()
    /**
     * One past the highest key written by addMessages or insertMessage. Removal never lowers it,
     * so new appends always land after every position used so far.
     */
    private var nextIndex = 0

    /**
     * Each message takes the next free key in order; with nextIndex 5 and three messages, they get
     * keys 5, 6 and 7, and nextIndex becomes 8.
     */
    fun addMessages(messages: List<PPVideoWallMessage>) {
        messages.forEach { msg ->
            dataCache[nextIndex] = msg
            nextIndex++
        }
        notifyDataSetChanged()
    }

    /**
     * 插入即时消息并自动处理重叠，确保不覆盖已有的即时消息。
     */
    fun insertMessage(position: Int, message: PPVideoWallMessage) {
        // Walks forward from the requested position while the slot holds an instant message; an
        // empty slot or a non-instant message stops the walk, and a non-instant message there is
        // overwritten. With instant messages at 3 and 4 and a regular one at 5, inserting at 3
        // replaces the message at 5.
        var targetPos = position

        while (true) {
            val existing = dataCache[targetPos]
            if (existing != null && existing.instantMessage) {
                targetPos++
            } else {
                break
            }
        }

        dataCache[targetPos] = message
        // Keeps appends from overwriting the inserted message; with nextIndex 8 and a target of
        // 10, nextIndex becomes 11 and keys 8 and 9 stay empty.
        if (targetPos >= nextIndex) {
            nextIndex = targetPos + 1
        }
        notifyDataSetChanged()
    }

    fun getMessage(position: Int): PPVideoWallMessage? {
        return dataCache[position]
    }

    /**
     * Counts stored messages, not positions, so with gaps it is smaller than nextIndex.
     */
    fun getCachedCount(): Int {
        return dataCache.size
    }

    /**
     * 移除指定位置及其之前的消息。
     */
    fun removeMessagesUpTo(position: Int) {
        // Deletes through the iterator itself, because removing from the map directly while
        // looping over its entries would throw ConcurrentModificationException.
        val iterator = dataCache.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key <= position) {
                iterator.remove()
            }
        }
    }

    /**
     * The huge count lets the wall keep scrolling; any position without a cached key binds as an
     * empty item.
     */
    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PPVideoWallMessage> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.pp_item_video_wall_user, parent, false)
        return BaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: BaseViewHolder<PPVideoWallMessage>, position: Int) {
        // A position with no cached message, or with another business_type, shows an empty item.
        val message = dataCache[position]
        if (message == null) {
            clearItem(holder)
            return
        }

        when (message.business_type) {
            "SNED_GIFT" -> bindGiftMessage(holder, message)
            "SMASH_EGG" -> bindSmashEggMessage(holder, message)
            else -> clearItem(holder)
        }
    }

    /**
     * Resets the avatar image, its click listener and the text, so a recycled holder shows nothing
     * from its previous message.
     */
    private fun clearItem(holder: BaseViewHolder<PPVideoWallMessage>) {
        val ivAvatar = holder.findViewById<RoundedImageView>(R.id.image_avatar)
        ivAvatar.setImageDrawable(null)
        ivAvatar.setOnClickListener(null)
        holder.findViewById<TextView>(R.id.text_content).text = ""
    }

    private fun bindGiftMessage(holder: BaseViewHolder<PPVideoWallMessage>, message: PPVideoWallMessage) {
        val ivAvatar = holder.findViewById<RoundedImageView>(R.id.image_avatar)
        val tvContent = holder.findViewById<TextView>(R.id.text_content)

        // Masking happens before shortening, so "***" is never truncated, and the span offsets
        // below use the shortened lengths.
        val fromName = getDisplayFromName(message).shortenName()
        val toName = getDisplayToName(message).shortenName()

        // For a masked sender, the default avatar is shown and the tap passes a null id, so it
        // opens nothing.
        ImageUtils.loadUrlWithMaxSize(
            ivAvatar,
            if (fromName == "***") Cache.getDefaultAvatar() else message.from_img,
            R.drawable.icon_room_avatar
        )

        ivAvatar.setOnClickListener { v ->
            openUserProfile(v.context, if (fromName == "***") null else message.from_id)
        }

        val giftCount = message.gift_count ?: 1
        val giftName = message.gift_name ?: "礼物"
        // A missing time counts as 0, so the lock-screen prefix is added only when time is present
        // and at least 20.
        val time = message.time ?: 0L

        // 第一步：用 SpannableStringBuilder 拼接「霸气锁屏！」+正文
        val spannable = SpannableStringBuilder()

        if (time >= 20) {
            val prefix = SpannableString("霸气锁屏！")
            prefix.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF333333")),
                0, prefix.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.append(prefix)
        }

        // The span offsets follow this layout. With fromName "Ann" and toName "Bo", the sender
        // span is 0–3 and the grey verb 4–6; the receiver span starts at fromName.length + 4
        // (7–9), and after the space at 9 the grey tail runs from 10 to the end.
        val baseText = "$fromName 赠送 $toName ${giftCount}个${giftName}，掌声响起来 [鼓掌][鼓掌][鼓掌]"
        val body = SpannableString(baseText)

        // 昵称可点击，其余文字 #333333
        body.setSpan(
            NameClickSpan(holder.itemView.context, if (fromName == "***") null else message.from_id),
            0, fromName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        body.setSpan(ForegroundColorSpan(Color.parseColor("#FF333333")),
            fromName.length + 1, fromName.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        body.setSpan(NameClickSpan(holder.itemView.context, if (toName == "***") null else message.to_id),
            fromName.length + 4, fromName.length + 4 + toName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        body.setSpan(ForegroundColorSpan(Color.parseColor("#FF333333")),
            fromName.length + 5 + toName.length, baseText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // 定位 [鼓掌] 表情位置并替换为图标
        val placeholderStart = baseText.lastIndexOf("[鼓掌][鼓掌][鼓掌]")

        // The !! throws if the drawable cannot be loaded. One drawable instance is shared by all
        // three spans, so setting its bounds once sizes every icon.
        val handDrawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.icon_clapping_hands)!!
        handDrawable.setBounds(0, 0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16))

        body.setSpan(ImageSpan(handDrawable),
            placeholderStart, placeholderStart + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        body.setSpan(ImageSpan(handDrawable),
            placeholderStart + 4, placeholderStart + 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        body.setSpan(ImageSpan(handDrawable),
            placeholderStart + 8, placeholderStart + 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // 第二步：拼接正文到前缀之后
        spannable.append(body)

        // 第三步：上屏
        tvContent.text = spannable
        // Without LinkMovementMethod, the TextView would not pass taps on to the NameClickSpans.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindSmashEggMessage(holder: BaseViewHolder<PPVideoWallMessage>, message: PPVideoWallMessage) {
        val ivAvatar = holder.findViewById<RoundedImageView>(R.id.image_avatar)
        val tvContent = holder.findViewById<TextView>(R.id.text_content)

        val nickName = message.nickname ?: "***"
        ImageUtils.loadUrlWithMaxSize(
            ivAvatar,
            if (nickName == "***") Cache.getDefaultAvatar() else message.pic,
            R.drawable.icon_room_avatar
        )

        ivAvatar.setOnClickListener { v ->
            openUserProfile(v.context, if (nickName == "***") null else message.user_id)
        }

        val count = (message.gift_count ?: 1).toString()
        val giftName = message.gift_name ?: "礼物"
        val propName = message.prop_name ?: ""
        // The nickname span starts at 7 because the fixed text before the nickname is exactly 7
        // characters.
        val text = "欧皇降临！恭喜${nickName}在砸蛋中使用${propName}获得${giftName}×${count}"
        // The gift name and the count end the text, so they are placed from its end.
        val countIndex = text.length - count.length
        val giftIndex = countIndex - 1 - giftName.length

        val span = SpannableString(text)
        span.setSpan(
            NameClickSpan(holder.itemView.context, if (nickName == "***") null else message.user_id),
            7, 7 + nickName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        span.setSpan(ForegroundColorSpan(Color.parseColor("#FF8C73FF")),
            giftIndex, giftIndex + giftName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(Color.parseColor("#FF8C73FF")),
            countIndex, countIndex + count.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvContent.text = span
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Returns "***" if the sender id, receiver id or sender name is null. Otherwise the sender's
     * name is shown when the current user is the receiver, or when show_info_ids is null or
     * contains the sender id; the `!= false` test is true both for null and for true.
     */
    private fun getDisplayFromName(message: PPVideoWallMessage): String {
        val fromId = message.from_id ?: return "***"
        val toId = message.to_id ?: return "***"
        val fromName = message.from_name ?: return "***"

        val myId = UserUtils.getUserId().toString()
        if (toId.toString() == myId) return fromName
        if (message.show_info_ids?.contains(fromId) != false) return fromName
        return "***"
    }

    /**
     * Mirrors getDisplayFromName for the receiver: the receiver's name is shown when the current
     * user is the sender, or when show_info_ids is null or lists the receiver id.
     */
    private fun getDisplayToName(message: PPVideoWallMessage): String {
        val fromId = message.from_id ?: return "***"
        val toId = message.to_id ?: return "***"
        val toName = message.to_name ?: return "***"

        val myId = UserUtils.getUserId().toString()
        if (fromId.toString() == myId) return toName
        if (message.show_info_ids?.contains(toId) != false) return toName
        return "***"
    }

    private fun String.shortenName(): String {
        // Keeps the first 6 characters and adds "..."; an 8-character name becomes 9 characters,
        // and names of 6 or fewer characters are unchanged.
        return if (length > 6) "${this.substring(0, 6)}..." else this
    }

    private fun openUserProfile(context: android.content.Context, userId: Int?) {
        // A null id, used for masked users, makes the tap do nothing.
        userId?.toString()?.let { startPersonInfo(context, it) }
    }

    /**
     * Sends the id as a one-element list with POSITION 0. Any exception from startActivity is
     * printed and swallowed, so a failed launch does not crash the click.
     */
    private fun startPersonInfo(context: android.content.Context, userId: String) {
        try {
            val intent = Intent(context, PersonInfoActivity::class.java)
                .putExtra("POSITION", 0)
                .putStringArrayListExtra("EXTRA_USER_ID", arrayListOf(userId))
            context.startActivity(intent)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Makes a name tappable and draws it purple without an underline. It has its own copy of the
     * launch code in a companion object, because a nested non-inner class cannot call the
     * adapter's private instance methods.
     */
    private class NameClickSpan(
        private val context: android.content.Context,
        private val userId: Int?
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            userId?.toString()?.let { startPersonInfo(context, it) }
        }

        override fun updateDrawState(ds: TextPaint) {
            // The super call applies the default link styling first; the colour and underline
            // settings that follow replace it.
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FF8C73FF")
            ds.isUnderlineText = false
        }

        companion object {
            private fun startPersonInfo(context: android.content.Context, userId: String) {
                try {
                    val intent = Intent(context, PersonInfoActivity::class.java)
                        .putExtra("POSITION", 0)
                        .putStringArrayListExtra("EXTRA_USER_ID", arrayListOf(userId))
                    context.startActivity(intent)
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }
        }
    }
}
