/*
 * Drives a six-seat stage in which this view is seat 0 and the inflated children are seats 1 to 5,
 * all reached as VideoControl through getControl. bindStageRoom sorts the room's members by index
 * and passes each to its seat's onMemberChanged. That method picks one of three displays: a pulled
 * live stream, a static avatar with a ripple animation, or a waiting placeholder; seats with no
 * member get null and fall back to playUrl(""). roomStartLoad and roomStopLoad work as a pair: the
 * first starts the Zego sound-level monitor and registers observers, the second stops the monitor
 * and removes them. Sound levels fan out to every occupied seat, and swapSeats moves texture views
 * between seats.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.LinearLayout
import com.faceunity.utils.DensityUtil
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.FavCallBack
import com.welnotix.android.cloudapi.data.RankChangeData
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.getPlayLiveTag
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.MicWaveHelper
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.TextureVideoViewOutlineProvider
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor
import kotlinx.android.synthetic.main.layout_video_multip_player.view.*

class VideoMultipPlayerView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), VideoControl,
        View.OnClickListener, OnDataChangeObserver, ControllerProxy {

    lateinit var micWaveHelper: MicWaveHelper

    init {

        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).
                inflate(R.layout.layout_video_multip_player, this, true)

        // Both setup steps use views from the layout inflated just above, so they must come after
        // the inflate call.
        setupPresideClick()
        setupVideoOutlines()

        micWaveHelper = MicWaveHelper(context)
        micWaveHelper.bindImageView(imgRoomMicWave)

    }


    companion object {
        var videoType = "video"
        var voiceType = "voice"
        var presideType: Int = 0
        @JvmStatic
        fun isPresideStatus(status: Int): Boolean = status== presideType
        fun isVideoType(type: String): Boolean = type == videoType
        /**
         * Decodes the asset asynchronously; the view is shown and started only once parsing
         * completes, and a parse error leaves the view unchanged.
         */
        fun startSvga(svag: SVGAImageView,  path :String= "svga/audio_ripple.svga") {
            SVGAParser.shareParser().decodeFromAssets(path, object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {

                    svag.setVisibleWithTag()
                    var drawable = SVGADrawable(videoItem)
                    svag.setImageDrawable(drawable)
                    svag.startAnimation()

                }
                override fun onError() {
                }
            })
        }

    }
    var mData: StageRoomInfoResult.MembersBean? = null
    // Uid whose stream this seat is pulling, or 0 when none; onMemberChanged uses it to skip a
    // second pull, and playUrl uses it to stop playback.
    var currStreamId: Long = 0


    private fun setupPresideClick() {
        rlPreside.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // When a member is seated, the gift dialog opens with that member's gift-recipient
                // fields; the tracking event fires for any logged-in click, even on an empty seat.
                if (UserUtils.ensureLoggedIn()) {
                    mData?.let {
                        val user = To().apply {
                            id = it.giftUserId
                            nickName = it.giftUserNickName
                            pic = it.giftUserPicUrl
                        }
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG, user)
                    }
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b062")
                }

            }
        })
    }

    private fun setupVideoOutlines() {
        // Outline clipping needs API 21 or higher; the loop rounds the texture of all six seats,
        // this one included through getControl(0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (i in 0..5) {
                val texture: TextureView = getControl(i).getLocalTextureView()
                // 设置视频圆角
                val videoViewOutlineProvider = TextureVideoViewOutlineProvider(DensityUtil.dp2px(4f, texture.context))
                texture.outlineProvider = videoViewOutlineProvider
                texture.clipToOutline = true
            }
        }
    }


    private fun applyMemberMedia(data: StageRoomInfoResult.MembersBean) {

        // Video starts only when the type is "video" and the video flag is set; for example, type
        // "voice" with video true still goes to releaseVideo.
        enableVideo(data.voice)
        if (isVideoType(data.type) && data.video) {
            startVideo()
        } else {
            releaseVideo()
        }
    }

    // Switches the seat to avatar mode: avatar shown, video frame hidden, member picture blurred
    // at radius 25 as the background.
    private fun refreshPresideInfo() {

        imgPresideAvatar?.run {
            imgPresideAvatar.setVisibleWithTag()
        }

        flPreside.run {
            flPreside.visibility = View.GONE
        }


        imgToplBg.run {
            imgToplBg.setVisibleWithTag()
            ImageUtils.loadBlurredUrl(imgToplBg, mData?.picUrl, 25, R.drawable.bg_room, 100, 200)
        }

        tvPresideName?.run {
            tvPresideName.text = mData?.nick_name
        }


    }

    override fun roomStartLoad() {
        micWaveHelper.startWave()
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_FAIL, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ROOM_ONDESTORY, this)
        ZegoSoundLevelMonitor.getInstance().setCycle(1000)
        ZegoSoundLevelMonitor.getInstance().start()
        ZegoSoundLevelMonitor.getInstance().setCallback(object : IZegoSoundLevelCallback {
            override fun onCaptureSoundLevelUpdate(info: ZegoSoundLevelInfo?) {
                // Local capture levels are ignored when zero or null; otherwise their stream ID is
                // overwritten with the current user's stage key. The same info then goes to every
                // seat, and each seat's MicWaveHelper matches it against its own member's key.
                if ((info?.soundLevel ?: 0f) > 0f) {
                    mStageRoomInfoResult?.members?.forEach { membersBean ->
                        info?.let {
                            it.streamID = LiveCommonData.getStageKey(UserUtils.getUserId())
                            getControl(membersBean.index).onSoundLevelUpdate2(arrayOf(it))
                        }

                    }
                }
            }

            override fun onSoundLevelUpdate(soundLevelInfos: Array<out ZegoSoundLevelInfo>?) {
                mStageRoomInfoResult?.members?.forEach {
                    // Remote levels are copied into a new array and given to every occupied seat,
                    // and each seat filters them by its own key.
                    getControl(it.index).onSoundLevelUpdate2(soundLevelInfos?.let { arrayOf(*it) })
                }
            }

        })
    }

    override fun roomStopLoad() {
        micWaveHelper.stopWave()
        ZegoSoundLevelMonitor.getInstance().stop()
        ZegoSoundLevelMonitor.getInstance().setCallback(null)
        // Removes this observer from every issue key that roomStartLoad registered.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onSoundLevelUpdate2(zegoSoundLevelInfos: Array<ZegoSoundLevelInfo>?) {
        // An empty seat builds the key from uid 0.
        micWaveHelper.onSoundLevels(zegoSoundLevelInfos, LiveCommonData.getStageKey(mData?.uid
                ?: 0))
    }


    // The ripple is stopped and hidden only while it is animating; the loading indicator is always
    // hidden.
    private fun hideLoadingViews() {
        // stop svga
        if (svgaPresideAvatar.isAnimating) {
            svgaPresideAvatar.stopAnimation()
            svgaPresideAvatar.visibility = View.GONE
        }
        // stop loading
        aviPreside.hide()
        aviPreside.visibility = View.GONE
    }


    override fun onMemberChanged(data: StageRoomInfoResult.MembersBean?) {
        mData = data
        if (data == null) {
            playUrl("")
            return
        }
        // A stream is pulled only if this seat is not already playing that uid and the member is
        // not the current user. For example, two calls for uid 42 pull only once, because the
        // first call sets currStreamId to 42.
        if (isPresideStatus(data.posStatus)) {
            applyMemberMedia(data)
            // 重复onMemberChanged不重复播放
            if (currStreamId != data.uid && data.uid != UserUtils.getUserId()) {
                LogUtils.debug(getPlayLiveTag(), "开始拉流 = " + LiveCommonData.getStageKey(data.uid) + "  index = " + mData!!.index)
                StreamPlayerManager.playStreamWithListener(LiveCommonData.getStageKey(data.uid), getLocalTextureView())
                currStreamId = data.uid
            }
        } else {
            // A non-presiding seat held by the current user still shows that user's media; anyone
            // else gets the waiting icon and the loading indicator.
            if (UserUtils.getUserId() == mData!!.uid) {
                applyMemberMedia(data)
            } else {

                // 无主播
                refreshPresideInfo()
                imgPresideAvatar.setImageResource(R.drawable.icon_mc_waiting)

                aviPreside.setVisibleWithTag()
                aviPreside.show()
            }
        }
    }


    var mStageRoomInfoResult: StageRoomInfoResult? = null

    fun bindStageRoom(result: StageRoomInfoResult) {
        mStageRoomInfoResult = result
        result.members?.run {
            // Sorting in place by index fills seats in ascending order; lists with 0 or 1 entries
            // are left as they are.
            if (this.size > 1) result.members.sortBy {
                it.index
            }
        }

        // Each entry starts as its own seat number and becomes -1 once a member fills that seat,
        // so member indices must lie in 0..5. For example, members at seats 1 and 3 leave seats 0,
        // 2, 4 and 5 to be cleared.
        val seat = arrayOf(0, 1, 2, 3, 4, 5)
        result.members?.forEach {
            // If the host sits outside seat 0, seat 0 shows the host's picture and counts as
            // filled, so the sweep below does not clear it.
            if (it.uid == result.host?.uid && it.index != 0) {
                getControl(0).playUrl(it.picUrl)
                seat[0] = -1;
            }
            getControl(it.index).onMemberChanged(it)
            seat[it.index] = -1;
        }

        seat.forEach {
            if (it != -1) {
                getControl(it).onMemberChanged(null)
            }
        }
    }

    override fun setLocked(lock: Boolean) {
    }


    override fun getLocalTextureView(): TextureView {

        return texturePreside
    }

    // Detaches the shared texture from flPreside so it can be given to another seat through
    // bindTextureView.
    override fun getRemoteTextureView(): TextureView {
        val remoteTextureView = getLocalTextureView()
        flPreside.removeView(remoteTextureView)

        return remoteTextureView
    }

    // Records the new stream owner, so a later playUrl stops the correct stream.
    override fun bindTextureView(taget: TextureView, stramId: Long) {
        flPreside.addView(taget)
        currStreamId = stramId

    }


    override fun startVideo() {
        imgPresideAvatar?.let {
            imgPresideAvatar.visibility = View.GONE
        }

        flPreside.run {
            flPreside.visibility = View.VISIBLE
        }


        imgPresideAvatar.setImageResource(0)

        imgToplBg.let {
            imgToplBg.visibility = View.GONE
        }
        imgToplBg.setImageResource(0)
        tvPresideName?.run {
            tvPresideName.text = mData?.nick_name
        }
        hideLoadingViews()

    }

    // Resets the seat to its idle picture. A URL of 4 characters or fewer, "" included, shows the
    // default icon. Any stream still playing is stopped, the host picture is blurred at radius 10
    // as the background, and mData and currStreamId are cleared.
    override fun playUrl(url: String) {
        hideLoadingViews()
        flPreside.run {
            flPreside.visibility = View.GONE
        }

        imgToplBg.run {
            imgToplBg.setVisibleWithTag()
        }

        tvPresideName.run {
            tvPresideName.setVisibleWithTag()
        }

        imgPresideAvatar.run {
            imgPresideAvatar.setVisibleWithTag()
        }

        if (url.length > 4) {
            tvPresideName.text = mData?.nick_name
            ImageUtils.loadUrlWithMaxSize(imgPresideAvatar, url, R.drawable.icon_star_add_top)

        } else {
            ImageUtils.loadCircleResource(imgPresideAvatar, R.drawable.icon_star_add_top)
        }
        if (currStreamId != 0L) {
            StreamPlayerManager.stopPlaybackWithListener(LiveCommonData.getStageKey(currStreamId))
        }
        mStageRoomInfoResult?.host?.picUrl?.let {
            ImageUtils.loadBlurredUrl(imgToplBg, it, 10, 0, 100, 200)
        }
        mData = null
        currStreamId = 0

    }

    // Avatar mode for a seated member without video: the member picture with a default fallback,
    // loading hidden, and the default ripple asset started.
    override fun releaseVideo() {
        refreshPresideInfo()
        ImageUtils.loadUrlWithMaxSize(imgPresideAvatar, mData?.picUrl, R.drawable.default_room_user)

        aviPreside.hide()
        aviPreside.visibility = View.GONE

        startSvga(svgaPresideAvatar)
    }


    // A logged-out user only gets the login prompt; a logged-in user triggers ISSUE_OPEN_PREVIEW.
    override fun onClick(v: View?) {
        if (!UserUtils.isLoggedIn()) {
            UserUtils.ensureLoggedIn()
        } else {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW)
        }
    }


    // When open is true, imgRoomMic is hidden; when false, it is shown.
    override fun enableVideo(open: Boolean) {

        imgRoomMic.run { if (open) imgRoomMic.visibility = View.GONE else imgRoomMic.setVisibleWithTag() }

    }

    override fun stopVideo() {

    }


    // Clears every seat not taken by the current user and stops its stream
    fun stopRemoteStreams() {
        mStageRoomInfoResult?.members?.forEach {
            if (it.uid != UserUtils.getUserId()) {
                getControl(it.index).playUrl("")
                StreamPlayerManager.stopPlaybackWithListener(LiveCommonData.getStageKey(it.uid))
            }
        }
    }


    // Calling playUrl("") first resets currStreamId to 0, so onMemberChanged passes its duplicate
    // check and pulls the matching stream again.
    fun updateSeatByStreamId(stramId: String) {

        mStageRoomInfoResult?.members?.forEach {
            if (LiveCommonData.getStageKey(it.uid) == stramId) {
                val control = getControl(it.index)
                control.playUrl("")
                control.onMemberChanged(it)
            }
        }

    }


    // Seat 0 is this view and seat 1 is vcCenter; any other index goes to getStarControl, which
    // maps 2 to 4 onto starPlay1 to starPlay3 and any other value onto starPlay4.
    fun getControl(index: Int): VideoControl {
        return when (index) {
            0 -> this
            1 -> vcCenter
            else -> {
                getStarControl(index)
            }
        }
    }

    fun getStarControl(index: Int): VideoControl {
        return when (index) {
            0 -> this
            1 -> vcCenter
            2 -> starPlay1
            3 ->starPlay2
            4 -> starPlay3
            else ->starPlay4
        }

    }


    // Both textures are detached before either is rebound, because an Android view cannot be added
    // while it still has a parent. Each seat then takes the other seat's texture and stream id.
    fun swapSeats(from: Int, to: Int, fromId: Long, toId: Long) {
        val fromControl = getControl(from)
        val fromView = fromControl.getRemoteTextureView()

        val toControl = getControl(to)
        val toView = toControl.getRemoteTextureView()
        toControl.bindTextureView(fromView, fromId)
        fromControl.bindTextureView(toView, toId)
    }

    // Only ADD_FOLLOWING_SUCCESS is handled: the progress dialog is dismissed and stopVideo is
    // called on the followed member's seat. The other registered keys reach the empty branch.
    override fun onDataChanged(issue: IssueKey, data: Any?) {
        when (issue) {
            IssueKey.ADD_FOLLOWING_SUCCESS -> {
                PromptUtils.dismissProgressDialog()
                if (data is FavCallBack) {
                    mStageRoomInfoResult?.members?.forEach {
                        if (it.uid == data.starId) {
                            getControl(it.index).stopVideo()
                        }
                    }
                }
            }
            else -> {
            }

        }
    }

    override fun roomDataLoad(refresh: Boolean) {
    }


    override fun roomDestoryLoad() {
        micWaveHelper.clearWave()
    }


    // getStarControl(1) also resolves to vcCenter; seat 0 is left out.
    fun unlockAllSeats(){
        vcCenter.setLocked(false)
        getStarControl(1).setLocked(false)
        getStarControl(2).setLocked(false)
        getStarControl(3).setLocked(false)
        getStarControl(4).setLocked(false)
        getStarControl(5).setLocked(false)
    }

    override fun onRankChanged(data: RankChangeData) {

    }

}
