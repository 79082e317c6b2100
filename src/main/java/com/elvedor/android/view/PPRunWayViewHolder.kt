/*
 * Renders one run-way banner message into an inflated layout made of an avatar and a styled text
 * line. Subclasses supply the enter and exit animations and the attachment to a FrameLayout.
 * showMessage picks a gift or egg renderer by the message's type string. Each renderer loads the
 * avatar and builds a SpannableString whose color spans are placed by character offsets computed
 * from the names it inserted.
 */
package com.elvedor.android.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.cloudapi.data.PPRunWayMessage
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.zallevan.android.R

abstract class PPRunWayViewHolder(context: Context) {

    /**
     * Inflated with no parent, so the root's XML layout attributes are not applied here; its
     * layout parameters come from wherever the view is later added.
     */
    protected val rootView: View = (LayoutInflater.from(context).inflate(R.layout.layout_pp_run_way, null))
    private val avatarImage: RoundedImageView = rootView.findViewById(R.id.image_avatar)
    private val contentText: TextView = rootView.findViewById(R.id.text_content)

    fun isAttached(): Boolean {
        return rootView.parent != null
    }

    /**
     * 播放进入动画
     * @param endListener 动画播放结束的监听器
     */
    abstract fun playIn(endListener: () -> Unit)

    /**
     * 播放退出动画
     * @param endListener 动画播放结束的监听器
     */
    abstract fun playOut(endListener: () -> Unit)

    /**
     * 将该视图与完成动画所需的父级视图相关联
     * @param parent 播放动画所关联的父级视图
     */
    abstract fun addTo(parent: FrameLayout)

    /**
     * Types other than the two matched strings leave the avatar and text as the previous message
     * left them.
     */
    fun showMessage(message: PPRunWayMessage) {
        when (message.type) {
            "SNED_GIFT" -> {
                showGiftMessage(message)
            }
            "SMASH_EGG" -> {
                showEggMessage(message)
            }
        }
    }

