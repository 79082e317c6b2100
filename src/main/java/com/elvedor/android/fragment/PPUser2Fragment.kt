/*
 * Drives a home screen page that holds a friend-list pager with its tab strip, an auto-advancing
 * avatar banner, a video-wall view, and entry cards for matching and a welfare center. A
 * main-looper handler runs two timed jobs: a 2-second banner step that re-posts itself, and a
 * one-shot system pick request 10 seconds out. onResume starts both timers and fetches profile
 * data, and onPause clears every pending message. Pause and resume events from a shared view model
 * gate only the system pick timer, through the isAddHandler flag. The profile response sets
 * isRiskUser, which later decides what the welfare card does when tapped.
 */
package com.elvedor.android.fragment

import android.Manifest
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoResult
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
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.viewmodel.RefreshMMCircleViewModel
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.adapter.HomeVideoSpeedAvatarBannerAdapterN
import com.elvedor.android.adapter.VideoSpeedAvatarTransform
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.base.hasPermission
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.bean.H5Type
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.listener.AppBarStateChangeListener
import com.elvedor.android.model.PPPalViewModel
import com.elvedor.android.view.PPVideoWallHomeUserView
import com.elvedor.android.widget.NotTouchViewPager
import com.zallevan.android.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Layout comes from getLayoutId and views are wired in onInitFastData, both hooks of
 * LocalFragment; onInitLazyData does nothing here.
 */
class PPUser2Fragment: LocalFragment() {

    companion object {
        private const val TAG = "PPUserFragment"
        /**
         * Delay before the system pick request: 10 * 1000 = 10000 ms, that is 10 seconds.
         */
        private const val DELAY_TIME = (10 * 1000).toLong()
        /**
         * Message codes for ppHandler are posted and removed separately, so a pause event can
         * cancel the pick without touching the banner loop.
         */
        private const val WHAT_SWITCH_VIDEO_SPEED_AVATAR = 1002
        private const val WHAT_SYSTEM_PICK = 10001
    }


