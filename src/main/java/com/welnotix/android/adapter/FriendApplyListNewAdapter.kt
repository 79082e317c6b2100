/*
 * Shows friend requests from a FriendApplyListResult held in mResult, one full-width row each,
 * with avatar, level badge, nickname, message and a status button. Tapping a pending request's
 * button sends an agree request. On success the adapter refreshes the friend list, broadcasts the
 * acceptance and flips that row's status so it rebinds as accepted. Long-pressing a row asks for
 * confirmation, then deletes the request on the server and removes the row locally after success.
 * Tapping a row opens the detail screen. Row indexes are captured at bind time and checked against
 * the list size before any local update.
 */
package com.welnotix.android.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.friend.FriendApplyDetailsActivity
import com.welnotix.android.cloudapi.FriendAPI
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.result.FriendApplyListResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.StandardDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.live.LevelSpanUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder
import com.zallevan.android.R

class FriendApplyListNewAdapter(private val mContext: Context) : BaseRecyclerViewAdapter() {
    // Avatar size requested from the image loader (the row's 40dp cover)
    private val width = DisplayUtils.dpToPx(40)
    private val height = DisplayUtils.dpToPx(40)

    companion object {
        // Exposes the pending status value to other classes while the constants themselves stay
        // private.
        fun getStatusPending(): Int {
            return STATUS_PENDING
        }

        // Status codes as stored in each request's status field; fillItem treats any value other
        // than 1 or 2 as the other case.
        private val STATUS_PENDING = 1//待处理

        private val STATUS_ACCEPTED = 2//通过

        private val STATUS_OTHER = 3//其他状态
    }

    override fun onExtendBindView(holder: RecyclerView.ViewHolder, position: Int) {
        // The adapter position is mapped to an index in dataList through getDataPosition. That
        // index, not the adapter position, is what the click handlers receive.
        val index = getDataPosition(position)
        val data = (mResult as FriendApplyListResult).dataList[index]
        fillItem(holder as ViewHolder, data, index)
    }

