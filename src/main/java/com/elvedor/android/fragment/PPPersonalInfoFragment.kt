/*
 * Shows one user's profile: a collapsing header with a photo banner, badges, online status, voice
 * intro and action buttons, above three tab pages in a ViewPager2. onInitFastData wires views,
 * tabs, header scrolling and event-bus listeners, and onInitLazyData makes the first profile
 * fetch. Each successful fetch publishes the profile to the activity-scoped PPPersonalModel, fills
 * the header and may schedule a delayed system-pick request. The model's LiveData streams feed
 * back in: a voice URL toggles playback, an avatar updates the banner, and a new user id retargets
 * the screen and its dynamics and video tabs. The target user id lives in the fragment arguments,
 * and onPause tears down audio, handler, requests tagged with TAG and the data-change observer
 * once the activity is finishing.
 */
package com.elvedor.android.fragment

import android.animation.Animator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.activity.im.dialog.GetWechatDialog
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.activity.user.account.EditUserInfoActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.cloudapi.data.PickParamsResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.USER_START_HOT_CHAT
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.activity.VideoDetailActivity
import com.elvedor.android.adapter.PPMainAdapter
import com.elvedor.android.adapter.PicListAdapterN
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPChatUpResult
import com.elvedor.android.bean.PPDYNAMICTYPE
import com.elvedor.android.bean.PPSayHelloResult
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.dialog.MatchPastDueDialog
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.elvedor.android.dialog.PrivatePayTipDialog
import com.elvedor.android.listener.registerOnPageChangeCallbackDsl
import com.elvedor.android.manager.PPPersonalModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zallevan.android.R
import com.zhpan.bannerview.BannerViewPager

import io.rong.imkit.RongIM
import io.rong.imkit.manager.AudioPlayManager
import io.rong.imkit.manager.IAudioPlayListener
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.HQVoiceMessage
import io.rong.message.MediaMessageContent

import kotlinx.android.synthetic.main.pp_fragment_personal_info.*
import kotlin.math.abs

/**
 * Acts as its own tab listener, to restyle tab labels and report tab switches, and as a
 * DataChangeNotification observer, only to open the pay dialog on request.
 */
class PPPersonalInfoFragment : LocalFragment(), TabLayout.OnTabSelectedListener, OnDataChangeObserver {
    companion object {
        /**
         * The two values are kept in the arguments, so a fragment the system recreates shows the
         * same profile.
         */
        fun newInstance(pickUserId: Long, from: Int): PPPersonalInfoFragment {
            val fragment = PPPersonalInfoFragment()
            fragment.arguments = bundleOf("pickUserId" to pickUserId, "from" to from)
            return fragment
        }
    }

    /**
     * Set on the requests built here and passed to RetrofitManager.unregister in onPause when the
     * activity finishes.
     */
    private val TAG = "PPPersonalInfoFragment"
    override fun getLayoutId(): Int = R.layout.pp_fragment_personal_info

