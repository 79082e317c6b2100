/*
 * Binds one chat feed row. setSpans fills the message and label text, the sender's name and head,
 * a bubble background taken from the sender's bubble decorator or from their level, and four
 * corner animation views. Every view lookup goes through findCachedView, which keeps findViewById
 * results in a map that clearFindViewByIdCache empties. setExpanded switches the label between one
 * and five lines; the label click, the check image click and model.enterFlag all drive it. The
 * holder is rebound for other rows, so setSpans clears listeners and resets the name, width and
 * padding for rows that are not received messages.
 */
package com.welnotix.android.activity.mobile.room.holder

import android.content.res.Resources
import android.graphics.NinePatch
import android.graphics.drawable.NinePatchDrawable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.FeedAdapter
import com.welnotix.android.activity.mobile.room.view.FeedBackgroundView
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.From
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.DownloadManager
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.SecurityUtils
import com.welnotix.android.utils.NineChunkUtils
import com.welnotix.android.widget.LinkMovementClickMethod
import com.welnotix.android.widget.common.GuardImageHead
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.chat.mobile_spannable_string.ChatItemModel
import com.welnotix.android.widget.live.chat.mobile_spannable_string.MobileChatString
import com.welnotix.android.widget.live.chat.spannable_string.BaseChatString
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.zallevan.android.R

import java.io.File
import java.util.HashMap

import pl.droidsonroids.gif.MessageTextView

class ChatItemViewHolder(view: View) : FeedAdapter.CommonViewHolder(view) {
    var labelView = this.findCachedView(R.id.tvLabel) as MessageTextView?
    var messageTextView = this.findCachedView(R.id.id_live_message_text) as MessageTextView?
    var messageBgIcon = this.findCachedView(R.id.id_live_message_bg_icon) as ImageView?
    var checkImage = this.findCachedView(R.id.image_check) as ImageView?
    var headImage = this.findCachedView(R.id.im_head) as GuardImageHead?
    var processUserInfo: MobileChatString.ProcessUserInfo? = MobileChatString.ProcessUserInfo()

    /**
     * A transparent highlight hides the press tint on clickable spans, and the link movement
     * method lets those spans receive taps.
     */
    init {
        messageTextView?.let {
            it.highlightColor = it.context.resources.getColor(android.R.color.transparent)
            it.movementMethod = LinkMovementClickMethod.getInstance()
        }
    }


