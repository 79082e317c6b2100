/*
 * A FrameLayout tile showing one member's seat in a multi-member stage PK: the live video, a
 * blurred-avatar placeholder, an empty seat or a preparing state, plus the running score, a rank
 * icon and top payer avatars. updatePkProgress is the main entry: it stores mData, picks one of
 * those states and starts playback into the TextureView inside flVideo at most once per uid.
 * showPkResult and onPkResult then update score and rank, and onPkResult fetches the top payer for
 * the MVP badge. mData, currStreamId, lastScore and lastScoreAnimTime carry state between calls,
 * and click handlers read mData when clicked.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.zallevan.android.R
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.data.To
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.fragment.live.stage.PayRankFragment
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.modules.live.getPlayLiveTag
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.clickDelay
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.utils.zegoPlayer.StreamPlayerManager
import com.welnotix.android.widget.common.nineoldandroids.animation.ObjectAnimator
import com.welnotix.android.widget.dialog.LiveRankDialogNew
import kotlinx.android.synthetic.main.layout_video_multip_pk_player.view.*

class MultipStarPkPlayerView @JvmOverloads constructor(context: Context,attrs: AttributeSet? = null,defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr), VideoControlPk {
    // Points at tvSequenceRight or tvSequenceLeft, as chosen by setSequence from the number's
    // parity, so later toggles only touch the chosen side. It is null until setSequence runs, and
    // setViewVisible ignores null.
    var tvSequence: View? = null
    // Replaced on every updatePkProgress call, including with null. Click handlers and
    // requestPayRank read whatever it holds when they run.
    var mData: StageRoomInfoResult.MembersBean? = null
    // Uid whose stream was last started, with 0 meaning none. It stops a restart on every progress
    // update for the same uid, and is reset to 0 when the seat empties or leaves PK status, so a
    // returning member is played again.
    var currStreamId: Long = 0
    // Score at the last animated update. It only changes when the animation branch runs, so a
    // throttled update is folded into the next difference: 1000 animated, then 1200 skipped, then
    // 1500 animates +500.
    var lastScore = 0L
    // Wall-clock millis of the last score animation; showPkResult allows at most one per 1000 ms.
    var lastScoreAnimTime = 0L
    // Shared by both score animators. It is assigned at the end of init, after onPkEnd, which does
    // not use it.
    var mDecelerateInterpolator: DecelerateInterpolator

    init {
        // Attaching to this view lets the synthetic view properties resolve against it.
        LayoutInflater.from(context).inflate(R.layout.layout_video_multip_pk_player, this, true)
        val a = context.obtainStyledAttributes(attrs, R.styleable.MultipStarPkPlayerView)
        // Seat number from the layout attribute, defaulting to 2; the array is recycled before the
        // value is used.
        val sequence = a.getInt(R.styleable.MultipStarPkPlayerView_sequence, 2)
        a.recycle()
        setSequence(sequence)
        // With no mData a click does nothing. For the current user, bindClickAction receives the
        // captured sequence as pos and installs a new listener. For anyone else, the gift dialog
        // opens for the member's gift user.
        setOnClickListener {
            mData?.also { data->
                if(data.uid == UserUtils.getUserId()){
                    bindClickAction( sequence)
                }else{
                    val user: To = To()
                    user.id = data.giftUserId
                    user.nickName = data.giftUserNickName
                    user.pic = data.giftUserPicUrl
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG, user)
                }
            }
        }
        // Starts in the preparing state before any data arrives.
        onPkEnd()
        mDecelerateInterpolator = DecelerateInterpolator(2.0f)
    }

    // Compares current visibility first so unchanged views are left alone. Showing goes through
    // setVisibleWithTag, while hiding always uses GONE, so an INVISIBLE view asked to hide becomes
    // GONE.
    private fun setViewVisible(view: View?, isVisiable: Boolean) {
        if(view!=null) {
            if (isVisiable) {
                if(view.visibility!=View.VISIBLE)
                    view.setVisibleWithTag()
            } else {
                if(view.visibility!=View.GONE)
                    view.visibility = View.GONE
            }
        }
    }

    // Used by releasePk. tvParpare and imResult become INVISIBLE rather than GONE, so they keep
    // their layout space.
    private fun resetStarInfoViews() {
        tvNickName.text = mData?.nick_name
        tvParpare.setVisibility(View.INVISIBLE)
        imResult.setVisibility(View.INVISIBLE)
        setViewVisible(imgBg, true)
        setViewVisible(imgAvatar, true)
        setViewVisible(flVideo, false)
        setViewVisible(bgEmpty, false)
        setViewVisible(imgAvatarNobody, false)
    }

    // Single top-payer badge; it hides the three-avatar row. An empty pic, the default, hides the
    // badge again, so nothing shows. Each call rebinds both containers to open the rank dialog.
    private fun showMvp(pic:String = ""){
        setViewVisible(layMvp, true)
        setViewVisible(lay_users, false)
        if(pic.isEmpty()){
            setViewVisible(layMvp, false)
        }else {
            com.welnotix.android.framework.utils.ImageUtils.loadUrlWithMaxSize(imStar, pic, R.drawable.default_room_user)
        }
        lay_users.clickDelay { clickRank() }
        layMvp.clickDelay { clickRank() }
    }

    // Animates only a nonzero change, negative included. Example: lastScore 1200 and pkNum 1500
    // show formatCount(300). Over 800 ms it fades 0→1→0 while rising 5dp; afterwards layScoreAnim
    // stays VISIBLE at alpha 0.
    private fun showScorePlus(pkNum: Long) {
        val score = pkNum - lastScore
        if(score==0L){
            return
        }
        layScoreAnim.visibility = View.VISIBLE
        tvScorePlus.text = StringUtils.formatCount(score)
        val animator1 = ObjectAnimator.ofFloat(layScoreAnim, "alpha",  0f,1f, 0f)
        val animator2 = ObjectAnimator.ofFloat(layScoreAnim, "translationY",  DisplayUtils.dpToPx(5).toFloat(), 0f)
        animator1.setInterpolator(mDecelerateInterpolator)
        animator2.setInterpolator(mDecelerateInterpolator)
        animator1.setDuration(800)
        animator2.setDuration(800)
        animator1.start()
        animator2.start()
    }

    // Used when another member is not in PK status: shows the member's blurred picture behind the
    // preparing text, falling back to bg_room.
    private fun showHostPreparing() {
        setViewVisible(flVideo, false)
        setViewVisible(rlStarInfo, false)
        setViewVisible(imgAvatar, false)
        setViewVisible(tvParpare, true)
        setViewVisible(bgEmpty, false)
        setViewVisible(imgBg, true)
        setViewVisible(imgAvatarNobody, false)
        setViewVisible(tvSequence, true)
        tvParpare.text = "主播准备中"
        stopSvgaAnim()
        ImageUtils.loadBlurredUrl(imgBg, mData?.picUrl, 10, R.drawable.bg_room,100,200)
    }

    // A public lambda property, so it can be replaced. It sets static fields on PayRankFragment
    // from this member before showing the dialog, but the dialog itself gets LiveCommonData's star
    // id. The tracking event fires even when no FragmentActivity is found.
    var clickRank: () -> Unit = {
            ActivityManager.getActivity(context)?.let {
                if (it is FragmentActivity) {
                    PayRankFragment.roomId = mData?.uid.toString()
                    PayRankFragment.starName = mData?.nickName ?:""
                    val liveRankDialogNew = LiveRankDialogNew.newInstance(LiveCommonData.getStarId().toString(),0,LiveCommonData.modeLinkMic)
                    liveRankDialogNew.show(it.supportFragmentManager, "LiveRankDialogNew")
                }
            }
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b109")
        }

        // voice drives the mic icon. video chooses between the live surface (startPk) and the
        // avatar placeholder (releasePk).
        private fun showStarStream(data: StageRoomInfoResult.MembersBean) {
            rlStarInfo.setVisibleWithTag()
            val voice = data.voice
            enablePk(voice)
            val video = data.video
            if(video){
                startPk()
            }else{
                releasePk()
            }
        }


        // Only hides the SVGA view when it is animating; a stopped but visible one is left as is.
        private fun stopSvgaAnim() {
            if(svgaStarAvatar.isAnimating){
                svgaStarAvatar.stopAnimation()
                setViewVisible(svgaStarAvatar, false)
            }
        }

        // The mic icon shows when open is false and hides when it is true.
        override fun enablePk(open: Boolean) {
            if(open){
                imgMic.visibility = View.GONE
            }else{
                imgMic.setVisibleWithTag()
            }
        }

        // Clears the avatar and background images and shows the video container over them.
        // Playback itself is started by updatePkProgress.
        override fun startPk() {
            imgAvatar.setImageResource(0)
            imgBg.setImageResource(0)
            tvNickName.text = mData?.nick_name
            tvParpare.setVisibility(View.INVISIBLE)
            imResult.setVisibility(View.INVISIBLE)
            setViewVisible(imgAvatarNobody, false)
            setViewVisible(imgBg, false)
            setViewVisible(imgAvatar, false)
            flVideo.visibility = View.VISIBLE
            setViewVisible(rlStarInfo, true)
            setViewVisible(bgEmpty, false)
            stopSvgaAnim()
        }

        // Despite its name, this sets up the follow button. Called on every PK-status update, it
        // reflects the current follow state: an unfollowed member gets a visible translucent
        // button whose click, after a login check, shows a progress dialog and runs ADD_FAV_STAR.
        // Otherwise the button is hidden, made transparent and unbound.
        override fun stopPk() {
            if(mData != null && !FollowedStarUtils.isFollowedStar(mData?.uid ?: 0L)){
                imFollow.setVisibleWithTag()
                layFollow.delegate.setStrokeColor(Color.parseColor("#4c000000"))
                layFollow.delegate.setBackgroundColor(Color.parseColor("#4c000000"))
                layFollow.setOnClickListener {
                    if (!UserUtils.ensureLoggedIn()) {
                        return@setOnClickListener
                    }
                    PromptUtils.showProgressDialog(context, R.string.committing)
                    CommandCenter.getInstance().execute(Command(CommandID.ADD_FAV_STAR,context,mData?.uid,mData?.nick_name,mData?.picUrl,mData?.picUrl,LiveCommonData.getVisitorCount(),0L,true, Finance()))
                }
            }else{
                imFollow.visibility = View.GONE
                layFollow.setOnClickListener(null)
                layFollow.delegate.setStrokeColor(Color.parseColor("#00000000"))
                layFollow.delegate.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        // Assumes flVideo's first child is a TextureView. The cast throws if that child is missing
        // or of another type.
        override fun getPkTextureView(): TextureView {
            return flVideo.getChildAt(0) as TextureView
        }

        // Shows the member's avatar over a blurred background. When the member has voice,
        // svgaStarAvatar is handed to VideoMultipPlayerView.startSvga; without mData the SVGA
        // state is left unchanged.
        override fun releasePk() {
            resetStarInfoViews()
            com.welnotix.android.framework.utils.ImageUtils.loadBlurredUrl(imgBg, mData?.picUrl, 10, R.drawable.bg_room,100,200)
            com.welnotix.android.framework.utils.ImageUtils.loadUrlWithMaxSize(imgAvatar, mData?.picUrl, R.drawable.default_room_user)
            rlStarInfo.setVisibleWithTag()
            setViewVisible(tvParpare, false)
            setViewVisible(bgEmpty, false)
            setViewVisible(imgAvatarNobody, false)
            setViewVisible(tvSequence, true)
            mData?.also {
                val voice = it.voice
                if(voice){
                    VideoMultipPlayerView.startSvga(svgaStarAvatar)
                }else{
                  stopSvgaAnim()
                }
            }

        }

        // Empty-seat state, used when updatePkProgress gets null data; the score text resets to
        // "0".
        override fun onPkStart() {
            setViewVisible(flVideo, false)
            setViewVisible(rlStarInfo, false)
            setViewVisible(imgAvatar, false)
            setViewVisible(imgAvatarNobody, true)
            setViewVisible(imgBg, false)
            setViewVisible(tvParpare, false)
            setViewVisible(bgEmpty, true)
            setViewVisible(tvSequence, true)
            tvGetMoney.text = "0"
            stopSvgaAnim()
        }


        // Also hides the MVP badge, the payer row and the rank icon, and sets the preparing
        // background drawable. It runs from init and on progress 0.
        override fun onPkEnd() {
            setViewVisible(flVideo, false)
            setViewVisible(rlStarInfo, false)
            setViewVisible(imgAvatar, false)
            setViewVisible(tvParpare, true)
            setViewVisible(imgBg, true)
            setViewVisible(bgEmpty, false)
            setViewVisible(imgAvatarNobody, false)
            setViewVisible(tvSequence, true)
            setViewVisible(layMvp, false)
            setViewVisible(lay_users, false)
            setViewVisible(imResult, false)
            tvParpare.text = "主播准备中"
            tvGetMoney.text = "0"
            imgBg.setImageResource(R.drawable.pic_star_prepare)
            stopSvgaAnim()
        }



        // State 1 gets one score colour; every other value gets the second.
        override fun onPkStateChanged(state: Int) {
            if (state == 1) {
                tvGetMoney.setTextColor(ContextCompat.getColor(context, R.color.color_FF447E))
            } else {
                tvGetMoney.setTextColor(ContextCompat.getColor(context, R.color.color_56FDFF))
            }
            setViewVisible(tvSequence, true)
        }


        // Null data gives the empty seat. Progress 0 gives the ended state and returns before the
        // nickname update. In PK status, the stream starts unless it is already playing this uid
        // or the seat is the current user's own. Example: two PK updates for uid 42 start playback
        // once, then a non-PK update zeroes currStreamId so the next PK update plays again.
        override fun updatePkProgress(data: StageRoomInfoResult.MembersBean?, progress: Int) {
            mData = data
            if(data == null){
                currStreamId = 0
                onPkStart()
            }else {
                if (progress == 0) {
                    onPkEnd()
                    return
                }
                if (VideoMultiPkPlayerView.isPkType(data.status)) {
                    stopPk()
                    showStarStream(data)
                    // Own seat is never pulled here; only other members' streams are played, keyed
                    // by getPkKey(uid).
                    if(currStreamId!=data.uid && data.uid!=UserUtils.getUserId()){
                        LogUtils.debug(getPlayLiveTag(), "开始拉流 = " + LiveCommonData.getPkKey(data.uid))
                        StreamPlayerManager.playStreamWithOption(LiveCommonData.getPkKey(data.uid), getPkTextureView(), null)
                        currStreamId = data.uid
                    }else {
                        LogUtils.info(getPlayLiveTag(), "未开始拉流： 地址相同 currStreamId：$currStreamId data.uid:${data.uid}")
                    }

                }else{
                    LogUtils.info(getPlayLiveTag(), "未开始拉流 未上麦： data.status：${data?.status} ")
                    // Playback is not stopped here; only the tracking id is cleared.
                    currStreamId = 0
                    if(data.uid == UserUtils.getUserId()) {
                        showStarStream(data)
                    }else{
                        showHostPreparing()
                    }
                }
                // Uses nickName and skips setText when the text is unchanged.
                if(tvNickName.text!=data.nickName)
                    tvNickName.text = data.nickName
            }
        }


        // Always refreshes the score text. The +N animation also needs showPkValueAnim and more
        // than 1000 ms since the last one: calls at 0 ms and 600 ms animate once, and a call at
        // 1100 ms animates again.
        override fun showPkResult(pkNum: Long, showPkValueAnim: Boolean) {
            setViewVisible(tvParpare, false)
            setViewVisible(rlStarInfo, true)
            setViewVisible(tvGetMoney, true)
            setViewVisible(bgEmpty, false)
            setViewVisible(imPk, true)
            setViewVisible(imgAvatarNobody, false)
            setViewVisible(tvSequence, true)
            tvGetMoney.text = StringUtils.formatCount(pkNum)
            if(showPkValueAnim && System.currentTimeMillis()-lastScoreAnimTime>1000 ) {
                lastScoreAnimTime = System.currentTimeMillis()
                showScorePlus(pkNum)
                lastScore = pkNum
            }
        }

        // result 0 hides the rank icon. States 1 to 4 pick a rank drawable, and any other state
        // leaves the previous image. It then fetches the single top payer for the MVP badge.
        override fun onPkResult(state: Int, result: Long) {
            setViewVisible(imResult,result != 0L)
            setViewVisible(tvGetMoney, true)
            setViewVisible(imPk, true)
            setViewVisible(rlStarInfo, true)
            setViewVisible(tvParpare, false)
            setViewVisible(bgEmpty, false)
            setViewVisible(tvSequence, true)
            setViewVisible(imgAvatarNobody, false)
            when (state) {
                1 -> com.welnotix.android.framework.utils.ImageUtils.setImageResourceSafely(imResult, R.drawable.icon_room_listrank_1)
                2 -> com.welnotix.android.framework.utils.ImageUtils.setImageResourceSafely(imResult, R.drawable.icon_room_listrank_2)
                3 -> com.welnotix.android.framework.utils.ImageUtils.setImageResourceSafely(imResult, R.drawable.icon_room_listrank_3)
                4 -> com.welnotix.android.framework.utils.ImageUtils.setImageResourceSafely(imResult, R.drawable.icon_room_listrank_4)
                else -> {

                }
            }
            setViewVisible(rlStarInfo, true)
            requestPayRank(1)
        }

    // Returns without a request when mData is null. The room id comes from
    // PkRoomControllerView.stageRoomInfo and the member id from mData. dataSize 3 fills the
    // three-avatar row, 1 fills the MVP badge with the first item, and other sizes or a null
    // result change nothing.
    fun requestPayRank(dataSize: Int = 3){
        if(mData==null)
            return
        val api = RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
        val request = api.getStagePayRank(PkRoomControllerView.stageRoomInfo?.id.toString(), mData!!.uid.toString(),dataSize,1).repeat(3).setTag(PkRoomControllerView.fragmentTag)
        request.enqueue({
            it?.items?.also {items->
                when(dataSize){
                    3->{
                    val pic = mutableListOf<String>()
                    items.forEach {user->
                        pic.add(user.avatar)
                    }
                    showMvpUsers(pic)
                }
                    1->
                    {
                        if(items.size>0){
                            showMvp(items[0].avatar)
                        }
                    }
                }
            }
        })


    }
        // Only reached from the init listener with mData set, so mData!! holds there. The first
        // call picks control or preview from isPkType.
        fun bindClickAction(pos: Int) {
            if (VideoMultiPkPlayerView.isPkType(mData!!.status)) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_OPEN_CONTROL)
            } else {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW, pos)
            }

            // This replaces the listener set in init. From then on a click by the current user
            // checks status == 1 instead of isOnStage, and other members open the gift dialog.
            this.setOnClickListener {
                if (mData?.uid == UserUtils.getUserId()) {
                    if (mData?.status == 1) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIVE_OPEN_CONTROL)
                    } else {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_PREVIEW, pos)
                    }
                } else {
                    mData?.also { data ->
                        val user: To = To()
                        user.id = data.giftUserId
                        user.nickName = data.giftUserNickName
                        user.pic = data.giftUserPicUrl
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG, user)
                    }
                }
            }
        }


    // Even numbers use the right label, odd ones the left: 2 shows "2" on the right and 3 shows
    // "3" on the left. The other label's visibility is not changed.
    fun setSequence(sequence: Int){
        if(sequence%2==0){
            tvSequence = tvSequenceRight
            setViewVisible(tvSequenceRight, true)
            tvSequenceRight.text = sequence.toString()
        }else{
            tvSequence = tvSequenceLeft
            setViewVisible(tvSequenceLeft, true)
            tvSequenceLeft.text = sequence.toString()
        }
    }

    // Shows one to three avatars in order and hides unused slots; 2 loads imStar1 and imStar2 and
    // hides imStar3. 0 hides all three but leaves lay_users visible. More than three items match
    // no branch, so nothing loads. Unlike showMvp, it binds no click listeners.
    fun showMvpUsers(items: List<String>){
        setViewVisible(layMvp, false)
        setViewVisible(lay_users, true)
        when(items.size){
            3->{
                imStar3.setVisibleWithTag()
                imStar2.setVisibleWithTag()
                imStar1.setVisibleWithTag()
                ImageUtils.loadUrlWithMaxSize(imStar1, items[0], R.drawable.default_room_user)
                ImageUtils.loadUrlWithMaxSize(imStar2, items[1], R.drawable.default_room_user)
                ImageUtils.loadUrlWithMaxSize(imStar3, items[2], R.drawable.default_room_user)
            }
            2->{
                imStar3.visibility = View.GONE
                imStar2.setVisibleWithTag()
                imStar1.setVisibleWithTag()
                ImageUtils.loadUrlWithMaxSize(imStar1, items[0], R.drawable.default_room_user)
                ImageUtils.loadUrlWithMaxSize(imStar2, items[1], R.drawable.default_room_user)
            }
            1->{
                imStar3.visibility = View.GONE
                imStar2.visibility = View.GONE
                imStar1.setVisibleWithTag()
                ImageUtils.loadUrlWithMaxSize(imStar1, items[0], R.drawable.default_room_user)
            }
            0->{
                imStar3.visibility = View.GONE
                imStar2.visibility = View.GONE
                imStar1.visibility = View.GONE
            }
        }
    }
}
