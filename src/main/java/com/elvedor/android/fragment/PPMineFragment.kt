/*
 * Shows the signed-in user's personal page: profile header, a balance or earnings area, two grids
 * of setting shortcuts, an activity banner and, in one app mode, switches for taking orders and a
 * call helper. onInitFastData builds the views, attaches click handlers, subscribes to the view
 * model's LiveData and only then starts the first load; each observer pushes its data into views
 * it looks up by id. Which layout fills fl_user_control depends on isPeiPei(), so many lookups are
 * null-safe and skip views that the inflated layout lacks. The switches keep their on/off state in
 * ImageView.isSelected, send changes to the view model, and are updated only when a result comes
 * back through an observer.
 */
package com.elvedor.android.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzf.easyfloat.interfaces.OnPermissionResult
import com.lzf.easyfloat.permission.PermissionUtils
import com.welnotix.android.GlideApp
import com.welnotix.android.activity.settings.SettingsActivity
import com.welnotix.android.activity.user.account.EditUserInfoActivity
import com.welnotix.android.activity.user.my.MyRecordActivity
import com.welnotix.android.cloudapi.data.PPPriceData
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.framework.KeyConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.KefuUtil
import com.welnotix.android.utils.clickEnable
import com.welnotix.android.widget.common.RoundImageView
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.activity.MySayHelloActivity
import com.elvedor.android.activity.PPAuthActivity
import com.elvedor.android.activity.PhotoActivity
import com.elvedor.android.adapter.ActivityBannerAdapterN
import com.elvedor.android.adapter.PPMineSettingGridAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.base.hasPermission
import com.elvedor.android.bean.H5Type
import com.elvedor.android.bean.PPActivityBannerInfo
import com.elvedor.android.bean.PPMineSettingItemShowBean
import com.elvedor.android.bean.isPeiPei
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.manager.PPFloatManager
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.model.PPMineViewModel
import com.zallevan.android.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.indicator.IndicatorView
import kotlin.math.ceil

class PPMineFragment : LocalFragment() {

    /**
     * by viewModels() scopes one instance to this fragment, so it keeps its LiveData values when
     * the view is recreated.
     */
    private val viewModel: PPMineViewModel by viewModels()
    /**
     * Built on first access, in initView, from the view model's item list; the mutable copy lets
     * checkRisk remove items and the tip helpers replace them in place.
     */
    private val commonFunAdapter by lazy { PPMineSettingGridAdapter(viewModel.getTopSettingItems().toMutableList()) }
    private val moreSettingAdapter by lazy { PPMineSettingGridAdapter(viewModel.getMenuItems().toMutableList()) }
    /**
     * Makes the first customer-service tap only request permissions; later taps open the service
     * directly.
     */
    private var isFirstStartHelp = true

    override fun getLayoutId(): Int {
        return R.layout.layout_mine_home
    }

    override fun onInitLazyData() {
    }

    /**
     * Order matters: the listeners look up views inside the layout that initView inflates, and the
     * observers are attached before initLoad so the first results reach them.
     */
    override fun onInitFastData() {
        initView()
        initListener()
        initObserver()
        viewModel.initLoad()
    }

    private fun initObserver() {

        // Every person-info emission rebinds the header, all shortcut tips and, in one mode, both
        // switches and the floating window.
        viewModel.getPersonInfo().observe(viewLifecycleOwner) {
            userInfoBindView(it)
        }

        viewModel.getPPPrice().observe(viewLifecycleOwner) {
            ppPriceInfoBind(it)
        }

        viewModel.bannerList.observe(viewLifecycleOwner) {
            bindBannerData(it)
        }

        // Take-order and call-helper results arrive as (code, flag, message) triples, where code 0
        // means success.
        viewModel.takeOrderResult.observe(viewLifecycleOwner) {
            observerTakeOrderState(it)
        }

        viewModel.controlCallResult.observe(viewLifecycleOwner) {
            observerCallHelperState(it)
        }
    }

