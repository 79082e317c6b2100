/*
 * Lists users with load-more support through a single registered provider, PPOnLineProvider.
 * Convert runs the base binding first, then sets the portrait, nickname, location and follow
 * marker. The payload overload refreshes only the follow marker when notified with the
 * PP_ISSUE_ATTENTION_USER key name.
 */
package com.elvedor.android.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.bean.PickStarInfo
import com.xiaoneng.xnchatui.R

class PPUserAdapter : BaseProviderMultiAdapter<PickStarInfo>(), LoadMoreModule {

    init {
        addItemProvider(PPOnLineProvider())
    }

    /**
     * Every item reports type 2, whatever its position or data.
     */
    override fun getItemType(data: List<PickStarInfo>, position: Int): Int {
        return 2
    }

    override fun convert(helper: BaseViewHolder, item: PickStarInfo) {
        super.convert(helper, item)
        ImageUtils.loadUrlWithMaxSize(
            helper.getView<ImageView>(R.id.mIVPortrait),
            ImageUtils.appendThumbnail480(item.pic),
            R.drawable.pp_recommend_list_pic_placeholder
        )
        // A null or empty location falls back to the fixed place name.
        val locationStr = if (TextUtils.isEmpty(item.location)) "西瓜星球" else item.location

        helper.setText(R.id.mTVIM, item.nickname)
        helper.setText(com.zallevan.android.R.id.mTVLocation, locationStr)
        // The follow marker shows only when item.follow is true.
        helper.setGone(com.zallevan.android.R.id.mTVAttention, !item.follow)
    }

    override fun convert(helper: BaseViewHolder, item: PickStarInfo, payloads: List<Any>) {
        super.convert(helper, item, payloads)
        for (payload in payloads) {
            // Every payload is cast to String, so a payload of any other type throws
            // ClassCastException.
            val key = payload as String
            if (key == IssueKey.PP_ISSUE_ATTENTION_USER.name) {
                helper.setGone(com.zallevan.android.R.id.mTVAttention, !item.follow)
            }
        }
    }
}
