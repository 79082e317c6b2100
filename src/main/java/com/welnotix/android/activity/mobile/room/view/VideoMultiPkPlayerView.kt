/*
 * Runs a multi-person PK stage made of a host slot, drawn by this view itself, and four
 * MultipStarPkPlayerView guest slots, all reached through VideoControlPk by seat index.
 * bindStageRoomInfo stores the room result and sends each member to its slot via getPkView. It
 * then tells the unused slots they are empty. Each slot's updatePkProgress chooses between live
 * video, an avatar, a waiting state and the end-of-live panel. The member lookups (highlightHost,
 * findPkView, resetPlayers, updateStreamPlayer, follow callbacks) read the stored room result, so
 * they act only after it has been bound.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.faceunity.utils.DensityUtil
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.data.FavCallBack
import com.welnotix.android.cloudapi.data.StarPKRankWarp
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.TextureVideoViewOutlineProvider
import com.welnotix.android.utils.removeVisibleWithTag
import com.welnotix.android.utils.setGoneWithTag
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.wang.avi.AVLoadingIndicatorView
import com.zallevan.android.R

/**
 * 多人pk View，显示 多人pk
 */
class VideoMultiPkPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), VideoControlPk, OnDataChangeObserver, ControllerProxy {

    /**
     * Room data last passed to bindStageRoomInfo; null until then, and every member lookup in this
     * class is skipped while it is null.
     */
    var mStageRoomInfoResult: StageRoomInfoResult? = null
    /**
     * Created lazily by setPlayerDark on the thread that first calls it; onPkEnd and
     * roomDestoryLoad clear all its pending callbacks.
     */
    var mhandler: Handler? = null
    /**
     * Member last given to this view's own updatePkProgress (the host slot, index 0); its picUrl
     * feeds the blurred background and avatar images.
     */
    var mData: StageRoomInfoResult.MembersBean? = null

    // 当前正在播放的用户id
    var currStreamId = 0L