    /**
     * Returns at once when spans is null, so the row keeps whatever it showed from its last bind.
     */
    fun setSpans(spans: Array<SpannableStringBuilder>?, chatFrame: Int, message: Any?, model: ChatItemModel? = null) {
        if (spans == null) {
            return
        }
        // Old click listeners are removed first, because this holder may still carry handlers from
        // the row it showed before.
        labelView?.setOnClickListener(null)
        messageTextView?.setOnClickListener(null)

        messageTextView?.movementMethod = LinkMovementClickMethod.getInstance()
        labelView?.movementMethod = LinkMovementClickMethod.getInstance()

        // The label's current maxLines decides the toggle. A value of 1 counts as collapsed and
        // expands to 5 lines; any other value collapses it. enterFlag records the new state when a
        // model is given.
        findCachedView(R.id.tvLabel)!!.setOnClickListener {
            val tvLabel = findCachedView(R.id.tvLabel)!! as MessageTextView
            if (tvLabel.maxLines == 1) {
                //展开
                setExpanded(true)
                model?.enterFlag = true
            } else {
                //收起
                setExpanded(false)
                model?.enterFlag = false
            }
        }

        // Flips enterFlag and applies it. This does nothing when no model was passed.
        findCachedView(R.id.image_check)!!.setOnClickListener {
            model?.let {
                //收起展开标识
                model.enterFlag = model.enterFlag.not()
                setExpanded(model.enterFlag)
            }
        }


        var from: From? = null
        var drawable: NinePatchDrawable? = null
        // Default background resource. The level branch below may replace it; a drawable built
        // from a bubble image takes precedence at the end.
        var feedRadmonBg = R.drawable.bg_feed_item_default
        if (message is Message.ReceiveModel) {
            from = message.from


            // Snapshot of the sender for the long-press notice. The level comes from the sender's
            // spendCoin through LevelUtils.
            val chatUserInfo = ChatUserInfo(from.id, from.cuteNum, from.nickName, from.pic, from.vipType, from.type, LevelUtils.getLevelInfo(from.spendCoin).level, false)
            val longClickListener = View.OnLongClickListener {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PUBLIC_MESSAGE_REMIND, chatUserInfo)
                return@OnLongClickListener true
            }

            // A long press on either the head or the nick name posts the same
            // PUBLIC_MESSAGE_REMIND notification with chatUserInfo.
            headImage?.isLongClickable = true
            findCachedView(R.id.tvNickName)?.isLongClickable = true
            headImage?.setOnLongClickListener(longClickListener)
            findCachedView(R.id.tvNickName)?.setOnLongClickListener(longClickListener)



            (findCachedView(R.id.tvNickName) as TextView).text = message.from.nickName

            from = message.from




            // processUserInfo is one instance reused on every bind. Its fields are overwritten
            // here before getNameColor reads them to colour the nick name.
            processUserInfo?.let {


                from?.let { item ->
                    it.vipType = item.vipType
                    it.rank = item.mVip
                    it.specialLevel = item.groupInfo.guardType
                    it.priority = BaseChatString.mMobileNickNameColor
                }


                (findCachedView(R.id.tvNickName) as TextView).setTextColor(MobileChatString().getNameColor(it))


                // Tapping the head or the name opens the user panel for the sender's id.
                headImage?.setOnClickListener {
                    UserInfoDialogNew(it.context).showOperatePanelWithUid(message.from.id)
                }

                (findCachedView(R.id.tvNickName) as TextView?)?.setOnClickListener {
                    UserInfoDialogNew(it.context).showOperatePanelWithUid(message.from.id)
                }

            }
            
            if (model != null) {
                // The guard frame is set only when a model is passed. A missing ornament dress-up
                // gives an empty picture string.
                headImage?.setGuardType(from!!.groupInfo.guardType, from!!.pic ?: "", Cache.findDressUpById(from!!.decorator.ornaments)?.picture
                        ?: "")
            }


            //气泡
            var androidBackgroundImage = Cache.findDressUpById(from!!.decorator.bubble)?.androidBackgroundImage ?: ""
            // androidBackgroundImage is empty when the sender has no bubble dress-up, and that
            // sends the code to the level branch.
            val decodeBitmap = ImageUtils.loadCachedBitmap(androidBackgroundImage)



            val layoutParams = (findCachedView(R.id.layMessage) as LinearLayout).layoutParams
            // With a bubble set there are two cases. If the bitmap is cached, a nine-patch is
            // built from a chunk computed from it. If it is not cached, the image is downloaded
            // under its MD5 name into the download dir and this bind falls back to feedRadmonBg.
            // In both cases the message box is 205dp wide.
            if (androidBackgroundImage.isNotEmpty()) {
                if (decodeBitmap != null) {
                    val np = Resources.getSystem().let {
                        val ninePatchChunk = NineChunkUtils.buildNinePatchChunk(decodeBitmap)
                        NinePatch(decodeBitmap, ninePatchChunk)
                    }
                    // The drawable is built with the system Resources, not the view's context
                    // resources.
                    drawable = NinePatchDrawable(Resources.getSystem(), np)
                } else {
                    val file = ShowConfig.getDownloadDir() + File.separator + SecurityUtils.MD5.encode(androidBackgroundImage)
                    DownloadManager.getInstance().download(androidBackgroundImage, file, null)
                    LogUtils.error("ChatItemViewHolder", "set .9 failed :$androidBackgroundImage not exist ")
                }
                layoutParams.width = DisplayUtils.dpToPx(205)
                feedRadmonBg = R.drawable.bg_feed_item_default
            } else {
                // Without a bubble the box is 215dp wide and the background follows message.level.
                // For example, level 28 fails the 30 check, passes the 26 check, and gets
                // bg_feed_item_level_135.
                layoutParams.width = DisplayUtils.dpToPx(215)
                val level = message.level
                feedRadmonBg = when {
                    level >= 30 -> R.drawable.bg_feed_item_level_179
                    level >= 26 -> R.drawable.bg_feed_item_level_135
                    level >= 17 -> R.drawable.bg_feed_item_level_66
                    else -> R.drawable.bg_feed_item_default
                }

                (findCachedView(R.id.layMessageParent) as RelativeLayout).setPadding(0, 0, 0, 0)
            }
            (findCachedView(R.id.layMessage) as LinearLayout).layoutParams = layoutParams
        } else {
            // Rows that are not received messages drop all head and name handlers and clear the
            // name. Because from stays null, the corner views below get empty image strings.
            headImage?.setOnClickListener(null)
            headImage?.setOnLongClickListener(null)
            headImage?.isLongClickable = false
            findCachedView(R.id.tvNickName)?.setOnClickListener(null)
            findCachedView(R.id.tvNickName)?.setOnLongClickListener(null)
            findCachedView(R.id.tvNickName)?.isLongClickable = false
            (findCachedView(R.id.tvNickName) as TextView?)?.text = ""
            val layoutParams = (findCachedView(R.id.layMessage) as LinearLayout).layoutParams
            layoutParams.width = DisplayUtils.dpToPx(215)
            (findCachedView(R.id.layMessage) as LinearLayout).layoutParams = layoutParams
            (findCachedView(R.id.layMessageParent) as RelativeLayout).setPadding(0, 0, 0, 0)
        }


