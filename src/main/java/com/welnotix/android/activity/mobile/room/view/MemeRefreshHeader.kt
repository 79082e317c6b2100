/*
 * Pull-down refresh header that inflates its own layout, loads a looping SVGA animation from
 * assets into gifView, and changes a tip text and that animation to match the refresh state.
 * onStateChanged drives everything. Refreshing shows the loading text and starts the animation.
 * PullDownToRefresh shows the release text only. PullDownCanceled, RefreshFinish and None all call
 * hideTip, which clears the text and hides the stopped animation. Detaching from the window also
 * stops the animation.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.internal.InternalClassics
import com.zallevan.android.R

/**
 * 自定义下拉刷新头部
 * - 刷新中播放 refresh_loding.svga 动画
 * - 松开立即刷新 / 加载中 提示文案特殊处理
 */
class MemeRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InternalClassics<ClassicsHeader>(context, attrs, defStyleAttr), RefreshHeader {

    init {
        // Inflated with attachToRoot true so the layout's views become children of this header;
        // this has to happen before initSvgaAnimation, whose findViewById needs gifView to exist.
        LayoutInflater.from(context).inflate(R.layout.layout_meme_refresh_header, this, true)
        initSvgaAnimation(context)
    }

    /**
     * 初始化 SVGA 动画
     */
    private fun initSvgaAnimation(context: Context) {
        val svgaImageView = findViewById<SVGAImageView>(R.id.gifView)

        // The view is given its drawable only inside onComplete, once decoding has finished, not
        // during construction.
        SVGAParser.shareParser().decodeFromAssets("svga/refresh_loding.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                svgaImageView?.setImageDrawable(SVGADrawable(svgaVideoEntity))
                svgaImageView?.setLoops(0) // 0 表示无限循环
            }

            override fun onError() {
            }
        })
    }

    /**
     * 显示提示并播放动画
     */
    private fun showTip(tipText: String, showAnimation: Boolean = false) {
        // Views are looked up on every call rather than cached, so these helpers only depend on
        // the layout inflated in init.
        val tvTips = findViewById<TextView>(R.id.tvTips)

        tvTips.text = tipText

        // With showAnimation false, the animation view's visibility and playback are left as they
        // were, so a view hidden by an earlier hideTip stays hidden.
        if (showAnimation) {
            // 启动 SVGA 动画并显示
            findViewById<SVGAImageView>(R.id.gifView)?.startAnimation()
            findViewById<SVGAImageView>(R.id.gifView)?.visibility = View.VISIBLE
        }
    }

    /**
     * 隐藏提示
     */
    private fun hideTip(stopText: String = "") {
        val tvTips = findViewById<TextView>(R.id.tvTips)

        tvTips.text = ""
        val gifView = findViewById<SVGAImageView>(R.id.gifView)
        // 停止 SVGA 动画
        if (gifView != null) {
            gifView.stopAnimation()
            gifView.visibility = View.GONE
        }
    }

    /**
     * 停止 GIF 动画
     */
    fun stopGifAnimation() {
        findViewById<SVGAImageView>(R.id.gifView)?.stopAnimation()
        findViewById<ImageView>(R.id.gifView)?.clearAnimation()
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        return super.onFinish(refreshLayout, success)
    }

    /**
     * 状态变化监听
     */
    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // The superclass handling runs before the tip and animation changes below.
        super.onStateChanged(refreshLayout, oldState, newState)

        when (newState) {
            RefreshState.Refreshing -> {
                // 加载中：显示加载中文字 + 播放 GIF 动画
                showTip("加载中", showAnimation = true)
            }

            RefreshState.PullDownCanceled -> {
                // 取消下拉：隐藏提示
                hideTip()
            }
            RefreshState.PullDownToRefresh -> {
                // 松开立即刷新
                showTip("松开立即刷新", showAnimation = false)
            }
            RefreshState.RefreshFinish -> {
                // 刷新完成：隐藏提示 + 停止 GIF 动画
                hideTip()
            }
            RefreshState.None -> {
                // 空闲状态：隐藏提示 + 停止 GIF 动画
                hideTip()
            }
            else -> {
                // 其他状态保持默认行为
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops playback when the header leaves the window, even if no state change has hidden it
        // first.
        stopGifAnimation()
    }

}
