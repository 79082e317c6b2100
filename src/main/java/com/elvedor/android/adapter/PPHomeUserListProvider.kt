/*
 * Binds one user card in a multi-type list for items whose view type is PickStarInfo.PICK_IM.
 * convert fills the avatar, an action icon, the status and verification badges, a subtitle and a
 * signature area from the PickStarInfo. The fragment type passed in decides whether the action
 * icon appears at all.
 */
package com.elvedor.android.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PickStarInfo
import com.elvedor.android.view.AudioHomeListUserView
import com.xiaoneng.xnchatui.R

class PPHomeUserListProvider(val fragmentType: PPFRIENDTYPE) : BaseItemProvider<PickStarInfo>() {

    /**
     * Keeps at most six characters and adds an ellipsis; for example, an eight-character nickname
     * becomes its first six characters plus "...".
     */
    private fun truncateName(name: String): String {
        if (name.isEmpty()) {
            return ""
        }
        val max = 6
        return if (name.length > max) {
            name.substring(0, max) + "..."
        } else {
            name
        }
    }

    override val itemViewType: Int get() = PickStarInfo.PICK_IM

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {
        val ivAvatar = helper.getView<ImageView>(R.id.ivAvatar)
        ImageUtils.loadUrlWithMaxSize(
            ivAvatar,
            ImageUtils.appendThumbnail480(item.pic),
            R.drawable.pp_recommend_list_pic_placeholder
        )

        helper.getView<LottieAnimationView>(R.id.ivGem).run {
            // 已聊天时不显示
            if (fragmentType == PPFRIENDTYPE.CHATED) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                // Any running animation is cleared before a static image is set, because the view
                // is reused across rows.
                clearAnimation()
                if (item.chat_up == true) {
                    setImageResource(com.zallevan.android.R.drawable.icon_chat_home_list_user)
                } else {
                    setImageResource(com.zallevan.android.R.drawable.icon_strike_home_list_user)
                }
            }
        }
        // Only status 1 or 2 shows the icon; otherwise setVisible(false) makes it INVISIBLE, so it
        // keeps its space.
        if (item.status == 1 || item.status == 2) {
            helper.setVisible(R.id.user_status_icon, true)
        } else {
            helper.setVisible(R.id.user_status_icon, false)
        }
        // 昵称
        helper.setText(R.id.tvName, truncateName(item.nickname))
        // 身份认证
        if (item.identity_auth == true) {
            helper.setVisible(R.id.right_icon1, true)
        } else {
            // Unlike the status icon, a missing badge is hidden with setGone, so it takes no
            // space.
            helper.setGone(R.id.right_icon1, true)
        }
        // 真人认证
        if (item.real_people_auth == true) {
            helper.setVisible(R.id.right_icon2, true)
        } else {
            helper.setGone(R.id.right_icon2, true)
        }
        // 年龄、身高、地址
        var address = item.location
        // A fixed placeholder text replaces a null or empty location.
        if (address.isNullOrEmpty()) address = "西瓜星球"
        val subTitle = StringBuilder(address)
        val age = "${item.age}岁"
        // For example, location "A", age 25 and height "170cm" give "A | 25岁 | 170cm"; a null or
        // empty height drops the last part.
        subTitle.append(" | ").append(age)
        item.height?.let {
            if (it.isNotEmpty()) {
                subTitle.append(" | ").append(it)
            }
        }
        helper.setText(R.id.tvAutograph, subTitle.toString())
        // 个性签名
        val (autoType, autoInfo) = item.checkShowAutographType()
        // checkShowAutographType returns a type and its content: 0 shows the content as text, 1
        // passes it to the voice view, and any other value hides both.
        when (autoType) {
            0 -> {
                // 有个性签名
                helper.setGone(R.id.tvChatContent, false)
                helper.setGone(R.id.voice_view, true)
                helper.setText(R.id.tvChatContent, autoInfo)
            }
            1 -> {
                // 语音个性签名
                helper.setGone(R.id.tvChatContent, true)
                helper.setGone(R.id.voice_view, false)
                val audioView = helper.getView<AudioHomeListUserView>(R.id.voice_view)
                // Null content becomes an empty string, and a null audio_time falls back to 10.
                audioView.setData(autoInfo ?: "", item.audio_time ?: 10)
            }
            else -> {
                // 无签名，隐藏
                helper.setGone(R.id.tvChatContent, true)
                helper.setGone(R.id.voice_view, true)
            }
        }
    }

    override val layoutId: Int get() = com.zallevan.android.R.layout.pp_item_home_user_list
}
