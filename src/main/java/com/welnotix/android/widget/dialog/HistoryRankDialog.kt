/*
 * Presents a bottom-anchored dialog with two history ranking pages, each a
 * LiveSupportDetailFragment for one period, switched by a tab strip bound to a ViewPager.
 * onViewCreated builds the tabs and pages and wires the close button, which dismisses and sends a
 * tracking event. onActivityCreated styles the window and reports a screen view when the dialog
 * shows. Set type before showing, because its derived index is only read by the delayed selection
 * that buildMainTab posts.
 */
package com.welnotix.android.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.fragment.LiveSupportDetailFragment
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

class HistoryRankDialog : BaseDialogFragment() {
    private val mTabTitles = ArrayList<String>()//页标题
    private val mTabIds = ArrayList<String>()//页标题对应的ID
    lateinit var mFragmentViewPageAdapter: FragmentViewPagerAdapter

    /**
     * Shared with the adapter by reference, so its order must match mTabTitles and mTabIds.
     */
    var fragments: ArrayList<Fragment> = ArrayList()

    var index = 0
    var type: ExpenseType = ExpenseType.HISTORY_LASTWEEK
        set(value) {
            field = value
            // Only WEEK and MONTH change index, to 0 and 1. Any other value, including the default
            // and HISTORY_LASTMONTH, leaves index as it was.
            when (field) {
                ExpenseType.WEEK -> {
                    index = 0
                }
                ExpenseType.MONTH -> {
                    index = 1
                }
                else ->{
                }
            }
        }


    fun buildMainTab() {
        // All three lists are cleared so a repeated call rebuilds the tabs instead of appending to
        // them. They are then filled in step, so position n in each list describes the same page.
        mTabTitles.clear()
        mTabIds.clear()
        fragments.clear()

        mTabTitles.add("上周")
        mTabIds.add("A150b001")
        fragments.add(LiveSupportDetailFragment.createFragment(ExpenseType.HISTORY_LASTWEEK))
        mTabTitles.add("上月")
        mTabIds.add("A150b002")
        fragments.add(LiveSupportDetailFragment.createFragment(ExpenseType.HISTORY_LASTMONTH))
        mFragmentViewPageAdapter = FragmentViewPagerAdapter(childFragmentManager, mTabTitles.toTypedArray(), fragments)
        // The limit equals the page count (2), so both fragments stay alive while switching tabs.
        view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size
        view!!.findViewById<ViewPager>(R.id.viewPager).adapter = mFragmentViewPageAdapter
        view!!.findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewPager))
        view!!.findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).run {
            setTabTextBg(R.drawable.bg_rank_unselected)
            setSelectedTabTextBg(R.drawable.bg_rank_selected)
            resetTitlesAndSubtitles(mTabTitles.toTypedArray(), mTabIds.toTypedArray())
        }
        // Selection is posted 50 ms later on the Manager handler. The safe calls skip it if the
        // view is gone by then. For example, type = MONTH gives index 1, so the second tab and
        // page are selected.
        Manager.getInstance().handler.postDelayed({
            view?.findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup)?.run { selectTab(index) }
            view?.findViewById<ViewPager>(R.id.viewPager)?.run { setCurrentItem(index) }
        }, 50L)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        val window = this.dialog?.window
        window?.run {
            // The window has no dim, a transparent background, full width and content height, and
            // sits at the bottom.
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.EnterRightAnimationDialog)
            setDimAmount(0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog?.setOnShowListener {
            SensorsUtils.currentInstance.reportScreenView("A150")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.dialog_live_history_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called here because the view!! lookups in buildMainTab need the fragment view, which
        // exists once onCreateView has returned.
        buildMainTab()
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
            SensorsAutoTrackUtils.getInstance().trackEvent("A150b003")
        }
    }

}
