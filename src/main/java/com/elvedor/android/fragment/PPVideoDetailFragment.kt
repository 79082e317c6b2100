/*
 * Fragment for a video detail screen that holds a Photo. createWithVideo sets it on a new
 * instance, and the layout hooks do nothing.
 */
package com.elvedor.android.fragment

import com.welnotix.android.cloudapi.data.Photo
import com.elvedor.android.base.LocalFragment
import com.zallevan.android.R

/**
 * 视频详情页
 */
class PPVideoDetailFragment : LocalFragment() {
    var video: Photo? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_video_detail
    }

    override fun onInitFastData() {
    }

    override fun onInitLazyData() {
    }

    companion object{
        fun createWithVideo(video: Photo) : PPVideoDetailFragment {
            return PPVideoDetailFragment().apply {
                // The video is set as a plain field, not put into arguments.
                this.video = video
            }
        }
    }
}
