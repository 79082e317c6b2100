/*
 * Feeds a RecyclerView of video-wall messages through an item count of Int.MAX_VALUE, so every
 * position can be bound and the list scrolls without end. Messages live in dataCache keyed by
 * position: addMessages appends from nextPosition, insertMessage places one at a chosen position
 * while stepping past instant messages, and removeMessagesUpTo drops keys at or below a position.
 * onBindViewHolder picks a gift or smash-egg layout by business_type, masks names as "***" under
 * the rules in the two display-name helpers, and makes unmasked names and avatars open
 * PersonInfoActivity.
 */
package com.elvedor.android.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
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

/**
 * Video Wall item adapter
 */
class PPVideoWallItemAdapter : RecyclerView.Adapter<BaseViewHolder<PPVideoWallMessage>>() {

    /**
     * Next position
     */
    private var nextPosition = 0

    /**
     * Data cache
     */
    private val dataCache = LinkedHashMap<Int, PPVideoWallMessage>()

    /**
     * Add messages to cache dynamically
     *
     * @param messages The messages to add
     */
    fun addMessages(messages: List<PPVideoWallMessage>) {
        // Keys continue from nextPosition, so a second batch follows the first; with nextPosition
        // 3 and two messages, they go to 3 and 4 and nextPosition becomes 5.
        for (message in messages) {
            dataCache[nextPosition] = message
            nextPosition++
        }
        notifyDataSetChanged()
    }

    /**
     * Get message by position
     *
     * @param index Position
     * @return Message or null
     */
    fun getMessage(index: Int): PPVideoWallMessage? {
        // Returns null for any position without an entry, including positions removed by
        // removeMessagesUpTo.
        return dataCache[index]
    }

    /**
     * Get message count
     *
     * @return Message count
     */
    fun getMessageCount(): Int {
        // Counts cached entries only, which differs from getItemCount (always Int.MAX_VALUE) and,
        // once entries are removed, from nextPosition.
        return dataCache.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<PPVideoWallMessage>, position: Int) {
        // Positions with no cached entry, or with a business_type other than the two below, show
        // an empty item.
        val message = dataCache[position]
        if (null != message) {
            // The business_type strings are compared exactly as written, including the spelling
            // "SNED_GIFT".
            if (message.business_type == "SNED_GIFT") {
                bindGiftMessage(holder, message)
            } else if (message.business_type == "SMASH_EGG") {
                bindSmashEggMessage(holder, message)
            } else {
                clearItem(holder)
            }
        } else {
            clearItem(holder)
        }
    }

    /**
     * Clear item content
     */
    private fun clearItem(holder: BaseViewHolder<PPVideoWallMessage>) {
        // Views are recycled, so an empty position must clear the avatar, its click listener and
        // the text, or it would keep showing an earlier message.
        val imageAvatar = holder.findViewById<View>(R.id.image_avatar) as RoundedImageView
        val textContent = holder.findViewById<View>(R.id.text_content) as TextView
        imageAvatar.setImageDrawable(null)
        imageAvatar.setOnClickListener(null)
        textContent.text = ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<PPVideoWallMessage> {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.pp_item_video_wall,
            parent,
            false
        )
        return BaseViewHolder(view)
    }

