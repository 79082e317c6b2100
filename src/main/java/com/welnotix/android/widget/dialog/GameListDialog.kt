/*
 * Shows a bottom-anchored game list whose pager is filled with games filtered by the user's
 * game-permission level, with a row of dots tracking the pager's page. Opening asks other screens
 * to enter clean-screen mode, and closing asks them to leave it unless setCloseCleanMode(false)
 * was called. Each time the dialog appears, the show listener resets that flag, sets the pass
 * icon, optionally starts the invite animation and loads the list. The level is read once, at
 * construction. Dismissing unregisters requests under TAG and stops any running animation.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.autosize.utils.AutoSizeUtils
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.game.GameTipsDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.utils.GameUtil
import com.welnotix.android.widget.live.game.GameViewPager
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

/**
 * 游戏列表
 */
class GameListDialog(private val mContext: Context) :
    BaseDialog(mContext, R.layout.layout_game_list_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), View.OnClickListener {
    private val TAG = "GameListDialog"
    private val mGameViewPager: GameViewPager
    /**
     * The show listener sets this back to true on every show, so setCloseCleanMode(false) only
     * takes effect if it is called after the dialog has appeared.
     */
    private var mCloseCleanMode = true // 关闭是否需要出净屏模式

    private val mSVGAPlayView: SVGAImageView
    private val mPageIndicator: LinearLayout

    init {
        window?.setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
        val lp: WindowManager.LayoutParams? = window?.attributes
        // Zero dim keeps the screen behind the dialog undarkened.
        lp?.dimAmount = 0f
        window?.attributes = lp

        findViewById<View>(R.id.game_dialog_close).setOnClickListener(this)
        mGameViewPager = findViewById(R.id.game_view_pager)
        mSVGAPlayView = findViewById(R.id.svgaInvite)
        mPageIndicator = findViewById(R.id.game_page_indicator_view)
        // The pager reports its page count, which rebuilds the dots, and each page change, which
        // recolours them.
        mGameViewPager.setOnPageListener(object : GameViewPager.GamePageListener {
            override fun onPage(page: Int) {
                drawPageIndicatorPoint(mPageIndicator, page)
            }

            override fun setPageNum(pageNum: Int) {
                resetPageIndicator(mPageIndicator, pageNum)
            }
        })
        SensorsUtils.currentInstance.reportScreenView("Atc004")
        // Captured once, so a dialog that is kept and shown again uses the level from when it was
        // built; with no permission record it stays 1.
        var mLevel = 1 // 默认等级
        GameUtil.getGamePermission()?.let {
            mLevel = it.level
        }

        setOnShowListener {
            mCloseCleanMode = true
            if (PropertiesUtils.getYoungModeConfig().isGame_open) {
                findViewById<ImageView>(R.id.imgGamePass).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.imgGamePass).visibility = View.VISIBLE
            }

            var imageRef = R.drawable.icon_game_pass_none
            findViewById<ImageView>(R.id.imgGamePass).setBackgroundResource(imageRef)
            // Level 1, a lower level or no record keeps the none icon; level 2 gives the l icon,
            // and any level from 3 up gives the h icon.
            when {
                mLevel == 2 -> {
                    imageRef = R.drawable.icon_game_pass_l
                }
                mLevel >= 3 -> {
                    imageRef = R.drawable.icon_game_pass_h
                }
            }
            findViewById<ImageView>(R.id.imgGamePass).setBackgroundResource(imageRef)

            // The invite banner plays only when config enables it and the room is not in the
            // special mode.
            if (PropertiesUtils.isGameInviteShow() && LiveCommonData.getRoomMode() != LiveCommonData.modeSpecial) {
                startSvag()
            }
            val gamelist = GameUtil.getFilteredGameList(mLevel)

            // The pager is filled only for a logged-in user with a non-empty filtered list;
            // otherwise it keeps what it had.
            if (UserUtils.isLoggedIn() && !CheckUtils.isEmpty(gamelist)) {
                mGameViewPager.setGameList(this@GameListDialog, gamelist)
            }
        }

        mSVGAPlayView.setOnClickListener {
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("click_url", APIConfig.getH5Url() + "app/invite/v2")
            intent.putExtra("show_action_bar", false)
            context.startActivity(intent)
            // 神策埋点
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc004b001")
        }
        // The permission is read fresh here, with 0 and -1 passed when there is none; closing this
        // dialog also sends the clean-screen close unless it was disabled.
        findViewById<ImageView>(R.id.imgGamePass).setOnClickListener {
            var info = GameUtil.getGamePermission()
            var tips = GameTipsDialog(context)
            tips.showTips(info?.level ?: 0, info?.expireTime ?: -1)
            dismiss()
        }
    }

    private fun resetPageIndicator(indicator: LinearLayout, pageNum: Int) {
        indicator.apply {
            removeAllViews()
            // A single page gets no dots. For example, pageNum 1 gives 0 dots and pageNum 3 gives
            // 3 dots of 7dp with 4dp side margins. None is marked selected until onPage fires.
            val num = if (pageNum <= 1) 0 else pageNum
            for (i in 0 until num) {
                val imageView = ImageView(this@GameListDialog.context)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.setBackgroundResource(R.drawable.img_expression_point_normal)

                val lp = LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(7),
                    DisplayUtils.dpToPx(7)
                )
                lp.leftMargin = DisplayUtils.dpToPx(4)
                lp.rightMargin = DisplayUtils.dpToPx(4)

                addView(imageView, lp)
            }
        }

    }

    private fun setViewHeight(height: Int) {
        val rootView = findViewById<View>(R.id.rlRoot)
        val lp = rootView.layoutParams
        // The height is in dp and converted here: show() uses 400, and the root grows to 438 once
        // the invite animation has decoded.
        lp.height = AutoSizeUtils.dpToPx(context, height.toFloat())
        rootView.layoutParams = lp
    }

    private fun startSvag() {
        SVGAParser.shareParser()
            .decodeFromAssets("svga/game_banner_invite.svga", object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    setViewHeight(438)
                    mSVGAPlayView.visibility = View.VISIBLE
                    val drawable = SVGADrawable(videoItem)
                    mSVGAPlayView.setImageDrawable(drawable)
                    // A loop count of 0 makes the SVGA player repeat without end, which is why
                    // dismiss stops it.
                    mSVGAPlayView.loops = 0
                    mSVGAPlayView.startAnimation()
                }

                // On a parse failure the view and the height stay as they were.
                override fun onError() {
                }
            })
    }

    override fun dismiss() {
        super.dismiss()
        RetrofitManager.unregister(TAG)
        if (mCloseCleanMode) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE)
        }
        // stopAnimation(true) also clears the drawn frame, so a reshow starts clean.
        if (mSVGAPlayView.isAnimating) {
            mSVGAPlayView.stopAnimation(true)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.game_dialog_close -> dismiss()
        }
    }

    fun setCloseCleanMode(isCloseClean: Boolean) {
        mCloseCleanMode = isCloseClean
    }

    override fun show() {
        super.show()
        setViewHeight(400)
        window?.setGravity(Gravity.BOTTOM)
        // Paired with the close notice sent in dismiss when mCloseCleanMode is set.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE)
    }

    companion object {
        @JvmField
        var isGameing = false
        /**
         * Marks only the child at index as selected and all others as normal; an index outside the
         * children leaves every dot normal.
         */
        private fun drawPageIndicatorPoint(layout: LinearLayout, index: Int) { // 小点
            val pointCount = layout.childCount
            for (i in 0 until pointCount) {
                val item = layout.getChildAt(i)
                if (index == i) {
                    item.setBackgroundResource(R.drawable.img_mobile_expression_point_selected)
                } else {
                    item.setBackgroundResource(R.drawable.img_mobile_expression_point_normal)
                }
            }
        }
    }
}
