/*
 * Shows the home tab of user lists: four PPUserItemFragment pages in a ViewPager2, linked to a
 * TabLayout whose last chosen index is saved under "LAST_SELECT_TAB" and restored on the next
 * build. onInitFastData builds the header actions and the tabs, and subscribes to the
 * activity-scoped view model. While the fragment is resumed, a main-looper Handler can queue one
 * delayed system-pick request. isPeiPei(), isAddHandler and the view model's pause and resume
 * events gate that request, and onPause clears it. Each onResume also fetches client params to
 * choose which matching animation to play.
 */
package com.elvedor.android.fragment

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.viewmodel.RefreshMMCircleViewModel
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.adapter.PPMainAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.base.hasPermission
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.bean.H5Type
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.listener.registerOnPageChangeCallbackDls
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.view.PPVideoWallHomeView
import com.zallevan.android.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnTabSelectedListener itself, so tab changes restyle the custom titles and save the
 * chosen index.
 */
@Suppress("NAME_SHADOWING")
class PPUserFragment : LocalFragment(), TabLayout.OnTabSelectedListener {
    //标签
    val tabs = arrayOf(
        PPFRIENDTYPE.RECOMMEND.title,
        PPFRIENDTYPE.NEW_PICK_STAR.title,
        PPFRIENDTYPE.SAME_CITY.title,
        PPFRIENDTYPE.CHATED.title
    )

    //每个标签对应的Fragment
    val fragments = ArrayList<Fragment>()

    //标记请求
    val TAG = "PPUserFriendsFragment"