    /**
     * Bind gift message
     */
    private fun bindGiftMessage(holder: BaseViewHolder<PPVideoWallMessage>, message: PPVideoWallMessage) {
        val imageAvatar = holder.findViewById<View>(R.id.image_avatar) as RoundedImageView
        val textContent = holder.findViewById<View>(R.id.text_content) as TextView

        // Visibility is resolved first and the name shortened afterwards, so a masked name stays
        // "***" (three characters, under the limit) and the later "***" checks still match.
        val fromName = abbreviateName(getFromDisplayName(message))
        val toName = abbreviateName(getToDisplayName(message))

        // Set avatar; hidden senders show the default avatar
        if (fromName == "***") {
            // A masked sender shows the cached default avatar rather than from_img.
            ImageUtils.loadUrlWithMaxSize(imageAvatar, Cache.getDefaultAvatar(), R.drawable.icon_room_avatar)
        } else {
            ImageUtils.loadUrlWithMaxSize(imageAvatar, message.from_img, R.drawable.icon_room_avatar)
        }

        // A masked sender passes a null id, which startPersonInfoActivity ignores, so tapping the
        // avatar does nothing.
        imageAvatar.setOnClickListener { view ->
            startPersonInfoActivity(view.context, if (fromName == "***") null else message.from_id)
        }

        // A missing count, gift name or time falls back to 1, a default gift name and 0; a time of
        // 0 skips the prefix below.
        val giftCount = message.gift_count ?: 1
        val giftName = message.gift_name ?: "礼物"
        val time = message.time ?: 0L

        val spannableStringBuilder = SpannableStringBuilder()
        // When time is at least 20, a white prefix string goes into the builder ahead of the
        // message. The spans on str use offsets within str, so the prefix does not shift them.
        if (time >= 20) {
            val spannableString24Hours = SpannableString("霸气锁屏！")
            val color3 = Color.parseColor("#FFFFFFFF")
            spannableString24Hours.setSpan(
                ForegroundColorSpan(color3),
                0,
                spannableString24Hours.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.append(spannableString24Hours)
        }

        // The offsets below depend on this layout: sender name, the two characters 赠送, receiver
        // name, then the count, the gift name and a tail ending in three four-character "[鼓掌]"
        // tokens.
        val text = "${fromName}赠送${toName}${giftCount}个${giftName}，掌声响起来 [鼓掌][鼓掌][鼓掌]"
        val str = SpannableString(text)
        // Example with fromName "Alice" and toName "Bob": the sender link covers 0 to 5, the white
        // 赠送 covers 5 to 7, the receiver link 7 to 10, and the white remainder 10 to the end.
        str.setSpan(NameClickSpan(holder.itemView.context, if (fromName == "***") null else message.from_id), 0, fromName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val color1 = Color.parseColor("#FFFFFFFF")
        str.setSpan(ForegroundColorSpan(color1), fromName.length, fromName.length + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Each name gets its own NameClickSpan, so the sender and receiver are tapped separately;
        // a masked receiver gets a null id and its link does nothing.
        str.setSpan(NameClickSpan(holder.itemView.context, if (toName == "***") null else message.to_id),
            fromName.length + 2, fromName.length + 2 + toName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val color2 = Color.parseColor("#FFFFFFFF")
        str.setSpan(ForegroundColorSpan(color2), fromName.length + 2 + toName.length,
            text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // lastIndexOf finds the tail tokens even if a name or gift name contains the same text
        // earlier.
        var startIndex = text.lastIndexOf("[鼓掌][鼓掌][鼓掌]")
        val iconDrawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.icon_clapping_hands)
        iconDrawable!!.setBounds(0, 0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16))

        val icon1 = ImageSpan(iconDrawable)
        // Each ImageSpan covers one four-character token and draws the 16dp clapping icon in its
        // place; the three spans share one Drawable with the same bounds.
        str.setSpan(icon1, startIndex, startIndex + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val icon2 = ImageSpan(iconDrawable)
        str.setSpan(icon2, startIndex + 4, startIndex + 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        val icon3 = ImageSpan(iconDrawable)
        str.setSpan(icon3, startIndex + 8, startIndex + 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        spannableStringBuilder.append(str)
        textContent.text = spannableStringBuilder
        // LinkMovementMethod is required for the ClickableSpan names to receive taps.
        textContent.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Bind smash egg message
     */
    private fun bindSmashEggMessage(holder: BaseViewHolder<PPVideoWallMessage>, message: PPVideoWallMessage) {
        val imageAvatar = holder.findViewById<View>(R.id.image_avatar) as RoundedImageView
        val textContent = holder.findViewById<View>(R.id.text_content) as TextView

        // Only a missing nickname is masked here; show_info_ids plays no part, and the nickname is
        // not shortened.
        val nickname = message.nickname ?: "***"

        if (nickname == "***") {
            ImageUtils.loadUrlWithMaxSize(imageAvatar, Cache.getDefaultAvatar(), R.drawable.icon_room_avatar)
        } else {
            ImageUtils.loadUrlWithMaxSize(imageAvatar, message.pic, R.drawable.icon_room_avatar)
        }

        imageAvatar.setOnClickListener { view ->
            startPersonInfoActivity(view.context, if (nickname == "***") null else message.user_id)
        }

        // The count is turned into text first because its length is used to find it at the end of
        // txt.
        val giftCount = (message.gift_count ?: 1).toString()
        val giftName = message.gift_name ?: "礼物"

        // The fixed opening before the nickname is seven characters long, which is why the
        // nickname span starts at 7.
        val txt = "欧皇降临！恭喜${nickname}在砸蛋中使用${message.prop_name ?: ""}获得${giftName}×${giftCount}"

        // Offsets are counted back from the end: the count is the final characters, and the single
        // "×" before it separates it from the gift name. With a two-character gift name and count
        // "10" in a 30-character txt, the count spans 28 to 30 and the name 25 to 27.
        val indexGiftCount = txt.length - giftCount.length
        val indexGiftName = indexGiftCount - 1 - giftName.length
        val spannableString = SpannableString(txt)
        spannableString.setSpan(NameClickSpan(holder.itemView.context, if (nickname == "***") null else message.user_id),
            7, nickname.length + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val color1 = Color.parseColor("#FFFFE250")
        spannableString.setSpan(ForegroundColorSpan(color1), indexGiftName, indexGiftName + giftName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val color2 = Color.parseColor("#FFFFE250")
        spannableString.setSpan(ForegroundColorSpan(color2), indexGiftCount, indexGiftCount + giftCount.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        textContent.text = spannableString
        textContent.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Get from display name
     */
    private fun getFromDisplayName(message: PPVideoWallMessage): String {
        // Masks the sender when either id or the name is missing. Otherwise the real name shows
        // when the current user is the receiver, when show_info_ids is null, or when it contains
        // from_id; a non-null list without from_id, including an empty one, masks it.
        return if (message.from_id == null || message.to_id == null || message.from_name == null) {
            "***"
        } else {
            val fromId = message.from_id
            val toId = message.to_id
            val fromName = message.from_name!!
            // Ids are compared as strings, so UserUtils.getUserId() and to_id match by their text
            // form.
            return if (UserUtils.getUserId().toString() == toId.toString()) {
                fromName
            } else {
                val ids = message.show_info_ids
                if (null != ids) {
                    var visible = false
                    for (id in ids) {
                        if (id == fromId) {
                            visible = true
                            break
                        }
                    }
                    if (visible) {
                        fromName
                    } else {
                        "***"
                    }
                } else {
                    fromName
                }
            }
        }
    }

    /**
     * Get to display name
     */
    private fun getToDisplayName(message: PPVideoWallMessage): String {
        // Mirrors getFromDisplayName for the receiver: the name shows when the current user is the
        // sender, when show_info_ids is null, or when it lists to_id. It is masked otherwise, or
        // when an id or to_name is missing.
        return if (message.from_id == null || message.to_id == null || message.to_name == null) {
            "***"
        } else {
            val fromId = message.from_id
            val toId = message.to_id
            val toName = message.to_name!!
            return if (UserUtils.getUserId().toString() == fromId.toString()) {
                toName
            } else {
                val ids = message.show_info_ids
                if (null != ids) {
                    var visible = false
                    for (id in ids) {
                        if (id == toId) {
                            visible = true
                            break
                        }
                    }
                    if (visible) {
                        toName
                    } else {
                        "***"
                    }
                } else {
                    toName
                }
            }
        }
    }

    /**
     * Reports Int.MAX_VALUE positions however many messages exist, so positions past the cache
     * bind as cleared items.
     */
    override fun getItemCount(): Int = Int.MAX_VALUE

    /**
     * Remove messages up to a position
     *
     * @param clickPosition The position to remove up to
     */
    fun removeMessagesUpTo(clickPosition: Int) {
        // A LinkedHashMap keeps insertion order, not key order, so every entry is checked rather
        // than stopping at the first larger key.
        val iterator = dataCache.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // The bound is inclusive, so clickPosition itself is removed. nextPosition is left as
            // it is, so later messages keep going after the old highest key.
            if (entry.key <= clickPosition) {
                iterator.remove()
            }
        }
    }

    /**
     * Insert message into cache
     *
     * @param position The position to insert (may need to increment for instant messages)
     * @param message The message to insert
     */
    fun insertMessage(position: Int, message: PPVideoWallMessage) {
        var finalPosition = position
        // If this position is already an instant message, find next available position
        while (dataCache[finalPosition]?.instantMessage == true) {
            finalPosition++
        }
        dataCache[finalPosition] = message
        // Moves nextPosition past the inserted key so that addMessages never writes onto it;
        // inserting below nextPosition leaves it unchanged.
        if (finalPosition >= nextPosition) {
            nextPosition = finalPosition + 1
        }
        notifyDataSetChanged()
    }

    /**
     * Name click span
     */
    private class NameClickSpan(
        private val context: Context,
        private val userId: Int?
    ) : ClickableSpan() {

        /**
         * Starts PersonInfoActivity for the one user id, passed as a one-item string list with
         * POSITION 0. A null id does nothing, and a failed start is printed, not thrown.
         */
        override fun onClick(widget: View) {
            if (userId != null) {
                val id = userId.toString()
                if (null != id) {
                    try {
                        val intent = Intent(context, PersonInfoActivity::class.java)
                        intent.putExtra("POSITION", 0)
                        intent.putStringArrayListExtra("EXTRA_USER_ID", arrayListOf(id))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Draws every name link in the same yellow as the smash-egg gift text, without the default
         * underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FFFFE250")
            ds.isUnderlineText = false
        }
    }

    companion object {
        /**
         * Abbreviate nickname to max 6 characters
         */
        private fun abbreviateName(nickName: String): String {
            // Keeps the first six characters and appends "...", so "Alexandra" becomes
            // "Alexan..."; names of six characters or fewer are returned unchanged.
            return if (nickName.length > 6) {
                nickName.substring(0, 6) + "..."
            } else {
                nickName
            }
        }

        /**
         * Start person info activity
         */
        private fun startPersonInfoActivity(context: Context, id: Int?) {
            // Builds the same intent as NameClickSpan.onClick and is used by the avatar click
            // listeners.
            if (id != null) {
                val idStr = id.toString()
                if (null != idStr) {
                    try {
                        val intent = Intent(context, PersonInfoActivity::class.java)
                        intent.putExtra("POSITION", 0)
                        intent.putStringArrayListExtra("EXTRA_USER_ID", arrayListOf(idStr))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
