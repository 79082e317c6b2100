/*
 * Binds each friend on the message page to a row showing an avatar thumbnail, an online dot and a
 * nickname. The type given to the constructor chooses one of two row styles. The MESSAGE_INTIMACY
 * style shows the intimacy level and the signature and hides location and sex/age. Any other type
 * does the reverse. Rows are added after construction, since the list starts as null, and paging
 * comes from the load-more module.
 */
package com.elvedor.android.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PPFriendsInfo
import com.elvedor.android.view.SexAgeTextView
import com.zallevan.android.R

/**
 * 消息页好友列表的适配器
 */
class PPMessageFriendAdapter(type: PPFRIENDTYPE) :
    BaseQuickAdapter<PPFriendsInfo, BaseViewHolder>(R.layout.pp_item_message_friends, null),
    LoadMoreModule {
    /**
     * Set once at construction, so one adapter instance only ever draws one of the two row styles.
     */
    private val friendType = type;

    override fun convert(holder: BaseViewHolder, item: PPFriendsInfo) {
        ImageUtils.loadUrlWithMaxSize(holder.getView<ImageView>(R.id.mIVAvatar),
            ImageUtils.appendThumbnail360(item.pic), com.xiaoneng.xnchatui.R.drawable.pp_list_pic_placeholder_8dp)
        val mIVOnLine = holder.getView<View>(R.id.mIVOnLine)
        // Statuses 1 and 2 both count as online. Any other value, including 0, hides the dot.
        if (item.online_status == 1 || item.online_status == 2) {
            mIVOnLine.visibility = View.VISIBLE
        } else {
            mIVOnLine.visibility = View.GONE
        }
        holder.setText(R.id.mTVNickname, item.nickname)
        // Each branch sets the visibility of all four views itself. A recycled holder may come
        // from a row drawn by the other branch.
        if (friendType == PPFRIENDTYPE.MESSAGE_INTIMACY) {
            holder.setGone(R.id.mTVLocation, true)
            holder.setGone(R.id.mSexAge, true)
            holder.setGone(R.id.text_autograph, false)
            holder.setGone(R.id.text_intimacy, false)
            holder.setText(R.id.text_intimacy, "${item.intimacy_level}级密友")
            holder.setText(R.id.text_autograph,
                if (item.autograph.isNullOrEmpty()) "我很神秘，但我还是想和你交个朋友~" else item.autograph
            )
        } else {
            holder.setGone(R.id.mTVLocation, false)
            holder.setGone(R.id.mSexAge, false)
            holder.setGone(R.id.text_autograph, true)
            holder.setGone(R.id.text_intimacy, true)
            holder.setText(R.id.mTVLocation,
                if (TextUtils.isEmpty(item.location)) "西瓜星球" else item.location)
            val mSexAge = holder.getView<SexAgeTextView>(R.id.mSexAge)
            mSexAge.setSex(item.sex)
            // A null age is shown as 0.
            mSexAge.setAge(item.age ?: 0)
        }
    }
}
