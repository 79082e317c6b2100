/*
 * Presents a full-screen ranking dialog, anchored at the bottom, with an hourly tab and a headline
 * tab that swipe through a ViewPager tied to a ScrollableTabGroup. onActivityCreated configures
 * the dialog window and its analytics hooks. onViewCreated builds the tabs and wires every close
 * path: the close icon, the view_stub area, and dragging the BottomDragLayout far enough. The help
 * icon opens TopRankDialog, which loads a rule page into a web view.
 */
package com.welnotix.android.fragment.live

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

/**
 * 排行榜弹窗：小时榜、头条榜
 */
class LiveTopRankDialogFragment : BaseDialogFragment() {
    /**
     * Assigned anew on each buildMainTab call, which runs from onViewCreated.
     */
    lateinit var mFragmentViewPageAdapter: FragmentViewPagerAdapter
    /**
     * mTabTitles, mTabIds and fragments are parallel lists, so index i in each belongs to the same
     * tab.
     */
    private val mTabTitles: MutableList<String> = ArrayList()
    private val mTabIds: MutableList<String> = ArrayList()
    var fragments = ArrayList<Fragment>()

    fun buildMainTab() {
        // Clearing first means a repeat call rebuilds the same two tabs instead of appending
        // duplicates.
        mTabTitles.clear()
        mTabIds.clear()
        fragments.clear()
        mTabTitles.add("小时榜")
        mTabIds.add("A165b001")
        fragments.add(LiveHourScrollPageFragment())
        mTabTitles.add("头条榜")
        mTabIds.add("A165b002")
        fragments.add(LiveTopRankFragment.newInstance(ExpenseType.ALLROOM_RANK))
        mFragmentViewPageAdapter = FragmentViewPagerAdapter(childFragmentManager, mTabTitles.toTypedArray(), fragments)
        // Titles and tracking ids go to the tab group before the adapter is attached.
        // setupWithViewPager then links tab selection to page changes.
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).resetTitlesAndSubtitles(
            mTabTitles.toTypedArray(),
            mTabIds.toTypedArray()
        )
        // With two tabs this limit is 2, so both pages stay alive while the user swipes.
        requireView().findViewById<ViewPager?>(R.id.viewPager).offscreenPageLimit = fragments.size
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mFragmentViewPageAdapter
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup)
            .setupWithViewPager(requireView().findViewById<ViewPager?>(R.id.viewPager))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        canNotifyClose = true
        val window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        // 背景不变暗
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window fills the screen with a transparent, undimmed background, so only the
        // inflated layout's own views are visible.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setOnShowListener {
            SensorsUtils.currentInstance.reportScreenView("A165")
        }
        // A Dialog holds a single dismiss listener, so setting this one replaces the listener
        // DialogFragment installs. Forwarding to onDismiss after the tracking event keeps the
        // fragment's own dismiss handling running.
        dialog?.setOnDismissListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b031")
            this@LiveTopRankDialogFragment.onDismiss(it)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_top_rank_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildMainTab()
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.ivHelp).setOnClickListener {
            TopRankDialog(context).show()
            SensorsAutoTrackUtils.getInstance().trackEvent("A165b003")
        }
        // Taps on view_stub close the dialog, the same as the close icon.
        requireView().findViewById<View>(R.id.view_stub).setOnClickListener { dismiss() }
        requireView().findViewById<BottomDragLayout>(R.id.layoutDrag).apply {
            slideListener = (object : BottomDragLayout.OnSlideListener {
                // Dismisses only when the drag is released past the layout's slop threshold. The
                // other slide callbacks are left empty.
                override fun onSlideRelease(overSlop: Boolean) {
                    if (overSlop) dismiss()
                }

                override fun onSlideState(state: Int) {}

                override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {}
            })
        }
    }

    /**
     * Help sheet anchored at the bottom, full width and as tall as its content, opened from the
     * help icon's click handler.
     */
    inner class TopRankDialog(context: Context?) :
        BaseDialog(context, R.layout.dialog_toprank_help, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
        init {
            window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
            // 背景不变暗
            window?.setDimAmount(0f)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.setCancelable(true)
            val webView: DX5WebView = this.findViewById(R.id.webView)
            // This rule field is used directly as the URL the web view loads.
            val rulerDesc: String = PropertiesUtils.getAct2339Flint().star_hour_rank_rule
            webView.loadUrl(rulerDesc)
            // The lookup is nullable, so if the layout has no ivBack, no back listener is set and
            // the sheet can still be closed by cancelling.
            val ivBack: ImageView? = this.findViewById<ImageView>(R.id.ivBack)
            ivBack?.setOnClickListener {
                dismiss()
            }
        }
    }

}