    /**
     * Scoped to the activity, so the fragments of the same activity share the pause and resume
     * events. It is lazy, so it is created on first access, once requireActivity() can succeed.
     */
    val model: RefreshMMCircleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RefreshMMCircleViewModel::class.java)
    }

    /**
     * The matching page opens directly only when both of these are granted; otherwise
     * requestPermission asks for both together.
     */
    private var wheatPermission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    companion object {
        fun newInstance() = PPUserFragment()
    }

    override fun getLayoutId() = R.layout.pp_fragment_home_page

    override fun onInitFastData() {
        //隐藏短视频墙
        requireView().findViewById<PPVideoWallHomeView>(R.id.view_video_wall_home).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.layoutRoot)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))

        // Builds the pages and tabs, restoring the saved tab, before the header buttons are wired.
        onInitTab()

        requireView().findViewById<ImageView>(R.id.llRank)
            .setImageResource(com.xiaoneng.xnchatui.R.drawable.pp_icon_user_ranking_list)
        requireView().findViewById<ImageView>(R.id.llSearch).visibility = View.VISIBLE

        //排行榜
        requireView().findViewById<LinearLayout>(R.id.llRight).setOnClickListener {
            CommonWebActivity.open(
                requireContext(),
                PPConstant.rankUrl
            )
        }
        //搜索页
        requireView().findViewById<ImageView>(R.id.llSearch).setOnClickListener {
            PPUIManager.openSearch(requireContext())
        }

        //缘分直播
        requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching)?.setOnClickListener {
            // The click is tracked before the permission check, so it is counted whether or not
            // the page opens.
            SensorsAutoTrackUtils.getInstance().trackEvent("Af001b005")
            val context = requireContext()
            if (hasPermissions(context, wheatPermission)) {
                CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
            } else {
                requestPermission.launch(wheatPermission)
            }
        }

        //停止自动系统匹配
        model.pauseSystemPick.observe(
            this,
            {
                // Clearing the flag stops doSystemPick from queueing again, and removing the
                // message cancels a request already waiting out its delay.
                isAddHandler = false
                if (ppHandler?.hasMessages(WHAT_SYSTME_PICK) == true) {
                    ppHandler?.removeMessages(WHAT_SYSTME_PICK)
                }
            }
        )

        //恢复自动系统匹配
        model.resumeSystemPick.observe(this, {
            isAddHandler = true
            // Schedules only when nothing is queued, so repeated resume events never stack
            // messages. doSystemPick still checks isPeiPei().
            if (ppHandler?.hasMessages(WHAT_SYSTME_PICK) != true) {
                doSystemPick()
            }
        })

    }

    private fun onInitTab() {
        // Uses childFragmentManager and this fragment's lifecycle, so the pages live and die with
        // this fragment.
        val adapter = PPMainAdapter(childFragmentManager, lifecycle)
        val mVP2Anchor = requireView().findViewById<ViewPager2>(R.id.mVP2Anchor)
        mVP2Anchor.adapter = adapter

        // Defaults to 0 when nothing was saved. The same index goes to every page and picks the
        // tab below.
        val type = SecretFileUtil.getInstance().getInt("LAST_SELECT_TAB", 0)
        // Filled only when empty, so a rebuilt view reuses the same page instances instead of
        // appending four more. The order must match tabs, because tab titles come from
        // tabs[position].
        if (fragments.isEmpty()) {
            fragments.add(PPUserItemFragment.createInstance(PPFRIENDTYPE.RECOMMEND, type, 1))
            fragments.add(PPUserItemFragment.createInstance(PPFRIENDTYPE.NEW_PICK_STAR, type, 1))
            fragments.add(PPUserItemFragment.createInstance(PPFRIENDTYPE.SAME_CITY, type, 1))
            fragments.add(PPUserItemFragment.createInstance(PPFRIENDTYPE.CHATED, type, 1))
        }
        // Sets the limit to the page count (4), so all pages stay created while swiping.
        requireView().findViewById<ViewPager2>(R.id.mVP2Anchor).offscreenPageLimit = fragments.size

        adapter.setNewData(fragments)
        // attach() calls onConfigureTab once per adapter position, giving each tab an inflated
        // custom title view.
        TabLayoutMediator(
            requireView().findViewById(R.id.mTBDynamic),
            requireView().findViewById(R.id.mVP2Anchor),
            object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    val view = View.inflate(requireContext(), R.layout.pp_unify_custom_tab, null)
                    val mTVUnityTitle = view.findViewById<TextView>(R.id.mTVUnityTitle)
                    val params = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    view.layoutParams = params
                    mTVUnityTitle.text = tabs[position]
                    tab.customView = view
                }
            }).attach()

        // Registered before the select below, so restoring a non-zero index fires onTabSelected,
        // which styles the title and saves the same index again.
        requireView().findViewById<TabLayout>(R.id.mTBDynamic).addOnTabSelectedListener(this)
        onVPScrollerListener()
        // getTabAt returns null for an index outside the tab range, and the safe call then skips
        // the selection.
        val tabAt = requireView().findViewById<TabLayout>(R.id.mTBDynamic).getTabAt(type)
        tabAt?.select()
        // Needed for index 0: that tab is already selected after attach(), so select() only
        // reselects and does not restyle it. This call enlarges its title.
        updateTitle(tabAt, true)
    }

    private fun onVPScrollerListener() {

        val viewPager = requireView().findViewById<ViewPager2>(R.id.mVP2Anchor)
        // Both listeners get the page index. Tap selections are also broadcast with the tab's
        // title under PP_ISSUE_SWITCH_FRIENDS_TAB, and tabs.get(it) throws for an index past the
        // four titles.
        viewPager.registerOnPageChangeCallbackDls {

            setTapPageSelectedListener {
                onTrackSelect(it)
                DataChangeNotification.getInstance()
                    .notifyDataChanged(IssueKey.PP_ISSUE_SWITCH_FRIENDS_TAB, tabs.get(it))
            }

            setScrollPageSelectedListener {
                onTrackScroll(it)
            }
        }
    }

    /**神策埋点**/
    fun onTrackSelect(position: Int) {
        // Sends one event code per position when a tab is selected by tap. Positions outside 0 to
        // 3 send nothing.
        when (position) {
            0 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b001")
            }
            1 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b024")
            }
            2 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b002")
            }
            3 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b003")
            }
        }
    }

    fun onTrackScroll(position: Int) {
        // Mirrors onTrackSelect with a separate code per position for selections reached by
        // swiping.
        when (position) {
            0 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b017")
            }
            1 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b025")
            }
            2 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b018")
            }
            3 -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af001b019")
            }
        }
    }

    /**
     * Delay before a queued system pick runs, 10 * 1000 = 10000 ms.
     */
    val DELAY_TIME = 10 * 1000L
    val WHAT_SYSTME_PICK = 10001
    /**
     * Starts true, so the first onResume schedules a pick until a pause event arrives.
     */
    private var isAddHandler = true
    /**
     * Runs on the main thread. Each delivered message triggers one requestSystemPick, and a new
     * message comes only from doSystemPick.
     */
    private val ppHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == WHAT_SYSTME_PICK) {
                requestSystemPick()
            }
        }
    }

    private fun doSystemPick() {
        // Queues a pick only when isPeiPei() is false and no pause event is in effect; otherwise
        // the call does nothing.
        if (!isPeiPei() && isAddHandler) {
            ppHandler?.sendEmptyMessageDelayed(WHAT_SYSTME_PICK, DELAY_TIME)
        }
    }

    private fun requestSystemPick() {
        // Sends the token with -1 and "RECOMMEND_LIST". Both callbacks are empty, so the reply is
        // not read.
        val apiCallback = RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        )
            .getSystemPick(UserUtils.getTokenKey(), -1, "RECOMMEND_LIST")
        apiCallback.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
            }
        })
    }

    fun getClientParams() {
        val apiCallback = RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        ).getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
        // The tag lets onDestroyView unregister this request, and setClass names the type the
        // reply is parsed into.
        apiCallback.setTag(TAG)
        apiCallback.setClass(PickParamsResult::class.java)
        apiCallback.enqueue(object : RequestCallback<PickParamsResult> {
            // On failure the view is shown with the pp_matching animation, the same one used when
            // no free matches remain.
            override fun onRequestFailure(response: PickParamsResult?) {
                requireView().findViewById<ImageView>(R.id.mLottieMatching).visibility =
                    View.VISIBLE
                requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching).imageAssetsFolder =
                    "pp_matching/images"
                requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching)
                    .setAnimation("pp_matching/pp_matching.json")
                requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching).playAnimation()
            }

            override fun onRequestSuccess(response: PickParamsResult?) {
                // The view is made visible in both branches. The elvis binds before ==, so a null
                // response, null data or a count of 0 selects pp_matching. Any other count, for
                // example 3, selects pp_matching_free. Each assets folder is set with the JSON of
                // the same name.
                requireView().findViewById<ImageView>(R.id.mLottieMatching).visibility =
                    View.VISIBLE
                //是否有免费匹配
                if (response?.data?.fate_speed_match_times ?: 0 == 0) {
                    requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching).imageAssetsFolder =
                        "pp_matching/images"
                    requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching)
                        .setAnimation("pp_matching/pp_matching.json")
                } else {
                    requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching).imageAssetsFolder =
                        "pp_matching_free/images"
                    requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching)
                        .setAnimation("pp_matching_free/pp_matching_free.json")
                }
                requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching).playAnimation()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters requests tagged with TAG when the view goes away. Their callbacks call
        // requireView, which throws once no view exists.
        RetrofitManager.unregister(TAG)
    }

    override fun onInitLazyData() {
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume: this schedules a pick if allowed, and getClientParams refreshes
        // and restarts the matching animation paused in onPause.
        doSystemPick()
        SensorsUtils.getSharedInstance().reportScreenStart("Af001")
        getClientParams()
    }


    override fun onPause() {
        super.onPause()
        // Drops a pending pick so none fires while paused. isAddHandler is untouched, so the next
        // onResume can queue again.
        ppHandler?.removeMessages(WHAT_SYSTME_PICK)
        requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching).pauseAnimation()
        SensorsUtils.getSharedInstance().reportScreenEnd("Af001")
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab saves 0.
        val position = tab?.position ?: 0
        updateTitle(tab, true)
        SecretFileUtil.getInstance().putInt("LAST_SELECT_TAB", position)

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        updateTitle(tab, false)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * The selected state gets 18 dp bold text and the unselected state gets 14 dp regular text. It
     * returns without change if the tab has no custom view.
     */
    private fun updateTitle(tab: TabLayout.Tab?, select: Boolean) {
        tab?.let {
            val customView = it.customView ?: return
            val textView = customView.findViewById<TextView>(R.id.mTVUnityTitle)
            textView?.run {
                this.isSelected = select
                this.paint.isFakeBoldText = select
                if (select) {
                    this.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        18f
                    )
                } else {
                    this.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        14f
                    )
                }
            }
        }
    }

    /**
     * Registered as a property initializer, which places the registration before the fragment
     * starts, as registerForActivityResult requires. The callback opens the matching page and then
     * checks both permissions again.
     */
    val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
        { result->
            CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
            // The toast appears only if CAMERA or RECORD_AUDIO is still not granted after the
            // request.
            if (hasPermission(requireContext(), Manifest.permission.CAMERA)
                && hasPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            ) {
            } else {
                // Display names come from PermissionUtils, and each name is used twice in the
                // toast text.
                val permissionNames = arrayOf(
                    PermissionUtils.getPermissionName(Manifest.permission.CAMERA),
                    PermissionUtils.getPermissionName(Manifest.permission.RECORD_AUDIO)
                )

                PromptUtils.showToast("我们需要"+permissionNames.get(0)+"和"+
                permissionNames.get(1)+"权限才能进行"+permissionNames.get(0)+"和"+
                permissionNames.get(1)+"的开关")
            }

        }
}