    private fun showGiftMessage(message: PPRunWayMessage) {
        // Both names are resolved to a nickname or "***" and then shortened before any offset is
        // taken, so every span below follows the final text.
        val userName = truncateName(resolveSenderName(message))
        val receiverName = truncateName(resolveReceiverName(message))
        // The default avatar replaces the sender's picture whenever the sender name is hidden, so
        // a hidden sender never shows their own image.
        ImageUtils.loadUrlWithMaxSize(
            avatarImage,
            if (userName == "***") Cache.getDefaultAvatar() else message.from?.pic,
            R.drawable.icon_room_avatar
        )
        val count = message.giftCount?.toInt() ?: 1
        val giftName = message.gift?.name ?: "礼物"
        val content = "${userName}赠送${receiverName}${count}个${giftName}，掌声响起来 [鼓掌][鼓掌][鼓掌]"
        val spannableString = SpannableString(content)
        // Offsets follow sender name, two-character verb, receiver name, then the rest. With
        // sender "Alice" (5) and receiver "Bob" (3), the spans are 0–5 highlight, 5–7 white, 7–10
        // highlight and 10 to the end white.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFE250")),
            0,
            userName.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFFFFF")),
            userName.length,
            userName.length + 2,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFE250")),
            userName.length + 2,
            userName.length + 2 + receiverName.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFFFFF")),
            userName.length + 2 + receiverName.length,
            content.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Each "[鼓掌]" token is four characters, so the three tokens start at index, index + 4 and
        // index + 8. lastIndexOf finds the fixed trailer even if a name contains the same text.
        val index = content.lastIndexOf("[鼓掌][鼓掌][鼓掌]")
        val drawable = ContextCompat.getDrawable(
            rootView.context, R.drawable.icon_clapping_hands
        )!!
        // An ImageSpan draws its drawable at the drawable's bounds, which start empty; here each
        // icon is 16dp square.
        drawable.setBounds(0, 0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16))
        var imageSpan = ImageSpan(drawable)
        spannableString.setSpan(imageSpan, index, index + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // A new ImageSpan is made for each token because setting an already attached span object
        // again moves it instead of adding a second one. The drawable itself is shared.
        imageSpan = ImageSpan(drawable)
        spannableString.setSpan(
            imageSpan,
            index + 4,
            index + 8,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        imageSpan = ImageSpan(drawable)
        spannableString.setSpan(
            imageSpan,
            index + 8,
            index + 12,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        contentText.text = spannableString
    }

    private fun showEggMessage(message: PPRunWayMessage) {
        // Unlike gift messages, the egg sender name is neither checked against the visibility list
        // nor truncated.
        val userName = message.user?.nickname ?: "***"
        ImageUtils.loadUrlWithMaxSize(
            avatarImage,
            if (userName == "***") Cache.getDefaultAvatar() else message.user?.pic,
            R.drawable.icon_room_avatar
        )
        // Unknown or missing egg types produce an empty string, so the sentence has no hammer
        // name.
        val eggType = when (message.egg_type) {
            "ELEMENTARY_EGG" -> "初级锤"
            "INTERMEDIATE_EGG" -> "中级锤"
            "ADVANCED_EGG" -> "高级锤"
            else -> ""
        }
        val giftName = message.gift?.name ?: "礼物"
        val count = message.giftCount?.toInt() ?: 1
        val content = "欧皇降临！恭喜${userName}在砸蛋中使用${eggType}获得${giftName}x${count}"
        val spannableString = SpannableString(content)
        // The fixed prefix is seven characters, so the user name starts at offset 7; a
        // four-character name is highlighted over 7–11.
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFFFFF")),
            0,
            7,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFE250")),
            7,
            7 + userName.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Everything from the trailing gift name to the end, including "x" and the
        // count, gets the highlight.
        val giftNameIndex = content.length - "${giftName}x${count}".length
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFFFFF")),
            7 + userName.length,
            giftNameIndex,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FFFFE250")),
            giftNameIndex,
            content.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        contentText.text = spannableString
    }

    // The nickname is shown when the current user is sender or receiver, when no
    // show_nickname list is given, or when the user id is in that list.
    private fun resolveSenderName(message: PPRunWayMessage): String {
        val senderId = message.from?.user_id
        val receiverId = message.to?.user_id
        val senderName = message.from?.nickname
        // A missing sender id, receiver id or sender nickname always hides the name. Both ids are
        // compared with the current user's id as strings.
        return if (senderId == null || receiverId == null || senderName == null) {
            "***"
        } else if (senderId.toString() == UserUtils.getUserId().toString() || receiverId.toString() == UserUtils.getUserId().toString()) {
            senderName
        } else if (message.show_nickname?.toList()?.contains(senderId) != false) {
            senderName
        } else {
            "***"
        }
    }

    /**
     * Same rules as resolveSenderName, except that the receiver's nickname is returned and the
     * receiver's id is looked up in show_nickname.
     */
    private fun resolveReceiverName(message: PPRunWayMessage): String {
        val senderId = message.from?.user_id
        val receiverId = message.to?.user_id
        val receiverName = message.to?.nickname
        return if (senderId == null || receiverId == null || receiverName == null) {
            "***"
        } else if (senderId.toString() == UserUtils.getUserId().toString() || receiverId.toString() == UserUtils.getUserId().toString()) {
            receiverName
        } else if (message.show_nickname?.toList()?.contains(receiverId) != false) {
            receiverName
        } else {
            "***"
        }
    }

    /**
     * Names longer than six characters become the first six plus "...", nine characters in all.
     * "***" and shorter names pass through unchanged.
     */
    private fun truncateName(nickName: String): String {
        if (nickName.length > 6) {
            return "${nickName.substring(0, 6)}..."
        }
        return nickName
    }
}
