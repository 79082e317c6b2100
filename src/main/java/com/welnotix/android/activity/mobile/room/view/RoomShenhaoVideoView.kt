/*
 * Renders one mic slot of a live room as a card. At construction it reads its slot index from the
 * view's tag, inflates its layout and registers itself with RoomRouter as a ControllerProxy for
 * the current room mode. bind() pulls that slot's PosBean from liveManager and sets the blurred
 * background, video surface visibility, nickname, family badge, avatar, mic icon and waiting
 * animation. It also installs a click handler that differs for the room owner and for viewers,
 * opening liveManager sheets or sending a gift-dialog notification. onSoundLevel plays a ripple
 * over the avatar when a sound-level callback's stream matches the bound user, and the room
 * lifecycle callbacks cancel or unregister network requests tagged with TAG.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.DialogFragment

import com.faceunity.utils.DensityUtil
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.activity.mobile.room.ShenHaoRoomLiveManager
import com.welnotix.android.activity.mobile.room.buildStreamId
import com.welnotix.android.activity.mobile.room.NO_POSITION
import com.welnotix.android.activity.mobile.room.POS_ONE
import com.welnotix.android.activity.mobile.room.POS_SEVEN
import com.welnotix.android.activity.mobile.room.POS_TWO
import com.welnotix.android.activity.mobile.room.POS_ZERO
import com.welnotix.android.activity.mobile.room.state_one
import com.welnotix.android.activity.mobile.room.state_two
import com.welnotix.android.activity.mobile.room.state_zero
import com.welnotix.android.activity.mobile.room.controller.ControllerProxy
import com.welnotix.android.activity.mobile.room.controller.RoomRouter
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.BigrRoomItemResult.PosBean
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.utils.TextureVideoViewOutlineProvider
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo
import kotlinx.android.synthetic.main.room_shenhao_videoview.view.*
import com.welnotix.android.widget.live.LevelSpanUtils

class RoomShenhaoVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ControllerProxy {

    val TAG = "RoomShenhaoVideoView"
    /**
     * Slot index taken from the view tag; slot 0 is the room owner's slot and gets its own idle
     * and click rules.
     */
    var pos = 0;
    /**
     * Must be assigned before bind(), showIdleState() or updatePosInfo() runs, or the lateinit
     * access throws.
     */
    lateinit var liveManager : ShenHaoRoomLiveManager
    /**
     * Uid cached by bind(); while it is 0 or below, onSoundLevel ignores every callback.
     */
    var mCurrentUserId = 0L


    init {
        RoomRouter.registerProxy(LiveCommonData.getRoomMode(), this)
        // Precondition: the tag must hold an integer string when init runs; a null tag becomes the
        // text "null" and toInt() throws.
        this.pos = this.tag.toString().toInt()
        LayoutInflater.from(context).inflate(R.layout.room_shenhao_videoview, this, true)
        // Outline clipping needs API 21 or later; the provider clips the video surface to rounded
        // corners of 4dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            surface.outlineProvider =
                TextureVideoViewOutlineProvider(DensityUtil.dp2px(4f, context))
            surface.clipToOutline = true
        }
        surface.setTag(R.id.tag_keep, 1)

        setTag(R.id.tag_keep, 0)

    }

    /**
     * Sets the tag_keep flag on the surface again each time the surface is handed out, then
     * returns it.
     */
    fun getSurface(): TextureView {
        surface.setTag(R.id.tag_keep, 1)
        return surface
    }

    /**
     * Placeholder for an empty slot: it stops and hides the connecting animation, shows the head
     * image and hides the mic. The owner sees the add icon, while others see the lock icon.
     */
    private fun showIdleState() {
        sivConnecting?.stopAnimation(true)
        layoutConnecting.visibility = View.GONE
        layoutHeadImg.visibility = View.VISIBLE
        if (liveManager.isRoomOwner()) {
            ImageUtils.loadCircleResource(imgAvatar, R.drawable.icon_star_add)
        } else {
            ImageUtils.loadCircleResource(imgAvatar, R.drawable.icon_star_lock)
        }
        imgMic.visibility = View.GONE
    }

    private fun showDialogInRoom(dialog:DialogFragment, tag:String ) {
        val manager: ActivityManager = ActivityManager.getInstance()
        val topActivity = manager.getCurrentActivity();
        if (topActivity is BroadCastRoomActivity) {
            dialog.show(topActivity.getSupportFragmentManager(), tag)
        }
    }



    /**
     * Does nothing when uid is 0 or below. The local pos comes from the bean, which bind() has
     * already set to this view's slot.
     */
    private fun updatePosInfo(posInfo:PosBean) {
        var pos = posInfo.pos
        if (posInfo.uid > 0) {
            ImageUtils.loadUrlWithMaxSize(
                    imgAvatar,
                    posInfo.pic,
                    R.drawable.default_room_user
                )
                // Non-waiting statuses hide the connecting animation first, and the waiting branch
                // below restarts it, so one pass leaves the correct state.
                if (posInfo.status != POS_ONE && posInfo.status != POS_TWO) {//如果不是等待状态
                    layoutConnecting.visibility = View.GONE
                    sivConnecting.stopAnimation(true)

                }
                // Video slots hide the avatar so the surface shows through. A hidden head image
                // also stops onSoundLevel from starting ripples.
                if (liveManager.isPosVideo(pos)) {
                    layoutHeadImg.visibility = View.GONE
                } else {
                    layoutHeadImg.visibility = View.VISIBLE
                }
                updateMicIcon(posInfo)
                if (posInfo.status == POS_ONE || posInfo.status == POS_TWO) {
                    layoutConnecting.visibility = View.VISIBLE
                    // The guard keeps a rebind from restarting an animation that is already
                    // playing; loops 0 makes it repeat until it is stopped.
                    if (!sivConnecting.isAnimating) {
                        startSvga(sivConnecting, "svga/wait_loading.svga",  0)

                    }
                }
            }
    }


    /**
     * The click listeners capture the posInfo read here, so bind() must run again after slot data
     * changes, or clicks act on stale status and uid.
     */
    fun bind() {
        var posInfo =
            liveManager.getPosBean(pos)
        posInfo.pos = pos
        mCurrentUserId = posInfo.uid
        // An empty pic falls back to the default background resource instead of a blurred image.
        if (posInfo.pic.length > 0) {
            ImageUtils.loadBlurredUrl(
                imgBottomlBg,
                posInfo.pic, 20, R.drawable.bigr_video_bg, 200, 100
            )
        } else {
            ImageUtils.loadCircleResource(imgBottomlBg, R.drawable.bigr_video_bg)
        }
        // The video surface is shown only when the slot is video and its status is POS_SEVEN.
        if (posInfo.isVideo && posInfo.status == POS_SEVEN) { //视频连麦
            surface.visibility = View.VISIBLE
        } else {
            surface.visibility = View.GONE
        }
        tvNickName.text = posInfo.nickname
        val family = posInfo.family
        if (family != null) {
            layoutFamily.visibility = View.VISIBLE
                LevelSpanUtils.setBadge(
                    this.getContext(),
                    tvFamily,
                    family.weekSupport,
                    12,
                    8,
                    family.badgeName
                )
                tvFamilyName.text = family.badgeName
        } else {
            layoutFamily.visibility = View.GONE
        }
        // The owner slot picks idle or occupied by status, and other slots pick by uid. For
        // example, slot 0 with uid 0 and a status other than POS_ZERO goes to updatePosInfo, which
        // then changes nothing because the uid is not positive.
        if (pos == 0) { //房主连麦位
            if (posInfo.status == POS_ZERO) {
                showIdleState()
            } else {
                updatePosInfo(posInfo)
            }
        } else {
            if (posInfo.uid > 0) {
                updatePosInfo(posInfo)
            } else {
                showIdleState()
            }
        }
        // Owner clicks open management sheets, and liveManager.currentPosBean is set first so the
        // sheet knows which slot it acts on.
        if (liveManager.isRoomOwner()) {
            videoItemLayout.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    liveManager.currentPosBean = posInfo
                    if (pos == 0) { //房主位置
                        if (posInfo.status == POS_ZERO) {
                            liveManager.showLianMaiTypeSheet()
                        } else {
                            liveManager.showMicActionSheet(state_zero)
                        }
                    } else { //非房主位置
                        // On other slots, NO_POSITION opens search, POS_ONE offers to cancel the
                        // application and POS_SEVEN opens the mic sheet. Any other status, such as
                        // POS_TWO, does nothing.
                        if (posInfo.status == NO_POSITION) {
                            liveManager.showSearchDialog()
                        } else if (posInfo.status == POS_ONE) {
                            liveManager.showCancelApplySheet()
                        } else if (posInfo.status == POS_SEVEN) {
                            liveManager.showMicActionSheet(state_two)
                        }
                    }
                    // Click tracking runs after whichever branch ran, including the branches that
                    // did nothing.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }

            })
        } else {
            videoItemLayout.setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    liveManager.currentPosBean = posInfo
                    // On their own slot, a viewer gets the mic sheet only when the status is
                    // POS_SEVEN; other statuses do nothing.
                    if (posInfo.uid == UserUtils.getUserId()) {
                        if (posInfo.status == POS_SEVEN) {
                            liveManager.showMicActionSheet(state_one)
                        }
                    } else {
                        // Clicking another occupied slot builds a To from the slot's uid, nickname
                        // and pic, and broadcasts ISSUE_OPEN_GIFT_DIALOG; clicking an empty slot
                        // does nothing.
                        if (posInfo.uid > 0) { //弹出礼物框
                            val to: To = To()
                            to.setId(posInfo.uid)
                            to.setNickName(posInfo.nickname)
                            to.setPic(posInfo.pic)
                            DataChangeNotification.getInstance().notifyDataChanged(
                                IssueKey.ISSUE_OPEN_GIFT_DIALOG,
                                to
                            )
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }

            })
        }

    }

    fun updateMicIcon(posInfo:PosBean) {
        // The mic icon appears only when the status is POS_SEVEN and isVoice is false.
        if (posInfo.status == POS_SEVEN) {
            if (posInfo.isVoice) {
                imgMic.visibility = View.GONE
            } else {
                imgMic.visibility = View.VISIBLE
            }
        } else {
            imgMic.visibility = View.GONE
        }

    }


    /**
     * 音频分贝接口回调
     * 用当前用户ID拼出推流的流ID，与回调中的streamID做比对
     */
    fun onSoundLevel( soundLevelInfo: ZegoSoundLevelInfo?) {
        // Slots with no bound user never animate.
        if (mCurrentUserId <= 0) {
            return
        }
        if (soundLevelInfo != null) {
            // The ripple starts only for an avatar slot that is not already rippling and whose
            // callback streamID contains the stream id built from the cached uid. The check is a
            // substring match, not an equality test.
            if (layoutHeadImg.visibility ==
                View.VISIBLE && !svgaStarAvatar.isAnimating &&
                soundLevelInfo.streamID.contains(buildStreamId(mCurrentUserId))
            ) {
                // A single loop plays once per trigger, and a later callback can start it again
                // after it ends.
                startSvga(svgaStarAvatar, "svga/audio_ripple.svga",  1)


            }
        }
    }

    /**
     * Decoding from assets uses the shared parser and finishes asynchronously; the view becomes
     * visible and plays only in onComplete.
     */
    fun startSvga(svag: SVGAImageView,path:String ="svga/audio_ripple.svga",loops:Int) {
        val parser = SVGAParser.shareParser()
        parser.decodeFromAssets(
            path,
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    svag.visibility = View.VISIBLE
                    svag.setLoops(loops)
                    svag.setImageDrawable(SVGADrawable(videoItem))
                    svag.startAnimation()
                }

                override fun onError() {

                }
            }

        )

    }



    override  fun roomDataLoad(refresh:Boolean) {
       // The refresh flag is not used; any pending requests tagged with TAG are cancelled.
       RetrofitManager.cancelWithTag(TAG)
    }

    override fun roomStartLoad() {

    }

    override fun roomStop() {
        super.roomStop()
    }

    override fun roomStopLoad() {
        // Removes the requests registered under TAG when the room stops loading.
        RetrofitManager.unregister(TAG)
    }
    override  fun roomDestoryLoad() {

    }
}
