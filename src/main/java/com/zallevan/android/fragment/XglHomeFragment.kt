/*
 * Builds a home screen of three tabbed child pages in a pager, with a top bar that holds a search
 * button and two sign-in entries. onViewCreated registers for two data-change issues, fills the
 * parallel title and page lists, attaches the pager adapter, then binds a tab indicator to the
 * pager. checkSignShow asks the server whether the paid sign-in entry should show, and switches
 * between it and the daily sign view. That check runs on view creation, on resume, on becoming
 * visible and on a role-refresh notification. onDestroyView removes the observer and unregisters
 * requests under TAG.
 */
package com.zallevan.android.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.HomeSearchActivity
import com.welnotix.android.activity.mobile.room.view.paySignRequest
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.fragment.main.PlazaFragment
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.openChargeSignPopup
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.sdk.lib.request.PaySignInfoResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.GradientLinePagerindicator
import com.welnotix.android.widget.common.NestedViewPager
import com.welnotix.android.widget.common.ScaleTransitionPagerTitleView
import com.welnotix.android.widget.sign.OlderSignDailyView
import com.elvedor.android.fragment.PPUser2Fragment
import com.elvedor.android.manager.PPUIManager

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

import com.zallevan.android.R

class XglHomeFragment : BaseFragment  (), OnDataChangeObserver, SwipeRefreshLayout.OnRefreshListener ,View.OnClickListener{

    /**
     * Used as the request tag in paySignRequest and as the key for RetrofitManager.unregister in
     * onDestroyView, so the two must stay the same value.
     */
    val TAG = "XglHomeFragment"

    private var mAdapter: FragmentViewPagerAdapter? = null
    /**
     * The titles also serve as tab identities: onClick compares the current page's title with MEET
     * to choose which search screen to open.
     */
    private val RECOM: String = "推荐"
    private val WATCH: String = "看看"
    private val MEET: String = "遇见"

    /**
     * Parallel to titles: page i belongs to title i. The pager counts pages from this list, and
     * the indicator counts tabs from titles.size.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private var titles = ArrayList<String>()


    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun initImmersionBar() {
        super.initImmersionBar()

        // Uses requireView, so it only works once the view exists. rlTop is given to ImmersionBar
        // as the title bar, and the status bar gets dark icons over the light header.
        ImmersionBar.with(this)
            .titleBar(requireView().findViewById<RelativeLayout>(R.id.rlTop))
            .statusBarDarkFont(true)
            .init()

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_xgl_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both issues are handled in onDataChanged. The observer is removed in onDestroyView, so
        // each view creation adds it once and each view destruction removes it.
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_NEWUSER_ROLE_REFRESHMAIN, this)
            .addObserver(IssueKey.ISSUE_FLINT_APP_ANDROID_SUCCESS, this)

        // Must run before the adapter is built. The adapter gets an array copy of titles made
        // here, so later changes to titles do not reach it.
        initFragment()
        mAdapter = FragmentViewPagerAdapter(
            childFragmentManager, titles.toArray(
                arrayOfNulls<String>(
                    titles.size
                )
            ), mFragmentList
        )

        requireView()
            .findViewById<NestedViewPager>(R.id.mViewPager)
            .setAdapter(mAdapter)
        // The limit equals the page count (3), so all pages are kept alive once created instead of
        // being rebuilt on swipe.
        requireView()
            .findViewById<NestedViewPager>(R.id.mViewPager)
            ?.setOffscreenPageLimit(mFragmentList.size)

        // Runs after the adapter is set because it binds the indicator to the pager.
        initMagicIndicator()


        requireView() .findViewById<ImageView>(R.id.llSearch)
            .setOnClickListener(this)

        // Only hides the search button here. onDataChanged applies the flag again, both ways, if
        // the config arrives later.
        if (UserUtils.isFeatureEnabled()) {
            requireView().findViewById<ImageView>(R.id.llSearch).setVisibility(View.GONE)
        }


        // Only onSignStateChanged acts. ivSigned shows only when isShow and isSign are both true;
        // for example, isShow=true and isSign=false hides it.
        requireView().findViewById<OlderSignDailyView>(R.id.olderSignDailyView)
            .scrollListener = object : OlderSignDailyView.ScrollChangeListener {
                override fun onSignInfoLoaded(isShow: Boolean, isSign: Boolean) {
                }


                override fun onSignStateChanged(isShow: Boolean, isSign: Boolean) {
                    if (isSign && isShow) {
                       requireView().findViewById<ImageView>(R.id.ivSigned)?.setVisibility(View.VISIBLE)
                    } else {
                       requireView().findViewById<ImageView>(R.id.ivSigned)?.setVisibility(View.GONE)
                    }

                }

                override fun onScroll(value: Float) {
                }

                override fun onScrollStatusChanged(status: Int) {

                }
            }

        // Opens the task center of the daily sign view and logs a tracking event.
        requireView().findViewById<ImageView>(R.id.ivSigned).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<OlderSignDailyView>(R.id.olderSignDailyView)?.openTaskCenter()
                SensorsAutoTrackUtils.getInstance().trackEvent("A012b038", "display_contents_concretely", "老用户签到")
            }

        })

        // Logs the event first, then opens the paid sign-in popup and passes whether a user task
        // is currently running.
        requireView().findViewById<ImageView>(R.id.ivPaySign)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A012b038", "display_contents_concretely", "付费签到")
                openChargeSignPopup(requireContext(), UserTaskManager.getInstance().isUserTaskRunning())
            }

        })

        checkSignShow()

    }


    override fun onResume() {
        super.onResume()
        // Asks again on every resume, so the sign entries catch up after the user returns from
        // another screen.
        checkSignShow()
    }

    /**
     * Clears the list before adding, so a second call does not append duplicate pages. Each call
     * creates new child fragment instances, and the order here must match the order of titles.
     */
    fun initFragment(){
        mFragmentList.clear()
        titles = arrayListOf(RECOM , WATCH , MEET)
        mFragmentList.add(XglRecomFragment())
        mFragmentList.add(PlazaFragment())
        mFragmentList.add(PPUser2Fragment())
    }

