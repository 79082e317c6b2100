/*
 * Shows two swipeable pages, NearByFragment and HomeRankFragment, under a MagicIndicator tab
 * strip. When the view is created it fills the page list, hands the pages and titles to a
 * FragmentViewPagerAdapter, builds the tab strip, and then attaches the adapter to the
 * NestedViewPager. The lists titles, ids and mFragmentList line up by position, so entry i of each
 * describes the same tab. Each time the fragment becomes visible to the user, it broadcasts a
 * refresh notice for the home ranking.
 */
package com.welnotix.android.fragment.main

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.widget.common.GradientLinePagerindicator
import com.welnotix.android.widget.common.NestedViewPager
import com.welnotix.android.widget.common.ScaleTransitionPagerTitleView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class FindNearHomeFragment : BaseFragment() {

    private var mAdapter: FragmentViewPagerAdapter? = null
    /**
     * Cleared before it is filled in onViewCreated, so rebuilding the view does not add the pages
     * twice.
     */
    private val mFragmentList: ArrayList<Fragment> = arrayListOf()
    /**
     * Tab labels. Their count sets the number of tab views in getCount, so it must match the two
     * pages in mFragmentList.
     */
    private var titles: List<String>? = mutableListOf("附近", "排行榜")
    /**
     * Per-tab tracking event ids, indexed like titles. The click handler skips any empty entry, so
     * tapping the first tab sends no custom event.
     */
    private var ids: List<String> = mutableListOf("", "A087b114")

    override fun initImmersionBar() {
        super.initImmersionBar()
        // Calls requireView, so this runs only once a view exists. It sets up the status bar
        // against the top bar layout and uses dark status bar text.
        ImmersionBar.with(this).titleBar(requireView().findViewById<RelativeLayout>(R.id.img_plaza_action_top)).statusBarDarkFont(true).init()
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_find_near_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity: FragmentManager?
        activity = if (context == null) fragmentManager else childFragmentManager
        mFragmentList.clear()
        mFragmentList.add(NearByFragment())
        mFragmentList.add(HomeRankFragment())
        mAdapter = FragmentViewPagerAdapter(activity, titles?.toTypedArray(), mFragmentList)
        // Passes the same titles and pages to the adapter again after construction.
        mAdapter?.setData(titles?.toTypedArray(), mFragmentList)

        initMagicIndicator()

        requireView().findViewById<NestedViewPager>(R.id.mViewPager)?.adapter = mAdapter
        // The limit equals the page count (2), so both pages stay alive and are not rebuilt when
        // the user switches tabs.
        requireView().findViewById<NestedViewPager>(R.id.mViewPager)?.offscreenPageLimit = mFragmentList.size
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //在这里去调用重新请求的方法
        if (isVisibleToUser) {
            // Posted on every show, through the shared DataChangeNotification instance, to
            // whatever listens on ISSUE_REFRESH_HOME_RANK.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_HOME_RANK)
        }
    }

    private fun initMagicIndicator() {
        requireView().findViewById<MagicIndicator>(R.id.mMagicIndicator)?.setBackgroundColor(Color.WHITE)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The !! throws if titles is null, but the shown code never sets it to null.
                return titles!!.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = GradientLinePagerindicator(context)
                indicator.mode = 2
                // Draws a 5dp-high, 12dp-wide line with 3dp rounded corners, filled with a
                // two-colour gradient.
                indicator.lineHeight = DisplayUtils.dpToPx(5f).toFloat()
                indicator.lineWidth = DisplayUtils.dpToPx(12f).toFloat()
                indicator.roundRadius = DisplayUtils.dpToPx(3f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setGradientColors(Color.parseColor("#FFB4D4"), Color.parseColor("#FF6EBA"))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ScaleTransitionPagerTitleView(context)
                // Each title view takes its label from the titles entry at the same index the
                // navigator passes in.
                clipPagerTitleView.text = titles?.get(index)
                clipPagerTitleView.textSize = 20f
                clipPagerTitleView.setPadding(DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(4), 0)
                clipPagerTitleView.normalColor = Color.parseColor("#666666")
                clipPagerTitleView.selectedColor = Color.parseColor("#292929")
                clipPagerTitleView.setOnClickListener(object : View.OnClickListener{
                    @SensorsDataInstrumented
                    override fun onClick(v: View?) {
                        // Index into ids is the tab position, so ids needs at least as many
                        // entries as titles or this throws.
                        ids[index].let {
                            if(it.isNotEmpty()){
                                SensorsAutoTrackUtils.getInstance().trackEvent(it)
                            }
                        }
                        // Tapping a tab moves the pager. Because of the bind below, the indicator
                        // then follows the page change.
                        requireView().findViewById<NestedViewPager>(R.id.mViewPager)?.currentItem = index
                        // Reports the click to the Sensors SDK by hand, as the
                        // @SensorsDataInstrumented marker on this method implies.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v)
                    }

                })
                return clipPagerTitleView
            }

        }
        requireView().findViewById<MagicIndicator>(R.id.mMagicIndicator)?.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so swiping pages also
        // moves the highlighted tab.
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(R.id.mMagicIndicator),
            requireView().findViewById<NestedViewPager>(R.id.mViewPager)
        )
    }

}
