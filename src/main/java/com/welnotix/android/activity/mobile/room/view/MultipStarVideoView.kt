/*
 * Shows one numbered seat of a multi-member live room as a custom view: a video stream, or an
 * avatar with a blurred background, or a waiting or empty placeholder. onMemberChanged is the main
 * entry point; it stores the seat's member in mData and picks which of those looks to show. It
 * also starts stream playback into the first child of flVideo and records the playing uid in
 * currStreamId, which startVideo, releaseVideo and playUrl read or reset. Clicks are routed by
 * login state, by whether the seat holds the current user, and by room type, mostly through
 * DataChangeNotification events.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.RankChangeData
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.getPlayLiveTag
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.MicWaveHelper
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.zallevan.android.R
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo
import kotlinx.android.synthetic.main.layout_multip_star_video.view.*
import kotlin.jvm.JvmOverloads

/**
 * Plays several roles at once: a seat view, the VideoControl target for streams and rank updates,
 * and a ControllerProxy that receives room lifecycle calls.
 */
class MultipStarVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), VideoControl, ControllerProxy {
    /**
     * Null means the seat is empty; most display methods read names and pictures from here instead
     * of from their argument.
     */
    var mData: StageRoomInfoResult.MembersBean? = null
    /**
     * Holds the uid whose stream is playing, not a separate stream number; 0 means no stream was
     * started by this view.
     */
    var currStreamId: Long = 0
    lateinit var micWaveHelper: MicWaveHelper
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_multip_star_video, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultipStarVideoView)
        // When the layout gives no sequence attribute, the seat number defaults to 2.
        val sequence = typedArray?.getInt(R.styleable.MultipStarVideoView_sequence, 2)
        typedArray.recycle()
        setSequence(sequence!!)

        micWaveHelper= MicWaveHelper(context)
        micWaveHelper.bindImageView(imgMicWave)


        // Every tap routes to exactly one action. A logged-out user is sent to login. An empty
        // seat asks for a mic-state check for this seat number. The user's own seat opens live
        // controls in preside status, or the preview otherwise. In a STAGE room the tap opens the
        // gift dialog. Any other case opens the user panel.
        setOnClickListener {
            if (!UserUtils.isLoggedIn()) {
                UserUtils.ensureLoggedIn()
                return@setOnClickListener
            }
            if (mData == null) {
                // Passes the seat number, not a member, because the seat has no member yet.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHECK_MIC_STATE, sequence)
                return@setOnClickListener
            }
            mData?.run {
                when {
                    uid == UserUtils.getUserId() -> {
                        if (VideoMultipPlayerView.isPresideStatus(posStatus)) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_OPEN_CONTROL)
                            // Returns before the shared tracking call below, so opening the live
                            // controls is not tracked.
                            return@setOnClickListener
                        } else {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW, sequence)
                        }
                    }
                    LiveCommonData.getRoomType() == RoomType.STAGE -> {
                        // Builds the gift target from the giftUser fields, which can differ from
                        // the seat's own uid and nick_name.
                        val to = To()
                        to.id = giftUserId
                        to.nickName = giftUserNickName
                        to.pic = giftUserPicUrl
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG, to)
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b070")
                        // Tracks here and returns, so the shared tracking call after the when
                        // block never fires twice.
                        return@setOnClickListener
                    }
                    else -> {
                        val user = Audience.User()
                        user.id=uid
                        user.nickName=nick_name
                        UserInfoDialogNew(context).showOperatePanel(user)
                    }
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b070")
            }
        }
    }

    private fun resetStarInfo() {
        imgAvatar.setVisibleWithTag()
        tvNickName.text = mData?.nick_name
        getLocalTextureView().visibility = View.GONE

        imgBg.visibility=View.GONE
    }

    /**
     * Shows an occupied seat. The mic icon follows data.voice, and the rank row is filled from
     * mData's receive totals. Video is shown only when the member's type is a video type and its
     * video flag is set. Otherwise the seat falls back to the avatar look.
     */
    private fun showMember(data: StageRoomInfoResult.MembersBean) {
        enableVideo(data.voice)

        rlTop.setVisibleWithTag()

        val rankData = RankChangeData()
        rankData.total_value = mData!!.receive_total
        rankData.rank_top3 = mData!!.receive_rank
        onRankChanged(rankData)
        if (VideoMultipPlayerView.isVideoType(data.type) && data.video) {
            startVideo()
        } else {
            releaseVideo()
        }
    }

    /**
     * The SVGA avatar is stopped and hidden only if it is animating, while aviStar is hidden in
     * every case.
     */
    private fun hideStarAnimation(){
        if (svgaStarAvatar.isAnimating) {
            svgaStarAvatar.stopAnimation()
            svgaStarAvatar.setVisibility(View.GONE)
        }
        aviStar?.hide()
        aviStar?.setVisibility(View.GONE)
    }

    override fun enableVideo(open: Boolean) {
        if (open) {
            imgMic.visibility = View.GONE
        } else {
           imgMic.setVisibleWithTag()
        }
    }

    override fun startVideo() {
        // Setting the resources to 0 clears the drawables, so stale avatar and blur images do not
        // remain under the video.
        imgAvatar.setVisibility(View.GONE)
        imgAvatar.setImageResource(0)
        imgBg.setVisibility(View.GONE)
        imgBg.setImageResource(0)
        tvNickName.text = mData?.nick_name
        getLocalTextureView().setVisibility(View.VISIBLE)
        rlStarInfo.setVisibleWithTag()
        hideStarAnimation()
    }

    override fun stopVideo() {
        // the follow button is only offered for members with priv 2 who are not followed yet
        if (mData != null && mData?.priv == 2) {
            if (!FollowedStarUtils.isFollowedStar(mData?.uid ?: 0L)) {
                tvFollow.setVisibleWithTag()
                tvFollow.setOnClickListener {
                    if (UserUtils.ensureLoggedIn()) {
                        PromptUtils.showProgressDialog(context, R.string.committing)
                        CommandCenter.getInstance().execute(Command(CommandID.ADD_FAV_STAR, context, mData!!.uid, mData!!.nick_name, mData!!.picUrl, mData!!.picUrl, LiveCommonData.getVisitorCount(), 0L, true, Finance()))
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b069")
                    }
                }
                return
            }
        }
        tvFollow.visibility = View.GONE
    }

    /**
     * Requires that child 0 of flVideo is a TextureView; if the container is empty or holds
     * another view type, the cast throws.
     */
    override fun getLocalTextureView(): TextureView {
        return flVideo.getChildAt(0) as TextureView
    }

    /**
     * Detaches the view so the caller can attach it elsewhere; later getLocalTextureView calls see
     * whatever child is now at index 0.
     */
    override fun getRemoteTextureView(): TextureView {
        val remoteView = getLocalTextureView()
        flVideo.removeView(remoteView)
        return remoteView
    }

    override fun setLocked(lock: Boolean) {
        if (lock) {
           imGateSmall.setVisibleWithTag()
        } else {
            imGateSmall.visibility = View.GONE
        }
    }

    /**
     * Appends the view, so it becomes the local view only when flVideo was empty beforehand.
     */
    override fun bindTextureView(target: TextureView, stramId: Long) {
        flVideo.addView(target)
        currStreamId = stramId
    }

    /**
     * The wave helper follows the room lifecycle: roomStartLoad starts the wave, roomStopLoad
     * stops it, and this clears it.
     */
    override fun roomDestoryLoad() {
        micWaveHelper.clearWave()
    }

    override fun roomDataLoad(refresh: Boolean) {

    }

    override fun roomStartLoad() {
        micWaveHelper.startWave()
    }

    override fun roomStop() {
        // Explicitly delegates to ControllerProxy's default implementation.
        super<ControllerProxy>.roomStop()
    }

    override fun roomStopLoad() {
        micWaveHelper.stopWave()
    }

    /**
     * Switches to the avatar look: the seat image is used both as a blurred background and as the
     * avatar, and the star animation plays. The default room images are used when picUrl is
     * missing.
     */
    override fun releaseVideo() {
        resetStarInfo()
        imgBg.setVisibleWithTag()
        ImageUtils.loadBlurredUrl(imgBg, mData?.picUrl, 10, R.drawable.bg_room, 100, 200)
        ImageUtils.loadUrlWithMaxSize(imgAvatar, mData?.picUrl, R.drawable.default_room_user)
        rlStarInfo.setVisibleWithTag()
        VideoMultipPlayerView.startSvga(svgaStarAvatar)
        aviStar?.hide()
        aviStar?.setVisibility(View.GONE)
        VideoMultipPlayerView.startSvga(svgaStarAvatar)
    }

    /**
     * Turns the seat back into an empty slot whatever the url holds: it shows the add icon, hides
     * video and info rows, and stops the previous member's stage stream.
     */
    override fun playUrl(url: String) {
        tvFollow.visibility=View.GONE
        imgAvatar.setVisibleWithTag()

        imgBg.setVisibleWithTag()

        getLocalTextureView().visibility=View.GONE

        rlStarInfo.visibility=View.GONE
        rlTop.visibility=View.GONE

        ImageUtils.loadCircleResource(imgAvatar, R.drawable.icon_star_add)

        mData?.run {
            if (uid!=0L){
                val tag= LiveCommonData.getStageKey(uid)
                StreamPlayerManager.stopPlaybackWithListener(tag)
            }

        }

        imgBg.setImageResource(R.drawable.bg_room)
        // Clearing mData and currStreamId means the next member placed here, even with the same
        // uid, passes the currStreamId check and is played again.
        mData=null
        currStreamId=0

        hideStarAnimation()
    }

    override fun onRankChanged(data: RankChangeData) {
        // For example, with no rank_top3 entries the total still updates and imgTop falls back to
        // default_room_user.
        tvGetMoney?.text = StringUtils.formatCount(data.total_value)
        var pic_url = ""
        // The picture comes from data.rank_top3; with an empty list, pic_url stays
        // empty and the default avatar loads.
        if (!CheckUtils.isEmpty(data.rank_top3)) {
            data.rank_top3?.run {
                if (size > 0) {
                    pic_url = this[0].pic_url
                }
            }
        }
        ImageUtils.loadUrlWithMaxSize(imgTop, pic_url, R.drawable.default_room_user)
    }

    override fun onSoundLevelUpdate2(zegoSoundLevelInfos: Array<ZegoSoundLevelInfo>?) {
        // An empty seat uses the stage key of uid 0, so sound levels are matched against that key.
        val key = LiveCommonData.getStageKey(mData?.uid?:0L)
        micWaveHelper.onSoundLevels(zegoSoundLevelInfos,key)
    }

    override fun onMemberChanged(data: StageRoomInfoResult.MembersBean?) {
        mData = data
        if (data != null) {
            if (VideoMultipPlayerView.isPresideStatus(data.posStatus)) {
                stopVideo()
                showMember(data)
                // Streams only for another user, and only when the uid changed. For example, with
                // currStreamId 0 and uid 42, playback starts and currStreamId becomes 42; a later
                // update for uid 42 does not restart it.
                if (currStreamId != data.uid && data.uid != UserUtils.getUserId()) {
                    val tag = LiveCommonData.getStageKey(data.uid)
                    LogUtils.debug(getPlayLiveTag(), "开始拉流 = $tag  index = ${mData!!.index}")
                    StreamPlayerManager.playStreamWithOption(LiveCommonData.getStageKey(data.uid), getLocalTextureView(), null)
                    currStreamId = data.uid
                }
            } else {
                if (data.uid == UserUtils.getUserId()) {
                    showMember(data)
                } else {
                    // Another member who is not in preside status gets the waiting avatar and the
                    // loading indicator, with no stream.
                    resetStarInfo()
                    imgAvatar.setImageResource(R.drawable.icon_mc_waiting)
                    imgBg.setImageResource(R.drawable.bg_room)
                    aviStar.setVisibleWithTag()
                    aviStar.show()

                }
                // Hidden in both non-preside cases, because the follow button is only set up
                // through stopVideo on the preside path.
                tvFollow.visibility = View.GONE
            }
        } else {
            playUrl("")
        }
    }

    fun setSequence(index: Int) {
        // Shows the seat number followed by a fixed suffix character.
        tvSequence.text = "${index}号"
    }
}