    override fun onExtendCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolderView = LayoutInflater.from(parent.context).inflate(R.layout.layout_recycler_universal_line_item, parent, false)
        return ViewHolder(viewHolderView)
    }

    override fun isFullItem(type: Int): Boolean {
        return true
    }

    /**
     * 好友申请接受
     */
    private fun acceptFriendApply(data: FriendApplyListResult.Data, position: Int) {
        FriendAPI.agreeFriend(UserUtils.getTokenKey(), data.uId)
                .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {

                    override fun onRequestFailure(dataResult: BaseResult) {
                        // Shows the generic failure toast only when handleErrorCode did not handle
                        // the code itself.
                        if (!AppUtils.handleErrorCode(dataResult.code)) {
                            PromptUtils.showToast(R.string.job_failed)
                        }
                    }

                    override fun onRequestSuccess(dataResult: BaseResult) {
                        PromptUtils.showToast(R.string.im_apply_approved_hint)
                        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FRIEND_LIST))
                        // 通知好友申请已接受
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_LOCAL_FRIEND_ACCEPT_MSG, data)
                        mResult?.let {
                            // The return leaves onRequestSuccess without touching the list when it
                            // has shrunk to position or fewer items, for example index 3 with 3
                            // items left.
                            if (it.dataList.size <= position) return
                            (mResult as FriendApplyListResult).dataList[position].status = STATUS_ACCEPTED
                            notifyDataSetChanged()
                        }
                    }
                })
    }

    /**
     * 好友申请删除
     */
    private fun rejectFriendApply(data: FriendApplyListResult.Data, position: Int) {
        FriendAPI.deleteFriendApply(UserUtils.getTokenKey(), data.uId)
                .execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {

                    override fun onRequestFailure(dataResult: BaseResult) {
                        if (!AppUtils.handleErrorCode(dataResult.code)) {
                            PromptUtils.showToast(R.string.job_failed)
                        }
                    }

                    override fun onRequestSuccess(dataResult: BaseResult) {
                        mResult?.let {
                            if (it.dataList.size <= position) return
                            // Removing by the bound index shifts later items down.
                            // notifyDataSetChanged rebinds the rows, so their listeners capture
                            // the new indexes.
                            it.dataList.removeAt(position)
                            notifyDataSetChanged()
                        }
                    }
                })
    }


    inner class ViewHolder(itemView: View) : UltimateRecyclerviewViewHolder<Any>(itemView) {
        private val starItemHolder = StarItemHolder(itemView)

        init {
            // The cast requires messageText to sit in a LinearLayout; its left margin is zeroed
            // once per holder, not on every bind.
            val params = starItemHolder.messageText.layoutParams as LinearLayout.LayoutParams
            params.leftMargin = 0
            starItemHolder.messageText.layoutParams = params
            //关闭分割线
            val outerLine = itemView.findViewById<View>(R.id.outerLine)
            outerLine.visibility = View.GONE
        }

        fun getStarItemHolder(): StarItemHolder {
            return starItemHolder
        }

    }

    private fun fillItem(vh: ViewHolder, data: FriendApplyListResult.Data, position: Int) {
        val holder = vh.getStarItemHolder()
        ImageUtils.loadUrlAnimated(holder.coverImage, data.pic, width, height, R.drawable.default_user_bg)
        // Stars get an 18dp badge computed from benefitTotal; everyone else gets a 14dp badge from
        // coinSpendTotal.
        if(data.privType == UserRole.STAR){
            val level = LevelUtils.getStarLevelInfo(data.finance.benefitTotal).level.toInt()
            LevelSpanUtils.setLevelDefault(mContext, holder.levelText, level, DisplayUtils.dpToPx(18), 12)
        } else {
            val level = LevelUtils.getLevelInfo(data.finance.coinSpendTotal).level.toInt()
            LevelSpanUtils.setLevelSpan(mContext, holder.levelText, level, DisplayUtils.dpToPx(14), 10)
        }
        holder.titleText.text = data.nickName
        // Falls back to a default greeting when the request carries no message.
        holder.messageText.text = if (StringUtils.isEmpty(data.content)) "请求添加你为好友!" else data.content
        // Every branch sets or clears the click listener, so a recycled row never keeps the accept
        // action of another request.
        if (data.status == STATUS_PENDING) {
            holder.statusText.text = "接受"
            holder.statusText.setTextColor(Color.WHITE)
            holder.statusText.setBackgroundColor(Color.parseColor("#FFFE0034"))
            holder.statusText.setOnClickListener { acceptFriendApply(data, position) }
        } else if (data.status == STATUS_ACCEPTED) {
            holder.statusText.text = "已接受"
            holder.statusText.setTextColor(Color.parseColor("#FFA3A3A3"))
            holder.statusText.setBackgroundColor(Color.TRANSPARENT)
            holder.statusText.setOnClickListener(null)
        } else {
            holder.statusText.setOnClickListener(null)
        }
        // INVISIBLE rather than GONE keeps the button's space in the row for statuses other than
        // pending and accepted.
        holder.statusText.visibility = if (data.status == STATUS_PENDING || data.status == STATUS_ACCEPTED) View.VISIBLE else View.INVISIBLE
        //长按删除
        holder.rootView.setOnLongClickListener {
            // Returning true consumes the long press, so the click listener below does not also
            // fire for the same touch.
            showDeleteDialog(vh.context, data, position)
            true
        }

        //点击跳转
        holder.rootView.setOnClickListener {
            try {
                val intent = Intent(vh.context, FriendApplyDetailsActivity::class.java)
                val bundle = Bundle()
                // The whole Data object travels to the detail screen as a Serializable extra under
                // this key.
                bundle.putSerializable("firend_apply_info", data)
                intent.putExtras(bundle)
                vh.context.startActivity(intent)
            } catch (e: Exception) {
                // Any failure while starting the activity is logged instead of propagating.
                LogUtils.logException("exceptionStackTrace", e, true)
            }
        }


    }

    private fun showDeleteDialog(context: Context, data: FriendApplyListResult.Data, position: Int) {
        val dialog = StandardDialog(context)
        dialog.setTitle(R.string.im_apply_operate)
        dialog.setContentText(R.string.im_apply_delete_hint)
        dialog.setPositiveButtonText2(R.string.delete)
        // Only the positive button triggers deletion, using the data and index captured when the
        // row was bound.
        dialog.setPositiveButtonClickListener(View.OnClickListener { rejectFriendApply(data, position) })
        dialog.show()
    }


}