    /**
     * Registration happens before inflation, under whatever room mode LiveCommonData reports at
     * construction time.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this);
        LayoutInflater.from(context).inflate(R.layout.layout_video_multip_pk_players, this, true)
        // Must run after inflation, because setupOutline looks up the texture views of all five
        // slots.
        setupOutline()
        // Tapping the host area requires a logged-in user; the info dialog opens only when room
        // data is bound, but the tracking event fires either way once logged in.
        findViewById<RoundRelativeLayout>(R.id.rlPreside).setOnClickListener {
            if (!(UserUtils.ensureLoggedIn())) return@setOnClickListener
            //点击主持人显示用户信息
            mStageRoomInfoResult?.let {
                val user = Audience.User()
                user.id = it.host.uid
                user.nickName = it.host.nickName
                UserInfoDialogNew(context).showOperatePanel(user)
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b071")
        }
    }

    /**
     * Rounds the video texture of slots 0 to 4 with a 4dp outline; slot 0 resolves to this view,
     * so its texture is texturePreside. Clipping is applied only on API 21 and above.
     */
    private fun setupOutline() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (1..5).forEach {
                val pk = getPkView(it - 1)
                val view = pk.getPkTextureView()
                if (view != null) {
                    view.outlineProvider = TextureVideoViewOutlineProvider(DensityUtil.dp2px(4f, view.context))
                    view.clipToOutline = true
                }
            }
        }
    }

    /**
     * Static-avatar layout for the host slot: avatar shown, video frame and round background
     * hidden, and a blurred copy of mData's picture set behind them.
     */
    private fun bindPresideView() {
        findViewById<RoundImageView>(R.id.imgPresideAvatar).setVisibleWithTag()
        findViewById<RoundImageView>(R.id.bgPresideAvatar).setGoneWithTag()
        findViewById<FrameLayout>(R.id.flPreside).setGoneWithTag()
        findViewById<RoundImageView>(R.id.imgToplBg).setVisibleWithTag()
        ImageUtils.loadBlurredUrl(findViewById<RoundImageView>(R.id.imgToplBg), mData?.picUrl, 25, R.drawable.bg_room, 100, 200)

        findViewById<TextView>(R.id.tvPresideName).text = mStageRoomInfoResult?.host?.nickName
    }

    /**
     * voice drives the mic icon through enablePk and video switches to the video frame. With no
     * video, releasePk runs only when progress is non-zero, so at progress 0 the avatar that
     * onPkEnd just set up is left alone.
     */
    private fun applyPresideState(data: StageRoomInfoResult.MembersBean, progress: Int) {
        val voice = data.voice
        enablePk(voice)
        val video = data.video
        if (video) {
            startPk()
        } else if (progress != 0) {
            releasePk()
        }
    }

    /**
     * The ripple animation is stopped and hidden only if it is running; a stopped but visible SVGA
     * view stays as it is.
     */
    private fun hidePresideAvatar() {
        findViewById<SVGAImageView>(R.id.svgaPresideAvatar).apply {
            if (isAnimating) {
                stopAnimation()
                setGoneWithTag()
            }
        }

        findViewById<AVLoadingIndicatorView>(R.id.aviStar)?.hide()
        findViewById<RoundImageView>(R.id.bgPresideAvatar).setGoneWithTag()
        findViewById<AVLoadingIndicatorView>(R.id.aviStar)?.setGoneWithTag()
    }

    //更新pk结果
    fun updatePkRanks(mStarPKRank: StarPKRankWarp, showPkValueAnim: Boolean) {
        // Each ranked item is routed by its own index, so index 0 or any index outside 1..4 lands
        // on this host slot, whose showPkResult and onPkStateChanged do nothing.
        val items = mStarPKRank.items
        for (rank in items) {
            val pkView = getPkView(rank.index)
            pkView.showPkResult(rank.score, showPkValueAnim)
            pkView.onPkStateChanged(rank.result)
        }
    }

    /**
     * Only the four guest slots are touched; the host slot stays visible.
     */
    fun hidePkViews() {
        findViewById<MultipStarPkPlayerView>(R.id.pkView1).setGoneWithTag()
        findViewById<MultipStarPkPlayerView>(R.id.pkView2).setGoneWithTag()
        findViewById<MultipStarPkPlayerView>(R.id.pkView3).setGoneWithTag()
        findViewById<MultipStarPkPlayerView>(R.id.pkView4).setGoneWithTag()

    }

    fun showPkViews() {
        findViewById<MultipStarPkPlayerView>(R.id.pkView1).setVisibleWithTag()
        findViewById<MultipStarPkPlayerView>(R.id.pkView2).setVisibleWithTag()
        findViewById<MultipStarPkPlayerView>(R.id.pkView3).setVisibleWithTag()
        findViewById<MultipStarPkPlayerView>(R.id.pkView4).setVisibleWithTag()
    }

    /**
     * When visiable is true the end-of-live panel replaces the guest slots and names hostNick;
     * false restores them. The grandparent's mic stand-up view is toggled the opposite way, and
     * this is skipped when the grandparent is not a ViewGroup.
     */
    fun showLiveEndState(visiable: Boolean, hostNick: String = "") {
        if (visiable) {
            findViewById<LinearLayout>(R.id.layUnlive).setVisibleWithTag()
            hidePkViews()
        } else {
            findViewById<LinearLayout>(R.id.layUnlive).setGoneWithTag()
            showPkViews()
        }

        if (visiable) {
            findViewById<TextView>(R.id.tvHost).text = "来晚了，${hostNick}今天下班啦，明天再来吧"
        }

        (this.parent.parent as? ViewGroup)?.run {
            val view = findViewById<View>(R.id.mic_stand_up_cl)
            if (visiable) {
                view.setGoneWithTag()
            } else {
                view.setVisibleWithTag()
            }
        }
    }

    /**
     * Compares each member's uid, as trimmed text, with id. Every non-matching slot is dimmed for
     * two seconds by setPlayerDark, and the matching slot's picDark overlay, looked up inside its
     * first child, is hidden at once.
     */
    public fun highlightHost(id: String) {
        mStageRoomInfoResult?.let {
            val members = it.members
            if (members != null) {
                for (bean in members) {
                    if (bean.uid.toString().trim() != id) {
                        setPlayerDark(getPkView(bean.index))
                    } else {
                        (getPkView(bean.index) as? ViewGroup)?.run {
                            this.getChildAt(0)?.run {
                                this.findViewById<ImageView>(R.id.picDark)?.run {
                                    this.visibility = View.GONE
                                }
                            }
                        }
                        LogUtils.debug("pkjump", "高亮主播 ${bean.uid}")
                    }
                }
            }
        }
    }

    /**
     * Clears the remembered stream ids first so the next updatePkProgress replays every stream,
     * then stops the PK stream of every member except the local user, whose own stream is never
     * played here.
     */
    fun resetPlayers() {
        resetStreamIds()
        mStageRoomInfoResult?.let {
            val members = it.members
            if (members != null) {
                for (bean in members) {
                    if (bean.uid != UserUtils.getUserId()) {
                        StreamPlayerManager.stopPlaybackWithListener(LiveCommonData.getPkKey(bean.uid))
                    }
                }
            }
        }
    }

    /**
     * enable=true means the member's voice is on, so the mic icon is hidden.
     */
    override fun enablePk(enable: Boolean) {
        if (enable) {
            findViewById<ImageView>(R.id.imgRoomMic).setGoneWithTag()
        } else {
            findViewById<ImageView>(R.id.imgRoomMic).setVisibleWithTag()
        }
    }

    /**
     * Video layout for the host slot: the video frame is shown, and the avatar and blurred
     * background are hidden with their images cleared.
     */
    override fun startPk() {
        findViewById<RoundImageView>(R.id.imgPresideAvatar).setGoneWithTag()
        findViewById<FrameLayout>(R.id.flPreside).setVisibleWithTag()
        findViewById<RoundImageView>(R.id.bgPresideAvatar).setGoneWithTag()
        findViewById<RoundImageView>(R.id.imgPresideAvatar).setImageResource(0)
        findViewById<RoundImageView>(R.id.imgToplBg).setGoneWithTag()
        findViewById<RoundImageView>(R.id.imgToplBg).setImageResource(0)
        findViewById<TextView>(R.id.tvPresideName).text = mStageRoomInfoResult?.host?.nickName
        hidePresideAvatar()
    }

    override fun stopPk() {

    }

    override fun getPkTextureView(): TextureView {
        return findViewById<TextureView>(R.id.texturePreside)
    }

    /**
     * Falls back to the static avatar. The ripple animation plays when mData has voice on, and
     * otherwise hidePresideAvatar runs. With mData null, the animation is left untouched.
     */
    override fun releasePk() {
        bindPresideView()
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.imgPresideAvatar), mData?.picUrl,
            R.drawable.default_room_user
        )
        mData?.let {
            if (it.voice) {
                // 播放麦序动画
                val svga = findViewById<SVGAImageView>(R.id.svgaPresideAvatar)
                startSvga(svga)

            } else {
                hidePresideAvatar()
            }
        }
    }

    /**
     * Empty-seat layout: avatar and video frame both hidden, and the top background shown but with
     * its image cleared.
     */
    override fun onPkStart() {
        findViewById<RoundImageView>(R.id.imgPresideAvatar).setGoneWithTag()
        findViewById<FrameLayout>(R.id.flPreside).setGoneWithTag()
        findViewById<RoundImageView>(R.id.bgPresideAvatar).setGoneWithTag()
        findViewById<RoundImageView>(R.id.imgPresideAvatar).setImageResource(0)
        findViewById<RoundImageView>(R.id.imgToplBg).setVisibleWithTag()
        findViewById<RoundImageView>(R.id.imgToplBg).setImageResource(0)
        findViewById<TextView>(R.id.tvPresideName).text = mStageRoomInfoResult?.host?.nickName
        hidePresideAvatar()
    }

    override fun onPkStateChanged(state: Int) {
    }

    /**
     * Shows the round background avatar for mData, forwards onPkEnd to the four guest slots and
     * cancels pending un-dim callbacks from setPlayerDark.
     */
    override fun onPkEnd() {
        hidePresideAvatar()
        findViewById<RoundImageView>(R.id.bgPresideAvatar).setVisibleWithTag()
        findViewById<RoundImageView>(R.id.imgPresideAvatar).setGoneWithTag()
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.bgPresideAvatar), mData?.picUrl,
            R.drawable.default_room_user
        )
        findViewById<MultipStarPkPlayerView>(R.id.pkView1).onPkEnd()
        findViewById<MultipStarPkPlayerView>(R.id.pkView2).onPkEnd()
        findViewById<MultipStarPkPlayerView>(R.id.pkView3).onPkEnd()
        findViewById<MultipStarPkPlayerView>(R.id.pkView4).onPkEnd()
        mhandler?.removeCallbacksAndMessages(null)
    }

    override fun showPkResult(pkNum: Long, showPkValueAnim: Boolean) {

    }

    override fun onPkResult(state: Int, result: Long) {

    }

    /**
     * Host-slot entry point, called from bindStageRoomInfo and updateStreamPlayer. Null data means
     * no member sits here, so the empty layout is used and the stream id is reset.
     */
    override fun updatePkProgress(data: StageRoomInfoResult.MembersBean?, progress: Int) {
        mData = data
        if (data != null) {
            // Progress 0 resets the slot first; the branches below then draw on top of that state.
            if (progress == 0) {
                onPkEnd()
            }
            // A status equal to roomPkType (1) means the member is live in PK; any other value
            // shows the end-of-live panel with the member's nickname.
            val checkPkType = isPkType(data.status)
            showLiveEndState(!checkPkType, data.nickName)
            if (checkPkType) {
                applyPresideState(data, progress)
                // Playback starts only when the uid differs from the one already playing and is
                // not the local user, so repeated updates for the same member do not restart the
                // stream. Example: with currStreamId 0 and uid 42, key getPkKey(42) is played and
                // 42 is stored; a second call with 42 is skipped.
                if (currStreamId != data.uid && data.uid != UserUtils.getUserId()) {
                    StreamPlayerManager.playStreamWithOption(LiveCommonData.getPkKey(data.uid), getPkTextureView(), null)
                    currStreamId = data.uid
                }
            } else {
                //重置streamId
                currStreamId = 0
                // The local user's own seat skips the waiting layout and uses the same voice/video
                // handling as a live seat.
                if (UserUtils.getUserId() == mData!!.uid) {
                    applyPresideState(data, progress);
                    return
                }
                bindPresideView()
                findViewById<RoundImageView>(R.id.imgPresideAvatar).apply {
                    this.setImageResource(R.drawable.icon_mc_waiting)
                }

                //等待连麦
                if (findViewById<AVLoadingIndicatorView>(R.id.aviStar).visibility != View.VISIBLE) {
                    // Only started when not already visible, so repeated updates don't restart the
                    // indicator.
                    findViewById<AVLoadingIndicatorView>(R.id.aviStar).setVisibleWithTag()
                    findViewById<AVLoadingIndicatorView>(R.id.aviStar).show()
                }
            }
        } else {
            //重置streamId
            currStreamId = 0
            // The id is zeroed so that a member who later fills this seat starts their stream
            // again.
            onPkStart()
        }
    }

    /**
     * Only ADD_FOLLOWING_SUCCESS is handled; ADD_FOLLOWING_FAIL is also observed but falls into
     * the empty branch. On success the progress dialog is dismissed and stopPk is called on each
     * slot whose member uid matches the FavCallBack starId.
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        key?.let {
            when (key) {
                IssueKey.ADD_FOLLOWING_SUCCESS -> {
                    PromptUtils.dismissProgressDialog()
                    if (value != null && value is FavCallBack) {
                        mStageRoomInfoResult?.let {
                            val members = it.members
                            if (members != null) {
                                for (bean in members) {
                                    if (bean.uid == value.starId) {
                                        getPkView(bean.index).stopPk()
                                    }
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun roomDataLoad(refresh: Boolean) {
    }

    /**
     * Observers are added here and removed in roomStopLoad and roomDestoryLoad, so data-change
     * callbacks arrive only between those calls.
     */
    override fun roomStartLoad() {
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_FAIL, this)
    }

    override fun roomStopLoad() {
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun roomStop() {
        super.roomStop()
    }

    /**
     * Cancels any pending un-dim runnable before unregistering, so none fires after the room is
     * destroyed.
     */
    override fun roomDestoryLoad() {
        mhandler?.removeCallbacksAndMessages(null)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Shows the picDark overlay on a slot and posts its removal 2000 ms later on mhandler; players
     * that are not Views are ignored. A second call within two seconds posts another runnable
     * without cancelling the first.
     */
    fun setPlayerDark(player: VideoControlPk) {
        if (player is View) {
            val darkImage = player.findViewById<View>(R.id.picDark)
            darkImage.setVisibleWithTag()
            // Handler() takes the looper of the calling thread, so the first call decides where
            // all later delayed runnables run.
            if (mhandler == null) {
                mhandler = Handler()
            }
            mhandler?.postDelayed({
                (player as? View)?.apply {
                    val dark: ImageView? = this.findViewById(R.id.picDark)
                    dark?.removeVisibleWithTag()
                    dark?.visibility = View.GONE
                }
            }, 2000L)
        }
    }

    /**
     * stramId is compared with LiveCommonData.getPkKey of each member, the same key used to start
     * playback.
     */
    fun updateStreamPlayer(stramId: String) {
        mStageRoomInfoResult?.let {
            val members = it.members
            if (members != null) {
                for (bean in members) {
                    // Only the member whose PK stream id equals stramId is refreshed, using the
                    // room's progress or 0 when no room info is bound.
                    if (LiveCommonData.getPkKey(bean.uid) == stramId) {
                        getPkView(bean.index).updatePkProgress(bean, mStageRoomInfoResult?.progress ?: 0)
                    }
                }
            }
        }
    }

    /**
     * Resets the four guest slots to a score of 0 without animation; the host slot is not touched.
     */
    fun resetScores() {
        findViewById<MultipStarPkPlayerView>(R.id.pkView1).showPkResult(0, false)
        findViewById<MultipStarPkPlayerView>(R.id.pkView2).showPkResult(0, false)
        findViewById<MultipStarPkPlayerView>(R.id.pkView3).showPkResult(0, false)
        findViewById<MultipStarPkPlayerView>(R.id.pkView4).showPkResult(0, false)
    }

    fun getPkView(index: Int): VideoControlPk {
        // Seat index to slot: 0 is this view, 1 to 4 are the guest players, and any other index
        // also falls back to this view.
        val video = when (index) {
            0 -> this
            1 -> findViewById<MultipStarPkPlayerView>(R.id.pkView1)
            2 -> findViewById<MultipStarPkPlayerView>(R.id.pkView2)
            3 -> findViewById<MultipStarPkPlayerView>(R.id.pkView3)
            4 -> findViewById<MultipStarPkPlayerView>(R.id.pkView4)
            else -> this
        }
        return video

    }

    /**
     * When several members share the uid text, the last one wins. With no match or no room data,
     * index stays -1, which getPkView maps to this view.
     */
    fun findPkView(id: String): VideoControlPk {
        var index = -1
        mStageRoomInfoResult?.let {
            val members = it.members
            if (members != null) {
                for (bean in members) {
                    if (bean.uid.toString() == id) {
                        index = bean.index
                    }
                }
            }
        }
        return getPkView(index)
    }

    /**
     * Must be called before the lookup methods; the stored result's progress is passed to every
     * slot.
     */
    fun bindStageRoomInfo(result: StageRoomInfoResult) {
        this.mStageRoomInfoResult = result
        val members = result.members
        // Sorting by index makes the slots update in seat order.
        if (members != null && members.size > 1) {
            members.sortBy { it.index }
        }
        // Tracks seats 0 to 4; an entry set to -1 means a member has filled that seat.
        val indexs = arrayOf(0, 1, 2, 3, 4)
        result.members?.forEach {
            //保证主持人的值是一样的
            if (it.uid == LiveCommonData.getGiftCount() && it.index != 0) {
                // A member whose uid equals LiveCommonData.getGiftCount() but sits off seat 0 also
                // marks seat 0 as filled, so the host slot is not reset to empty afterwards.
                indexs[0] = -1
            }
            // Example: progress 2 with members at index 0 and 2 updates slots 0 and 2 with their
            // data, then slots 1, 3 and 4 with null.
            getPkView(it.index).updatePkProgress(it, mStageRoomInfoResult?.progress ?: 0)
            indexs[it.index] = -1
            // 按pk进度显示分数和结果
            if (mStageRoomInfoResult!!.progress == 3
                || mStageRoomInfoResult!!.progress == 4) {
                // Progress 3 or 4 shows rank and final score. Progress 2 shows the running score
                // and the member's result state, and requests the pay rank on guest slots only.
                // Other values show no score.
                getPkView(it.index).onPkResult(it.rank, it.score)
                getPkView(it.index).showPkResult(it.score, false)
            } else if (mStageRoomInfoResult!!.progress == 2) {
                getPkView(it.index).showPkResult(it.score, false)
                getPkView(it.index).onPkStateChanged(it.result)
                (getPkView(it.index) as? MultipStarPkPlayerView)?.requestPayRank()
            }
        }
        //处理不在显示成员范围内的位置
        indexs.forEachIndexed { index, i ->
            if (i != -1) {
                // Seats with no member get null, so they fall back to their empty layout.
                getPkView(index).updatePkProgress(null, mStageRoomInfoResult?.progress ?: 0)
            }
        }
    }

    /**
     * Zero means nothing is playing, so the next update for each slot starts its stream afresh.
     */
    fun resetStreamIds() {
        currStreamId = 0L
        findViewById<MultipStarPkPlayerView>(R.id.pkView1).currStreamId = 0L
        findViewById<MultipStarPkPlayerView>(R.id.pkView2).currStreamId = 0L
        findViewById<MultipStarPkPlayerView>(R.id.pkView3).currStreamId = 0L
        findViewById<MultipStarPkPlayerView>(R.id.pkView4).currStreamId = 0L
    }

    companion object {
        /**
         * pk房间类型
         */
        var roomPkType = 1
        /**
         * Compared by isVideoType; voiceTag is not read by this class.
         */
        var voiceTag = "voice"
        var videoTag = "video"

        /**
         * Compares against roomPkType, which is mutable, so changing it changes how every slot
         * reads member status.
         */
        @JvmStatic
        fun isPkType(type: Int) = (type == roomPkType)

        fun isVideoType(type: String) = (type == videoTag)

        /**
         * The view is made visible and animated only inside the completion callback, after the
         * asset has been decoded.
         */
        fun startSvga(svag: SVGAImageView) {
            SVGAParser.shareParser().decodeFromAssets("svga/audio_ripple.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svag.setVisibleWithTag()
                    svag.setImageDrawable(SVGADrawable(videoItem))
                    svag.startAnimation()
                }

                // Decode failures are ignored, leaving the view with whatever visibility it had.
                override fun onError() {
                }
            })
        }

    }
}
