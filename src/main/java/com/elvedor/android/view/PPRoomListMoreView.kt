/*
 * Supplies the footer for a list adapter built on the base load-more view. It inflates its own
 * layout and looks up the child views for loading, complete, end and fail by id. Each time the
 * footer is bound, it writes endText into the end label.
 */
package com.elvedor.android.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.utils.NetworkUtils
import com.zallevan.android.R

class PPRoomListMoreView(var endText: String) : BaseLoadMoreView() {

    override fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        super.convert(holder, position, loadMoreStatus)
        // This runs after the base binding, so the end label always shows the current endText.
        // Because endText is a var, a new value appears on the next bind.
        holder.setText(R.id.mTVEnd, endText)
    }

    override fun getRootView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.pp_include_room_load_more, parent, false)
    }

    override fun getLoadComplete(holder: BaseViewHolder): View {
        return holder.getView(com.xiaoneng.xnchatui.R.id.load_more_load_complete_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(com.xiaoneng.xnchatui.R.id.load_more_load_end_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        // The prompt text is chosen each time the fail view is looked up. One prompt is used when
        // a network is available and the other when it is not.
        val tvPrompt = holder.getView<TextView>(com.chad.library.R.id.tv_prompt)
        if (NetworkUtils.isNetworkAvailable(tvPrompt.context)) {
            tvPrompt.text = "加载失败，请点我重试"
        } else {
            tvPrompt.text = "网络开小差啦，连接后点我重试~"
        }
        return holder.getView(com.xiaoneng.xnchatui.R.id.load_more_load_fail_view)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(com.xiaoneng.xnchatui.R.id.load_more_loading_view)
    }

}
