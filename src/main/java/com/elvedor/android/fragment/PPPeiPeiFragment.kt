/*
 * Hosts three friend-list pages in a ViewPager2 with a matching TabLayout, and a header image
 * whose URL comes from a network call. On resume, onRefreshCharm fetches a charm value into the
 * fragment-scoped model, and the observer set up in initStatusBar shows or hides the image. Tab
 * taps, page swipes and screen start/end are reported as tracking events. A view model shared with
 * the activity supplies the video wall data, fetched at setup and again whenever the wall asks for
 * it.
 */
package com.elvedor.android.fragment

import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.viewmodel.RefreshMMCircleViewModel
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.adapter.PPMainAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.listener.registerOnPageChangeCallbackDls
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.model.PPPalViewModel
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_fragment_home_page.*

class PPPeiPeiFragment : LocalFragment(), TabLayout.OnTabSelectedListener {

    private val TAG = "PPPeiPeiFragment"

    companion object {
        fun newInstance(): PPPeiPeiFragment {
            return PPPeiPeiFragment()
        }
    }

    // Must stay in the same order as the pages added to fragments, because the tab mediator and
    // onTabSelected look up titles by page position.
    private val tabs: Array<String> = arrayOf(PPFRIENDTYPE.FIND.title, PPFRIENDTYPE.CROSS.title, PPFRIENDTYPE.HIGH.title)
    private val fragments: ArrayList<Fragment> = ArrayList()
    // model belongs to this fragment only, while palModel is shared with the hosting activity.
    private val model: RefreshMMCircleViewModel by viewModels()
    private val palModel: PPPalViewModel by activityViewModels()

    override fun getLayoutId(): Int = R.layout.pp_fragment_home_page

    // The charm observer is registered first, then the tabs are built, then the first video wall
    // request is sent.
    override fun onInitFastData() {
        initStatusBar()
        onInitTab()
        palModel.requestVideoWallData()
    }

    override fun onInitLazyData() {
    }

    //初始化顶部的自定义状态栏
    private fun initStatusBar() {
        //点击可跳转Web网页
        mDragFM.setCustomClickListener {
            CommonWebActivity.open(context, PPConstant.goddessDetailUrl)
        }
        // An empty or null charm hides the whole header view; otherwise the view is made visible
        // again if hidden and the image is loaded.
        model.showCharm.observe(this) {
            if (TextUtils.isEmpty(it)) {
                mDragFM.visibility = View.GONE
            } else {
                if (mDragFM.visibility == View.GONE) mDragFM.visibility = View.VISIBLE
                ImageUtils.loadUrlWithMaxSize(mIVCharm, it, R.color.transparent)
            }
        }
    }

    private fun onInitTab() {
        //1.初始化ViewPager2适配器并设置
        val adapter = PPMainAdapter(childFragmentManager, lifecycle)
        mVP2Anchor.adapter = adapter
        // Pages are added only when the list is empty, so running setup again does not add
        // duplicate pages.
        if (fragments.isEmpty()) {
            fragments.add(PPPeiPeiItemFragment.newInstance(PPFRIENDTYPE.FIND))
            fragments.add(PPPeiPeiItemFragment.newInstance(PPFRIENDTYPE.CROSS))
            fragments.add(PPPeiPeiItemFragment.newInstance(PPFRIENDTYPE.HIGH))
        }
        // With three pages this keeps all three alive off screen, so switching tabs does not
        // recreate them.
        mVP2Anchor.offscreenPageLimit = fragments.size
        //3.给tablayout设置
        adapter.setNewData(fragments)
        // Each tab gets an inflated custom view whose title comes from tabs at that position;
        // updateTitle later finds the same text view by id.
        TabLayoutMediator(mTBDynamic, mVP2Anchor) { tab, position ->
            val customView = View.inflate(requireContext(), R.layout.pp_unify_custom_tab, null)
            val title = customView.findViewById<TextView>(R.id.mTVUnityTitle)
            customView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            title.text = tabs[position]
            tab.customView = customView
        }.attach()
        // The listener is added after attach, so any tab selection the mediator makes during
        // attach is not reported here.
        mTBDynamic.addOnTabSelectedListener(this)
        llRank.setImageResource(R.drawable.pp_icon_user_ranking_list)
        llSearch.visibility = View.VISIBLE
        //设置排行榜
        llRight.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b016")
                CommonWebActivity.open(requireContext(), PPConstant.rankUrl)
            }
        })
        //搜索用户
        llSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PPUIManager.openSearch(requireContext())
            }
        })
        //设置显示默认打开的
        val tab = mTBDynamic.getTabAt(0)
        tab?.select()
        // select() on a tab that is already selected goes to onTabReselected, which does nothing,
        // so the first tab's title is styled directly here.
        updateTitle(tab, true)
        onVPScrollerListener()
        view_video_wall_home.setRequestDataListener {
            palModel.requestVideoWallData()
        }
    }

    // A failed request is ignored and the previous charm stays; a successful one writes
    // current_charm, and a missing value becomes null, which hides the header.
    private fun onRefreshCharm() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
            .setTag(TAG)
            .setClass(PickParamsResult::class.java)
            .enqueue(object : RequestCallback<PickParamsResult> {
                override fun onRequestFailure(result: PickParamsResult?) {}
                override fun onRequestSuccess(result: PickParamsResult?) {
                    val charm = result?.data?.current_charm
                    model.showCharm.value = charm
                }
            })
    }

    private fun onVPScrollerListener() {
        // Taps and swipes are reported as separate events; the scroll event adds 20 to the
        // position, so position 1 gives "Af001b021".
        mVP2Anchor.registerOnPageChangeCallbackDls ({
            setTapPageSelectedListener { reportTabClick(it) }
            setScrollPageSelectedListener { position -> SensorsAutoTrackUtils.getInstance().trackEvent("Af001b0" +  (position + 20)) }
        })
    }

    internal fun reportTabClick(position: Int) {
        // The tap event adds 10 to the position, so position 2 gives "Af001b012".
        SensorsAutoTrackUtils.getInstance().trackEvent("Af001b0" + (position + 10))
    }

    // Does nothing if the tab or its custom title is missing; a selected title becomes bold at
    // 18dp, an unselected one plain at 14dp.
    private fun updateTitle(tab: TabLayout.Tab?, select: Boolean) {
        val tv = tab?.customView?.findViewById<TextView>(R.id.mTVUnityTitle)
        tv?.let {
            it.isSelected = select
            it.paint.isFakeBoldText = select
            if(select) it.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f) else it.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
        }
    }

    override fun onPause() {
        super.onPause()
        // Ends the screen report that onResume starts.
        SensorsUtils.getSharedInstance().reportScreenEnd("Af001")
    }

    override fun onResume() {
        super.onResume()
        SensorsUtils.getSharedInstance().reportScreenStart("Af001")
        // The charm is fetched again each time the fragment resumes.
        onRefreshCharm()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab falls back to the first title when the tab switch is broadcast.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_ISSUE_SWITCH_FRIENDS_TAB, tabs[tab?.position ?: 0])
        updateTitle(tab, true)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTitle(tab, false)
    }

    // Tapping the current tab again does nothing.
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }
}