    /**
     * An empty list hides the whole banner. The indicator shows only for two or more pages: one
     * banner hides it, three show it.
     */
    private fun bindBannerData(banners: List<PPActivityBannerInfo>) {
        if (banners.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.banner_mine).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.banner_mine).visibility = View.VISIBLE
            val banner = requireView().findViewById<BannerViewPager<PPActivityBannerInfo>>(R.id.banner_mine)
            banner.create(banners)
            if (banners.size > 1) {
                requireView().findViewById<IndicatorView>(R.id.banner_indicator_mine)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<IndicatorView>(R.id.banner_indicator_mine)?.visibility = View.GONE
            }
        }
    }

    /**
     * Ends the screen-time event that onResume starts under the same id, so the two calls must
     * stay paired.
     */
    override fun onPause() {
        super.onPause()
        SensorsUtils.getSharedInstance().reportScreenEnd("Af003")
    }

    override fun onResume() {
        super.onResume()
        // Refreshes data each time the page returns to the foreground, not only on the first load.
        viewModel.resumeRefreshData()
        SensorsUtils.getSharedInstance().reportScreenStart("Af003")
    }

    private fun initView() {
        // Inflates exactly one of two layouts into fl_user_control and attaches it there, which
        // decides which child views later lookups can find; the take-order row is visible only in
        // the same mode.
        if (isPeiPei()) {
            LayoutInflater.from(context).inflate(R.layout.layout_mine_pp_contract, requireView().findViewById<FrameLayout>(R.id.fl_user_control), true)
            requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order).visibility = View.VISIBLE
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_mine_user_balance, requireView().findViewById<FrameLayout>(R.id.fl_user_control), true)
            requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order).visibility = View.GONE
        }

        // Both grids route their clicks through handleSettingItemClick; the type check skips any
        // item that is not a setting bean.
        commonFunAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is PPMineSettingItemShowBean) {
                handleSettingItemClick(view, item)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_common_fun)?.run {
            isNestedScrollingEnabled = false
            // Four columns per row; checkRisk uses the same count of four when it works out row
            // numbers.
            layoutManager = GridLayoutManager(this@PPMineFragment.context, 4)
            setHasFixedSize(true)
            adapter = commonFunAdapter
        }

        moreSettingAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is PPMineSettingItemShowBean) {
                handleSettingItemClick(view, item)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_more_setting)?.run {
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(this@PPMineFragment.context, 4)
            setHasFixedSize(true)
            adapter = moreSettingAdapter
        }

        // Gives the banner its adapter, the fragment lifecycle, a 5000 ms auto-scroll interval and
        // the indicator view; the slider uses a translucent and a solid shade of one color and is
        // 2 dp high and 6 dp wide.
        requireView().findViewById<BannerViewPager<PPActivityBannerInfo>>(R.id.banner_mine).run {
            setAdapter(ActivityBannerAdapterN())
            setLifecycleRegistry(lifecycle)
            setInterval(5000)
            setIndicatorView(requireView().findViewById<IndicatorView>(R.id.banner_indicator_mine))
            setIndicatorStyle(4)
            setIndicatorSliderColor(Color.parseColor("#80D1C2FF"), Color.parseColor("#D1C2FF"))
            setIndicatorHeight(DisplayUtils.dpToPx(2))
            setIndicatorSliderWidth(DisplayUtils.dpToPx(6))
            // The tracking id embeds the 1-based position padded to three digits, e.g. position 2
            // gives "Af001t01n+003". bannerType 0 opens the banner url in the web page, 1 opens
            // the new-user guide, and any other type does nothing.
            setOnPageClickListener { _, position ->
                val banner = data[position] as PPActivityBannerInfo
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t01n+${StringUtils.formatNumber("000", position + 1)}", banner.desc)
                when (banner.bannerType) {
                    0 -> {
                        CommonWebActivity.open(this@PPMineFragment.context, banner.url)
                    }
                    1 -> {
                        PPUIManager.openNewUserGuide(this@PPMineFragment.requireContext())
                    }
                }
            }
        }
    }

    private fun initListener() {
        // The target view may be missing, depending on which layout initView inflated; the safe
        // calls then leave it without a listener.
        requireView().findViewById<FrameLayout>(R.id.fl_user_control)?.run {
            findViewById<TextView>(R.id.tev_change_price)?.setOnClickListener {
                CommonWebActivity.open(this@PPMineFragment.getContext(), PPConstant.priceUpdateUrl)
                // Reports the click to the analytics auto-track helper, as every handler below
                // does.
                com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.fl_user_control)?.run {
            findViewById<TextView>(R.id.tev_coin_count)?.setOnClickListener {
                startActivity(Intent(activity, MyRecordActivity::class.java))
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b002")
                com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        // 基础信息
        requireView().findViewById<View>(R.id.view_info)?.setOnClickListener {
            startActivity(Intent(activity, EditUserInfoActivity::class.java))
            SensorsAutoTrackUtils.getInstance().trackEvent("Af003b001")
            com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // The cash-out row exists inside the take-order row and opens the bank list page.
        requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.run {
            findViewById<LinearLayout>(R.id.layout_cash_out)?.setOnClickListener {
                CommonWebActivity.open(this@PPMineFragment.getContext(), PPConstant.cashOutBanksUrl)
                com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        requireView().findViewById<FrameLayout>(R.id.fl_user_control)?.run {
            findViewById<TextView>(R.id.tev_recharge)?.setOnClickListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b003")
                PPUIManager.openPayPage(this@PPMineFragment.requireContext())
                com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        // Tapping the take-order row opens a confirmation dialog instead of toggling at once; see
        // showOpenFloat.
        requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.run {
            findViewById<LinearLayout>(com.zallevan.android.R.id.ll_take_order)?.setOnClickListener {
                showOpenFloat()
                com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.run {
            val ll = findViewById<LinearLayout>(R.id.ll_call_helper)
            val iv = findViewById<ImageView>(R.id.mIVOpenCallHelper)
            // Sends the opposite of the icon's current selected state. The icon itself changes
            // only when controlCallResult reports success through checkCallHelper.
            if (ll != null && iv != null) {
                ll.setOnClickListener {
                    val isOpened = iv.isSelected
                    viewModel.controlCall(isOpened.not())
                    com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            }
        }
    }

    /**
     * A risk user loses the welfare-center shortcut from the top grid; with risk false the grid is
     * untouched.
     */
    private fun checkRisk(risk: Boolean) {
        if (!risk) return
        val listTemp = commonFunAdapter.data
        val list = listTemp.filter {
            it.tag == "tag_welfare_center"
        }
        for (bean in list) {
            commonFunAdapter.remove(bean)
        }
        // Compares row counts at four items per row. For sizes 6 and 1: ceil(1.5)=2 minus
        // ceil(0.25)=1 is positive, so the grid is laid out again. For sizes 0 and 0 the
        // difference is 0 and no re-layout is requested.
        if (ceil(listTemp.size / 4.0) - ceil(list.size / 4.0) > 0) {
            requireView().findViewById<RecyclerView>(R.id.recycler_common_fun)?.requestLayout()
        }
    }

    /**
     * Registered as a property so the launcher exists before the fragment starts, as the Activity
     * Result API requires. The callback ignores the granted flag and checks the camera permission
     * again. If it is still denied, a dialog opens: its first action checks once more and either
     * opens the preview or shows the reason as a toast, and its second action opens this app's
     * system settings page.
     */
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGrant ->
            if (hasPermission(requireContext(), Manifest.permission.CAMERA)) {
                PPUIManager.openFaceBeautyPreview(requireContext())
            } else {
                val title =
                    "我们需要" + com.welnotix.android.framework.utils.PermissionUtils.getPermissionName(Manifest.permission.CAMERA) + "权限才能对美颜调节"
                PPPermissionDialog(requireActivity(), title, {
                    if (hasPermission(requireContext(), Manifest.permission.CAMERA)) {
                        PPUIManager.openFaceBeautyPreview(requireContext())
                    } else {
                        PromptUtils.showToast(title)
                    }
                }, {
                    launchStartActivity.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", requireContext().packageName, null)
                    })

                }).show()
            }
        }

    /**
     * Used only to open the app-details settings screen; the result is ignored, and the next tap
     * checks the permission again.
     */
    private val launchStartActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {

    }

    /**
     * Dispatches on the item tag, and a tag not listed does nothing. Most branches open a screen
     * and send an analytics event.
     */
    private fun handleSettingItemClick(view: View, data: PPMineSettingItemShowBean) {
        when (data.tag) {
            "tag_my_dynamic" -> {
                PPUIManager.openPersonInfo(arrayListOf(UserUtils.getUserId().toString()), requireContext(), 1)
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b012")
            }
            "tag_my_beauty" -> {
                // Goes on only when clickEnable() allows it, and asks for the camera permission
                // before opening the beauty preview.
                if (view.clickEnable()) {
                    if (hasPermission(requireContext(), Manifest.permission.CAMERA)) {
                        PPUIManager.openFaceBeautyPreview(requireContext())
                    } else {
                        requestPermission.launch(Manifest.permission.CAMERA)
                    }
                    SensorsAutoTrackUtils.getInstance().trackEvent("Af003b008")
                }

            }
            "tag_my_home" -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b004")
                PPUIManager.openPersonInfo(arrayListOf(UserUtils.getUserId().toString()), requireContext())
            }
            "tag_my_album" -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b005")
                startActivity(Intent(activity, PhotoActivity::class.java).apply {
                    putExtra("EXTRA_USER_ID", UserUtils.getUserId())
                })
            }
            "tag_my_guild" -> {
                CommonWebActivity.open(getContext(), PPConstant.unionHomeUrl, H5Type.PP_SOCIETY)
            }
            "tag_say_hello" -> {
                startActivity(Intent(getContext(), MySayHelloActivity::class.java))
            }
            "tag_auth_center" -> {
                startActivity(Intent(activity, PPAuthActivity::class.java))
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b013")
            }
            "tag_my_wechat" -> {
                CommonWebActivity.open(getContext(), PPConstant.weixinHomeUrl, H5Type.DEFAULT)
            }
            "tag_my_setting" -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b007")
                startActivity(Intent(activity, SettingsActivity::class.java))
            }
            "tag_custom_service" -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b006")
                startHelp(5)
            }
            "tag_daily_task" -> {
                CommonWebActivity.open(getContext(), PPConstant.dailyTaskUrl)
            }
            "tag_money_strategy" -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b014")
                PPUIManager.openNewUserGuide(requireContext())
            }
            "tag_invite_gift" -> {
                CommonWebActivity.open(requireContext(), PPConstant.shareAwardUrl)
            }
            "tag_today_data" -> {
                CommonWebActivity.open(getContext(), PPConstant.dailyDataUrl)
            }
            "tag_ring_tone" -> {
                // Needs the loaded person info. Before the first emission it only shows a loading
                // toast.
                viewModel.getPersonInfo().value?.let {
                    PPUIManager.openMyRingtone(requireActivity(), it)
                } ?: run {
                    PromptUtils.showToast("数据正在加载...")
                }
            }
            "tag_welfare_center" -> {
                CommonWebActivity.open(context, PPConstant.welfareUrl)
                SensorsAutoTrackUtils.getInstance().trackEvent("Af003b011")
            }
        }
    }

    /**
     * A logged-out user gets a toast. For a logged-in user the first call only requests the
     * customer-service permissions, with userType as the request code; later calls open the
     * session, KF_SESSION_ONE for type 5 and KF_SESSION_TWO otherwise.
     */
    private fun startHelp(userType: Int) {
        if (UserUtils.isLoggedIn()) {
            if (isFirstStartHelp) {
                isFirstStartHelp = false
                com.welnotix.android.framework.utils.PermissionUtils.requestPermissions(getContext(), com.welnotix.android.framework.utils.PermissionUtils.KEFU_PERMISSIONS, userType)
            } else {
                KefuUtil.openCustomerService(context, if (userType == 5) KeyConfig.KF_SESSION_ONE else KeyConfig.KF_SESSION_TWO)
            }
        } else {
            PromptUtils.showToast("请先登录...")
        }
    }

    /**
     * Null numbers display as 0, e.g. a missing level shows "Lv 0". checkRisk runs before the tip
     * helpers, so a welfare item it removed is not found by setWelfareCenter and stays gone.
     */
    private fun userInfoBindView(info: PersonInfoData) {
        requireView().findViewById<TextView>(R.id.tev_name)?.text = info.nickname
        requireView().findViewById<TextView>(R.id.tev_level)?.text = String.format("Lv %d", info.level ?: 0)
        requireView().findViewById<TextView>(R.id.tev_id)?.text = String.format("西瓜号： %d", info.mm_no ?: 0)

        GlideApp.with(requireContext()).load(ImageUtils.appendThumbnail360(info.pic))
            .placeholder(R.drawable.default_img).fitCenter().into(
                requireView().findViewById<RoundImageView?>(R.id.img_avater)
            )
        checkRisk(info.risk_user)
        setInviteData(info)
        setAuthState(info)
        // One mode shows the withdrawable bean count, today's income and both switch states; the
        // other shows the coin balance and the welfare tips.
        if (isPeiPei()) {
            requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.findViewById<TextView>(R.id.tev_bean_count)
                ?.run {
                    val count = info.finance?.bean_count ?: 0L
                    text = String.format("可提现 %d 维C", count)
                }

            requireView().findViewById<FrameLayout>(R.id.fl_user_control)?.findViewById<TextView>(R.id.tev_live_income)
                ?.run {
                    val today = info.today_earnings ?: 0L
                    text = String.format("今日收益%d维C", today)
                }

            // Null flags count as off. checkTakeOrder also shows or hides the floating window, so
            // every profile update brings it back in line with the server flag.
            checkTakeOrder(info.receiving_orders == true)
            checkCallHelper(info.chat_helper == true)
            setWechatState(info)
            setRingState(info)
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_user_control)?.findViewById<TextView>(R.id.tev_coin_count)?.run {
                val count = info.finance?.coin_count ?: 0L
                text = count.toString()
            }
            setWelfareCenter(info)
        }
    }

    /**
     * A missing price shows as 0 inside a red font span built with Html.fromHtml; a missing score
     * shows as empty text.
     */
    private fun ppPriceInfoBind(data: PPPriceData) {
        requireView().findViewById<FrameLayout>(R.id.fl_user_control)?.run {
            findViewById<TextView>(R.id.tev_pick_level)?.let { tev ->
                tev.text = data.yesterday_score ?: ""
            }

            findViewById<TextView>(R.id.tev_pick_price)?.let { tev ->
                tev.text = Html.fromHtml("</font><font color=\"#ff5454\">${data.pick_price
                    ?: 0}</font> 柠檬/分钟")
            }

            findViewById<TextView>(R.id.tev_im_price)?.let { tev ->
                tev.text = Html.fromHtml("</font><font color=\"#ff5454\">${data.im_price
                    ?: 0}</font> 柠檬/条")
            }
        }

    }

    /**
     * Loops over a snapshot so replacing an item does not disturb the loop. Only the first item
     * with the tag is replaced by the block's result; an absent tag changes nothing.
     */
    private fun updateMoreSettingItemTips(tag: String?, block: (PPMineSettingItemShowBean) -> PPMineSettingItemShowBean) {
        val items = moreSettingAdapter.data.toList()
        for (i in items.indices) {
            val item = items[i]
            if (item.tag == tag) {
                val newItem = block.invoke(item)
                moreSettingAdapter.setData(i, newItem)
                break
            }
        }
    }

    /**
     * Same rules as the helper above, applied to the top grid.
     */
    private fun updateCommonSettingItemTips(tag: String?, block: (PPMineSettingItemShowBean) -> PPMineSettingItemShowBean) {
        val items = commonFunAdapter.data.toList()
        for (i in items.indices) {
            val item = items[i]
            if (item.tag == tag) {
                val newItem = block.invoke(item)
                commonFunAdapter.setData(i, newItem)
                break
            }
        }
    }

    /**
     * A null count maps to -1 and shows the add-WeChat prompt. A positive count is shown, e.g. 3
     * gives "3人添加". Zero clears the tip.
     */
    private fun setWechatState(info: PersonInfoData) {
        val numIntegral = info.wx_ask_for_num ?: -1
        val text = when {
            numIntegral < 0 -> {
                "添加微信"
            }
            numIntegral > 0 -> {
                String.format("%d人添加", numIntegral)
            }
            else -> {
                ""
            }
        }
        updateCommonSettingItemTips("tag_my_wechat") { it.copy(tipsContent = text) }
    }

    /**
     * A pending review wins and shows "审核中". With nothing pending, an empty in-use value asks for
     * an upload; otherwise the tip is cleared.
     */
    private fun setRingState(info: PersonInfoData) {
        val res = if (TextUtils.isEmpty(info.audit_in_crbt)) {
            if (TextUtils.isEmpty(info.use_in_crbt)) {
                "立即上传"
            } else {
                ""
            }
        } else {
            "审核中"
        }
        updateMoreSettingItemTips("tag_ring_tone") { it.copy(tipsContent = res) }
    }

    /**
     * Finished tasks take priority and show a text tip without a dot. Otherwise available tasks
     * show only the dot, and with neither, the text and the dot are both cleared.
     */
    private fun setWelfareCenter(info: PersonInfoData) {
        if (info.finish_task_count > 0) {
            updateCommonSettingItemTips("tag_welfare_center") { it.copy(tipsContent = "领红包", showTipsPoint = false) }
        } else if (info.can_get_task_count > 0) {
            updateCommonSettingItemTips("tag_welfare_center") { it.copy(tipsContent = "", showTipsPoint = true) }
        } else {
            updateCommonSettingItemTips("tag_welfare_center") { it.copy(tipsContent = "", showTipsPoint = false) }
        }
    }
    /**
     * Any positive share income shows a claimable tip; null counts as 0.
     */
    private fun setInviteData(info: PersonInfoData) {
        val res = info.share_income ?: 0
        updateCommonSettingItemTips("tag_invite_gift") { it.copy(tipsContent = if (res > 0) "可领取" else "") }
    }
    /**
     * Both checks must be true to clear the tip. Otherwise one mode sets a text prompt and leaves
     * the dot as it was, and the other sets the dot and leaves the text as it was.
     */
    private fun setAuthState(info: PersonInfoData) {
        if (info.identity_auth == true && info.real_people_auth == true) {
            updateMoreSettingItemTips("tag_auth_center") { it.copy(tipsContent = "", showTipsPoint = false) }
        } else {
            updateMoreSettingItemTips("tag_auth_center") {
                if (isPeiPei()) {
                    it.copy(tipsContent = "去认证")
                } else {
                    it.copy(showTipsPoint = true)
                }
            }
        }
    }

    /**
     * Updates only the label and the icon state; the icon's isSelected is what the call-helper
     * click handler reads on the next tap.
     */
    private fun checkCallHelper(check: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.run {
            val tv = findViewById<TextView>(R.id.mTVOpenCallHelper)
            val iv = findViewById<ImageView>(R.id.mIVOpenCallHelper)
            if (check) {
                tv?.text = "已开启"
                iv?.isSelected = true
            } else {
                tv?.text = "立即开启"
                iv?.isSelected = false
            }
        }
    }

    /**
     * Besides the label and the icon, turning on shows the global floating window and turning off
     * dismisses it.
     */
    private fun checkTakeOrder(check: Boolean) {
        val tv = requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.findViewById<TextView>(R.id.mTVOpenTakeOrder)
        val iv = requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.findViewById<ImageView>(R.id.mIVOpenTakeOrder)
        if (check) {
            tv?.text = "已开启"
            PPFloatManager.showFloat(requireContext())
            iv?.isSelected = true
        } else {
            tv?.text = "立即开启"
            PPFloatManager.dismissOverallFloat()
            iv?.isSelected = false
        }
    }

    /**
     * Returns with a toast when the info is not loaded yet, or when neither the identity check nor
     * the real-person check is true. The dialog text and buttons follow the current icon state.
     * When on, cancel turns order mode off and confirm sends nothing. When off, confirm turns it
     * on if the overlay permission is granted or once the user grants it; a refusal shows a toast.
     */
    private fun showOpenFloat() {
        val data = viewModel.getPersonInfo().value ?: run {
            PromptUtils.showToast("正在加载数据...")
            return
        }
        if (data.identity_auth == true || data.real_people_auth == true) {
            // 实名认证或者真人认证二选一
        } else {
            PromptUtils.showToast("请先去认证中心完成真人认证、实名认证")
            return
        }
        // A missing row or icon counts as off.
        val isOpenTakeOrder = requireView().findViewById<LinearLayout>(R.id.ll_pp_take_order)?.findViewById<ImageView>(R.id.mIVOpenTakeOrder)?.isSelected ?: false
        val title = if (isOpenTakeOrder) "您处于接单模式" else "一键开启接单模式"
        val content = if (isOpenTakeOrder) "将优先让您收到电话\n请保证10秒内接听" else "开启后可以收到更多电话\n请确保10秒内可以接通电话"
        val negativeButton = if (isOpenTakeOrder) "关闭接单模式" else "取消"
        val positiveButton = if (isOpenTakeOrder) "确定" else "一键开启接单"
        val dialog = PPTipDialog.DialogStepBuilder.createSteps().setContext(context).setTitle(title)
                .setContent(content)
                .setCancelText(negativeButton)
                .setConfirmText(positiveButton)
                .setCancelListener { v ->
                    if (isOpenTakeOrder) viewModel.takeOrder(false)
                }
                .setConfirmListener { v ->
                    val act = activity ?: return@setConfirmListener
                    // Needs the overlay permission, since turning on also shows the floating
                    // window through checkTakeOrder.
                    if (isOpenTakeOrder.not()) {
                        if (PermissionUtils.checkPermission(act)) {
                            viewModel.takeOrder(true)
                        } else {
                            PermissionUtils.requestPermission(act, object : OnPermissionResult {
                                override fun permissionResult(isOpen: Boolean) {
                                    if (isOpen) {
                                        viewModel.takeOrder(true)
                                    } else {
                                        PromptUtils.showToast("请开启悬浮窗权限，否则无法开启接单模式")
                                    }
                                }
                            })
                        }
                    }
                }.build()
                dialog.show()
    }

    /**
     * Code 0 applies the returned state. Any other code dismisses the floating window when the
     * flag is true, then shows the message. E.g. (0, true, "") shows the window and "已开启", and (1,
     * true, msg) hides the window and shows msg as a toast.
     */
    private fun observerTakeOrderState(result: Triple<Int, Boolean, String>) {
        if (result.first == 0) {
            checkTakeOrder(result.second)
        } else {
            if (result.second) PPFloatManager.dismissOverallFloat()
            PromptUtils.showToast(result.third)
        }
    }

    /**
     * On failure it only shows the message and leaves the icon unchanged, so the next tap sends
     * the same request again.
     */
    private fun observerCallHelperState(result: Triple<Int, Boolean, String>) {
        if (result.first == 0) {
            checkCallHelper(result.second)
        } else {
            PromptUtils.showToast(result.third)
        }
    }
}
