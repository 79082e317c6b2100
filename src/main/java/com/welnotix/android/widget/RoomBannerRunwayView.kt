/*
 * Shows live-room messages one at a time in a horizontally scrolling marquee, with a coloured
 * gradient strip, a leading icon and an SVGA plane animation. Broadcasts, gift notices, message
 * templates and noble upgrades arrive through DataChangeNotification in onDataChanged; they are
 * filtered, then either shown at once when the marquee is idle or put on the shared RoomRunWayData
 * deque. The inner LargeMarqueeLayout calls onChildViewBuild to build each row and reports
 * scroll-in, stop and completion back to this view. Those callbacks run the background, slide-in
 * and width-shrink animations, and post runnables on mhandler that pull the next message. destroy
 * unregisters the observers and then calls release.
 */
package com.welnotix.android.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.cloudapi.data.MessageTemplate
import com.welnotix.android.cloudapi.result.NobleDetailResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.AnimationUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.GiftPreasureTest
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.util.CountDownWorker
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.EmoticonUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.utils.MessageUtils
import com.welnotix.android.utils.RoomRunWayData
import com.welnotix.android.utils.RunBannerJumpHelper
import com.welnotix.android.utils.setVisibleWithTag
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.marquee.LargeMarqueeLayout
import com.welnotix.android.widget.live.marquee.spannable_string.BroadCastString
import com.noober.background.drawable.DrawableCreator
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

import org.json.JSONObject

import pl.droidsonroids.gif.MessageTextView

/**
 * 炫彩跑道
 */

class RoomBannerRunwayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), OnDataChangeObserver, LargeMarqueeLayout.ScrollStateChangedListener,
    LargeMarqueeLayout.OnChildViewBuildListener,
    LargeMarqueeLayout.OnScrollCompletedListener {

    /**
     * The deque comes from RoomRunWayData, so queued messages are not owned by this view alone;
     * enqueueData uses both ends, pushing priority templates to the front and dropping from the
     * front when full.
     */
    private val dataQueue = RoomRunWayData.runWayQueue

    /**
     * Created lazily by initInflater and reused for every row.
     */
    var inflater: LayoutInflater? = null

    /**
     * 颜色
     */
    var colorStart: MutableList<Int>? = null

    /**
     * colorStart and colorEnd each get three colours in initColors and are read in pairs at the
     * same index by applyBackground.
     */
    var colorEnd: MutableList<Int>? = null

    var planeSvga: SVGAImageView? = null

    /**
     * Counts backgrounds drawn; applyBackground takes it modulo 3 to pick the colour pair and
     * increments it once per call.
     */
    var playTimes = 0

    /**
     * drawableMoon and drawableYear are built on first use for the matching icon and reused on
     * later plays.
     */
    var drawableMoon: Drawable? = null

    var drawableYear: Drawable? = null

    /**
     * Drives the width shrink in startScrollOut; stopAnimations cancels it.
     */
    var countDownWorker: CountDownWorker? = null

    /**
     * Set once the plane SVGA has decoded, so later scroll-ins only restart it instead of parsing
     * the asset again.
     */
    var isLodeComplete = false

    /**
     * Depends on the inflated layout: the first child must be a ViewGroup whose child at index 2
     * is the LargeMarqueeLayout, otherwise the casts throw.
     */
    private fun getChild(): LargeMarqueeLayout {
        val child0 = getChildAt(0)
        return (child0 as ViewGroup).getChildAt(2) as LargeMarqueeLayout
    }

    /**
     * Takes the first queued message whose room matches the current room and removes it, so
     * messages for this room jump ahead of others. Without a match it takes the head. showNext
     * only calls this when the queue is not empty.
     */
    private fun getCurrentRoomOrFirstMessage(): Any {
        val iterator = dataQueue.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (isCurrentRoom(next)) {
                iterator.remove()
                return next
            }
        }
        return dataQueue.poll()
    }

    /**
     * When the queue is empty, the marquee is not scrolling and hide mode is off, the message
     * skips the queue and is shown directly. Otherwise, at maxQueueSize (30) the head is dropped
     * first. Templates with source 2 or 4 then go to the front, and everything else goes to the
     * tail. Example: 30 queued and a plain gift arrives; the head goes, size 29, then the gift is
     * appended, size 30.
     */
    private fun enqueueData(data: Any) {
        val marqueeLayout = getChild()
        if (marqueeLayout != null) {
            if (dataQueue.size == 0 && !marqueeLayout.scrolling &&
                !BroadCastRoomActivity.isHideMode()
            ) {
                setIconForData(data)
                marqueeLayout.displayMessage(data)
                return
            }
            if (dataQueue.size >= maxQueueSize) {
                dataQueue.pollFirst()
            }

            if (data is MessageTemplate) {
                val template = data
                if (template.source == 2 || template.source == 4) {
                    dataQueue.offerFirst(data)
                    return
                }
            }

            dataQueue.offer(data)
        }
    }

    /**
     * Colours the strip behind the text according to resId, which setIconForData sets just before
     * a message is displayed. The year and moon icons get their fixed cached gradients. Any other
     * icon gets a fresh gradient from the rotating colour pairs.
     */
    private fun applyBackground() {

        if (context == null) {
            return
        }

        // startPosition reads playTimes before the postfix increment on the next line, so both
        // colours use the same index. Example: playTimes 4 gives index 1 for both and leaves
        // playTimes at 5.
        val startPosition = colorStart?.get(playTimes % 3)
        val endPosition = colorEnd?.get(playTimes++ % 3)

        if (resId == R.drawable.pic_icon_year) {
            val color1 = Color.parseColor("#DD460C")
            val color2 = Color.parseColor("#FFBD41")

            if (drawableYear == null) {
                drawableYear =
                        DrawableCreator.Builder().setCornersRadius(DisplayUtils.dpToPx(20).toFloat())
                                .setGradientColor(color1, color2)
                                .setGradientAngle(180).build()
            }

            val bgImgView = findViewById<ImageView>(R.id.im_bg)


            bgImgView.background = drawableYear
        } else if (resId == R.drawable.pic_moon) {
            val color1 = Color.parseColor("#692BA7")
            val color2 = Color.parseColor("#24477D")

            if (drawableMoon == null) {
                drawableMoon =
                        DrawableCreator.Builder().setCornersRadius(DisplayUtils.dpToPx(20).toFloat())
                                .setGradientColor(color1, color2)
                                .setGradientAngle(180).build()
            }

            val bgImgView = findViewById<ImageView>(R.id.im_bg)


            bgImgView.background = drawableMoon
        } else {

            // The !! relies on initColors having filled both lists, which init does.
            val drawable = DrawableCreator.Builder().setCornersRadius(DisplayUtils.dpToPx(20).toFloat())
                .setGradientColor(startPosition!!, endPosition!!)
                .build()

            val bgImgView = findViewById<ImageView>(R.id.im_bg)
            bgImgView.background = drawable
        }
    }

    private fun initInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
    }

    /**
     * data and reuseView are not used, so a new view is inflated for every row. The layout id is
     * stored as a tag under view_poll_res_id. The !! throws if no inflater could be obtained.
     */
    private fun inflateLayout(data: Any?, reuseView: View?, resId: Int): View {
        initInflater()
        val view: View? = if (inflater == null) {
            null
        } else {
            inflater!!.inflate(resId, null, false)
        }
        view?.setTag(R.string.view_poll_res_id, resId)
        return view!!
    }

    /**
     * Makes the strip and icon visible and restores full width, undoing the shrink from a previous
     * startScrollOut. The whole view then slides in over scrollInTimeOf (1500 ms).
     */
    private fun startScrollInAnim() {
        findViewById<ImageView>(R.id.im_bg).setVisibleWithTag()
        findViewById<ImageView>(R.id.imPlent).setVisibleWithTag()
        resetBackgroundWidth()
        startAnimation(
            AnimationUtils.createTranslateAnimation(
                1, 1.0f, 1, 0.0f, 1, 0.0f, 1, 0.0f,
                scrollInTimeOf, false
            )
        )
        // Removing first keeps back-to-back scroll-ins from stacking icon fades; the fade starts
        // when the slide-in ends.
        mhandler.removeCallbacks(scrollInAnimRunable)
        mhandler.postDelayed(scrollInAnimRunable, scrollInTimeOf)
    }

    // 判断消息对应的房间是否为当前房间
    private fun isCurrentRoom(data: Any): Boolean {
        var roomId = 0L
        if (data is Message.BroadCastModel) {
            roomId = data.data.roomId
        } else if (data is Message.SendGiftModel) {
            roomId = if (data.data.companion_room_id > 0L) data.data.companion_room_id else data.data.roomId
        } else if (data is MessageTemplate) {
            val href: CharSequence? = data.href
            if (href == null || href.length == 0) {
                return false
            }
            try {
                roomId = MessageUtils.getThirdSegment(data.href).toString().toLong()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return LiveCommonData.getStarId() == roomId
    }

    /**
     * Templates with source 1 and gift models use the track layout; everything else uses the
     * default layout. The row is then filled with text, icons and a click handler chosen by the
     * message's runtime type.
     */
    override fun onChildViewBuild(tag: Any?, reuseView: View?): View {
        val type: Int
        type = if (tag is MessageTemplate) {
            if (tag.source != 1) R.layout.layout_gift_banner_default
            else {
                R.layout.layout_gift_banner_track
            }
        } else if (tag is Message.SendGiftModel) {
            R.layout.layout_gift_banner_track
        } else {
            R.layout.layout_gift_banner_default
        }
        val view = inflateLayout(tag, reuseView, type)
        if (tag != null) {
            if (tag is NobleDetailResult) {
                val tvContent = view.findViewById<TextView>(R.id.tvDefaultContent)

                val info = tag
                tvContent.text = "祝贺" + info.nickname + "的么么贵族升级为" +
                        LevelUtils.getNobleLevelName(info.level.toLong()) + ", 成为贵族获得尊享特权"

                // Tapping a noble row publishes ISSUE_OPEN_HIBRID_WINDOW with a JSON body of type
                // popupWindow and the noble URL, leaving the opening to whoever observes that key.
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val data = JSONObject()
                        data.put("type", "popupWindow")
                        val h5_2339Flint = PropertiesUtils.getH5_2339Flint()
                        data.put("url", h5_2339Flint.nobleUrl)
                        DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, data.toString())
                    }

                })
            }

            if (tag is Message.BroadCastModel) {
                val dataBean = tag.data

                // Emoticons are loaded into the builder with white, the builder is set as the
                // text, and then they are loaded again with the 80% black colour, so the second
                // colour is the last one applied to the spans.
                val builder = BroadCastString(context, tag)
                EmoticonUtils.loadEmoticon(
                    context,
                    view.findViewById<MessageTextView>(R.id.tvDefaultContent),
                    builder, 0, builder.length, resources.getColor(R.color.white),
                    com.zallevan.android.R.array.expression_codes, false
                )

                view.findViewById<MessageTextView>(R.id.tvDefaultContent).text = builder

                val colorString = context.resources.getColor(R.color.black_color_80p)
                EmoticonUtils.loadEmoticon(
                    context,
                    view.findViewById<MessageTextView>(R.id.tvDefaultContent),
                    builder, 0, builder.length, colorString, com.zallevan.android.R.array.expression_codes, false
                )

                val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
                if (imgIcon != null) {
                    imgIcon.setImageResource(R.drawable.icon_gift_banner_default)
                }

                // Does nothing when the current user owns the room. Otherwise it recolours the
                // whole text, enters the broadcast's room with its own room type, and records the
                // click event.
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (LiveCommonData.isOwnerMe()) {
                            return
                        }
                        builder.setSpan(ForegroundColorSpan(Color.parseColor("#f2221f1f")), 0, builder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        RunBannerJumpHelper.enterRoom(
                            context,
                            dataBean.roomId,
                            dataBean.roomType,
                            tag,
                            SensorsConfig.VideoChannelType.MARQUEE_ONCLICK
                        )
                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b028")
                    }

                })


            }



            if (tag is Message.SendGiftModel) {
                val dataBean = tag.data
                val giftBean = dataBean.gift

                val iconPath = GiftUtils.getGiftPicUrl(
                    giftBean.id
                )
                ImageUtils.loadUrlWithMaxSize(view.findViewById(R.id.imgGift), iconPath, R.drawable.default_gift_icon)
                var builder: SpannableString =SpannableString("")
                var giftBean_ = tag.data.gift
                // The red-envelope text highlights the sender's name from 0 and the receiver's
                // name from nameLength + 3, where 3 is the length of " 在 ". Example: sender "Ann"
                // is white over 0..3, and the receiver name starts at 6.
                if (giftBean_.giftType == 1) {
                    val real = tag.data.from.nickName + " 在 " + tag.data.to.nickName + " 房间派发大红包啦，赶快来抢>"
                    val nameLength = tag.data.from.nickName.length

                    builder = SpannableString(real).also {
                        it.setSpan(ForegroundColorSpan(Color.WHITE), 0, nameLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        it.setSpan(
                                ForegroundColorSpan(Color.parseColor("#FFFCDDAE")), nameLength + 3,
                                nameLength + 3 + tag.data.to.nickName.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                } else {
                    // The prefix "恭喜  " is four characters, so the receiver span starts at 4. The
                    // sender span starts right after realText. The count suffix appears only above
                    // one; a count of 3 gives "x3".
                    val realText = "恭喜  " + tag.data.to.nickName + "  收到 "
                    val countString = if (tag.data.gift.count > 1L) "x" + tag.data.gift.count else ""


                    val real = realText + tag.data.from.nickName + "  " + tag.data.gift.name + " " + countString + ", 快来围观吧>"

                    builder = SpannableString(real).also {
                        it.setSpan(
                            ForegroundColorSpan(Color.WHITE), 4,
                            4 + tag.data.to.nickName.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        it.setSpan(
                            ForegroundColorSpan(Color.parseColor("#FEF800")),
                            realText.length,
                            realText.length + tag.data.from.nickName.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }

                view.findViewById<MessageTextView>(R.id.tvContent).text = builder

                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        if (LiveCommonData.isOwnerMe()) {
                            return
                        }
                        try {

                            val text: Editable = SpannableStringBuilder()
                            text.append(builder)


                            // Like isCurrentRoom, a positive companion room id wins over the
                            // gift's own room id.
                            var roomId = if (tag.data.companion_room_id > 0) tag.data.companion_room_id else tag.data.getRoomId()

                            RunBannerJumpHelper.enterRoom(context, roomId, RoomType.MOBILE, tag, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b028")

                    }

                })
            }

            // For source 1 templates whose first item's image has "gift" as its second segment,
            // the gift icon is looked up in Cache by the third segment and loaded. That item is
            // then removed so buildTemplateText does not render it. Because this mutates the
            // message, building a row again for the same tag no longer finds the gift item.
            if (tag is MessageTemplate) {
                if (tag.source == 1 && tag.items.get(0) != null && tag.items[0].img != null && StringUtils.isEqual(
                        MessageUtils.getSecondSegment(tag.items[0].img), "gift"
                    )
                ) {
                    val gift = tag.items[0].img
                    val param = MessageUtils.getThirdSegment(gift)
                    val giftBean = Cache.findGiftById(param.toLong())
                    val imgGift = view.findViewById<ImageView>(R.id.imgGift)


                    ImageUtils.loadUrlWithMaxSize(
                        imgGift,
                        giftBean.picUrl, R.drawable.default_gift_icon
                    )

                    tag.items.removeAt(0)
                }
                // useWhiteTextColor and refreshThemeColor bracket buildTemplateText; keep them
                // paired around that call.
                MessageUtils.useWhiteTextColor()
                val builder = MessageUtils.buildTemplateText(
                    context,
                    view.findViewById(if (tag.source == 1) R.id.tvContent else R.id.tvDefaultContent),
                    tag,
                    DisplayUtils.dpToPx(20),
                    resources.getColor(R.color.colorWhite)
                )
                MessageUtils.refreshThemeColor()

                val imgIcon = view.findViewById<ImageView>(R.id.imgIcon)
                if (imgIcon != null) {
                    imgIcon.setImageResource(if (tag.source == 2) R.drawable.icon_gift_banner_guard else R.drawable.icon_gift_banner_default)
                }

                if (tag.source == 1) {
                    val imgContent = view.findViewById<MessageTextView>(R.id.tvContent)
                    if (imgContent != null) {
                        imgContent.text = builder
                    }
                } else {
                    val tvContent = view.findViewById<MessageTextView>(R.id.tvDefaultContent)
                    tvContent.text = builder
                }

                // Source 16 publishes ISSUE_SHOW_TASK_DIALOG before the owner and empty-href
                // checks, so it fires even for the room owner. The href's second segment picks the
                // action and its third segment supplies the value. Example: segments "room" and
                // "8821" enter room 8821, and "user" opens that user's panel. Any other non-empty
                // type opens BannerActivity with the value as click_url.
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        if (tag.source == 16) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_TASK_DIALOG)
                        }
                        val templateHref = tag.href
                        if (LiveCommonData.isOwnerMe() || TextUtils.isEmpty(templateHref)) {
                            return
                        }
                        val type = MessageUtils.getSecondSegment(templateHref)
                        val value = MessageUtils.getThirdSegment(templateHref)
                        if (StringUtils.isEqual(type, "room")) {
                            try {
                                val roomId = value.toLong()
                                RunBannerJumpHelper.enterRoom(
                                    context, roomId, RoomType.MOBILE, tag,
                                    SensorsConfig.VideoChannelType.MARQUEE_ONCLICK
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        } else if (StringUtils.isEqual(type, "user")) {
                            try {
                                val userId = value.toLong()
                                val user = ChatUserInfo()
                                user.id = userId
                                UserInfoDialogNew(context).showOperatePanel(user)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (StringUtils.isNotEmpty(type)) {
                            val intent = Intent(context, BannerActivity::class.java)
                            intent.putExtra("title", "")
                            intent.putExtra("click_url", value)
                            intent.putExtra("hide_share", true)
                            this@RoomBannerRunwayView.context.startActivity(intent)
                        }

                        SensorsAutoTrackUtils.getInstance().trackEvent("A087b028")

                    }

                })
            }
        }
        return view
    }

    /**
     * Room changes and closed message views are handled before the null check, so they work even
     * without a value. Closing a message view retries showNext after 3000 ms.
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        if (IssueKey.ISSUE_SCROLL_BEFORE_ROOMINFO_CAHNGED == key) {
            resetAndHide()
        } else if (IssueKey.ISSUE_CLOSE_MESSAGE_VIEW == key) {
            mhandler.removeCallbacks(showNextAfterMeassageRunable)
            mhandler.postDelayed(showNextAfterMeassageRunable, 3000)
        }


        if (value == null) {
            return
        }



        // Templates are accepted only when the broadcast marquee is on, style and type are both 1,
        // and the source is not 1 unless the gift pressure test is enabled.
        if (IssueKey.MESSAGE_TEMPLATE == key && value is MessageTemplate && LiveCommonData.isBroadcastMarquee()) {
            val value_new = GiftPreasureTest.giftTestEnabled || value.source != 1

            if (value.style == 1 && value.type == 1 && value_new) {
                enqueueData(value)
            }
        } else if (IssueKey.ISSUE_NOBLE_LEVELUP == key) {
            // Only noble levels above 4 reach the runway.
            if (value is NobleDetailResult && value.level > 4) {
                enqueueData(value)
            }
        } else if (IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY == key && value is Message.SendGiftModel) {
            if (LiveCommonData.isBroadcastMarquee()) {
                enqueueData(value)
            }
        }

    }

    /**
     * Index-aligned start and end colours, three pairs in all, cycled by applyBackground.
     */
    private fun initColors() {
        colorStart = arrayListOf()

        colorEnd = arrayListOf()

        colorStart?.add(Color.parseColor("#FF275B"))
        colorStart?.add(Color.parseColor("#3568FF"))
        colorStart?.add(Color.parseColor("#FF3168"))

        colorEnd?.add(Color.parseColor("#FF5B33"))
        colorEnd?.add(Color.parseColor("#A742FF"))
        colorEnd?.add(Color.parseColor("#DB3DFF"))
    }

    /**
     * Undoes everything the scroll animations change: it restores the strip width, cancels the
     * shrink worker and clears the strip, view and plane animations.
     */
    private fun stopAnimations() {
        resetBackgroundWidth()

        countDownWorker?.cancel()

        val bgImgView = findViewById<ImageView>(R.id.im_bg)

        bgImgView.clearAnimation()

        clearAnimation()

        planeSvga?.stopAnimation()
        planeSvga?.clearAnimation()

    }

    /**
     * MATCH_PARENT replaces the pixel width written by the startScrollOut ticks.
     */
    private fun resetBackgroundWidth() {
        val bgImgView = findViewById<ImageView>(R.id.im_bg)

        var layoutParams = bgImgView.layoutParams

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        bgImgView.layoutParams = layoutParams
    }

    /**
     * Used on room change: the view is hidden, the marquee's pending items are reset and
     * animations are stopped. The shared queue is kept.
     */
    private fun resetAndHide() {
        visibility = View.INVISIBLE

        getChild().reset()

        stopAnimations()
    }

    override fun onScrollStarted() {
        setVisibleWithTag()
    }

    override fun onScrollStopped() {
        startScrollOut()
    }

    /**
     * Order matters: applyBackground reads resId set by setIconForData, and startScrollInAnim
     * restores the strip width. The plane asset is decoded from assets only until the first
     * success. After that the stored drawable is restarted. A decode error leaves the flag false,
     * so the next scroll-in tries again.
     */
    override fun onScrollInStarted() {
        setVisibleWithTag()
        applyBackground()
        startScrollInAnim()
        if (isLodeComplete) {
            planeSvga?.startAnimation()
            LogUtils.info(TAG, "startScroll 复用播放")
            return
        }
        if (context != null) {
            SVGAParser.shareParser().decodeFromAssets("svga/plane.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                    planeSvga?.setImageDrawable(SVGADrawable(svgaVideoEntity))
                    // One loop per scroll-in; each later scroll-in calls startAnimation again.
                    planeSvga?.loops = 1
                    planeSvga?.startAnimation()
                    isLodeComplete = true
                }

                override fun onError() {
                    isLodeComplete = false
                    LogUtils.info(TAG, "plane.svga error")
                }
            })
        }
        // The callback only logs and is reattached on each scroll-in that has to decode the asset.
        planeSvga?.setCallback(object : SVGACallback {
            override fun onFinished() {
                LogUtils.info(TAG, "onFinished")
            }

            override fun onStep(frame: Int, percentage: Double) {
                LogUtils.debug(TAG, "onStep")
            }

            override fun onRepeat() {
                LogUtils.info(TAG, "onRepeat")
            }

            override fun onPause() {
                LogUtils.info(TAG, "onPause")
            }
        })
    }

    override fun onScrollCompleted(needShowNext: Boolean) {

        showNextIfNeeded(needShowNext)
    }

    /**
     * isScrollComplete forces the marquee's scrolling flag off so a stuck flag cannot block the
     * next message. A message is shown only when the marquee is idle, hide mode is off and the
     * host activity is not finishing. In every other case the view hides itself once the marquee
     * has no items and is not scrolling.
     */
    fun showNext(isScrollComplete: Boolean = false) {
        val size = dataQueue.size
        if (size != 0) {
            val marquee = getChild()
            if (isScrollComplete) {
                if (marquee.scrolling) {
                    marquee.scrolling = false
                }
            }
            if (!marquee.scrolling && !BroadCastRoomActivity.isHideMode()) {
                val currentActivity: Activity? = ActivityManager.getActivity(context)
                if (currentActivity != null && !currentActivity.isFinishing()) {
                    val data = getCurrentRoomOrFirstMessage()
                    setIconForData(data)
                    marquee.displayMessage(data)
                    return
                }
            }
        }
        val marquee = getChild()
        if (marquee.currItemCount == 0
            && !marquee.scrolling
        ) {
            setVisibility(View.INVISIBLE)
        }
    }

    /**
     * Source 18 gets the year icon, 17 the moon icon, and all others the plant icon. The choice is
     * kept in resId for applyBackground.
     */
    fun setIconForData(data: Any) {
        var iconRes = R.drawable.icon_plant

        if (data is MessageTemplate) {
            if (data.source == 18) {
                iconRes = R.drawable.pic_icon_year
            } else if (data.source == 17) {
                iconRes = R.drawable.pic_moon
            }
        }
        resId = iconRes
        findViewById<ImageView>(R.id.imPlent).setImageDrawable(ContextCompat.getDrawable(context, resId))
    }

    /**
     * Captures the strip's current width and layout params once; a reused worker keeps the width
     * from when it was created.
     */
    fun startScrollOut() {
        var bgImgView = findViewById<ImageView>(R.id.im_bg)


        val layoutParams = bgImgView.layoutParams

        val width = bgImgView.width

        // The condition itself calls start() on an existing worker. A new worker is built and
        // started only when there is none or start() returns null.
        if (countDownWorker == null || countDownWorker!!.start() == null) {
            countDownWorker = object : CountDownWorker(scrollOutTimeOf, 15) {
                override fun onTick(millisFromStart: Long) {

                    // Width is the elapsed fraction of scrollOutTimeOf times the captured width.
                    // Example: 150 ms into 300 ms with a width of 600 px gives 300 px. The strip
                    // is hidden on finish.
                    layoutParams.width =
                            (1.0f * millisFromStart / scrollOutTimeOf * width).toInt()

                    findViewById<ImageView>(R.id.im_bg).layoutParams = layoutParams

                }

                override fun onFinish() {
                    findViewById<ImageView>(R.id.im_bg).visibility = View.INVISIBLE
                }

            }

            countDownWorker!!.start()
        }

    }

    /**
     * Reports 1500 + 100 = 1600 ms to the marquee, a little longer than the slide-in itself.
     */
    override fun getScrollInAnimTime(): Long {
        return scrollInTimeOf + scrollInExtraTime
    }

    override fun getScrollOutAnimTime(): Long {
        return scrollOutTimeOf
    }

    /**
     * Writes the queue reference back to RoomRunWayData so pending messages survive this view,
     * then clears the marquee, animations, SVGA and every handler callback. Observers stay
     * registered; destroy removes them.
     */
    fun release() {
        visibility = View.GONE
        RoomRunWayData.runWayQueue = dataQueue
        getChild().clearAllMessages()
        stopAnimations()
        if (planeSvga != null) {
            planeSvga!!.clear()
        }
        planeSvga = null
        mhandler.removeCallbacksAndMessages(null)
    }

    /**
     * The layout must be inflated into this view before getChild can find the marquee. The
     * marquee's own queue is capped at 99, separately from maxQueueSize. MESSAGE_PARSE_GIFT_NOTIFY
     * is registered, but onDataChanged has no branch for it.
     */
    init {
        initInflater()
        inflater?.inflate(R.layout.layout_room_banner_runway, this, true) as LinearLayout?
        val marqueeLayout = getChild()
        marqueeLayout.setBuildChildViewListener(this)
        marqueeLayout.setOnScrollCompletedListener(this)
        marqueeLayout.setScrollStateChangedListener(this)
        marqueeLayout.enableHorizontal()
        marqueeLayout.setQueueMaxLength(99)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SCROLL_BEFORE_ROOMINFO_CAHNGED, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_TEMPLATE, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_MESSAGE_VIEW, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOBLE_LEVELUP, this)

        visibility = View.INVISIBLE

        initColors()
    }

    var showNextAfterMeassageRunable: Runnable = Runnable { showNext() }

    /**
     * Cap for dataQueue used by enqueueData.
     */
    private var maxQueueSize = 30

    var endScrollRunable: Runnable = Runnable { startScrollOut() }

    var scrollCompleteRunable: Runnable = Runnable { showNext() }

    /**
     * Written by setIconForData and read by applyBackground to choose the gradient.
     */
    var resId = R.drawable.icon_plant

    /**
     * Created with the constructing thread's looper, so every posted runnable runs on that thread.
     */
    val mhandler = Handler()

    private val scrollInTimeOf: Long = 1500L

    private val scrollInExtraTime: Long = 100L

    private val scrollOutTimeOf: Long = 300L

    /**
     * Runs when the slide-in ends: it reopens the showNextIfNeeded gate, then fades the icon out
     * over 1000 ms and sets it to GONE.
     */
    var scrollInAnimRunable: Runnable = Runnable {
        haveShowNextScrollAnim = true
        val animation = AnimationUtils.createAlphaAnimation(1.0f, 0.0f, 1000)
        findViewById<ImageView>(R.id.imPlent).startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animationListener: Animation?) {}
            override fun onAnimationEnd(animationListener: Animation?) {
                findViewById<ImageView>(R.id.imPlent).visibility = View.GONE
            }

            override fun onAnimationRepeat(animationListener: Animation?) {}
        })
    }

    var TAG = "runway"

    /**
     * Gate for showNextIfNeeded: scheduleScrollNext closes it and scrollInAnimRunable opens it
     * again.
     */
    var haveShowNextScrollAnim = true

    var scrollNextRunable: Runnable = Runnable { showNext(true) }

    var scrollRoomLoadTime = 400L

    fun destroy() {
        DataChangeNotification.getInstance().removeObserver(this)
        release()
    }

    /**
     * Only acts while the gate is open. Scroll-out starts 50 ms later and the next message follows
     * at 300 + 150 = 450 ms, after the 300 ms shrink has finished. Removing first avoids duplicate
     * chains.
     */
    fun showNextIfNeeded(needShowNext: Boolean) {
        if (haveShowNextScrollAnim && needShowNext) {
            mhandler.removeCallbacks(endScrollRunable)
            mhandler.removeCallbacks(scrollCompleteRunable)
            mhandler.postDelayed(endScrollRunable, 50)
            mhandler.postDelayed(scrollCompleteRunable, scrollOutTimeOf + 150)
        }
    }

    /**
     * Closes the gate and, after 400 ms, calls showNext(true), which clears a stale scrolling flag
     * before showing the next message.
     */
    fun scheduleScrollNext() {
        haveShowNextScrollAnim = false
        mhandler.removeCallbacks(scrollNextRunable)
        mhandler.postDelayed(scrollNextRunable, scrollRoomLoadTime)
    }

}
