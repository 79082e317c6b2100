/*
 * Shows a RecyclerView list that mixes new-user audience rows with footer rows. Each entry in
 * mData gets a view type: 11 for a FooterItem, 6 for any other entry, and 2 for positions past the
 * end of the list. onExtendCreateView inflates the footer layout for type 11 and the audience
 * layout for every other type, using one holder class for both. onExtendBindView then fills each
 * view from the entry at the same position.
 */
package com.welnotix.android.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.activity.im.showBackExtraKey
import com.welnotix.android.activity.im.IM_EXTRA_SOURCE
import com.welnotix.android.activity.im.IM_EXTRA_TYPE
import com.welnotix.android.activity.im.IM_SOURCE_VALUE
import com.welnotix.android.activity.im.IM_TYPE_VALUE
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.request.RoomNewUserViewerResult
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.zallevan.android.R

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import kotlinx.android.synthetic.main.live_newuser_audience_item.view.*
import kotlinx.android.synthetic.main.rank_footer_item.view.*

class LiveNewUserAudienceAdapter : BaseRecyclerViewAdapter() {
    // The list instance is kept; assigning copies the new items into it
    var mData: MutableList<Any> = ArrayList()
        set(value) {
            // The new items are copied before clearing because value may be the same list as
            // field, and clearing it first would empty value before addAll.
            val items = ArrayList(value)
            field.clear()
            field.addAll(items)
            // There is no diffing, so every assignment redraws the whole list.
            notifyDataSetChanged()
        }

    override fun getAdapterItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 entries, position 3 maps to 2, and positions 0 to 2 map to 11 or 6 by entry
        // class.
        return if (position >= mData.size) {
            2
        } else if (mData[position] is FooterItem) {
            11
        } else 6
    }

    override fun onExtendCreateView(viewGroup: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val view : View
        // Types 2 and 6 both fall to the else branch and get the audience row layout.
        view = when (viewType) {
            11 -> LayoutInflater.from(viewGroup?.context).inflate(R.layout.rank_footer_item, viewGroup, false)
            else -> LayoutInflater.from(viewGroup?.context).inflate(R.layout.live_newuser_audience_item, viewGroup, false)
        }
        return LiveAudienceViewHolder(view)
    }

    override fun isFullItem(viewType: Int): Boolean {
        return true
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val viewType = this.getItemViewType(position)
        // Both branches index mData[position], so position must be below mData.size.
        if (viewType != 11) {
            val data = mData[position]
            // An entry that is neither an ItemsBean nor a FooterItem leaves the recycled view's
            // old content in place.
            if (data is RoomNewUserViewerResult.ItemsBean) {
                val viewHolderRank = viewHolder as LiveAudienceViewHolder
                viewHolderRank.itemView.rivHead.setOnClickListener {
                    UserInfoDialogNew(viewHolderRank.itemView.context).showOperatePanelWithUid(data.uid)
                    // The event id is a fixed prefix plus the formatted position captured when the
                    // row was bound.
                    SensorsAutoTrackUtils.getInstance().trackEvent("A149t05l" + StringUtils.formatIndex(position))
                }
                viewHolderRank.itemView.tvImChat.setOnClickListener {
                    val extras = Bundle()
                    extras.putInt(IM_EXTRA_SOURCE, IM_SOURCE_VALUE)
                    extras.putInt(IM_EXTRA_TYPE, IM_TYPE_VALUE)
                    extras.putBoolean(showBackExtraKey(), false)
                    // Opens a private conversation keyed by the uid as a string, titled with the
                    // nickname.
                    RongIM.getInstance().startConversation(viewHolderRank.itemView.context, Conversation.ConversationType.PRIVATE, data.uid.toString(), data.nickName, extras)
                    // Once the chat is started, observers of ISSUE_DISMISS_LIVE_RANK_DIALOG are
                    // notified.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DISMISS_LIVE_RANK_DIALOG)
                }
                ImageUtils.loadUrlWithMaxSize(viewHolderRank.itemView.rivHead, data.picUrl, R.drawable.default_user_bg)
                viewHolderRank.itemView.tvNickName.text = data.nickName
                ImageUtils.loadCircleResource(viewHolderRank.itemView.ivPhoneIcon, LiveCommonData.getPlatformIcon(data.remark))
                // The icon level is always -1, whatever the entry holds.
                ImageUtils.loadCircleResource(viewHolderRank.itemView.ivNewUserIcon, LevelUtils.getNewUserIcon(-1))
            }

        } else {
            val data = mData[position]
            if (data is FooterItem) {
                // A footer view uses the same holder class, so its tvRankFoot is reached through
                // itemView.
                val viewHolderRank = viewHolder as LiveAudienceViewHolder
                viewHolderRank.itemView.tvRankFoot.text = data.text
            }
        }

    }

    inner class LiveAudienceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