    /**
     * Starts false, so the welfare card opens its page until a profile response says otherwise; it
     * is set only in getPersonInfo's success callback.
     */
    private var isRiskUser = false
    /**
     * Default is two tab titles; initTab may replace this with a single title, and the tab
     * listener indexes into whichever array is current.
     */
    private var tabs = arrayOf(PPFRIENDTYPE.RECOMMEND.title, PPFRIENDTYPE.SAME_CITY.title)
    /**
     * Both permissions must be granted before either matching entry opens the matching page
     * directly.
     */
    private var wheatPermission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
    )

    /**
     * Both view models are scoped to the host activity, so pause/resume signals and video-wall
     * data are shared with other screens of that activity.
     */
    private val model: RefreshMMCircleViewModel by activityViewModels()
    private val palModel by activityViewModels<PPPalViewModel>()

    /**
     * Gate for doSystemPick: true at start, false after a pause event, true again after a resume
     * event.
     */
    private var isAddHandler = true
    /**
     * Bound to the main looper, so both jobs run on the UI thread and may touch views.
     */
    private val ppHandler: Handler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // One-shot: handling the pick does not re-post it; only doSystemPick schedules
                // another.
                WHAT_SYSTEM_PICK -> {
                    requestSystemPick()
                }
                WHAT_SWITCH_VIDEO_SPEED_AVATAR -> {
                    // Advance the avatar banner by one page and schedule the next switch
                    val currentItem = requireView().findViewById<NotTouchViewPager>(R.id.banner_avatar).currentItem
                    requireView().findViewById<NotTouchViewPager>(R.id.banner_avatar).currentItem = currentItem + 1
                    // The 2000 ms step repeats until onPause clears the queue; starting from item
                    // 1, the banner reaches 2 after 2 s, 3 after 4 s, and so on.
                    sendEmptyMessageDelayed(WHAT_SWITCH_VIDEO_SPEED_AVATAR, 2000)
                }
            }
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_home_user_2
    }

    override fun onInitFastData() {
        initTab()
        initVideoSpeedAvatarBanner()

        // If camera and audio are already granted, the matching page opens directly; otherwise the
        // launcher asks, and its result callback opens the page.
        requireView().findViewById<RelativeLayout>(R.id.rl_video_speed).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af001b005")
            if (hasPermissions(requireContext(), wheatPermission)) {
                CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
            } else {
                requestPermission.launch(wheatPermission)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_welfare_center).setOnClickListener {
            // isRiskUser reflects the last successful profile response; before any response it is
            // false, so the page opens.
            if (isRiskUser) {
                PromptUtils.showToast("福利中心暂未开放")
            } else {
                CommonWebActivity.open(context, PPConstant.welfareUrl)
            }
        }

        // The video wall requests its data through the shared PPPalViewModel rather than loading
        // it itself.
        requireView().findViewById<PPVideoWallHomeUserView>(R.id.fl_video_wall).setRequestDataListener {
            palModel.requestVideoWallData()
        }
        // A pause drops any queued system pick and blocks new ones until resume; the banner
        // message is left in place.
        model.pauseLiveData.observe(this, Observer {
            isAddHandler = false
            if (ppHandler.hasMessages(WHAT_SYSTEM_PICK)) {
                ppHandler.removeMessages(WHAT_SYSTEM_PICK)
            }
        })
        // Resume re-enables scheduling and posts a pick only if none is queued, so repeated resume
        // events do not stack extra requests.
        model.resumeLiveData.observe(this, Observer {
            isAddHandler = true
            if (!ppHandler.hasMessages(WHAT_SYSTEM_PICK)) {
                doSystemPick()
            }
        })

        // This is a second entry to the same matching flow as the video-speed card, with the same
        // tracking event and permission check.
        val mLottieMatching = requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching)
        mLottieMatching?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Af001b005")
            if (hasPermissions(requireContext(), wheatPermission)) {
                CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
            } else {
                requestPermission.launch(wheatPermission)
            }
        }
    }

    override fun onInitLazyData() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
        // Each resume restarts both timers, since onPause removed every message; the pick is still
        // posted only while isAddHandler is true.
        doSystemPick()
        ppHandler.sendEmptyMessageDelayed(WHAT_SWITCH_VIDEO_SPEED_AVATAR, 2000)
        SensorsUtils.getSharedInstance().reportScreenStart("Af001")
        getClientParams()
        getPersonInfo()
    }

    private fun getClientParams() {
    }

    private fun getPersonInfo() {
        // The result routes to onRequestSuccess or onRequestFailure; the tag is the same TAG that
        // onDestroyView passes to RetrofitManager.unregister.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
            .setTag(TAG).setClass(PersonInfoResult::class.java)
            .enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(data: PersonInfoResult?) {
                    // Missing fields fall back to not risky and zero finished tasks.
                    isRiskUser = data?.data?.risk_user ?: false
                    val finishTaskCount = data?.data?.finish_task_count ?: 0
                    // The free subtitle shows only for non-risk users with at least one finished
                    // task: risk false with count 3 shows it, while risk true or count 0 shows the
                    // normal one.
                    if (!isRiskUser && finishTaskCount > 0) {
                        requireView().findViewById<TextView>(R.id.text_welfare_center_sub_normal).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.text_welfare_center_sub_free).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.text_welfare_center_sub_normal).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.text_welfare_center_sub_free).visibility = View.GONE
                    }
                }

                override fun onRequestFailure(data: PersonInfoResult?) {
                    // On failure the normal subtitle is shown, and isRiskUser keeps its previous
                    // value.
                    requireView().findViewById<TextView>(R.id.text_welfare_center_sub_normal).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.text_welfare_center_sub_free).visibility = View.GONE
                }
            })
    }

    private fun initTab() {
        // The saved tab index is 0 when nothing is stored; it is handed to each item fragment and
        // is not used to select a pager page here.
        val lastSelectTab = SecretFileUtil.getInstance().getInt("LAST_SELECT_TAB", 0)
        val fragments: ArrayList<Fragment> = arrayListOf()
        // The Kuaishou channel and an enabled feature both reduce the page to the recommend list,
        // and tabs is narrowed to match, so the adapter, tab group and listener all see one entry.
        if (PropertiesUtils.isKuaiShouChannel()) {
            val item1 = PPUserItemFragment.createInstance(PPFRIENDTYPE.RECOMMEND, lastSelectTab, 2)
            fragments.add(item1)
            tabs = arrayOf(PPFRIENDTYPE.RECOMMEND.title)
        } else if (UserUtils.isFeatureEnabled()) {
            val item1 = PPUserItemFragment.createInstance(PPFRIENDTYPE.RECOMMEND, lastSelectTab, 2)
            fragments.add(item1)
            tabs = arrayOf(PPFRIENDTYPE.RECOMMEND.title)
        } else {
            val item1 = PPUserItemFragment.createInstance(PPFRIENDTYPE.RECOMMEND, lastSelectTab, 2)
            val item2 = PPUserItemFragment.createInstance(PPFRIENDTYPE.SAME_CITY, lastSelectTab, 2)
            fragments.add(item1)
            fragments.add(item2)
        }

        val itemFragmentPagerAdapter = FragmentViewPagerAdapter(childFragmentManager, tabs, fragments)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = itemFragmentPagerAdapter
        // The page limit equals the page count (1 or 2), so every list fragment stays alive when
        // switching tabs.
        requireView().findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = fragments.size

        requireView().findViewById<ScrollableTabGroup>(R.id.tab_layout).apply {
            setTabTextBg(R.drawable.bg_xgl_scroll_tab_unselect)
            setSelectedTabTextBg(R.drawable.bg_xgl_scroll_tab_select)
            resetTitles(tabs)
            setupWithViewPager(requireView().findViewById(R.id.view_pager))
            setOnTabChangeListener(object : ScrollableTabGroup.OnTabChangeListener{
                // Keeps the pager in step with the tab strip and broadcasts the chosen title under
                // PP_ISSUE_SWITCH_FRIENDS_TAB; pos must be below tabs.size.
                override fun onTabChanged(tabGroup: ScrollableTabGroup?, selectedTab: View?, pos: Int) {
                    requireView().findViewById<ViewPager>(R.id.view_pager)?.currentItem = pos
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_ISSUE_SWITCH_FRIENDS_TAB, tabs[pos])
                }
            })
        }
        requireView().findViewById<AppBarLayout>(R.id.layout_appbar).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                // A collapsed app bar gives the content a plain white background; any other state
                // uses the rounded background drawable.
                if (state == State.COLLAPSED) {
                    requireView().findViewById<LinearLayout>(R.id.ll_content).setBackgroundColor(Color.WHITE)
                } else{
                    requireView().findViewById<LinearLayout>(R.id.ll_content).setBackgroundResource(R.drawable.bg_radius_1_12dp)
                }
            }
        })
    }

    private fun initVideoSpeedAvatarBanner() {
        val view = requireView().findViewById<NotTouchViewPager>(R.id.banner_avatar)

        // Scrolling is turned off through setScrollEnabled(false); page changes come from the
        // handler's timed step.
        view.setScrollEnabled(false)
        // Three pages are kept on each side of the current one, so neighbouring avatars are laid
        // out for the page transformer.
        view.offscreenPageLimit = 3
        view.adapter = HomeVideoSpeedAvatarBannerAdapterN()
        view.setPageTransformer(false, VideoSpeedAvatarTransform())
        // Starts at item 1 without animation; the handler then adds one every 2 s.
        view.setCurrentItem(1, false)
    }


    /**
     * Registered as a property initializer, so the launcher exists before the fragment is started,
     * as registerForActivityResult requires.
     */
    private val requestPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The matching page opens whatever the user answered; the toast below follows only when
        // camera or audio is still not granted.
        CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)

        if (hasPermission(requireContext(), Manifest.permission.CAMERA)
            && hasPermission(requireContext(), Manifest.permission.RECORD_AUDIO)) return@registerForActivityResult

        // Permission labels come from PermissionUtils, so the toast names both permissions in
        // readable form.
        val permission_camera_name = PermissionUtils.getPermissionName(Manifest.permission.CAMERA)
        val permission_audio_name = PermissionUtils.getPermissionName(Manifest.permission.RECORD_AUDIO)
        PromptUtils.showToast("我们需要${permission_camera_name}和${permission_audio_name}权限才能进行${permission_camera_name}和${permission_audio_name}的开关")
    }

    /**
     * Schedules a delayed system pick request, except on the PeiPei platform
     * or while scheduling is paused.
     */
    private fun doSystemPick() {
        if (isPeiPei()) {
            return
        }

        if (isAddHandler) {
            // Posts one delayed pick 10 s out; handling it calls requestSystemPick once.
            ppHandler.sendEmptyMessageDelayed(WHAT_SYSTEM_PICK, DELAY_TIME)
        }
    }

    private fun requestSystemPick() {
        // Requests system picks with -1 and the RECOMMEND_LIST type, authenticated by the stored
        // token key.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getSystemPick(UserUtils.getTokenKey(), -1, "RECOMMEND_LIST")
            .enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                }
            })
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<LottieAnimationView>(R.id.mLottieMatching).pauseAnimation()
        // Passing null clears every pending message and callback, stopping both the banner loop
        // and any queued pick.
        ppHandler.removeCallbacksAndMessages(null)
        SensorsUtils.getSharedInstance().reportScreenEnd("Af001")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same TAG that getPersonInfo attached to its request.
        RetrofitManager.unregister(TAG)
    }

    /**
     * Maps positions 0 to 3 to tracking event ids; any other position records nothing.
     */
    private fun onTrackSelect(position: Int) {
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

    /**
     * Follows the same position mapping as onTrackSelect, with a separate set of event ids for
     * scroll events.
     */
    private fun onTrackScroll(position: Int) {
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

}
