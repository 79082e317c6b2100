/*
 * Shows a vertical, swipeable list of video pages and plays the selected item in a player view
 * attached to that page. The pages come either from the string list given at creation, where each
 * string becomes a Photo url, or from one network request for the user's items when no list is
 * given. Once data is set, the pager jumps to the stored position. Main-thread polling every 16 ms
 * then waits for the inner RecyclerView to attach and for the page's view to exist before adding
 * the player. Selecting a new page stores its position and repeats this attach, and onDestroyView
 * drops pending polls and releases the players.
 */
package com.elvedor.android.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.cloudapi.data.PhotoResult
import com.welnotix.android.framework.modules.live.getPlayLiveTag
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPVideoAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.manager.VideoViewManager
import com.zallevan.android.R

class PPVideoFragment : LocalFragment() {

    /**
     * Assigned first in onInitFastData, so the request callback and addVideoView must not run
     * before it.
     */
    lateinit var videoAdapter: PPVideoAdapter
    /**
     * Only onPageSelected acts; the other overrides just call through.
     */
    val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        // called while the current page is being scrolled
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        // called when scrolling of page changes
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
        }

        // called when an item is selected
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // For example, swiping from page 2 to page 3 stores 3 and starts attaching the player
            // to page 3.
            selectVideoPosition(position)
        }
    }
    /**
     * The pager's inner list, set only when its first child is a RecyclerView; while null,
     * checkRecyclerViewAttach keeps rescheduling itself.
     */
    var recyclerView: RecyclerView? = null

    companion object {
        fun newInstance(position: Int?, userID: Long?, extraData: ArrayList<String>?): PPVideoFragment =
            PPVideoFragment().apply {
                // Kept in the arguments, so a fragment the system recreates shows the same pages.
                // A null position starts at the first page.
                arguments = bundleOf("position" to (position ?: 0), "userID" to userID, "extraData" to extraData)
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_broad_cast_room
    }

    override fun onInitFastData() {
        videoAdapter = PPVideoAdapter(this)
        requireView().findViewById<ViewPager2?>(R.id.viewPager2)?.let {
            it.adapter = videoAdapter
        }

        requireView().findViewById<ViewPager2?>(R.id.viewPager2)?.orientation =
            ViewPager2.ORIENTATION_VERTICAL
        requireView().findViewById<ViewPager2?>(R.id.viewPager2)
            ?.registerOnPageChangeCallback(pageChangeCallback)
        // The pager keeps no state of its own; the page to restore comes from currentPosition in
        // the arguments instead.
        requireView().findViewById<ViewPager2?>(R.id.viewPager2)?.setSaveEnabled(false)

        val recyclerView = requireView().findViewById<ViewGroup?>(R.id.viewPager2)?.getChildAt(0)
        // 得到ViewPager2内部的RV
        if (recyclerView is RecyclerView) {
            this@PPVideoFragment.recyclerView = recyclerView
            // 默认item有增量更新动画效果，设置取消动画
            val itemAnimator = this@PPVideoFragment.recyclerView?.itemAnimator
            itemAnimator?.addDuration
            itemAnimator?.changeDuration = 0
            itemAnimator?.moveDuration = 0
            itemAnimator?.removeDuration = 0
            if (itemAnimator is SimpleItemAnimator) {
                itemAnimator.supportsChangeAnimations = false
            }
        }

        // A non-empty list passed at creation replaces the network request.
        if (extraData.isNullOrEmpty()) {
            loadVideoData()
        } else {
            changeStringToPhoto()
            // changeStringToPhoto has just filled videoData, so the non-null assertion holds here.
            videoAdapter.setData(videoData!!)
            // Any onPageSelected from this jump finds currentPosition already equal to the target
            // and does nothing, so the explicit call below does the attach.
            requireView().findViewById<ViewPager2?>(R.id.viewPager2)?.setCurrentItem(currentPosition, false)
            checkRecyclerViewAttach(currentPosition)
        }
    }

    // The page shown is kept in the arguments too, so a recreated fragment opens on it again.
    var currentPosition: Int
        get() = requireArguments().getInt("position")
        set(value) = requireArguments().putInt("position", value)
    var videoData: ArrayList<Photo>? = null
    /**
     * The argument is read untyped and safe-cast, so a missing or non-Long value gives null.
     */
    val userID: Long? by lazy { arguments?.get("userID") as? Long }
    val extraData: ArrayList<String>? by lazy { arguments?.getStringArrayList("extraData") }

    /**
     * Keeps the list order and sets only the url on each Photo; callers must have checked that
     * extraData is not null.
     */
    private fun changeStringToPhoto() {
        videoData = arrayListOf()
        extraData!!.forEach {
            videoData!!.add(Photo().apply {
                url = it
            })
        }
    }

    /**
     * Fetches the user's items in a single request with the fixed paging arguments shown, then
     * shows them the same way as a passed list.
     */
    fun loadVideoData() {
        RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        ).getPhotoPage(userID, 1, 1, 500)
            .setClass(PhotoResult::class.java)
            .enqueue(object : RequestCallback<PhotoResult> {
                override fun onRequestSuccess(result: PhotoResult) {
                    videoData = result.data?.items

                    if (videoData.isNullOrEmpty()) {
                        // With nothing to show, the whole host activity is closed.
                        activity?.finish()
                        return
                    }

                    videoAdapter.setData(videoData!!)

                    requireView().findViewById<ViewPager2?>(R.id.viewPager2)?.setCurrentItem(currentPosition, false)
                    checkRecyclerViewAttach(currentPosition)
                }

                override fun onRequestFailure(result: PhotoResult) {
                }
            })
    }

    override fun onInitLazyData() {
    }

    /**
     * Skips the attach when the selected page is already the stored one.
     */
    private fun selectVideoPosition(position: Int) {
        if (currentPosition != position) {
            currentPosition = position
            checkRecyclerViewAttach(position)
        }
    }

    /**
     * If the list is not yet attached, this checks again every 16 ms, for example at 16, 32 and 48
     * ms. Once attached, it posts addVideoView to a later turn of the main loop.
     */
    private fun checkRecyclerViewAttach(position: Int) {
        LogUtils.info(getPlayLiveTag(), "checkRecyclerViewAttach:recyclerView isAttach=" + recyclerView?.isAttachedToWindow)
        if (recyclerView?.isAttachedToWindow == true) {
            mHandler.post { addVideoView(position) }
        } else {
            mHandler.postDelayed({ checkRecyclerViewAttach(position) }, 16)
        }
    }

    /**
     * Runs only posted runnables on the main thread, so all attach and retry work happens there.
     */
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {

        }
    }


    /**
     * findViewByPosition returns null until the page has been laid out, so that case retries every
     * 16 ms.
     */
    private fun addVideoView(position: Int) {
        var viewHolder = recyclerView?.layoutManager?.findViewByPosition(position)
        viewHolder?.post {   }

        if (viewHolder == null) {
            mHandler.postDelayed({ addVideoView(position) }, 16)
        } else {
            videoAdapter.photos[position].let {
                val videoContainer = viewHolder.findViewById<FrameLayout?>(com.xiaoneng.xnchatui.R.id.video_container)
                val videoPlayView = VideoViewManager.obtainView(requireActivity())
                Log.e("xxxxxxxxxxxxxxx", "VideoViewManager$videoPlayView")
                videoPlayView?.playPhoto(it)
                // A view can have only one parent, so the player is detached from the earlier
                // page's container before it is added here.
                checkParentAndRemove(videoPlayView)
                videoContainer?.addView(videoPlayView)
                // Sets up the player's title bar through ImmersionBar so it is laid out against
                // the status bar.
                ImmersionBar.with(this).titleBar(videoPlayView.findViewById<View>(R.id.pp_video_title_bar)).init()
            }
        }
    }
    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    fun checkParentAndRemove(child: View) {
        val parent = child.parent
        if (parent is ViewGroup) {
            val viewGroup = parent
            viewGroup.removeView(child)
        }
    }

    /**
     * Frees every player the manager handed out, including the one attached to the current page,
     * and drops the attach and item polling still pending for this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mHandler.removeCallbacksAndMessages(null)
        VideoViewManager.releaseAll()
    }
}