        //动态气泡
        (findCachedView(R.id.feedBackgroundViewLT) as FeedBackgroundView).showSvga(0, Cache.findDressUpById(from?.decorator?.bubble)?.topLeftImage
                ?: "")

        (findCachedView(R.id.feedBackgroundViewRT) as FeedBackgroundView).showSvga(0, Cache.findDressUpById(from?.decorator?.bubble)?.topRightImage
                ?: "")

        (findCachedView(R.id.feedBackgroundViewLB) as FeedBackgroundView).showSvga(0, Cache.findDressUpById(from?.decorator?.bubble)?.bottomLeftImage
                ?: "")

        (findCachedView(R.id.feedBackgroundViewRB) as FeedBackgroundView).showSvga(0, Cache.findDressUpById(from?.decorator?.bubble)?.bottomRightImage
                ?: "")


        // For received messages the extra flag is true when the bubble has a top-left image or the
        // sender is a guard. Local messages use the call without that flag.
        val spannableStringBuilder = if (message is Message.ReceiveModel) {
            //来自服务器的消息。
            bindExpression(spans, messageTextView!!, labelView!!, checkImage!!, Cache.findDressUpById(from?.decorator?.bubble)?.topLeftImage?.isNotBlank() == true
                    || message.from.isGuard)

        } else {
            //来自本地发出的消息
            bindExpression(spans, messageTextView!!, labelView!!, checkImage!!)
        }
        // A line from no user (sender id 0, the PP call's 提示 notices) shows no identity icons: its id only matched
        // the unset top-3 and owner ids, and the label showed words that are no part of the message
        if (from?.id == 0L) {
            labelView?.text = ""
        }



        messageTextView?.text = spannableStringBuilder
        //设置背景
        if (drawable != null) {
            (findCachedView(R.id.layMessageParent) as RelativeLayout).background = drawable
        } else {
            // Used whenever no nine-patch was built, including while a bubble image is still
            // downloading.
            setViewBackground(findCachedView(R.id.layMessageParent) as RelativeLayout, feedRadmonBg)
        }
        // clear spannableStringBuilder
        spannableStringBuilder.clearSpans()
        spannableStringBuilder.clear()
    }

    /**
     * Expanded means 5 lines at wrap-content width; collapsed means 1 line at a fixed 460dp.
     * checkImage's selected state mirrors the result. This method does not write enterFlag, so
     * callers keep the model in step.
     */
    fun setExpanded(expend: Boolean) {
        if (expend) {
            (findCachedView(R.id.tvLabel) as MessageTextView).maxLines = 5
            (findCachedView(R.id.tvLabel) as MessageTextView).layoutParams = (findCachedView(R.id.tvLabel) as MessageTextView).layoutParams.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            (findCachedView(R.id.tvLabel) as MessageTextView).maxLines = 1
            (findCachedView(R.id.tvLabel) as MessageTextView).layoutParams = (findCachedView(R.id.tvLabel) as MessageTextView).layoutParams.apply {
                width = DisplayUtils.dpToPx(460)
            }
        }
        checkImage?.isSelected = expend
    }


    /**
     * After this, every lookup goes back to findViewById until the map is filled again.
     */
    fun clearFindViewByIdCache() {
        viewCache4?.clear()
    }


    //此处增加缓存，提高获取view的效率
    private var viewCache4: HashMap<Int, View?>? = null

    /**
     * The map is created lazily. A lookup that returns null is stored as null, so a missing id is
     * searched again on each call, since a null value reads the same as an absent key. When
     * containerView is null, the method returns null and caches nothing.
     */
    fun findCachedView(v: Int): View? {
        if (viewCache4 == null) {
            viewCache4 = HashMap()
        }

        var view = viewCache4!![v]
        if (view == null) {
            val container = containerView ?: return null
            view = container.findViewById(v)
            viewCache4!![v] = view
        }
        return view
    }


}
