/*
 * Shows a bottom-anchored, two-column grid of recommended rooms. Each show() asks the V5 API's
 * guessLikes for up to showCount rooms for the current user. If the reply has an empty list or the
 * call fails, it falls back to the cached plaza recommendations, trimmed to showCount. Requests
 * carry TAG, so dismiss() can unregister the ones show() started. Tapping a room updates the
 * hot-room list, enters that room and closes the dialog.
 */
package com.welnotix.android.widget.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.welnotix.android.adapter.BaseRoomAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.LableListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration
import com.zallevan.android.R

/**
 * 房间推荐dialog
 */
class RoomRecommendDialog(context: Context?) : BaseDialog(context, R.layout.dialog_room_recommend, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
    var mAdapter: RecommendAdapter
    /**
     * Caps both the API request and the cache fallback; with 5 cached rooms and a value of 2, only
     * the first 2 are shown.
     */
    var showCount = 2
    /**
     * show() and dismiss() share this tag, so unregister matches the requests that were enqueued.
     */
    val TAG = RoomRecommendDialog::class.java.simpleName

    init {
        // Runs before the views are wired and only changes window attributes, so it does not
        // depend on the adapter.
        setDialogAttributes(context);
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(View.OnClickListener {
            dismiss()
        })
        // Vertical grid with two spans, so rooms lay out two per row.
        val manager = NoScrollStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        mAdapter = RecommendAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        val decoration = SpacesItemDecoration(DisplayUtils.dpToPx(8), DisplayUtils.dpToPx(4))
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
    }

    /**
     * Fallback source for show(), used when the API list is empty or the request fails.
     */
    private fun fillPlazzData() {
        val plazaData = Cache.getPlazaData()
        val randomRoomList = plazaData?.recommandRoomList
        if (randomRoomList != null && randomRoomList.size >= showCount) {
            // subList gives a view backed by the cached list, so the adapter reads the cache's own
            // elements rather than a copy.
            mAdapter.mData = randomRoomList.subList(0, showCount);
            mAdapter.notifyDataSetChanged()
        } else {
            // With a null cache the adapter keeps whatever it held before but is still refreshed;
            // with 1 cached room and showCount 2, that single room is shown.
            if (randomRoomList != null) {
                mAdapter.mData = randomRoomList
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    //设置dialog属性
    @SuppressLint("InvalidWindowLayoutParams")
    private fun setDialogAttributes(context: Context?) {
        val activity: Activity = ActivityManager.getActivity(context)
        val windowManager: WindowManager = activity.windowManager
        val layoutParams = window?.attributes //获取dialog的window属性
        layoutParams?.dimAmount = 0F; //去除dialog边框黑色
        windowManager.defaultDisplay
        // Writing the modified params back is what applies the zero dim to the window.
        window?.attributes = layoutParams
    }

    override fun dismiss() {
        super.dismiss()
        // Pairs with setTag(TAG) in show(), so every show/dismiss cycle registers and releases its
        // own requests.
        RetrofitManager.unregister(TAG)
    }

    override fun show() {
        super.show()
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java).guessLikes(0, UserUtils.getUserId(), showCount).setTag(TAG).retry(3)
                .enqueue(object : NetCallBack<LableListResult>() {
                    override fun onRequestSuccess(result: LableListResult?) {
                        // A null success result does nothing, so neither the API data nor the
                        // fallback is loaded.
                        result?.apply {
                            if (dataList.size > 0) {
                                // The API list replaces the adapter data untrimmed; only the cache
                                // path enforces showCount.
                                mAdapter.mData = dataList
                                mAdapter.notifyDataSetChanged()
                            } else {
                                fillPlazzData()
                            }
                        }
                    }

                    override fun onRequestFailure(result: LableListResult?) {
                        fillPlazzData()
                    }
                })
    }

    /**
     * 猜你喜欢
     */
    inner class RecommendAdapter : BaseRoomAdapter() {
        /**
         * Single backing list read by the item count, binding and onGetRoomData; callers replace
         * it wholesale before notifying.
         */
        var mData = mutableListOf<RoomListResult.Data>()
        override fun getAdapterItemCount(): Int {
            return mData.size;
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
            return null;
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, viewType: Int, position: Int) {
            val data = mData[position]
            // The `as` cast throws ClassCastException if any other holder type arrives here.
            viewHolder as RoomViewHolderStyle1
            viewHolder.itemView.setOnClickListener {
                // The whole current list goes along with the clicked room's live flag and id,
                // before entering the room and closing the dialog.
                LiveUtils.updateHotRoomList(data.isLive, data.id, mData);
                ShowUtils.enterRoomFromList(this@RoomRecommendDialog.context, data, "正在热播");
                dismiss()
            }
        }

        override fun onGetRoomData(position: Int): RoomListResult.Data {
            return mData[position]
        }

        override fun onGetItemType(position: Int): Int {
            // Every position reports the same type.
            return 6
        }

        override fun isFullItem(type: Int): Boolean {
            return false;
        }
    }

}
