/*
 * Binds one user entry from a PickStarInfo into the pp_item_user row of a multi-type list,
 * declaring view type 0. The friend type given at construction picks what fills the look-number
 * slot and which colour highlights the signature. Brace-wrapped parts of the signature text are
 * shown without their braces and coloured.
 */
package com.elvedor.android.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PickStarInfo
import com.zallevan.android.R

/**
 * The type is fixed at construction, so every row this provider binds uses the same number text
 * and the same highlight colour.
 */
class PPAnchorProvider(private val type: PPFRIENDTYPE) : BaseItemProvider<PickStarInfo>() {

    fun getFriendType() = type

    override val layoutId: Int
        get() = R.layout.pp_item_user

    /**
     * Items whose view type is 0 are bound here; PPEmptyProvider declares type 1.
     */
    override val itemViewType: Int
        get() = 0

    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {
        val avatar = helper.getView<ImageView>(R.id.mIVAvatar)
        ImageUtils.loadUrlWithMaxSize(
            avatar, ImageUtils.appendThumbnail360(item.pic), R.drawable.pp_list_pic_placeholder_8dp
        )
        helper.setText(R.id.mTVNickName, item.nickname)
        helper.getView<ImageView>(R.id.img_anchor_action)?.apply {
            // A null say_hello leaves the action icon unselected.
            isSelected = item.say_hello ?: false
        }
        val imgStatus = helper.getView<ImageView>(R.id.mIVStatus)
        // Statuses 1 and 2 share the leisure icon; 0 and any other value, including null, show the
        // offline icon.
        when (item.online_status) {
            1 -> {
                imgStatus.setImageResource(R.drawable.pp_icon_in_leisure)
            }
            2 -> {
                imgStatus.setImageResource(R.drawable.pp_icon_in_leisure)
            }
            0 -> {
                imgStatus.setImageResource(R.drawable.pp_icon_in_off_line)
            }
            else -> {
                imgStatus.setImageResource(R.drawable.pp_icon_in_off_line)
            }
        }

        if (type == PPFRIENDTYPE.FIND || type == PPFRIENDTYPE.HIGH || type == PPFRIENDTYPE.NEW_PEOPLE) {
            helper.setText(R.id.mTVLookNumber, item.look_times)
        } else {
            helper.setText(R.id.mTVLookNumber, item.last_time_text)
        }

        // Null text becomes empty, so no spans are added and the signature is blank. The shown
        // string is the source with every brace removed, and span positions refer to that stripped
        // string.
        val source = item.text ?: ""
        val target = source.replace("{", "").replace("}", "")
        val ssBuilder = SpannableStringBuilder(target)
        val tempList = Regex("\\{(.*?)\\}").findAll(source).toMutableList()
        tempList.forEach { match ->
            val name = match.value.replace("{", "").replace("}", "")
            // A match's start in the stripped string is the length of the text before it once
            // braces are removed. For "Hi {Ann} and {Bob}", the Bob match starts at 13 in the
            // source; "Hi {Ann} and " stripped is "Hi Ann and ", so the span covers 11 to 14 of
            // "Hi Ann and Bob".
            val startIndex = source.substring(0, match.range.first).replace("{", "").replace("}", "").length
            val endIndex = startIndex + name.length
            if (type == PPFRIENDTYPE.FIND || type == PPFRIENDTYPE.HIGH || type == PPFRIENDTYPE.NEW_PEOPLE) {
                ssBuilder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.color_605AFF)),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                ssBuilder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.color_FF7930)),
                    startIndex,
                    endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        helper.setText(R.id.mTVSignature, ssBuilder)
    }

}
