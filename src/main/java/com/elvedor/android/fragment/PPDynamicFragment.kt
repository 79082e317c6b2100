/*
 * Sets up a two-page feed screen with a tab strip over a pager, plus a corner button whose action
 * depends on the selected page. onInitFastData runs the setup in order: it sizes a status-bar
 * spacer, fills the title and fragment lists, attaches them to a NestedViewPager, then builds a
 * MagicIndicator navigator and binds it to that pager. The pager's page listener and the button
 * share isWatchSelect. Each page change updates that flag and swaps the button icon, and a click
 * then either opens HomeSearchActivity or shows a PublishDynamicPopView. initFragment must run
 * before initVP, because the adapter and offscreen limit read fragments and tabTitle at that
 * moment.
 */
package com.elvedor.android.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.HomeSearchActivity
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.widget.common.GradientLinePagerindicator
import com.welnotix.android.widget.common.NestedViewPager
import com.welnotix.android.widget.common.ScaleTransitionPagerTitleView
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPDYNAMICTYPE
import com.elvedor.android.widget.PublishDynamicPopView
import com.zallevan.android.R
import com.zallevan.android.fragment.XglMeetFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class PPDynamicFragment : LocalFragment() {

    /**
     * Written by checkPositionIsWatch on each page selection and read by the button's click
     * handler. It stays false until a page is selected.
     */
    var isWatchSelect = false

    private var mAdapter: FragmentViewPagerAdapter? = null

    /**
     * Index-aligned with fragments. The navigator adapter, the pager adapter and
     * checkPositionIsWatch all index into it, so both lists must keep the same length.
     */
    var tabTitle  = mutableListOf("关注","广场")

    var fragments: MutableList<Fragment> = arrayListOf()

    /**
     * Stores and returns whether the title at pos equals the literal "看看". pos must be a valid
     * index into tabTitle, or the lookup throws.
     */
    private fun checkPositionIsWatch(pos : Int):Boolean{
        isWatchSelect = (tabTitle[pos] == "看看")
        return isWatchSelect
    }


    override fun getLayoutId(): Int =
        R.layout.pp_fragment_dynamic

    /**
     * Gives the spacer the status bar's height so the content below starts under it. The params
     * are assigned back so the view picks up the new height.
     */
    private fun initStatusBar() {
        val layoutParam =
            requireView().findViewById<View>(R.id.mSpace).layoutParams as ConstraintLayout.LayoutParams
        layoutParam.height = ImmersionBar.getStatusBarHeight(this)
        requireView().findViewById<View>(R.id.mSpace).layoutParams = layoutParam
    }

    private fun initTabs() {
        // magic indicator
        requireView().findViewById<MagicIndicator>(R.id.mPlazaNavigation).setBackgroundColor(Color.WHITE)
        val navigator = CommonNavigator(
            context
        )
        // getCount reads tabTitle each time it is called, so the strip follows whatever list is
        // current when the navigator lays out.
        navigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitle.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator =
                    GradientLinePagerindicator(
                        context
                    )
                // MODE_EXACTLY draws the line at the fixed lineWidth (12dp) instead of stretching
                // it to the title width.
                indicator.mode =
                    LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DisplayUtils.dpToPx(5f).toFloat()
                indicator.lineWidth = DisplayUtils.dpToPx(12f).toFloat()
                indicator.roundRadius = DisplayUtils.dpToPx(3f).toFloat()
                // The accelerating start and decelerating end move the line's two edges at
                // different rates during a swipe, so the line stretches and then shrinks.
                indicator.startInterpolator =
                    AccelerateInterpolator()
                indicator.endInterpolator =
                    DecelerateInterpolator(2.0f)
                indicator.setGradientColors(
                    Color.parseColor("#605AFF"),
                    Color.parseColor("#BE7DFF")
                )
                return indicator
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val titleView =
                    ScaleTransitionPagerTitleView(context)
                titleView.text = tabTitle[index]
                titleView.textSize = 20f
                titleView.normalColor =
                    Color.parseColor("#666666")
                titleView.selectedColor =
                    Color.parseColor("#292929")
                // Each title captures its own index, so tapping the second title sets the pager to
                // item 1.
                titleView.setOnClickListener {
                    requireView().findViewById<NestedViewPager>(R.id.mViewPager)?.currentItem =
                        index
                }
                return titleView
            }
        })
        requireView().findViewById<MagicIndicator>(R.id.mPlazaNavigation)?.navigator =
            navigator
        // Binding forwards the pager's scroll and selection events to the indicator, keeping the
        // strip in step with swipes.
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(
                R.id.mPlazaNavigation
            ), requireView().findViewById(R.id.mViewPager)
        )
        requireView().findViewById<ImageView>(R.id.image_publish_news).setOnClickListener {
            if (isWatchSelect){
                startActivity(Intent(activity, HomeSearchActivity::class.java))
            }else{
                // The popup is placed relative to the button using dp offsets converted to pixels,
                // so it lands in the same spot on any screen density.
                PublishDynamicPopView(context).showAtView(
                    requireView().findViewById(R.id.image_publish_news),
                    -DisplayUtils.dpToPx(83), 0, DisplayUtils.dpToPx(108),
                    DisplayUtils.dpToPx(182)
                )
            }
        }
    }

    private fun initVP() {
        // The adapter gets an array copy of the titles, so later changes to tabTitle do not reach
        // it.
        mAdapter = FragmentViewPagerAdapter(childFragmentManager,tabTitle.toTypedArray(),fragments)
        requireView().findViewById<NestedViewPager>(R.id.mViewPager).adapter = mAdapter
        //默认加载全部
        requireView().findViewById<NestedViewPager>(R.id.mViewPager)?.offscreenPageLimit =
            fragments.size
        // Only onPageSelected does any work; the other two callbacks are required by the interface
        // and left empty.
        requireView().findViewById<NestedViewPager>(R.id.mViewPager)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Shows the search icon when checkPositionIsWatch is true and the publish icon
            // otherwise, matching what the button's click will do.
            override fun onPageSelected(position: Int) {
                if (checkPositionIsWatch(position)){
                    requireView().findViewById<ImageView>(R.id.image_publish_news).setImageResource(R.drawable.selector_icon_home_search)
                }else{
                    requireView().findViewById<ImageView>(R.id.image_publish_news).setImageResource(R.drawable.icon_dynamic_publish)
                }
            }
        })
    }

    /**
     * Replaces both lists with matching two-entry lists: position 0 holds XglMeetFragment and
     * position 1 holds the PPDynamicListFragment built with DEFAULT arguments.
     */
    fun initFragment(){
        tabTitle = mutableListOf("关注","广场")
        fragments = mutableListOf<Fragment>(
            XglMeetFragment(),
            PPDynamicListFragment.newInstance(PPDYNAMICTYPE.DEFAULT,null,PPDYNAMICTYPE.DEFAULT)
        )
    }

    override fun onInitLazyData() {

    }

    companion object {
        @JvmStatic
        fun newInstance(): PPDynamicFragment {
            return PPDynamicFragment()
        }
    }

    /**
     * The order matters: the pager needs the fragments, and the navigator is bound to a pager that
     * already has its adapter.
     */
    override fun onInitFastData() {
        initStatusBar()
        initFragment()
        initVP()
        initTabs()
    }
}
