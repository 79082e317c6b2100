/*
 * Drives the centre seat of a multi-seat live room. It inflates layout_center_video, registers
 * itself with RoomRouter and switches between four states: an empty seat, a waiting seat, an
 * avatar with a blurred background, and live video. onMemberChanged is the entry point. It stores
 * the member in mData, sets the follow button, rank and video state, and starts pulling that
 * member's stream into the TextureView held as the first child of flCenter. currStreamId records
 * which uid is already shown so the same stream is not pulled again. playUrl("") returns to the
 * empty state and clears mData and currStreamId.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.RankChangeData
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.StageRoomInfoResult.MembersBean
import com.welnotix.android.cloudapi.result.StageRoomInfoResult.MembersBean.ReceiveRankBean
import com.welnotix.android.fragment.live.stage.FollowListFragment
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.playLiveTag
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.MicWaveHelper
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.opensource.svgaplayer.SVGAImageView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.wang.avi.AVLoadingIndicatorView
import com.zallevan.android.R
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo
import kotlin.jvm.JvmOverloads

class VideoMultipPlayerCenterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    RoundRelativeLayout(
        context, attrs
    ),
    VideoControl, ControllerProxy {
    /**
     * Member on this seat, or null for an empty seat. onMemberChanged sets it, playUrl clears it,
     * and the click handler and most display methods read it.
     */
    var mData: MembersBean? = null
    /**
     * Assigned in init after the first playUrl(""), so the room lifecycle callbacks and
     * onSoundLevelUpdate2 must not run before construction finishes.
     */
    lateinit var micWaveHelper: MicWaveHelper
    /**
     * Uid whose stream is shown in the texture, with 0 meaning none. onMemberChanged compares
     * against it to skip re-pulling, and bindTextureView sets it when a texture is handed over.
     */
    var currStreamId: Long = 0
    /**
     * Re-evaluated on every read, so it follows the current room type rather than the type at
     * construction.
     */
    private val isInteractiveRoom: Boolean
        /**
         * 是否为互动房间
         */
        get() = LiveCommonData.getRoomType() === RoomType.INTERACTIVE

    /**
     * Returns an empty string instead of throwing when the list is null or too short; for example,
     * index 2 on a two-entry rank list yields "".
     */
    private fun getPicUrlAt(index: Int, data: List<ReceiveRankBean>?): String {
        return if (data != null && data.size > index) {
            data[index].getPic_url() ?: ""
        } else ""
    }

    /**
     * Only toggles visibility and the nickname; callers load the avatar and background images
     * themselves.
     */
    private fun resetCenter() {
        (getLocalTextureView() as View).setVisibility(View.GONE)
        findViewById<RoundImageView>(R.id.imgCenterAvatar).setVisibleWithTag()
        findViewById<RoundImageView>(R.id.imgBottomlBg).setVisibleWithTag()
        findViewById<TextView>(R.id.tvCenterName).text = mData?.getNick_name()
    }

    /**
     * Expects mData to be already set to data, as onMemberChanged does before calling; the rank is
     * read from mData. Video-type members with the video flag go to startVideo; every other case
     * shows the audio-only avatar through releaseVideo.
     */
    private fun refreshMember(data: MembersBean) {
        enableVideo(data.getVoice())
        val rankChangeData = RankChangeData()
        rankChangeData.setTotal_value(mData!!.getReceive_total())
        rankChangeData.setRank_top3(mData!!.getReceive_rank())
        onRankChanged(rankChangeData)
        val type = data.getType()
        if (VideoMultipPlayerView.isVideoType(type)) {
            if (data.getVideo()) {
                startVideo()
            } else {
                releaseVideo()
            }
        } else {
            releaseVideo()
        }
    }

    /**
     * The SVGA avatar is stopped and hidden only while it is animating; the loading indicator is
     * hidden in every case.
     */
    private fun hideSvgaAndLoading() {
        if (findViewById<SVGAImageView>(R.id.svgaCentereAvatar).isAnimating) {
            findViewById<SVGAImageView>(R.id.svgaCentereAvatar).stopAnimation()
            findViewById<View>(R.id.svgaCentereAvatar).visibility = GONE
        }
        findViewById<AVLoadingIndicatorView>(R.id.avi)?.hide()
        findViewById<AVLoadingIndicatorView>(R.id.avi)?.visibility = GONE
    }

    /**
     * Receives the member's voice flag from refreshMember: true hides the muted-mic icon and false
     * shows it.
     */
    override fun enableVideo(open: Boolean) {
        if (open) {
            findViewById<ImageView>(R.id.imgMic).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.imgMic).setVisibleWithTag()
        }
    }

    /**
     * Clears the avatar and background images as well as hiding them, then shows the texture and
     * star info for live video.
     */
    override fun startVideo() {
        findViewById<RoundImageView>(R.id.imgCenterAvatar).visibility = View.GONE
        findViewById<RoundImageView>(R.id.imgCenterAvatar).setImageResource(0)
        findViewById<ImageView>(R.id.imgMic).visibility = View.GONE
        findViewById<RoundImageView>(R.id.imgBottomlBg).visibility = View.GONE
        findViewById<RoundImageView>(R.id.imgBottomlBg).setImageResource(0)
        findViewById<RelativeLayout>(R.id.rlStarInfo).setVisibleWithTag()
        (getLocalTextureView() as View).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvCenterName).text = mData?.getNick_name()
        hideSvgaAndLoading()
    }

    override fun stopVideo() {
        // priv 为 2 且未关注，或互动房间时才显示关注按钮
        if (mData == null || (mData!!.getPriv() != 2 || FollowedStarUtils.isFollowedStar(
                mData!!.getUid()
            )) && !isInteractiveRoom
        ) {
            findViewById<TextView>(R.id.tvFollow).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvFollow).setVisibleWithTag()
            // The listener is installed again on every call, so it always acts on whatever mData
            // holds at click time.
            findViewById<TextView>(R.id.tvFollow).setOnClickListener(OnClickListener { v: View? ->
                if (!UserUtils.ensureLoggedIn()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return@OnClickListener
                }
                // In interactive rooms the button opens the star's follow list dialog instead of
                // following. The dialog opens only when the current activity is a
                // BroadCastRoomActivity.
                if (isInteractiveRoom) {
                    val manager = ActivityManager.getInstance()
                    val activity = manager.getCurrentActivity()
                    if (activity != null && activity is BroadCastRoomActivity) {
                        val dialog =
                            FollowListFragment.newInstance(LiveCommonData.getStarId().toString())
                        dialog.show(activity.getSupportFragmentManager(), "FollowListFragment")
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return@OnClickListener
                }
                // A progress dialog is shown before ADD_FAV_STAR runs. The fallbacks of 0 and ""
                // cover mData being cleared between showing the button and the click.
                PromptUtils.showProgressDialog(context, R.string.committing)
                CommandCenter.getInstance().execute(
                    Command(
                        CommandID.ADD_FAV_STAR,
                        context,
                        mData?.getUid() ?: 0L,
                        mData?.getNick_name() ?: "",
                        mData?.getPicUrl() ?: "",
                        mData?.getPicUrl() ?: "",
                        LiveCommonData.getVisitorCount(),
                        0L,
                        true,
                        Finance()
                    )
                )
                SensorsAutoTrackUtils.getInstance().trackEvent("A087b069")
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            })
        }
    }

    /**
     * Precondition: flCenter's first child is a TextureView. After getRemoteTextureView removes
     * it, the cast fails until bindTextureView adds one back.
     */
    override fun getLocalTextureView(): TextureView {
        return (findViewById<View>(R.id.flCenter) as FrameLayout).getChildAt(0) as TextureView
    }

    /**
     * Audio-only display: the member's picture is loaded blurred as the background and plainly as
     * the avatar, and the SVGA avatar animation is started.
     */
    override fun releaseVideo() {
        resetCenter()
        findViewById<RelativeLayout>(R.id.rlStarInfo).setVisibleWithTag()
        ImageUtils.loadBlurredUrl(
            findViewById<RoundImageView>(R.id.imgBottomlBg),
            mData?.getPicUrl(),
            25, R.drawable.bg_room,
            100, 200
        )
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.imgCenterAvatar),
            mData?.getPicUrl(), R.drawable.default_room_user
        )
        VideoMultipPlayerView.startSvga(findViewById<SVGAImageView>(R.id.svgaCentereAvatar))
        findViewById<AVLoadingIndicatorView>(R.id.avi)?.hide()
        findViewById<AVLoadingIndicatorView>(R.id.avi)?.visibility = GONE
    }

    /**
     * Levels are matched against the current member's stage key; an empty seat uses uid 0.
     */
    override fun onSoundLevelUpdate2(zegoSoundLevelInfos: Array<ZegoSoundLevelInfo>?) {
        micWaveHelper.onSoundLevels(
            zegoSoundLevelInfos,
            LiveCommonData.getStageKey(mData?.getUid() ?: 0L)
        )
    }

    /**
     * Shows the formatted total and the first three rank entries as avatars; missing positions get
     * an empty url.
     */
    override fun onRankChanged(data: RankChangeData) {
        findViewById<DinNumTextView>(R.id.tvMoney).text = StringUtils.formatCount(data.getTotal_value())
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.imgTop1),
            getPicUrlAt(
                0,
                data.rank_top3
            ), R.drawable.default_room_user
        )
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.imgTop2),
            getPicUrlAt(
                1,
                data.rank_top3
            ), R.drawable.default_room_user
        )
        ImageUtils.loadUrlWithMaxSize(
            findViewById<RoundImageView>(R.id.imgTop3),
            getPicUrlAt(
                2,
                data.rank_top3
            ), R.drawable.default_room_user
        )
    }

    /**
     * Only a member in preside status gets the follow button, rank, video state and stream pull.
     * For example, with currStreamId 0 and another user's uid 42, the stream for 42 is played and
     * currStreamId becomes 42, so a later update for 42 does not replay it. The local user's own
     * uid is never pulled.
     */
    override fun onMemberChanged(data: MembersBean?) {
        mData = data
        if (data != null) {
            if (VideoMultipPlayerView.Companion.isPresideStatus(data.getPosStatus())) {
                stopVideo()
                refreshMember(data)
                if (currStreamId != data.getUid() && data.getUid() != UserUtils.getUserId()) {
                    StreamPlayerManager.playStreamWithOption(
                        LiveCommonData.getStageKey(data.getUid()),
                        getLocalTextureView(), null
                    )
                    LogUtils.debug(
                        playLiveTag,
                        "开始拉流 = " + LiveCommonData.getStageKey(data.getUid()) + "  index = " + mData!!.getIndex()
                    )
                    currStreamId = data.getUid()
                }
            } else {
                // For a non-preside member, the local user's own seat still refreshes normally.
                // Anyone else's seat shows the waiting icon and loading indicator with star info
                // hidden, and the follow button is hidden either way.
                if (UserUtils.getUserId() == mData!!.getUid()) {
                    refreshMember(data)
                } else {
                    resetCenter()
                    findViewById<RelativeLayout>(R.id.rlStarInfo).visibility = View.GONE
                    findViewById<AVLoadingIndicatorView>(R.id.avi).setVisibleWithTag()
                    findViewById<AVLoadingIndicatorView>(R.id.avi).show()
                    ImageUtils.loadCircleResource(
                        findViewById<RoundImageView>(R.id.imgBottomlBg),
                        R.drawable.bg_room
                    )
                    findViewById<RoundImageView>(R.id.imgCenterAvatar).setImageResource(R.drawable.icon_mc_waiting)
                }
                findViewById<TextView>(R.id.tvFollow).visibility = View.GONE
            }
        } else {
            // A null member resets the seat to the empty state.
            playUrl("")
        }
    }

    /**
     * Detaches the texture from flCenter and returns it so another view can attach it. Until
     * bindTextureView runs, getLocalTextureView has no child to return.
     */
    override fun getRemoteTextureView(): TextureView {
        val textureView = getLocalTextureView()
        (findViewById<View>(R.id.flCenter) as FrameLayout).removeView(textureView)
        return textureView
    }

    override fun setLocked(lock: Boolean) {
        if (lock) {
            findViewById<ImageView>(R.id.imGateBig).setVisibleWithTag()
        } else {
            findViewById<ImageView>(R.id.imGateBig).visibility = View.GONE
        }
    }

    /**
     * The texture is appended, while getLocalTextureView reads index 0, so flCenter is expected to
     * be empty here. Setting currStreamId stops onMemberChanged from pulling the same uid again.
     */
    override fun bindTextureView(taget: TextureView, stramId: Long) {
        (findViewById<View>(R.id.flCenter) as FrameLayout).addView(taget)
        currStreamId = stramId
    }

    /**
     * Loading callbacks only drive the mic wave; a data load needs no work here.
     */
    override fun roomDataLoad(refresh: Boolean) {}
    override fun roomStartLoad() {
        micWaveHelper.startWave()
    }

    override fun roomStopLoad() {
        micWaveHelper.stopWave()
    }

    override fun roomDestoryLoad() {
        micWaveHelper.clearWave()
    }

    override fun roomStop() {
        super.roomStop()
    }

    /**
     * The url argument is not used; every call resets to the empty seat. Playback is stopped
     * before mData is cleared, so the stage key is still built from the previous member's uid.
     */
    override fun playUrl(url: String) {
        hideSvgaAndLoading()
        findViewById<RelativeLayout>(R.id.rlStarInfo).visibility = View.GONE
        (getLocalTextureView() as View).visibility = View.GONE
        findViewById<RoundImageView>(R.id.imgCenterAvatar).setVisibleWithTag()
        findViewById<ImageView>(R.id.imgMic).visibility = View.GONE
        findViewById<RoundImageView>(R.id.imgBottomlBg).setVisibleWithTag()
        ImageUtils.loadCircleResource(
            findViewById<RoundImageView>(R.id.imgCenterAvatar),
            R.drawable.icon_star_add
        )
        ImageUtils.loadCircleResource(
            findViewById<RoundImageView>(R.id.imgBottomlBg),
            R.drawable.bg_room
        )
        findViewById<TextView>(R.id.tvFollow).visibility = View.GONE
        mData?.let {
            StreamPlayerManager.stopPlaybackWithListener(
                LiveCommonData.getStageKey(it.getUid())
            )
        }
        mData = null
        currStreamId = 0
    }

    /**
     * Registration and inflation come before playUrl(""), which looks up the inflated child views.
     */
    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        LayoutInflater.from(context).inflate(R.layout.layout_center_video, this, true)
        playUrl("")
        micWaveHelper = MicWaveHelper(context)
        micWaveHelper.bindImageView(findViewById<View>(R.id.imgMicWave) as ImageView)
        // Click routing depends on login and seat state. Not logged in prompts login, an empty
        // seat asks for a mic state check, and the local user's own seat opens live control or
        // preview. Another member's seat opens the gift dialog.
        setOnClickListener(OnClickListener { v: View? ->
            if (!UserUtils.isLoggedIn()) {
                UserUtils.ensureLoggedIn()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return@OnClickListener
            }
            if (mData == null) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHECK_MIC_STATE, 1)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return@OnClickListener
            } else if (mData!!.getUid() == UserUtils.getUserId()) {
                if (VideoMultipPlayerView.Companion.isPresideStatus(mData!!.getPosStatus())) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_OPEN_CONTROL)
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    return@OnClickListener
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW, 1)
                }
            } else {
                // Stage rooms pass the seat's gift target user to the dialog; other room types
                // open it without a target.
                if (LiveCommonData.getRoomType() == RoomType.STAGE) {
                    val to = To()
                    to.setId(mData!!.getGiftUserId())
                    to.setNickName(mData!!.getGiftUserNickName())
                    to.setPic(mData!!.getGiftUserPicUrl())
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG, to)
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG)
                }
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b070")
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        })
    }
}