    override fun onClick(v: View) {
        // Every click is gated on login: if ensureLoggedIn returns false, nothing happens.
        if(!UserUtils.ensureLoggedIn())return

        if (v.id == R.id.llSearch) {


            // The pager index is used to look up titles. For example, index 2 gives MEET and opens
            // the PPUIManager search, while index 0 or 1 opens HomeSearchActivity.
            val cursor: Int = requireView().findViewById<NestedViewPager>(R.id.mViewPager).currentItem
            val curTitle = titles [cursor]
            if (curTitle == MEET) {
                PPUIManager.openSearch(requireContext())
            }else{
                startActivity(Intent(activity, HomeSearchActivity::class.java))
            }
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Runs the sign check again when a pager marks this fragment visible.
        if (isVisibleToUser) {
            checkSignShow()
        }
    }

    // The paid sign-in entry replaces the daily sign view when the server says to show it
    private fun checkSignShow(){
        // Outcomes: on failure only the daily view collapses. A null success result changes
        // nothing. If show is true, the paid entry appears and the daily view is gone. If show is
        // false, the daily view collapses and the paid entry is hidden.
        paySignRequest(TAG).enqueue(object : RequestCallback<PaySignInfoResult?> {

                override fun onRequestFailure(result: PaySignInfoResult?) {
                    requireView().findViewById<OlderSignDailyView>(R.id.olderSignDailyView)?.collapse()
                }

                override fun onRequestSuccess(result: PaySignInfoResult?) {
                    if (result == null)return
                    if (result.show) {
                       requireView().findViewById<ImageView>(R.id.ivPaySign)?.setVisibility(View.VISIBLE)

                        // buy false selects the buy artwork, and buy true selects the get artwork.
                        if (!result.buy) {
                           requireView().findViewById<ImageView>(R.id.ivPaySign)?.setBackgroundResource(R.drawable.xigua_pay_sign_buy)
                        } else {
                           requireView().findViewById<ImageView>(R.id.ivPaySign)?.setBackgroundResource(R.drawable.xigua_pay_sign_get)
                        }
                        requireView().findViewById<OlderSignDailyView>(R.id.olderSignDailyView)?.setVisibility(View.GONE)
                    } else {
                        requireView().findViewById<OlderSignDailyView>(R.id.olderSignDailyView)?.collapse()

                        requireView().findViewById<ImageView>(R.id.ivPaySign)?.setVisibility(View.GONE)
                    }
                }

            });
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        // A null issue is ignored; ISSUE_NEWUSER_ROLE_REFRESHMAIN refreshes the sign entries.
        if (issue != null) {
            when (issue) {
                IssueKey.ISSUE_NEWUSER_ROLE_REFRESHMAIN -> {
                    checkSignShow()
                }
                // The app config can arrive after the page is built (a first start): the search
                // follows its feature flag then.
                IssueKey.ISSUE_FLINT_APP_ANDROID_SUCCESS -> {
                    // Unlike onViewCreated, this sets both states, so a flag that turns off brings
                    // the search button back.
                    requireView().findViewById<ImageView>(R.id.llSearch).visibility =
                        if (UserUtils.isFeatureEnabled()) View.GONE else View.VISIBLE
                }
                else -> {
                }
            }
        }
    }



    override fun onRefresh() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, issues posted to DataChangeNotification no longer reach this fragment.
        DataChangeNotification.getInstance().removeObserver(this)
        // Unregisters requests sent under TAG, including the paySignRequest calls from
        // checkSignShow.
        RetrofitManager.unregister(TAG)
    }


    /**
     * The tab count and labels are read from titles, so they follow whatever initFragment put
     * there.
     */
    private fun initMagicIndicator(){
        requireView().findViewById<MagicIndicator>(R.id.mPlazaNavigation)?.setBackgroundColor(Color.WHITE)
        val commonNavigator = CommonNavigator(context)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = GradientLinePagerindicator(context)
                indicator.mode = 2
                indicator.lineHeight = DisplayUtils.dpToPx(5F).toFloat()
                indicator.lineWidth = DisplayUtils.dpToPx(12F).toFloat()
                indicator.roundRadius = DisplayUtils.dpToPx(3F).toFloat()
                // The line's start edge accelerates and its end edge decelerates, so the line
                // stretches and then shrinks while moving between tabs.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setGradientColors(Color.parseColor("#605AFF"), Color.parseColor("#BE7DFF"))

                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ScaleTransitionPagerTitleView(context)

                colorTransitionPagerTitleView.setText(titles.get(index))
                colorTransitionPagerTitleView.setTextSize(20F)
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#666666"))
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#292929"))
                // Each title view captures its own index, so tapping tab i moves the pager to page
                // i.
                colorTransitionPagerTitleView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        requireView()?.findViewById<NestedViewPager>(R.id.mViewPager)?.setCurrentItem(index);
                    }

                })
                return colorTransitionPagerTitleView
            }

        })
        requireView()?.findViewById<MagicIndicator>(R.id.mPlazaNavigation)?.setNavigator(commonNavigator)
        // Links the pager's scroll callbacks to the indicator, so swiping moves the indicator and
        // the title selection.
        ViewPagerHelper.bind(requireView().findViewById(R.id.mPlazaNavigation), requireView().findViewById(R.id.mViewPager))
    }
}
