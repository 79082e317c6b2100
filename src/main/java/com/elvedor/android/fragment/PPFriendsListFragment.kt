/*
 * Shows four friend-list pages in a ViewPager2 under a TabLayout whose custom tab views carry
 * labels with counts. onInitFastData registers a data-change observer, sets the pager adapter,
 * then attaches the tabs through TabLayoutMediator. Each onResume requests the counts over the
 * network, rewrites the tab labels from the response and returns to the first page. Selecting a
 * tab toggles selected and bold text and sends a tracking event. onDestroy cancels requests tagged
 * with TAG and removes the observer.
 */
package com.elvedor.android.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPMainAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PPFriendsTabDataInfo
import com.elvedor.android.bean.PPFriendsTabInfo
import com.zallevan.android.R

class PPFriendsListFragment : LocalFragment(), TabLayout.OnTabSelectedListener, OnDataChangeObserver {

    /**
     * Tag attached to the count request so onDestroy can unregister it through RetrofitManager.
     */
    val TAG = "PPFriendsListFragment"

    //view pager
    val mFragments = arrayListOf<Fragment>(
        PPMessageFriendFragment.newInstance(PPFRIENDTYPE.MESSAGE_INTIMACY),
        PPMessageFriendFragment.newInstance(PPFRIENDTYPE.MESSAGE_FRIENDS),
        PPMessageFriendFragment.newInstance(PPFRIENDTYPE.MESSAGE_ATTENTION),
        PPMessageFriendFragment.newInstance(PPFRIENDTYPE.MESSAGE_FANS)
    )

    //tabs
    val titles = mutableListOf("密友 0", "好友 0", "关注 0", "粉丝 0")

    override fun getLayoutId(): Int =
        R.layout.pp_fragment_friends_list

    private fun initTabs() {
        // Builds each tab's custom view from titles[i], so every label starts with a count of 0.
        // attach throws if the ViewPager2 has no adapter, which is why initVP runs first.
        TabLayoutMediator(
            requireView().findViewById(R.id.mTabFriends),
            requireView().findViewById(R.id.mVPFriends)
        ) { tab, i ->
            val tabView = View.inflate(requireContext(), R.layout.pp_custom_friends_tab, null)
            // MATCH_PARENT makes the custom view fill the whole tab area.
            tabView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            val tvTabTitle = tabView.findViewById<TextView>(R.id.mTVTab)
            tvTabTitle.text = titles[i]
            tab.customView = tabView
        }.attach()

        val tabLayout = requireView().findViewById<TabLayout>(R.id.mTabFriends)
        // The listener is added after attach has already selected the first tab, so that tab never
        // gets onTabSelected. The lines below style it by hand.
        tabLayout.addOnTabSelectedListener(this)
        tabLayout.getTabAt(tabLayout.selectedTabPosition)?.customView
            ?.findViewById<TextView>(R.id.mTVTab)?.let {
                it.isSelected = true
                it.paint.isFakeBoldText = true
            }
    }

    private fun initVP() {
        val pagerAdapter =
            PPMainAdapter(childFragmentManager, lifecycle)
        requireView().findViewById<ViewPager2>(R.id.mVPFriends).adapter = pagerAdapter
        // The fragments are supplied after the adapter is attached, in mFragments order, which
        // matches the order of titles.
        pagerAdapter.setNewData(mFragments)
    }

    override fun onInitLazyData() {

    }


    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onInitFastData(){
        // This subscription is removed in onDestroy.
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.PP_MESSAGE_CLICK_FRIENDS_TAB, this)
        initVP()
        initTabs()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the counts every time the screen returns to the foreground.
        replaceTabs()
    }

    /**
     * Rewrites each tab's label from the server counts; for example, data.fans = 12 makes tab 3
     * read "粉丝 12". titles has four entries, so indices 0 to 3 cover every tab.
     */
    private fun onNetInitTitle(data: PPFriendsTabInfo) {
        // The response can arrive after the view has been destroyed, so the method returns early
        // when there is no view.
        val root = view ?: return
        titles.forEachIndexed { index, _ ->
            val tabTVTextView =
                root.findViewById<TabLayout>(R.id.mTabFriends)
                    .getTabAt(index)?.customView?.findViewById<TextView>(
                        R.id.mTVTab
                    )
            tabTVTextView?.text = when (index) {
                0 -> {
                    "密友 ${data.intimacy}"
                }
                1 -> {
                    "好友 ${data.friends}"
                }
                2 -> {
                    "关注 ${data.follows}"
                }
                3 -> {
                    "粉丝 ${data.fans}"
                }
                else -> "关注0"
            }
        }
        // Returns to the first page without animation after every refresh.
        root.findViewById<ViewPager2>(R.id.mVPFriends).setCurrentItem(0,false)
    }

    //当前页面无需处理该通知
    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            IssueKey.PP_MESSAGE_CLICK_FRIENDS_TAB -> {

            }
            else -> {}
        }
    }

    private fun replaceTabs() {
        // Builds the follow-count request, parses it into PPFriendsTabDataInfo and tags it so it
        // can be cancelled.
        val friendTabRequest = RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        )
            .getFollowCount().setClass(PPFriendsTabDataInfo::class.java).setTag(TAG)
        friendTabRequest.enqueue(object : RequestCallback<PPFriendsTabDataInfo> {
            override fun onRequestSuccess(result: PPFriendsTabDataInfo?) {
                // A null result or null data leaves the labels as they were.
                result?.data?.let {
                    onNetInitTitle(it)
                }
            }

            // On failure the labels keep their previous values.
            override fun onRequestFailure(result: PPFriendsTabDataInfo?) {

            }
        })

    }


    override fun onDestroy() {
        super.onDestroy()
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        val tabTVTextView = tab.customView?.findViewById<TextView>(R.id.mTVTab)
        tabTVTextView?.isSelected = true
        tabTVTextView?.paint?.isFakeBoldText = true
        // The event id appends position plus 4, so tab 0 sends "Af002b004" and tab 3 sends
        // "Af002b007".
        SensorsAutoTrackUtils.getInstance().trackEvent("Af002b00" + (tab.position + 4))
    }

    /**
     * Reverses the selected state and bold text set in onTabSelected.
     */
    override fun onTabUnselected(tab: TabLayout.Tab) {
        val tabTVTextView = tab.customView?.findViewById<TextView>(R.id.mTVTab)
        tabTVTextView?.isSelected = false
        tabTVTextView?.paint?.isFakeBoldText = false
    }

    companion object {
        fun createFriendsListFragment(): PPFriendsListFragment {
            return PPFriendsListFragment()
        }
    }
}
