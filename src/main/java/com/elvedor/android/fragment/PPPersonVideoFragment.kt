/*
 * Shows one user's photo items in a two-column grid. A single request loads them once the
 * lazy-init hook has set up the grid, and an empty view appears when nothing comes back. A tap
 * opens VideoDetailActivity with the position and user id, but an encrypted item first needs a
 * successful private pay dialog. A long press acts only on the signed-in user's own list: it opens
 * a control dialog that can delete the item through the API or push a value into the shared
 * PPPersonalModel. Both requests share TAG, so they can be cancelled together.
 */
package com.elvedor.android.fragment

import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.cloudapi.data.PhotoResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.activity.VideoDetailActivity
import com.elvedor.android.adapter.PPPersonVideoAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.elvedor.android.dialog.PPVideoControlDialog
import com.elvedor.android.dialog.PrivatePayTipDialog
import com.elvedor.android.manager.PPPersonalModel
import com.elvedor.android.widget.PPRecommendItemDecoration
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_pp_person_video_list.*

/**
 * 用户详情的视频列表
 */
class PPPersonVideoFragment : LocalFragment() {

    // Kept so that showPayLiveDialog builds a new dialog only when there is none or the previous
    // one is no longer showing.
    private var mPayLiveDialog: PPUnifyPayDialog? = null

    companion object{
        fun newInstance(userId: Long): PPPersonVideoFragment {
            val fragment = PPPersonVideoFragment()
            // The id goes straight into the field, so a fragment made without this factory keeps
            // -1.
            fragment.pickUserId = userId
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_pp_person_video_list
    }

    var videoList: ArrayList<Photo>? = null

    var pickUserId = -1L

    val mAdapter: PPPersonVideoAdapter = PPPersonVideoAdapter()

    val TAG: String = "PPPersonVideoFragment"

    // Scoped to the activity, so other fragments of the same activity share this model instance.
    val model by lazy {
        ViewModelProvider(requireActivity()).get(PPPersonalModel::class.java)
    }

    override fun onInitFastData() {
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val pos = StringUtils.formatNumber("000", position + 1)
            // The event id ends with the 1-based position formatted with the pattern "000".
            SensorsAutoTrackUtils.getInstance().trackEvent(view, "Af004t01l+" + pos, pickUserId)
            val photo = mAdapter.getItem(position)
            // encrypt is compared with true, so a null flag counts as not encrypted.
            if (photo.encrypt == true) {
                showPayPrivateDialog(photo, position)
            } else {
                val intent = Intent(requireContext(), VideoDetailActivity::class.java)
                intent.putExtra("EXTRA_VIDEO_POSITION", position)
                intent.putExtra("EXTRA_VIDEO_USER_ID", pickUserId)
                startActivity(intent)
            }
        }
        mAdapter.setOnItemLongClickListener { adapter, view, position ->
            if (pickUserId != UserUtils.getUserId())
                return@setOnItemLongClickListener true
            val data = adapter.data[position] as Photo
            // The first callback deletes the item, the second does nothing, and the third writes
            // its value to avatarLiveData.
            PPVideoControlDialog(context, data, {
                onRemoveItem(it)
            },{

            },{
                model.avatarLiveData.value=it
            }).show()
            return@setOnItemLongClickListener true
        }
    }


    /**
     * 发送删除事件
     */
    private fun onRemoveItem(item: Photo) {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .deletePhoto(item.id).setClass(BaseResult::class.java)
                .setTag(TAG).enqueue(object : RequestCallback<BaseResult>{
            override fun onRequestFailure(result: BaseResult?) {
                PromptUtils.showToast("删除失败")
            }
            override fun onRequestSuccess(result: BaseResult?) {
                // The row is removed only after the server reports success. Resetting
                // actionLiveData then notifies observers of the shared model.
                mAdapter.remove(item)
                model.actionLiveData.value=null
                PromptUtils.showToast("删除成功")
            }
        })

    }


    override fun onInitLazyData() {
        // The grid and adapter are attached before getVideoData, so the result always has an
        // adapter to land in.
        mRVVideo.layoutManager = GridLayoutManager(requireContext(), 2)
        mRVVideo.addItemDecoration(PPRecommendItemDecoration(DisplayUtil.dip2px(requireContext(), 8F), 2))
        mRVVideo.adapter = mAdapter
        getVideoData()
    }

    private fun showPayLiveDialog() {
        // Prevents a second dialog from stacking while one is still visible.
        if (mPayLiveDialog == null || !mPayLiveDialog!!.isShowing) {
            mPayLiveDialog = PPUnifyPayDialog(context)
            mPayLiveDialog!!.show()
        }
    }


    private fun showPayPrivateDialog(photo: Photo, position: Int) {
        PrivatePayTipDialog(requireContext(), photo)
            .withSuccessListener {
                // The local item is marked unencrypted and its row replaced, so the next tap goes
                // straight to the detail screen.
                photo.encrypt = false
                mAdapter.setData(position, photo)
                val intent = Intent(requireContext(), VideoDetailActivity::class.java)
                intent.putExtra("EXTRA_VIDEO_POSITION", position)
                intent.putExtra("EXTRA_VIDEO_USER_ID", pickUserId)
                startActivity(intent)
            }
            .withErrorListener {
                // Only this error code opens the unify pay dialog; any other error is ignored.
                if (it == 100007) {
                    showPayLiveDialog()
                }
            }
            .show()
    }

    /**
     * 获取视频数据
     */
    fun getVideoData(){
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getPhotoPage(pickUserId, 1, 1, 500).setClass(PhotoResult::class.java)
            .setTag(TAG).enqueue(object : RequestCallback<PhotoResult> {
                override fun onRequestSuccess(result: PhotoResult) {
                    // A null data field gives a null list, and passing it to setList clears the
                    // adapter.
                    videoList = if (result.data != null) result.data?.items else null
                    mAdapter.setList(videoList)
                    if (videoList == null || videoList!!.isEmpty()) {
                        mAdapter.setEmptyView(View.inflate(requireContext(), R.layout.pp_personal_empty_video, null))
                    }
                }

                // A failed load leaves whatever list the adapter already holds.
                override fun onRequestFailure(result: PhotoResult) {

                }
            });
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only requests tagged with TAG are cancelled here, which covers the delete call and the
        // list request.
        RetrofitManager.unregister(TAG)
    }



}