    /**
     * Built once for the follow and block calls; the other requests build their own service
     * instance at call time.
     */
    val apiService = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)

    /**
     * Scoped to the activity, so any fragment that asks ViewModelProvider(requireActivity()) for
     * PPPersonalModel gets this same instance and sees the profile posted to personInfoLiveData.
     */
    private val model: PPPersonalModel by lazy {
        ViewModelProvider(requireActivity()).get(PPPersonalModel::class.java)
    }

    /**
     * The last profile returned by getUserInfo, or null before the first success or after a
     * success with no data; click handlers read it, and follow, block and photo-unlock handlers
     * change fields on it in place.
     */
    internal var personInfoData: PersonInfoData? = null


    /**
     * Moves the title bar and both toolbars down by the status bar height so they start below it;
     * each changed params object is assigned back to layoutParams so the view lays out with the
     * new margin.
     */
    private fun onInitToolbar() {
        val paramsTitle = layout_title.layoutParams as CollapsingToolbarLayout.LayoutParams

        val paramsTool = mPersonalToolBar.layoutParams as CollapsingToolbarLayout.LayoutParams

        val paramsMlToolBar = mLLPersonalToolBar.layoutParams as CollapsingToolbarLayout.LayoutParams

        val statusBarHeight = ImmersionBar.getStatusBarHeight(this)
        paramsTitle.topMargin = statusBarHeight
        paramsMlToolBar.topMargin = statusBarHeight
        layout_title.layoutParams = paramsTitle
        mLLPersonalToolBar.layoutParams = paramsMlToolBar

        paramsTool.topMargin = statusBarHeight
        mPersonalToolBar.layoutParams = paramsTool
    }

    /**
     * Order matters here: setViewFromRole sets click handlers and model observers, onInitTab
     * builds the tabs that completeUserInfo later retitles, and only then do the scroll and bus
     * listeners start, which can trigger fetches.
     */
    override fun onInitFastData() {

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, this)

        setViewFromRole()
        onInitTab()
        appbar_layout?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Treats the header as collapsed once 100 px or less of scroll range remain: with
                // totalScrollRange 600, offset -520 leaves 80 and takes this branch, while offset
                // -400 leaves 200 and takes the else branch. The alpha check makes scrollShowVoice
                // run once per entry into the collapsed state, not on every offset callback.
                if (appbar_layout.totalScrollRange - abs(verticalOffset) <= 100) {
                    //接近完全折叠，标题栏处于悬停状态
                    if (layout_title.alpha != 1F) {
                        //改变透明度
                        layout_title.alpha = 1F
                        //显示语音播放效果
                        scrollShowVoice()
                    }
                } else {
                    // Runs on every offset callback while expanded, hiding the title bar and the
                    // collapsed voice row.
                    layout_title.alpha = 0F
                    mLLVoice2?.visibility = View.INVISIBLE
                }
            }
        })
        onInitToolbar()
        // Accepts only the value "INFO" and ignores repeats within 1000 ms: events at 5000 ms and
        // 5600 ms open one request. matchingCardTime starts at 0, so the first matching event
        // always passes.
        LiveEventBus.get("PP_SHOW_MATCHING_CARD", String::class.java).observe(this, Observer {
            if (it == "INFO" && System.currentTimeMillis() - matchingCardTime > 1000) {
                matchingCardTime = System.currentTimeMillis()
                getMatchingCard()
            }
        })
        // Any value posted on this channel refetches the whole profile.
        LiveEventBus.get("photo_private_refresh", String::class.java).observe(this, Observer {
            getUserInfo()
        })
    }

    override fun onInitLazyData() {
        getUserInfo()
    }

    /**
     * Asks for the signed-in user's own parameters, not the viewed user's, and shows
     * MatchPastDueDialog only when fate_speed_match_times is above 0; a null result or missing
     * field counts as 0, and failures are ignored.
     */
    private fun getMatchingCard() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getClientParams(UserUtils.getTokenKey(), UserUtils.getUserId().toString())
                .setTag(TAG)
                .enqueue(object : RequestCallback<PickParamsResult> {
                    override fun onRequestSuccess(result: PickParamsResult?) {
                        val times = result?.data?.fate_speed_match_times ?: 0
                        if (times > 0) {
                            MatchPastDueDialog.newInstance(times).show(childFragmentManager, "MatchPastDueDialog")
                        }
                    }

                    override fun onRequestFailure(result: PickParamsResult?) {
                    }
                })
    }

    /**
     * Fetches the profile for the current pickUserId. The success path stores the data before
     * completeUserInfo runs, because scrollShowVoice, the click handlers and the model observers
     * read personInfoData rather than the argument.
     */
    private fun getUserInfo() {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .getPersonInfo(UserUtils.getTokenKey(), pickUserId)
                .setTag(TAG)
                .setClass(PersonInfoResult::class.java)
                .enqueue(object : RequestCallback<PersonInfoResult> {
                    override fun onRequestSuccess(result: PersonInfoResult?) {
                        if (PromptUtils.isProgressDialogShowing()) {
                            PromptUtils.dismissProgressDialog()
                        }
                        // With a null result or data, personInfoData becomes null while
                        // completeUserInfo returns early, so the views keep whatever they showed
                        // before.
                        personInfoData = result?.data
                        model.personInfoLiveData.value = personInfoData
                        completeUserInfo(result?.data)
                        doSystemPick(result?.data)
                    }

                    override fun onRequestFailure(result: PersonInfoResult?) {
                        // A failure leaves personInfoData and the views unchanged and only posts
                        // null on eventLiveData.
                        model.eventLiveData.value = null
                    }
                })
    }

    /**
     * Returns at once on null data; otherwise unhides the name, location and level views and hides
     * the empty placeholder before filling them.
     */
    private fun completeUserInfo(data: PersonInfoData?) {
        data ?: return
        tev_name.visibility = View.VISIBLE
        tev_location.visibility = View.VISIBLE
        tev_leval.visibility = View.VISIBLE
        mViewEmpty.visibility = View.GONE

        onInitBanner(data)

        img_auth.visibility = View.VISIBLE
        // Picks one badge: both flags true shows the combined icon, only one true shows that one's
        // icon, neither hides the badge. The badge is made visible first so a refetch undoes an
        // earlier GONE.
        if (data.real_people_auth == true && data.identity_auth == true) {
            img_auth?.setImageResource(R.drawable.icon_pp_auth_real_all)
        } else if (data.real_people_auth == true) {
            img_auth?.setImageResource(R.drawable.icon_pp_auth_real_people)
        } else if (data.identity_auth == true) {
            img_auth?.setImageResource(R.drawable.icon_pp_auth_real_name)
        } else img_auth.visibility = View.GONE

        //如果不是自己
        if (pickUserId != UserUtils.getUserId()) {
            // Shows the greeting layout when the viewed role is 0 on isPeiPei builds or 2 on
            // others; for example a non-isPeiPei build viewing role 2 shows layout_peipei and
            // hides layout_common. On one's own profile neither layout's visibility is set here.
            if ((isPeiPei() && data.role == 0) || (!isPeiPei() && data.role == 2)) {
                layout_peipei?.visibility = View.VISIBLE
                //判断身份
                if (isPeiPei()) {
                    mIVAccost?.setImageResource(R.drawable.pp_icon_accost_1)
                } else {
                    mIVAccost?.setImageResource(R.drawable.pp_icon_accost_2)
                }
                layout_common?.visibility = View.GONE
            } else {
                layout_peipei?.visibility = View.GONE
                layout_common?.visibility = View.VISIBLE
            }
        }
        //在线状态
        initOnlineStatus(data.status)
        setFollowState(data.follow)

        tev_location?.text = data.location
        tev_leval?.text = "Lv ${data.level}"
        tev_age?.setSex(data.sex)
        tev_age?.setAge(data.age)
        // Prefers the remark over the nickname for the collapsed title; the same rule picks
        // tev_name's text further down.
        tev_title?.text = if (TextUtils.isEmpty(data.remark)) data.nickname else data.remark

        // Tabs 1 and 2 are the dynamics and video pages as added in onInitTab; a null count shows
        // as 0.
        setTabTitle(1, "动态(${data.dynamic_num ?: 0})")
        setTabTitle(2, "小视频(${data.video_num ?: 0})")

        // A non-empty voice URL is also posted to textLiveData, whose observer calls playAudio, so
        // each fetch of a profile with a voice intro starts playback, or stops it if audio is
        // already playing.
        showDefaultVoice(data)
        // A null duration shows as "0 ''" in both voice rows.
        val audio_time = data.audio_time ?: 0
        mTVVoiceTime.text = "$audio_time ''"
        mTVVoiceTime2.text = "$audio_time ''"


        //视频通话价格
        mTVVideoChatMoney.text = "${data.pick_price ?: 0L}柠檬/分钟"
        // The price row stays hidden on isPeiPei builds and when
        // PropertiesUtils.isKuaiShouChannel() is true, matching what onInitTab does for that
        // channel.
        if (isPeiPei()) {
            mRLVideoPrice.visibility = View.GONE
        } else {
            if (PropertiesUtils.isKuaiShouChannel()) mRLVideoPrice.visibility = View.GONE else mRLVideoPrice.visibility = View.VISIBLE
        }

        //优质陪陪图标
        image_quality_peipei.visibility = if (data.high_quality == true) View.VISIBLE else View.GONE

        //官方账号
        val id = data.id ?: 0
        // The official-account check goes by the id as a string, with a null id checked as "0".
        tev_official_account.visibility = if (UserUtils.isOfficialAccount(id.toString())) View.VISIBLE else View.GONE

        //设置用户名称
        if (TextUtils.isEmpty(data.remark)) {
            text_nick_name.visibility = View.GONE
            tev_name.text = data.nickname ?: ""
        } else {
            text_nick_name.visibility = View.VISIBLE
            text_nick_name.text = String.format("昵称：%s", data.nickname ?: "")
            tev_name.text = data.remark ?: ""
        }

    }

    /**
     * init Banner
     */
    private fun onInitBanner(personInfo: PersonInfoData?) {
        // Called on every successful fetch, it rebuilds the banner with create(list); null profile
        // data leaves the banner untouched.
        if (personInfo != null) {

            // Keeps only type-0 covers whose URL differs from the avatar, then puts the avatar
            // first: with pic "a" and covers of type 0 "a", type 0 "b" and type 1 "v", the banner
            // list becomes "a", "b".
            val ls = personInfo.covers ?: arrayListOf()

            //去掉不在显示的list
            val list = ls.filter { it.type == 0 && it.url != personInfo.pic }.toMutableList()

            if (!TextUtils.isEmpty(personInfo.pic)) list.add(0, Photo().apply {
                type = 0
                url = personInfo.pic
            })
            // Indicator dots are 6 dp on every side with 4 dp gaps; the banner changes page every
            // 5000 ms and follows this fragment's lifecycle.
            val roundRadius = DisplayUtils.dpToPx(6)
            mRoundLines.setIndicatorDrawable(R.drawable.bg_page_indicator_un_select, R.drawable.bg_page_indicator)
                    .setIndicatorSize(roundRadius, roundRadius, roundRadius, roundRadius)
                    .setIndicatorGap(DisplayUtils.dpToPx(4))

            (mPicBanner as BannerViewPager<Photo>).setInterval(5000)
                    .setLifecycleRegistry(lifecycle)
                    .setAdapter(picListAdapter)
                    .setOnPageClickListener(object : BannerViewPager.OnPageClickListener {
                        override fun onPageClick(view: View?, position: Int) {
                            // position indexes the banner's data as it is now: updatePhotoWall may have
                            // put an avatar in since the list above was built.
                            val photo = (mPicBanner as BannerViewPager<Photo>).data[position]
                            // An encrypted photo opens the pay dialog whatever its type; an
                            // unencrypted type-1 item opens VideoDetailActivity with a one-item
                            // URL list at position 0, and its url must not be null because of the
                            // !!; any other item does nothing.
                            if (photo.encrypt == true)
                                showPayPrivateDialog(photo)
                            else if (photo.type == 1) {
                                val intent = Intent(requireContext(), VideoDetailActivity::class.java).apply {
                                    putExtra("EXTRA_VIDEO_POSITION", 0)
                                    val ls = arrayListOf<String>()
                                    ls.add(photo.url!!)
                                    putStringArrayListExtra("EXTRA_VIDEO_DATA", ls)
                                    putExtra("EXTRA_VIDEO_USER_ID", pickUserId)
                                }
                                startActivity(intent)
                            }
                        }
                    })
                    .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageSelected(position: Int) {
                            super.onPageSelected(position)
                            // Each selected banner page reports a tracking event with the viewed
                            // user's id.
                            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b018", pickUserId)
                        }
                    })
                    .setIndicatorView(mRoundLines)
                    .create(list)
        }
    }

    /**
     * On a successful unlock, marks every banner item with the same id as no longer encrypted in a
     * copied list and refreshes the banner only if one matched. The list copy holds the same Photo
     * objects, so the flag also changes in the banner's current data.
     */
    private fun showPayPrivateDialog(photo: Photo) {
        PrivatePayTipDialog(requireContext(), photo)
                .withSuccessListener {
                    val banner = mPicBanner as BannerViewPager<Photo>
                    val photoList: MutableList<Photo> = ArrayList(banner.data)
                    // An empty banner ends the handler here, so personInfoData and the model are
                    // left unchanged too.
                    if (photoList.isEmpty()) return@withSuccessListener
                    var index = -1
                    for (i in photoList.indices) {
                        if (photoList[i].id == photo.id) {
                            photoList[i].encrypt = false
                            index = i
                        }
                    }
                    if (index >= 0) {
                        banner.refreshData(photoList)
                    }
                    // The same id is unlocked in the profile's photo items, and the profile is
                    // posted again on personInfoLiveData so its observers can see the change; with
                    // no items nothing is posted.
                    val us = personInfoData?.photo?.items
                    if (us.isNullOrEmpty()) {
                        return@withSuccessListener
                    }
                    for (p in us) {
                        if (p.id == photo.id) {
                            p.encrypt = false
                        }
                    }
                    model.personInfoLiveData.value = personInfoData
                }
                .withErrorListener {
                    // Only error code 100007 leads to the pay dialog; other codes are ignored
                    // here.
                    if (it == 100007) {
                        showPayLiveDialog()
                    }
                }
                .show()

    }

    /**
     * The three pages are added in a fixed order that setTabTitle calls and the countLiveData
     * casts depend on: index 0 the profile page, 1 the dynamics list, 2 the videos.
     */
    private fun onInitTab() {
        if (PropertiesUtils.isKuaiShouChannel()) {
            img_pick_video.visibility = View.GONE
            mRLVideoPrice.visibility = View.GONE
        }
        fragments.add(PPNewPersonFragment.newInstance(pickUserId))
        fragments.add(PPDynamicListFragment.newInstance(PPDYNAMICTYPE.DEFAULT, pickUserId, PPDYNAMICTYPE.PERSONAL))
        fragments.add(PPPersonVideoFragment.newInstance(pickUserId))

        val adapter = PPMainAdapter(childFragmentManager, lifecycle)
        mViewPager2.adapter = adapter
        adapter.setNewData(fragments)
        // Each tab gets a custom view with its label from tabTitle; setTabStatus and setTabTitle
        // later find the mTVName text view inside it.
        TabLayoutMediator(mTabLayout, mViewPager2, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            val view = View.inflate(context, R.layout.pp_custom_face_beauty_tab, null)
            val tevTitle = view.findViewById<TextView>(R.id.mTVName)
            tevTitle.text = tabTitle[position]
            tab.customView = view
        }).attach()
        mTabLayout.addOnTabSelectedListener(this)
        // from == 1 opens on the dynamics tab, any other value on tab 0. Tab 0 is already selected
        // after attach, so select() does not fire onTabSelected for it; the explicit setTabStatus
        // call styles the first tab in that case.
        val index = if (from == 1) 1 else 0
        val tabAt = mTabLayout.getTabAt(index)
        setTabStatus(tabAt, true)
        tabAt?.select()

        // Swipes between pages also style the new tab as selected; onTabUnselected restores the
        // previous one.
        mViewPager2.registerOnPageChangeCallbackDsl { selectedPos ->
            setTabStatus(mTabLayout.getTabAt(selectedPos), true)
        }
    }

    /**
     * One's own profile shows the edit buttons and hides the more button; otherwise the reverse,
     * with tev_edit_other INVISIBLE so it still takes its space.
     */
    private fun setViewFromRole() {
        initClick()
        if (pickUserId == UserUtils.getUserId()) {
            tev_edit.visibility = View.VISIBLE
            tev_edit_other.visibility = View.VISIBLE
            img_more.visibility = View.GONE
        } else {
            img_more.visibility = View.VISIBLE
            tev_edit.visibility = View.GONE
            tev_edit_other.visibility = View.INVISIBLE
        }

        mLottieVoice.setAnimation("pp_personal_voice.json")
        mLottieVoice2.setAnimation("pp_personal_voice.json")

        // Every value posted to textLiveData goes to playAudio, which toggles: it stops audio that
        // is playing, otherwise it downloads and plays the URL.
        model.textLiveData.observe(this, Observer {
            playAudio(it)
        })
        // Each emission shows the stored video_num minus one: with 5 videos the tab reads
        // "小视频(4)". The stored count is not changed, and a count of 0 leaves the title alone.
        model.actionLiveData.observe(this, Observer {
            val num = personInfoData?.video_num ?: 0
            if (num > 0) {
                setTabTitle(2, "小视频(${num - 1})")
            }
        })

        model.avatarLiveData.observe(this, Observer {
            updatePhotoWall(it)
        })
        // Switches the screen to another user: the new id goes into the arguments first, because
        // the refetch and both tab pages read it from there. Each page reloads only if its view
        // exists; otherwise it just keeps the new id.
        model.countLiveData.observe(this, Observer {
            pickUserId = it
            //stop audio
            AudioPlayManager.getInstance().stopPlay()
            dismissVoiceAnim()

            getUserInfo()
            // The dynamics and video tabs were made for the first user: they list this user's posts now.
            (fragments[1] as PPDynamicListFragment).let { dynamics ->
                dynamics.userId = it
                dynamics.view?.findViewById<SmartRefreshLayout>(R.id.mSmartDynamic)?.let { dynamics.onRefresh(it) }
            }
            (fragments[2] as PPPersonVideoFragment).let { videos ->
                videos.pickUserId = it
                if (videos.view != null) videos.getVideoData()
            }
        })
    }

    /**
     * Receives the photo posted to avatarLiveData and puts it at the front of the banner.
     */
    private fun updatePhotoWall(photo: Photo) {
        val banner = mPicBanner as BannerViewPager<Photo>
        val list = ArrayList(banner.data)
        // A first item of another type is overwritten in place. Otherwise (or on an empty banner)
        // the photo goes through the other banner call at index 0.
        if (list.isNotEmpty() && list[0].type != 0) {
            list[0] = photo
            banner.refreshData(list)
        } else {
            banner.insertItem(0, photo)
        }
    }

    /**
     * 非陪陪端查看他人资料且对方角色为2时，延迟请求系统匹配
     */
    private fun doSystemPick(data: PersonInfoData?) {
        // Runs after each fetch and in onResume; with no profile loaded yet the role check fails.
        // Only one 15-second message is sent per call, and onPause removes pending ones, so the
        // request fires only if the screen stays resumed that long.
        if (isPeiPei()) return
        if (pickUserId == UserUtils.getUserId()) return
        if (data?.role == 2) {
            ppHandler?.sendEmptyMessageDelayed(WHAT_SYSTME_PICK, DELAY_TIME)
        }
    }

    /**
     * Delivers the delayed system-pick message on the main thread; it becomes null in onPause when
     * the activity is finishing, after which doSystemPick sends nothing.
     */
    private var ppHandler: Handler? = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: android.os.Message) {
            super.handleMessage(msg)
            if (msg.what == WHAT_SYSTME_PICK) {
                requestSystemPick()
            }
        }
    }
    /**
     * DELAY_TIME and WHAT_SYSTME_PICK are read only when a message is sent or handled, so their
     * declaration after the handler does not matter.
     */
    val DELAY_TIME = 15000L
    val WHAT_SYSTME_PICK = 10001

    private fun requestSystemPick() {
        // The system-pick call has no tag and ignores both its response and its failure.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).getSystemPick(UserUtils.getTokenKey(), pickUserId, "INFO").enqueue(object : retrofit2.Callback<String> {
            override fun onResponse(call: retrofit2.Call<String>, response: retrofit2.Response<String>) {
            }

            override fun onFailure(call: retrofit2.Call<String>, t: Throwable) {
            }
        })
    }

    /**
     * Holds the message for the latest download; each new play replaces it.
     */
    var downloadMessage: Message? = null

    /**
     * Toggles playback: a tap while audio plays only stops it. Otherwise the URL is wrapped in an
     * HQVoiceMessage inside a private-conversation Message so RongIMClient can download it, and
     * playback starts later in mIDownloadMediaMessageCallback.onSuccess. An empty or null URL does
     * nothing.
     */
    private fun playAudio(audio_autograph: String?) {
        if (TextUtils.isEmpty(audio_autograph)) return
        if (AudioPlayManager.getInstance().isPlaying()) {
            AudioPlayManager.getInstance().stopPlay()
        } else {
            val uri = Uri.parse(audio_autograph)
            val content = HQVoiceMessage.obtain(uri, 10)
            content.mediaUrl = uri
            downloadMessage = Message()
            downloadMessage?.conversationType = Conversation.ConversationType.PRIVATE
            downloadMessage?.targetId = "download"
            downloadMessage?.content = content
            RongIMClient.getInstance().downloadMediaMessage(downloadMessage, mIDownloadMediaMessageCallback)
        }
    }

    /**
     * Set to null in onPause when the activity is finishing. On success it plays the downloaded
     * local file only while the fragment still has a context; a cancel shows a toast, and progress
     * and errors are ignored.
     */
    var mIDownloadMediaMessageCallback: IRongCallback.IDownloadMediaMessageCallback? = object : IRongCallback.IDownloadMediaMessageCallback {
        override fun onCanceled(message: Message) {
            PromptUtils.showToast("语音文件下载已取消")
        }

        override fun onSuccess(message: Message) {
            val content = message.content as MediaMessageContent
            context?.apply { AudioPlayManager.getInstance().startPlay(this, content.localPath, mCustomIAudioPlayListener) }
        }

        override fun onProgress(message: Message, progress: Int) {
        }

        override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
        }
    }

    /**
     * Kept true by the img_anim listener while a greeting animation runs, so chat-up taps on
     * non-isPeiPei builds are ignored until it ends.
     */
    var isAnimPlaying = false
    /**
     * Read once on first use; requireArguments throws if the fragment was not made through
     * newInstance.
     */
    private val from: Int by lazy { requireArguments().getInt("from") }
    /**
     * Kept in the arguments, set by newInstance and by countLiveData on a switch of user.
     */
    var pickUserId: Long
        get() = requireArguments().getLong("pickUserId")
        set(value) = requireArguments().putLong("pickUserId", value)

    /**
     * On success, notifies PP_ISSUE_ATTENTION_USER observers, marks the local profile as followed,
     * selects both follow icons and adds one to fans_count, a null count counting as 0. A failure
     * shows the server message or a fallback text.
     */
    private fun follow() {
        apiService.followUser(pickUserId.toString())
                .setClass(BaseResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.showToast(result?.serverMsg ?: "关注失败")
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast("关注成功")
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_ISSUE_ATTENTION_USER, pickUserId)
                        personInfoData?.follow = true
                        setFollowState(true)

                        personInfoData?.apply { fans_count = (fans_count ?: 0) + 1 }
                    }
                })
    }

    /**
     * On success the local follow flag and icons are cleared, and fans_count drops by one only
     * when above 0: 3 becomes 2, 0 stays 0.
     */
    private fun cancelFollow() {
        apiService.unfollowUser(pickUserId.toString())
                .setClass(BaseResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.showToast(result?.serverMsg ?: "取消失败")
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_ISSUE_CANCEL_ATTENTION_USER, pickUserId)
                        PromptUtils.showToast("已取消关注")
                        personInfoData?.follow = false
                        setFollowState(false)

                        if ((personInfoData?.fans_count ?: 0) > 0) {
                            personInfoData?.apply { fans_count = (fans_count ?: 0) - 1 }
                        }
                    }
                })
    }

    /**
     * 拉黑用户
     */
    private fun followBlack() {
        // Only the local black flag changes on success; nothing on screen is updated here.
        apiService.blockUser(pickUserId.toString())
                .setClass(BaseResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.showToast(result?.serverMsg ?: "拉黑失败")
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast("拉黑成功")
                        personInfoData?.black = true
                    }
                })
    }

    /**
     * The reverse of followBlack, clearing the local black flag on success.
     */
    private fun cancelFollowBlack() {
        apiService.unblockUser(pickUserId.toString())
                .setClass(BaseResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.showToast(result?.serverMsg ?: "取消失败")
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast("已取消拉黑")
                        personInfoData?.black = false
                    }
                })
    }

    /**
     * The choice follows the local follow flag, so with no profile loaded a tap follows. isMore
     * only picks which tracking event is sent; the header buttons in initClick use the default
     * false.
     */
    fun onFollowClick(isMore: Boolean = false) {
        if (personInfoData?.follow == true) {
            if (isMore)
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b014", pickUserId)
            else SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b022", pickUserId)
            cancelFollow()
        } else {
            if (isMore)
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b023", pickUserId)
            else SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b008", pickUserId)
            follow()
        }
    }


    /**
     * With no profile loaded the flag reads as not blocked, so a tap blocks.
     */
    fun onBlackClick() {
        if (personInfoData?.black == true) {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b024", pickUserId)
            cancelFollowBlack()
        } else {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b013", pickUserId)
            followBlack()
        }
    }

    /**
     * A null flag is treated as not followed and clears both icons.
     */
    private fun setFollowState(flag: Boolean?) {
        if (flag == true) {
            img_follow_user?.isSelected = true
            img_follow?.isSelected = true
        } else {
            img_follow_user?.isSelected = false
            img_follow?.isSelected = false
        }
    }


    /**
     * A successful chat-up plays the default greeting animation, since a null gift name maps to
     * love_paper; failures are ignored.
     */
    private fun chatUpToAnchor(user_id: Long?) {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .chatUp(user_id.toString())
                .setTag(TAG)
                .setClass(PPChatUpResult::class.java)
                .enqueue(object : RequestCallback<PPChatUpResult> {
                    override fun onRequestSuccess(result: PPChatUpResult?) {
                        showUserSayHelloAnim(null)
                    }

                    override fun onRequestFailure(result: PPChatUpResult?) {
                    }
                })
    }

    /**
     * The greeting animation starts before the request and plays whatever the outcome; both
     * callbacks are empty.
     */
    private fun sayHelloToUser(user_id: Long?) {
        mIVAccost.setAnimation("person_info_say_hello/data.json")
        mIVAccost.setImageAssetsFolder("person_info_say_hello/images")
        mIVAccost.playAnimation()
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .sayHello(user_id.toString())
                .setClass(PPSayHelloResult::class.java)
                .setTag(TAG)
                .enqueue(object : RequestCallback<PPSayHelloResult> {
                    override fun onRequestSuccess(result: PPSayHelloResult?) {
                    }

                    override fun onRequestFailure(result: PPSayHelloResult?) {
                    }
                })
    }

    /**
     * Status 0 shows offline text on isPeiPei builds and hides the label on others; 1 and 3 set
     * text only; 2 also shows the online icon. Null or any other value changes nothing.
     */
    private fun initOnlineStatus(status: Int?) {
        val isPP = isPeiPei()
        when (status) {
            0 -> {
                if (isPP) tev_onLine_state?.text = "离线" else tev_onLine_state?.visibility = View.GONE
                img_onLine?.visibility = View.GONE
            }
            1 -> {
                if (isPP) tev_onLine_state?.text = "在线" else tev_onLine_state?.text = "热聊中"
                img_onLine?.visibility = View.GONE
            }
            2 -> {
                tev_onLine_state?.text = "在线"
                img_onLine?.visibility = View.VISIBLE
            }
            3 -> {
                tev_onLine_state?.text = "直播中"
                img_onLine?.visibility = View.GONE
            }
        }
    }

    /**
     * A selected tab label is bold at 16 sp, an unselected one regular at 13 sp; a null tab or
     * missing custom view is ignored.
     */
    private fun setTabStatus(tab: TabLayout.Tab?, select: Boolean) {
        tab?.customView?.findViewById<TextView>(R.id.mTVName)?.run {
            this.isSelected = select
            paint.isFakeBoldText = select
            if (select) setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) else setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        }
    }


    /**
     * Created on first use, when the banner is first built.
     */
    private val picListAdapter: PicListAdapterN by lazy { PicListAdapterN() }
    /**
     * Time in milliseconds of the last accepted match-card event; 0 until the first.
     */
    private var matchingCardTime: Long = 0

    /**
     * onPause removes any pending system-pick message, so resuming checks the loaded profile again
     * and reschedules it.
     */
    override fun onResume() {
        super.onResume()
        doSystemPick(personInfoData)
        SensorsUtils.getSharedInstance().reportScreenStart("Af004")
    }

    override fun onPause() {
        super.onPause()
        // Done on every pause; the block below runs only when the activity is finishing, clearing
        // the audio, callbacks, handler, tagged requests and the observer added in onInitFastData.
        ppHandler?.removeMessages(WHAT_SYSTME_PICK)

        if (activity?.isFinishing == true) {
            AudioPlayManager.getInstance().stopPlay()
            dismissVoiceAnim()
            mIDownloadMediaMessageCallback = null
            mCustomIAudioPlayListener = null
            ppHandler?.removeCallbacksAndMessages(null)
            ppHandler = null
            RetrofitManager.unregister(TAG)
            DataChangeNotification.getInstance().removeObserver(this)
        }
        SensorsUtils.getSharedInstance().reportScreenEnd("Af004")
    }

    private fun initClick() {
        // Paired buttons (back, edit, follow, private chat, voice) each share one behavior; both
        // back buttons send the same event and finish the activity.
        img_back_other?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b021", pickUserId)
            activity?.finish()
        }
        img_back?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b021", pickUserId)
            activity?.finish()
        }
        img_more?.setOnClickListener(MoreActionClickListener(this))
        tev_edit_other?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(it, "Af004b001", pickUserId)
            startActivity(Intent(requireContext(), EditUserInfoActivity::class.java))
        }
        tev_edit?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(it, "Af004b001", pickUserId)
            startActivity(Intent(requireContext(), EditUserInfoActivity::class.java))
        }

        img_follow?.setOnClickListener {
            onFollowClick()
        }
        img_follow_user?.setOnClickListener {
            onFollowClick()
        }

        img_private_chat?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b009", pickUserId)
            // Opens a RongIM private chat with the viewed user's id, titled with the name from
            // getNickNameOrRemark, or null if no profile is loaded.
            RongIM.getInstance().startConversation(
                    requireContext(),
                    Conversation.ConversationType.PRIVATE,
                    pickUserId.toString(),
                    personInfoData?.getNickNameOrRemark()
            )
        }

        img_private_chat_user?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b009", pickUserId)
            RongIM.getInstance().startConversation(
                    requireContext(),
                    Conversation.ConversationType.PRIVATE,
                    pickUserId.toString(),
                    personInfoData?.getNickNameOrRemark()
            )
        }

        // Video calls and the more menu are handled by listener classes that get this fragment.
        img_pick_video?.setOnClickListener(VideoCallClickListener(this))

        img_living?.setOnClickListener {
            ImProviderManager.openLiveRoom(requireContext(), pickUserId, null, null)
        }

        // On isPeiPei builds every tap sends a greeting; on others a tap sends a chat-up only when
        // no greeting animation is running.
        mIVAccost?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b020", pickUserId)
            if (isPeiPei()) {
                sayHelloToUser(pickUserId)
            } else {
                if (isAnimPlaying)
                    return@setOnClickListener
                else {
                    chatUpToAnchor(pickUserId)
                }
            }
        }

        // Keeps isAnimPlaying in step with img_anim; both end and cancel hide the view again.
        img_anim.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                img_anim?.visibility = View.GONE
                isAnimPlaying = false

            }

            override fun onAnimationCancel(animation: Animator?) {
                img_anim?.visibility = View.GONE
                isAnimPlaying = false
            }

            override fun onAnimationStart(animation: Animator?) {
                isAnimPlaying = true
            }
        })

        // Both voice rows toggle playback of the loaded profile's voice URL through playAudio.
        mLLVoice.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b016", pickUserId)
            //播放音频
            playAudio(personInfoData?.audio_autograph)
        }

        mLLVoice2.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b016", pickUserId)
            //播放音频
            playAudio(personInfoData?.audio_autograph)
        }
        image_get_wechat.setOnClickListener {
            // The dialog needs both the avatar URL and the profile id; if either is null the tap
            // is ignored and no event is tracked.
            val coverUrl = personInfoData?.pic ?: return@setOnClickListener
            val targetId = personInfoData?.id ?: return@setOnClickListener
            GetWechatDialog(requireContext())
                    .setTargetUser(targetId.toString(), coverUrl)
                    .show()
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b024", pickUserId)
        }

    }

    /**
     * Set to null in onPause when the activity is finishing; start shows the voice animation, and
     * complete or stop pause it.
     */
    var mCustomIAudioPlayListener: IAudioPlayListener? = object : IAudioPlayListener {
        override fun onStart(uri: Uri) {
            showVoiceAnim()
        }

        override fun onComplete(uri: Uri) {
            dismissVoiceAnim()
        }

        override fun onStop(uri: Uri) {
            dismissVoiceAnim()
        }
    }

    private fun dismissVoiceAnim() {
        mLottieVoice?.pauseAnimation()
        mLottieVoice2?.pauseAnimation()
    }

    /**
     * Plays the animation only in voice rows that are visible now, each posted to that view's
     * message queue.
     */
    private fun showVoiceAnim() {
        if (mLLVoice != null && mLLVoice.visibility == View.VISIBLE) {
            mLottieVoice?.post {
                mLottieVoice?.playAnimation()
            }
        }
        if (mLLVoice2 != null && mLLVoice2.visibility == View.VISIBLE) {
            mLottieVoice2?.post {
                mLottieVoice2?.playAnimation()
            }
        }
    }

    private fun showDefaultVoice(data: PersonInfoData?) {
        // An empty URL makes the row INVISIBLE so it keeps its space; a non-empty one also goes to
        // textLiveData, which starts playback.
        if (TextUtils.isEmpty(data?.audio_autograph)) {
            mLLVoice?.visibility = View.INVISIBLE
        } else {
            mLLVoice?.visibility = View.VISIBLE
            model.textLiveData.value = data?.audio_autograph
        }
    }

    /**
     * Runs when the header collapses: the collapsed voice row shows only with a voice URL, and its
     * animation resumes if audio is already playing so both rows agree.
     */
    private fun scrollShowVoice() {
        if (TextUtils.isEmpty(personInfoData?.audio_autograph)) {
            mLLVoice2?.visibility = View.INVISIBLE
        } else {
            mLLVoice2?.visibility = View.VISIBLE
            if (AudioPlayManager.getInstance().isPlaying()) {
                mLottieVoice2?.post {
                    mLottieVoice2?.playAnimation()
                }
            }
        }
    }

    /**
     * Cancels any running greeting first so a new one restarts, then loads the folder for the gift
     * name; null or unknown names use love_paper.
     */
    fun showUserSayHelloAnim(giftName: String?) {
        img_anim.cancelAnimation()
        img_anim?.visibility = View.VISIBLE
        val resDirectory = when (giftName) {
            "情书" -> "love_paper"
            "幸运星" -> "star"
            "千纸鹤" -> "crane"
            "蓝色妖姬" -> "flower"
            else -> "love_paper"
        }
        img_anim.setImageAssetsFolder("$resDirectory/images")
        img_anim.setAnimation("$resDirectory/data.json")
        img_anim.playAnimation()
    }

    /**
     * Tab 0 takes its background from a color resource and tabs 1 and 2 from a fixed hex color;
     * each position sends its own event, and other positions do nothing.
     */
    private fun trackTab(position: Int) {
        when (position) {
            0 -> {
                mTabLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), com.xiaoneng.xnchatui.R.color.color_F0F0F5))
                mViewPager2.setBackgroundColor(ContextCompat.getColor(requireContext(), com.xiaoneng.xnchatui.R.color.color_F0F0F5))
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b002", pickUserId)
            }
            1 -> {
                mTabLayout.setBackgroundColor(Color.parseColor("#F9FAFB"))
                mViewPager2.setBackgroundColor(Color.parseColor("#F9FAFB"))
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b017", pickUserId)
            }
            2 -> {
                mTabLayout.setBackgroundColor(Color.parseColor("#F9FAFB"))
                mViewPager2.setBackgroundColor(Color.parseColor("#F9FAFB"))
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af004b007", pickUserId)
            }
        }
    }

    /**
     * Remembered so showPayLiveDialog does not open a second dialog while one is showing.
     */
    var mPayLiveDialog: PPUnifyPayDialog? = null

    fun showPayLiveDialog() {
        if (mPayLiveDialog?.isShowing == true)
            return
        mPayLiveDialog = PPUnifyPayDialog(requireContext())
        mPayLiveDialog?.show()
    }

    override fun onStop() {
        super.onStop()
        // Stops a greeting animation once the fragment is no longer visible.
        img_anim?.cancelAnimation()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        setTabStatus(tab, false)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        setTabStatus(tab, true)
        // A null tab is tracked as position 0.
        trackTab(tab?.position ?: 0)
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            IssueKey.ISSUE_SHOW_LIVE_PAY_DLG -> {
                // The dialog opens only while the fragment is resumed; a notice that arrives in
                // the background is dropped, not queued.
                if (isResumed)
                    showPayLiveDialog()
            }
            else -> {}
        }
    }

    /**
     * A null remark deletes it and any other value sets it. It needs a loaded profile and uses the
     * profile's id, not pickUserId. Success refetches the profile so the title and name pick up
     * the new remark.
     */
    fun updateRemark(b: String?) {
        val targetId = personInfoData?.id ?: return
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .setRemarks(targetId.toString(), b)
                .setTag(TAG)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.showToast(result?.serverMsg ?: "设置备注失败")
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        if (b == null)
                            PromptUtils.showToast("已删除备注")
                        else
                            PromptUtils.showToast("成功添加备注")
                        getUserInfo()
                    }
                })
    }

    fun setTabTitle(position: Int, title: String) {
        // Writes the label on the tab view only; tabTitle keeps its initial values, and a missing
        // tab or view leaves nothing changed.
        mTabLayout.getTabAt(position)?.customView?.findViewById<TextView>(R.id.mTVName)?.text = title
    }

    /**
     * 上报热聊发起事件
     */
    private fun track() {
        // Fills an EventParam for the hot-chat start event and passes it to MemeReporter's e.
        val param = EventParam()
        param.event = USER_START_HOT_CHAT
        param.event_type = "start_chat"
        param.content = "socket断开时发起热聊"
        MemeReporter.getInstance().e(param)
    }

    /**
     * Initial labels read by TabLayoutMediator when it builds each tab view, in the same order as
     * fragments.
     */
    val tabTitle = mutableListOf("资料", "动态(0)", "小视频(0)")

    /**
     * Filled once in onInitTab; its indices 1 and 2 are cast to PPDynamicListFragment and
     * PPPersonVideoFragment when the viewed user changes.
     */
    val fragments: ArrayList<Fragment> = arrayListOf()

}
