/*
 * Draws a view-type 0 PickStarInfo row: avatar thumbnail, nickname, chat button, verification
 * badge, a location/age/constellation line, a signature, a status icon and a high-quality badge.
 * The type given at construction decides whether the chat button is shown. Every other part comes
 * from the item's nullable fields, and a missing value hides its view or falls back to fixed text.
 */
package com.elvedor.android.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.activity.getConstellationMap
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PickStarInfo
import com.zallevan.android.R

class PPNewUserListProvider(fragmentType: PPFRIENDTYPE) : BaseItemProvider<PickStarInfo>() {
    private val friendType = fragmentType
    /**
     * Rows whose listType is 0 in the hosting multi-type adapter are drawn by this provider.
     */
    override val itemViewType: Int get() {
        return 0;
    }

    override val layoutId: Int get() {
        return R.layout.pp_item_new_user_list;
    }

    fun getFriendType(): PPFRIENDTYPE {
        return friendType
    }

    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {
        ImageUtils.loadUrlWithMaxSize(
            helper.getView<ImageView>(R.id.mIVAvatar),
            ImageUtils.appendThumbnail480(item.pic),
            com.xiaoneng.xnchatui.R.drawable.pp_recommend_list_pic_placeholder
        )
        helper.setText(R.id.mTVKey, item.nickname)
        val mIVToChat = helper.getView<ImageView>(R.id.mIVToChat)
        // For CHATED the button is INVISIBLE, not GONE, so it still takes its space. For other
        // types, a chat_up value of null counts as false, and it sets both the selected state and
        // the icon.
        if (friendType == PPFRIENDTYPE.CHATED) {
            mIVToChat.visibility = View.INVISIBLE
        } else {
            mIVToChat.visibility = View.VISIBLE
            val chatUp = item.chat_up ?: false
            mIVToChat.isSelected = chatUp
            if (chatUp) {
                mIVToChat.setImageResource(R.drawable.icon_chat_by_user)
            } else {
                mIVToChat.setImageResource(R.drawable.icon_say_hello_by_user)
            }
        }

        val mTVLocation = if (TextUtils.isEmpty(item.location)) "西瓜星球" else item.location
        // Badge choice: both flags true gives the combined icon, identity alone gives the
        // real-name icon, and real-people alone gives its own icon. Anything else, null included,
        // hides the badge.
        if (item.identity_auth == true && item.real_people_auth == true){
            helper.setGone(R.id.img_state, false)
            helper.getView<ImageView>(R.id.img_state).setImageResource(R.drawable.icon_pp_auth_real_all)
        } else if (item.identity_auth == true) {
            helper.setGone(R.id.img_state, false)
            helper.getView<ImageView>(R.id.img_state).setImageResource(R.drawable.icon_pp_auth_real_name)
        } else if (item.real_people_auth == true) {
            helper.setGone(R.id.img_state, false)
            helper.getView<ImageView>(R.id.img_state).setImageResource(R.drawable.icon_pp_auth_real_people)
        } else {
            helper.setGone(R.id.img_state, true)
        }
        // Example: an empty location, age 22 and a null constellation give the fallback place
        // name, 22 and the map's value for key 0, joined by vertical bars.
        helper.setText(R.id.mTVLocation, "$mTVLocation | ${item.age}岁 | ${getConstellationMap()[item.constellation ?: 0]}")
        // Only a null signature falls back here. An empty one shows as blank, unlike the isEmpty
        // check used for location.
        helper.setText(R.id.mTVAutograph, item.autograph ?: "我很神秘，但我还是想和你交个朋友~")

        val ivStatus = helper.getView<ImageView>(R.id.mIVStatus)
        // A null status counts as 0. Statuses 1 and 2 show the same online icon, and 0 or any
        // other value hides the icon.
        when (item.status ?: 0) {
            0 -> {
                ivStatus.visibility = View.GONE
            }
            1 -> {
                ivStatus.visibility = View.VISIBLE
                //忙碌
                ivStatus.setImageResource(com.xiaoneng.xnchatui.R.drawable.pp_icon_on_line)
            }
            2 -> {
                ivStatus.visibility = View.VISIBLE
                //休闲
                ivStatus.setImageResource(com.xiaoneng.xnchatui.R.drawable.pp_icon_on_line)
            }
            else -> {
                ivStatus.visibility = View.GONE
            }
        }
        // A null high_quality counts as false and hides the badge.
        helper.setGone(R.id.img_high_quality, ! (item.high_quality ?: false))
    }
}
