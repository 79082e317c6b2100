/*
 * Plays a vertical, swipeable feed of recommended videos passed in through the intent, moving one
 * shared VideoView into whichever page is selected. onCreate reads the feed and play data, fills
 * SupportVideoAdapter and posts a jump to the matching entry. Page selection then drives
 * attachVideoToPlay, which waits for the page view, re-parents the player and starts the cached
 * proxy URL. Play-state callbacks toggle the loading overlay, switch the page to its live look
 * through a payload rebind, and advance pages, all keyed on the shared currentPos. Tapping a page
 * opens its room and finishes this screen.
 */
package com.welnotix.android.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.welnotix.android.cloudapi.config.EnterFromValue
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.VideoCacheManager
import com.welnotix.android.sdk.lib.request.HomeRecomResult
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.live.HomeSupportVideoView.Companion.CurrentPlayData
import com.welnotix.android.widget.live.intentDataKey
import com.welnotix.android.widget.live.playDataKey
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R
import kotlinx.android.synthetic.main.activity_support_video_list.*
import org.json.JSONObject
import xyz.doikki.videoplayer.player.AbstractPlayer
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView

class SupportVideoListActivity : BaseActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var ijkPlayer: VideoView
    lateinit var adapter: SupportVideoAdapter
    /**
     * Index of the selected page. findIndex sets it at start and onPageSelected sets it after
     * that. The player listener reads it to pick which item to notify and which page comes next.
     */
    var currentPos = 0
    val TAG: String = "SupportVideoListActivity"
    /**
     * Both intent extras are required. When either is missing, onCreate finishes before the player
     * or adapter are created.
     */
    var mHomeRecomResult: HomeRecomResult? = null
    var currentPlayData: CurrentPlayData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support_video_list)

        mHomeRecomResult = intent?.getSerializableExtra(intentDataKey) as HomeRecomResult?
        currentPlayData = intent?.getSerializableExtra(playDataKey) as CurrentPlayData?

        if (mHomeRecomResult == null || currentPlayData == null) {
            PromptUtils.showToast("数据为空")
            finish()
            return
        }

        immersionBar()
            .titleBar(statusBarView)
            .init()

        // commit writes the preference synchronously, before the VideoView is built a few lines
        // below.
        val usingMediaCodecAutoRotateKey = getString(R.string.pref_key_using_media_codec)
        Preferences.currentEditor().putBoolean(usingMediaCodecAutoRotateKey, true).commit()


        // One player instance serves every page. attachVideoToPlay moves it between pages rather
        // than creating one per page.
        ijkPlayer = VideoView(this)
        ijkPlayer.setScreenScaleType(5)


        ijkPlayer.setOnStateChangeListener(object : BaseVideoView.OnStateChangeListener {
            override fun onPlayerStateChanged(playerState: Int) {
                LogUtils.info(TAG, "playerState   $playerState")

            }

            override fun onPlayStateChanged(playState: Int) {
                LogUtils.info(TAG, "playState   $playState")

                // Only these play-state values trigger an action. Any other value is just logged.
                when (playState) {
                    -1 -> {
                        LogUtils.info(TAG, "setOnErrorListener")
                    }

                    6 -> {
                        showLoading(true)
                    }

                    // The "OnPrepared" payload makes the adapter's partial bind hide the thumbnail
                    // and start the live animation on the current page, without a full rebind.
                    2 -> {
                        adapter.notifyItemChanged(currentPos, "OnPrepared")
                    }

                    // Moves to the next page with smooth scrolling. That fires onPageSelected,
                    // which attaches the player there. When there is no next item, only a log line
                    // is written.
                    5 -> {
                        val nextPage = currentPos + 1
                        if (nextPage < adapter.itemCount) {
                            LogUtils.info(TAG, "nextPage $nextPage")

                            mViewPager2.setCurrentItem(nextPage, true)
                        } else {
                            LogUtils.info(TAG, "nextPage end")

                        }
                    }

                    7 -> {
                        showLoading(false)
                    }
                }

            }
        })

        ivBack.setOnClickListener {
            finish()
        }

        adapter = SupportVideoAdapter()

        mViewPager2?.let { it.adapter = adapter }

        mViewPager2?.let { it.orientation = ViewPager2.ORIENTATION_VERTICAL }

        mViewPager2?.let { it.registerOnPageChangeCallback(pageChangeCallBack) }

        // ViewPager2 hosts its pages in an internal RecyclerView as child 0. Its layout manager is
        // used to look up page views by position.
        recyclerView = mViewPager2.getChildAt(0) as RecyclerView

        mHomeRecomResult?.let {
            adapter.setData(it.video_recos)
        }

        LogUtils.debug(TAG, "create  currentPos $currentPos")
        // Posted so the pager has been laid out first. Index 0 is attached directly because the
        // pager already shows page 0. Any other index goes through setCurrentItem, and its
        // onPageSelected call attaches the player. Example: ids [10, 20, 30] with userId 20 give
        // index 1.
        mViewPager2.post {
            currentPos = findIndex()
            if (currentPos == 0) {
                attachVideoToPlay(currentPos)
            } else {
                mViewPager2.setCurrentItem(currentPos, false)
            }

        }


    }

    /**
     * Scans the whole list and keeps the last entry whose id equals currentPlayData.userId, so
     * duplicates resolve to the later one. With no match or null data it returns 0.
     */
    fun findIndex(): Int {
        var index = 0
        mHomeRecomResult?.video_recos?.forEachIndexed { i, r ->
            if (r.id == currentPlayData?.userId) {
                index = i
            }
        }
        return index

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending posts, such as attachVideoToPlay retries and deferred appends, so they do
        // not run against a destroyed screen.
        mViewPager2?.let { it.handler?.removeCallbacksAndMessages(null) }
        mViewPager2?.let { it.unregisterOnPageChangeCallback(pageChangeCallBack) }

        // the player is not created when onCreate finished early for missing data
        if (::ijkPlayer.isInitialized) {
            ijkPlayer.release()
        }
        // Also hides the loading overlay and stops its animation in case a play state left it
        // showing.
        showLoading(false)
    }

    override fun onPause() {
        super.onPause()
        ijkPlayer.pause()
    }

    override fun onResume() {
        super.onResume()
        ijkPlayer.resume()
    }

    private val pageChangeCallBack: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)

            }

            // This is also the path by which setCurrentItem, called from onCreate and from the
            // player listener, starts playback.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPos = position
                LogUtils.debug(TAG, "onPageSelected  currentPos $currentPos")
                attachVideoToPlay(currentPos)
                // Reaching the last page appends the original feed again, so the list repeats.
                // With 3 videos, selecting position 2 grows the list to 6. The append is posted so
                // it runs after this callback returns rather than during the page change.
                if (currentPos == adapter.itemCount - 1) {
                    mHomeRecomResult?.let {
                        mViewPager2.post {
                            adapter.appendData(it.video_recos)
                        }
                    }
                }
            }
        }


    /**
     * Retries every 100 ms until the page view at position is laid out. It then releases the
     * previous playback, removes the player from its old container, adds it to that page's
     * frameVideo and starts mData[position] through the video cache proxy.
     */
    fun attachVideoToPlay(position: Int) {

        val viewHolder = recyclerView.layoutManager?.findViewByPosition(position)

        if (viewHolder == null) {
            mViewPager2.postDelayed({
                attachVideoToPlay(position)
            }, 100)
            return

        }
        //释放掉
        ijkPlayer.release()
        (ijkPlayer.parent as? ViewGroup)?.removeView(ijkPlayer)


        //将视频添加到自定义的容器中
        viewHolder.findViewById<FrameLayout>(R.id.frameVideo)?.addView(ijkPlayer)
        // position must index mData. It comes from currentPos or a selected page, and both index
        // the adapter.
        ijkPlayer.setUrl(VideoCacheManager.proxyServer?.getProxyUrl(adapter.mData[position].videoUrl))
        ijkPlayer.start()


    }

    /**
     * Holds the feed in mData. setData replaces it and redraws everything. appendData adds to the
     * end with a range insert, so existing pages are not rebound.
     */
    inner class SupportVideoAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val mData = mutableListOf<HomeRecomResult.VideoReco>()
        fun setData(data: List<HomeRecomResult.VideoReco>) {
            mData.clear()
            mData.addAll(data)
            notifyDataSetChanged()
        }

        fun appendData(data: List<HomeRecomResult.VideoReco>) {
            var fromIndex = mData.size
            mData.addAll(fromIndex, data)
            notifyItemRangeInserted(fromIndex, data.size)
        }


        inner class SupportVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): RecyclerView.ViewHolder {
            val inflate =
                LayoutInflater.from(
                    parent.context
                ).inflate(R.layout.item_support_video, parent, false)
            return SupportVideoViewHolder(inflate)
        }

        /**
         * Stops the live animation on views being recycled, since a payload bind may have left it
         * running.
         */
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            holder as SupportVideoViewHolder
            holder.itemView.findViewById<SVGAImageView>(R.id.sivLive).stopAnimation()

        }

        /**
         * A full bind restores the idle look: thumbnail visible, live animation hidden. The same
         * appPicUrl fills both the thumbnail and the avatar. Both the header and the whole page
         * open the room for r.id.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as SupportVideoViewHolder
            val r = mData[position]
            holder.itemView.findViewById<ImageView>(R.id.ivThumb)
                .apply {
                    this.visibility = View.VISIBLE
                    ImageUtils.loadUrlWithMaxSize(this, r.appPicUrl, R.drawable.default_room_user)
                }
            holder.itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.GONE
            holder.itemView.findViewById<RoundImageView>(R.id.rivHead)
                .apply {
                    ImageUtils.loadUrlWithMaxSize(this, r.appPicUrl, R.drawable.default_room_user)
                }
            holder.itemView.findViewById<TextView>(R.id.tvNickName)
                .apply {
                    // The nickname is shortened by StringUtils.truncate with 6 and prefixed
                    // with "@".
                    this.setText("@${StringUtils.truncate(r.nickname, 6)}")
                }
            holder.itemView.findViewById<ConstraintLayout>(R.id.layoutHead)
                .apply {
                    setOnClickListener {
                        jumpRoom(holder.itemView.context, r.id)
                    }
                }


            holder.itemView.setOnClickListener {
                jumpRoom(holder.itemView.context, r.id)
            }
        }

        /**
         * A non-empty payload, sent only by the player listener, switches the page to its playing
         * look without reloading images. An empty payload falls back through super to the full
         * bind above.
         */
        override fun onBindViewHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: MutableList<Any>,
        ) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads)
            } else {
                holder as SupportVideoViewHolder
                holder.itemView.findViewById<ImageView>(R.id.ivThumb)
                    .apply { this.visibility = View.GONE }


                holder.itemView.findViewById<SVGAImageView>(R.id.sivLive)
                    .apply {
                        this.visibility = View.VISIBLE
                    }.also {
                        // The asset is decoded again on each payload bind. If decoding fails, the
                        // view stays visible but gets no drawable.
                        SVGAParser.shareParser().decodeFromAssets("svga/live_white.svga",
                            object : SVGAParser.ParseCompletion {
                                override fun onError() {
                                }

                                override fun onComplete(videoItem: SVGAVideoEntity) {
                                    val svgaDrawable = SVGADrawable(videoItem)
                                    holder.itemView.findViewById<SVGAImageView>(R.id.sivLive)
                                        .apply {
                                            this.setImageDrawable(svgaDrawable)
                                            this.setLoops(0)
                                            this.startAnimation()
                                        }
                                }
                            })
                    }
            }


        }

        override fun getItemCount(): Int {
            return mData.size
        }


    }

    /**
     * Records a click event carrying the room id and enters that room with the recommendation feed
     * as the entry source. It then finishes this screen.
     */
    fun jumpRoom(context: Context, id: Long) {
        var properties = JSONObject()
        properties.put("display_contents_concretely", id)
        SensorsAutoTrackUtils.getInstance()
            .trackViewClick("A012b028", properties)

        val extraInfo = StarRoomInfo.RoomExtraInfo().apply {
            enter_from = EnterFromValue.homeRecom
            origin_room_id = id
        }
        ShowUtils.enterRoomByIdWithExtra(id, context, extraInfo)
        finish()
    }

    /**
     * Called with true and false by the player listener and with false by onDestroy. Showing
     * decodes the asset again each time. Hiding stops the animation and clears its frame.
     */
    fun showLoading(start: Boolean) {
        if (start) {
            frameLoading.visibility = View.VISIBLE

            SVGAParser.shareParser().decodeFromAssets("svga/refresh_loding.svga",
                object : SVGAParser.ParseCompletion {
                    override fun onError() {
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        val svgaDrawable = SVGADrawable(videoItem)
                        sivLoading.setLoops(0)
                        sivLoading.setImageDrawable(svgaDrawable)
                        sivLoading.startAnimation()
                    }
                })
        } else {
            frameLoading.visibility = View.GONE
            sivLoading.stopAnimation(true)
        }
    }
}
