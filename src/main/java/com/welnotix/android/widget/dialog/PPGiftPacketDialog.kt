/*
 * Shows a full-screen, bottom-anchored gift picker with a category tab list, a pager of gift
 * pages, a count selector, a coin balance and a backpack mode. Pager content comes from two
 * PPGiftManager LiveData sources. packetViewData feeds tabs and pages in normal mode, and
 * packetDialogPages feeds pages only while showBackpackData is true. A send tap goes through
 * viewModel.sendGift, and giftResult is routed to handleSendGiftEvent, which notifies the
 * listener, refreshes coins or backpack data, or dismisses. onViewCreated wires adapters and
 * listeners before registering observers and requests data last; onResume applies window settings
 * and the one-shot backpack guide, whose second step starts when the backpack title is tapped.
 */
package com.welnotix.android.widget.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.binioter.guideview.Guide
import com.binioter.guideview.GuideBuilder
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.Application
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.cloudapi.result.PPGiftItemExtra
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.FastBlur
import com.elvedor.android.adapter.PPGiftPacketDialogCategoryAdapter
import com.elvedor.android.adapter.PPGiftPacketDialogPagerAdapter
import com.elvedor.android.adapter.PPGiftPacketDialogPagerItem
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.manager.PPGiftManager
import com.elvedor.android.model.PPGiftPacketDialogViewModel
import com.elvedor.android.view.PPStarWeekGiftDisplayView
import com.elvedor.android.widget.BackpackGuideOneComponent
import com.elvedor.android.widget.BackpackGuideTwoComponent
import com.zallevan.android.R
import com.zhpan.indicator.IndicatorView
import com.zhpan.indicator.option.IndicatorOptions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @description: 礼物弹框
 */
class PPGiftPacketDialog : BaseDialogFragment() {

    /**
     * Argument keys shared by newInstance and the lazy readers below, so both sides always agree
     * on the bundle layout.
     */
    companion object {
        private const val TAG = "PPGiftPacketDialog"
        private const val TAG_ENTER_TYPE = "tag_enter_type"
        private const val TAG_SEND_TO_USER = "tag_send_to_user"
        private const val TAG_PICK_ID_VIDEO = "tag_pick_id_video"

        @JvmStatic
        fun newInstance(enterType: Int, sendToUserId: String, pickId: String?): PPGiftPacketDialog =
            PPGiftPacketDialog().apply {
                // A null pickId is stored as a null value; Bundle.getString with a default returns
                // that default for null values, so pickId later reads as an empty string.
                arguments = bundleOf(
                    TAG_ENTER_TYPE to enterType,
                    TAG_SEND_TO_USER to sendToUserId,
                    TAG_PICK_ID_VIDEO to pickId
                )
            }
    }

    /**
     * Lazy, so arguments are read on first use after newInstance has set them; a missing bundle or
     * key falls back to enter type 1.
     */
    private val enterType: Int by lazy { arguments?.getInt(TAG_ENTER_TYPE, 1) ?: 1 }

    private val sendToUserId: String by lazy { arguments?.getString(TAG_SEND_TO_USER, "") ?: "" }

    private val pickId: String by lazy { arguments?.getString(TAG_PICK_ID_VIDEO, "") ?: "" }

    private val viewModel: PPGiftPacketDialogViewModel by viewModels()

    private val categoryAdapter = PPGiftPacketDialogCategoryAdapter()

    private val pagerAdapter = PPGiftPacketDialogPagerAdapter()

    /**
     * 当前选中gift
     */
    private var selectGiftItem: PPGiftItem? = null

    /**
     * Set through setResultListener and invoked on a successful send with a copy of the selected
     * gift whose number is the chosen count.
     */
    private var actionResultListener: ((PPGiftItem) -> Unit)? = null

    /**
     * Time of the last accepted send tap, used for the 200 ms debounce in the send button
     * listener.
     */
    private var sendActionLastTime = 0L

    /**
     * 一周之星礼物展示框
     */
    private val starWeekGiftDisplay by lazy {
        // Built with requireContext, so it must not be touched before the fragment is attached.
        PPStarWeekGiftDisplayView(requireContext())
    }
    /**
     * Raised by showBackpackMaskGuide() before display and consumed once by initBackpackMask on
     * the next resume.
     */
    private var showBackpackMaskGuide = false
    /**
     * True while the backpack title is selected; it switches the pager source, skips tab syncing
     * and clears selection, and is written only by updatePackTitleSelect.
     */
    private var showBackpackData = false

    /**
     * Returns true when it has taken over the send by showing a confirm dialog, so the caller must
     * not send again. It applies only to localGiftType 0 gifts and fires at most once, because the
     * preference is set when the dialog is shown.
     */
    private fun checkLargeTips(selectItem: PPGiftItem, giftCount: Int): Boolean {
        if (Preferences.getBoolean("SHOW_LARGE_GIFT_TIPS", false)) return false
        if (selectItem.localGiftType != 0) return false
        val price = selectItem.price ?: 0
        // Example: price 5000 and count 10 give 50000, which reaches the threshold and shows the
        // dialog; 9999 and 5 give 49995, so the gift is sent directly.
        val totalCount = price * giftCount
        if (totalCount < 50_000) return false
        PPTipDialog.DialogStepBuilder.createSteps().setContext(context)
            .setTitle("平台提醒您理性消费")
            .setContent("交友需谨慎，消费请理性，共创健康和谐的交友环境")
            .setConfirmListener {
                // The gift is sent only on confirm; cancelling the reminder drops this send.
                viewModel.sendGift(selectItem, giftCount, sendToUserId, enterType.toString(), pickId)
            }
            .build()
            .apply { setCancelable(true) }
            .show()
        // The flag is stored as soon as the reminder is shown, not on confirm, so even a cancelled
        // reminder is never shown again.
        Preferences.getEditor(Application.baseContext)
            .putBoolean("SHOW_LARGE_GIFT_TIPS", true)
            .apply()
        return true
    }

    /**
     * Attaches the display into the head container when extra has a value, otherwise detaches it,
     * so a previous gift's display does not linger after a selection change.
     */
    private fun checkShowStarWeekDisplay(extra: PPGiftItemExtra?) {
        if (extra != null && extra.hasValue()) {
            starWeekGiftDisplay.showGift(
                requireView().findViewById(R.id.fl_gift_head_container), extra
            )
        } else {
            starWeekGiftDisplay.removeFromParent()
        }
    }

    /**
     * Reads the count from the label. Empty or non-numeric text throws and yields 1, and a missing
     * label reads as "1".
     */
    private fun getGiftCount(): Int {
        return try {
            (requireView().findViewById<TextView>(R.id.text_gift_count)?.text ?: "1")
                .toString().toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            1
        }
    }

    /**
     * event.first 0 means success. -2 shows the message and also raises the pay dialog
     * notification, and any other code only shows the message.
     */
    private fun handleSendGiftEvent(event: Pair<Int, String>) {
        when (event.first) {
            0 -> {
                selectGiftItem?.run {
                    // Copies the selection with the current count so the listener receives the
                    // quantity sent; selectGiftItem itself keeps its old number.
                    val giftItem = copy(number = getGiftCount())
                    actionResultListener?.invoke(giftItem)
                    val giftPrice = price ?: 0
                    // Gifts priced at 10000 or more close the dialog. Cheaper gifts refresh
                    // backpack data in backpack mode or reload the coin balance otherwise. With no
                    // selection the dialog is dismissed.
                    if (giftPrice >= 10000) {
                        dismissAllowingStateLoss()
                    } else if (showBackpackData) {
                        PPGiftManager.getInstance().refreshGiftPackData()
                    } else {
                        initCoin(true)
                    }
                } ?: dismissAllowingStateLoss()
            }
            -2 -> {
                PromptUtils.showToast(event.second)
                // 弹出充值引导
                PayMoneyBean(1L).let {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, it)
                }
            }
            else -> {
                PromptUtils.showToast(event.second)
            }
        }
    }

    /**
     * The flag is cleared first so later resumes never repeat the guide; post delays the work
     * until the title has been laid out and can be measured as a target.
     */
    private fun initBackpackMask() {
        if (!showBackpackMaskGuide) return
        showBackpackMaskGuide = false
        requireView().findViewById<TextView>(R.id.text_packet_title).post {
            // Kept so the backpack title click can dismiss it and start the second step.
            oneGuide = GuideBuilder()
                .setTargetView(
                    requireView().findViewById(R.id.text_packet_title)
                )
                .setAlpha(180)
                .setAutoDismiss(false)
                .setOverlayTarget(true)
                .setHighTargetCorner(20)
                .setHighTargetPaddingLeft(20)
                .setHighTargetPaddingRight(20)
                .setHighTargetPaddingTop(0)
                .setHighTargetPaddingBottom(0)
                .addComponent(BackpackGuideOneComponent())
                .createGuide()
                .apply {
                    show(requireActivity(), requireView().findViewById(R.id.rl_root))
                }
        }
    }

    /**
     * 设置个人平币
     */
    private fun initCoin(needRefresh: Boolean) {
        val result: UserInfoResult? = UserUtils.getUserInfoResult()
        if (result != null) {
            // A missing finance block counts as 0 coins.
            val coin = result.data.finance?.coinCount ?: 0L
            val stringBuilder = StringBuilder()
            // Caps the display: 12345678901 shows as "9999999999+", and 500 shows as "500".
            if (coin > 9999999999L) {
                stringBuilder.append(9999999999L)
                stringBuilder.append("+")
            } else {
                stringBuilder.append(coin)
            }
            requireView().findViewById<TextView>(R.id.text_coin)?.setText(stringBuilder.toString())
        } else {
            requireView().findViewById<TextView>(R.id.text_coin)?.setText("0")
        }
        // With needRefresh, fresh user info is fetched and cached, then rendered through
        // initCoin(false) so the callback cannot loop. The view check skips rendering after the
        // view is gone, and a failure leaves the cached value shown.
        if (needRefresh) {
            UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute(
                UserUtils.getTokenKey(),
                object : RequestCallback<UserInfoResult> {
                    override fun onRequestSuccess(userInfoResult: UserInfoResult) {
                        Cache.setUserInfo(userInfoResult)
                        if (this@PPGiftPacketDialog.view != null) {
                            initCoin(false)
                        }
                    }

                    override fun onRequestFailure(userInfoResult: UserInfoResult) {

                    }
                }
            )

        }
    }

    /**
     * Maps a clicked child id to its index in a page's gift list: gift_item_11..14 are 0–3 and
     * gift_item_21..24 are 4–7. The order must match how the adapter lays out each page.
     */
    private val pagerChildIds = arrayOf(
        R.id.gift_item_11, R.id.gift_item_12, R.id.gift_item_13, R.id.gift_item_14,
        R.id.gift_item_21, R.id.gift_item_22, R.id.gift_item_23, R.id.gift_item_24
    )

    /**
     * Held in a field so the same instance can be unregistered in onDestroyView.
     */
    private val pagerCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            pageSelectedUpdate(position)
        }
    }

    private fun initPager() {
        requireView().findViewById<ViewPager2>(R.id.pager_gift_list)?.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            adapter = pagerAdapter
            registerOnPageChangeCallback(pagerCallback)
        }
        // Same ids, in the same order, as pagerChildIds.
        pagerAdapter.addChildClickViewIds(
            R.id.gift_item_11, R.id.gift_item_12, R.id.gift_item_13, R.id.gift_item_14,
            R.id.gift_item_21, R.id.gift_item_22, R.id.gift_item_23, R.id.gift_item_24
        )
        pagerAdapter.setOnItemChildClickListener { _, view, position ->
            twoGuide?.run {
                dismiss()
                twoGuide = null
            }
            // Example: gift_item_22 gives index 5, the sixth gift of the tapped page. Ids outside
            // the table are ignored.
            val childIndex = pagerChildIds.indexOf(view.id)
            if (childIndex < 0) return@setOnItemChildClickListener
            pagerAdapter.getItem(position).list[childIndex]
                .also {
                    selectGiftItem = it
                    pagerAdapter.setSelectedGift(it)
                    checkShowStarWeekDisplay(it.extra)
                    LogUtils.debug(TAG, "click gift item ->$it")
                }
        }
        // Pages are the same item when category and page-within-category match, and unchanged when
        // equal. setDiffNewData relies on this for backpack updates.
        pagerAdapter.setDiffCallback(
            object : DiffUtil.ItemCallback<PPGiftPacketDialogPagerItem>() {
                override fun areItemsTheSame(
                    oldItem: PPGiftPacketDialogPagerItem,
                    newItem: PPGiftPacketDialogPagerItem
                ): Boolean =
                    oldItem.categoryId == newItem.categoryId
                            && oldItem.categoryPagePosition == newItem.categoryPagePosition

                override fun areContentsTheSame(
                    oldItem: PPGiftPacketDialogPagerItem,
                    newItem: PPGiftPacketDialogPagerItem
                ): Boolean = oldItem == newItem
            })
    }

    private fun initTabView() {
        requireView().findViewById<RecyclerView>(R.id.tab_gift_category)?.apply {
            layoutManager = LinearLayoutManager(this@PPGiftPacketDialog.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = categoryAdapter
        }
        // A tab tap in backpack mode first leaves it and restores the normal pages from
        // packetViewData, then jumps to the tapped category.
        categoryAdapter.setOnItemClickListener { _, _, position: Int ->
            if (showBackpackData) {
                updatePackTitleSelect(false)
                // 恢复pager显示
                val packetData: List<PPGiftPacketDialogPagerItem>
                    =  PPGiftManager.getInstance().packetViewData.value?.pagerList
                    ?: emptyList()
                setPagerData(packetData.toMutableList())
            }
            // 切换分类
            tabSelectedUpdate(position)
        }
    }

    /**
     * The indicator counts pages within the current category, not the whole pager. Options are
     * rebuilt only when the page count changes; otherwise only the position moves. Example: the
     * second page of a three-page category calls onPageSelected(1) with pageSize 3.
     */
    private fun notifyIndicatorView(position: Int, pageSize: Int) {
        requireView().findViewById<IndicatorView>(R.id.indicator_pager_gift)?.let { indicatorView ->
            if (pageSize != indicatorView.pageSize) {
                indicatorView.setIndicatorOptions(IndicatorOptions().apply {
                    setSliderWidth(DisplayUtils.dpToPx(8).toFloat())
                    setSliderHeight(DisplayUtils.dpToPx(2).toFloat())
                    setSliderColor(Color.parseColor("#33FFFFFF"), Color.WHITE)
                    setIndicatorStyle(4)
                    setSliderGap(DisplayUtils.dpToPx(4).toFloat())
                    setPageSize(pageSize)
                })
                indicatorView.notifyDataChanged()
            }
            indicatorView.onPageSelected(position)
        }
    }

    /**
     * Positions outside the current data are ignored and exceptions are swallowed, so a page
     * change during a data swap cannot crash the dialog.
     */
    private fun pageSelectedUpdate(position: Int) {
        try {
            val pagerItemCount = pagerAdapter.data.size
            if (position >= 0 && pagerItemCount > position) {
                val pagerItem: PPGiftPacketDialogPagerItem = pagerAdapter.getItem(position)
                if (!showBackpackData) {
                    // 切换tab // 背包切换不需要
                    categoryAdapter.selectCategory(pagerItem.categoryId)
                }
                // 页面选中
                notifyIndicatorView(pagerItem.categoryPagePosition, pagerItem.categoryPageSize)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Jumps to the first page without animation before swapping data. Backpack mode clears the
     * selection. Normal mode keeps a localGiftType 0 selection; otherwise it selects the first
     * gift of the first page, and an empty list leaves the selection unchanged.
     */
    private fun setPagerData(list: MutableList<PPGiftPacketDialogPagerItem>) {
        requireView().findViewById<ViewPager2>(R.id.pager_gift_list)?.setCurrentItem(0, false)
        pagerAdapter.setNewInstance(list)
        if (showBackpackData) {
            pagerAdapter.setSelectedGift(null)
            selectGiftItem = null
        } else {
            if (selectGiftItem?.localGiftType == 0) {
                // 保留当前选中的礼物
                pagerAdapter.setSelectedGift(selectGiftItem)
                checkShowStarWeekDisplay(selectGiftItem?.extra)
            } else {
                val giftList = list.getOrNull(0)?.list
                if (!giftList.isNullOrEmpty()) {
                    selectGiftItem = giftList[0]
                    pagerAdapter.setSelectedGift(selectGiftItem)
                    checkShowStarWeekDisplay(selectGiftItem?.extra)
                }
            }
        }
    }

    /**
     * Reapplied on each resume: full screen, transparent and undimmed, so taps outside the panel
     * reach the root click listener.
     */
    private fun setWindowAttr() {
        dialog?.apply {
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
                setDimAmount(0f)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    /**
     * Highlights the tab, asks the pager adapter for the page index and item of that category,
     * scrolls there, and sizes the indicator from that item's category paging.
     */
    private fun tabSelectedUpdate(position: Int) {
        categoryAdapter.setSelectedPosition(position)
        val currentCategory = categoryAdapter.getItem(position)
        // 切换tab
        val categoryId = currentCategory.categoryId
        val (pageIndex, pagerItem) = pagerAdapter.findByCategory(categoryId)
        requireView().findViewById<ViewPager2>(R.id.pager_gift_list)?.setCurrentItem(pageIndex)
        // 页面选中
        notifyIndicatorView(pagerItem.categoryPagePosition, pagerItem.categoryPageSize)
    }

    private var oneGuide: Guide? = null
    private var twoGuide: Guide? = null
    /**
     * Lazy, so the popup is created on first use; the chosen count is written into the label that
     * getGiftCount reads back.
     */
    private val mPop by lazy {
        PPGiftPacketCountSelectPop(requireContext()).apply {
            onGiftCountSelectListener = (object : RoomMultipleGiftCountPop.OnGiftCountSelectListener {
                override fun onGiftCountSelect(giftCount: Long) {
                    requireView().findViewById<TextView>(R.id.text_gift_count)?.text = "$giftCount"
                }
            })
        }
    }

    /**
     * The only writer of showBackpackData; it also restyles the title as selected (white, 16) or
     * unselected (dim, 14).
     */
    private fun updatePackTitleSelect(select: Boolean) {
        showBackpackData = select
        requireView().findViewById<TextView>(R.id.text_packet_title)?.apply {
            if (select) {
                setTextColor(Color.WHITE)
                setTextSize(16f)
            } else {
                setTextColor(Color.parseColor("#80FFFFFF"))
                setTextSize(14f)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_gift_packet_pp, container, false)
    }

    /**
     * Detaches the page callback and the star-week display before the view hierarchy they belong
     * to is destroyed.
     */
    override fun onDestroyView() {
        requireView().findViewById<ViewPager2>(R.id.pager_gift_list)
            ?.unregisterOnPageChangeCallback(pagerCallback)
        starWeekGiftDisplay.removeFromParent()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setWindowAttr()
        initBackpackMask()
    }

    /**
     * Adapters and listeners are set up before the observers below, and the data request comes
     * last, so delivered data always finds a ready adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabView()
        initPager()
        initCoin(true)
        // A tap on the head container closes the dialog only when it is empty; with the star-week
        // display attached, taps are kept.
        requireView().findViewById<FrameLayout>(R.id.fl_gift_head_container)?.setOnClickListener {
            val giftChildViewCount = requireView().findViewById<FrameLayout>(R.id.fl_gift_head_container).childCount
            if (giftChildViewCount == 0) {
                dismiss()
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_root)?.setOnClickListener {
            dismiss()
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_select_count)?.setOnClickListener {
            val i = getGiftCount()
            mPop.show(requireView().findViewById<RelativeLayout>(R.id.rl_select_count), i)
        }

        // Debounce: taps at 1000 and 1150 ms keep only the first, and a tap at 1250 ms is
        // accepted, since only accepted taps update the timestamp.
        requireView().findViewById<TextView>(R.id.text_send_gift)?.setOnClickListener {
            val ts = System.currentTimeMillis()
            if (ts - sendActionLastTime < 200) {
                return@setOnClickListener
            }
            sendActionLastTime = ts
            LogUtils.debug(TAG, "selectedGift:${selectGiftItem}")
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b007")
            selectGiftItem?.let { selectItem ->
                val giftCount = getGiftCount()
                // The large-gift reminder, when shown, sends on confirm by itself.
                if (checkLargeTips(selectItem, giftCount)) {
                    return@setOnClickListener
                }
                viewModel.sendGift(
                    selectGiftItem = selectItem, giftCount = giftCount, sendToUserId = sendToUserId,
                    enterFrom = enterType.toString(), pickId = pickId
                )
            } ?: run {
                // 没有选中礼物
                if (!showBackpackData) {
                    // In backpack mode an empty selection stays silent.
                    PromptUtils.showToast(R.string.pls_choose_gift)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.text_recharge)?.setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc022b005")
            PayMoneyBean(1L).let {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, it)
            }
        }
        // Entering backpack mode clears the tab highlight, sets the flag, loads the backpack pages
        // and resets the indicator to zero pages.
        requireView().findViewById<TextView>(R.id.text_packet_title)
            ?.setOnClickListener {
                // 显示背包数据
                categoryAdapter.setSelectedPosition(-1)
                updatePackTitleSelect(true)
                // The LiveData value is a pair of pages and a diff flag; the casts fall back to an
                // empty list for any other shape.
                val packetDialogPages: List<PPGiftPacketDialogPagerItem>
                    = (PPGiftManager.getInstance().packetDialogPages.value
                    as? Pair<*, *>)?.first as? List<PPGiftPacketDialogPagerItem>?
                    ?: emptyList()
                setPagerData(packetDialogPages.toMutableList())
                notifyIndicatorView(0, 0)

                // 移除引导
                oneGuide?.run {
                    dismiss()
                    oneGuide = null
                    // 显示第二步引导
                    twoGuide = GuideBuilder()
                        .setTargetView(
                            requireView().findViewById<ViewPager2>(R.id.pager_gift_list)
                        )
                        .setAlpha(180)
                        .setAutoDismiss(false)
                        .setOverlayTarget(true)
                        .setHighTargetCorner(20)
                        .setHighTargetPadding(0)
                        .addComponent(BackpackGuideTwoComponent())
                        .createGuide()
                        .apply {
                            show(
                                requireActivity(),
                                requireView().findViewById(R.id.rl_root)
                            )
                        }
                }
            }
        // 设置礼物tab
        PPGiftManager.getInstance().packetViewData.observe(viewLifecycleOwner) { packetData ->
            // 设置分类
            categoryAdapter.setNewInstance(packetData.categoryList.toMutableList())
            if (showBackpackData) {
                categoryAdapter.setSelectedPosition(-1)
                updatePackTitleSelect(true)
            } else {
                // 设置当前展示礼物
                packetData.pagerList.let { list ->
                    setPagerData(list.toMutableList())
                }
            }
        }

        // Ignored outside backpack mode. needDiff applies a diff that keeps the pager position;
        // otherwise setPagerData resets to the first page.
        PPGiftManager.getInstance().packetDialogPages.observe(viewLifecycleOwner) { (packetDialogPages, needDiff) ->
            if (!showBackpackData) return@observe
            if (needDiff) {
                pagerAdapter.setDiffNewData(packetDialogPages.toMutableList())
            } else {
                setPagerData(packetDialogPages.toMutableList())
            }
        }

        viewModel.giftResult.observe(viewLifecycleOwner) {
            handleSendGiftEvent(it)
        }
        // Triggers the data that both observers above consume.
        PPGiftManager.getInstance().requestGiftPacketData()
    }

    fun setResultListener(listener: (PPGiftItem) -> Unit) {
        actionResultListener = listener
    }

    fun showBackpackMaskGuide() {
        this.showBackpackMaskGuide = true
    }

    /**
     * Snapshots the view on the main thread, crops its bottom 314 dp, shrinks it to a quarter,
     * blurs with radius 25, enlarges it four times and sets it as the panel background. Each
     * intermediate bitmap is recycled once the next one exists. A zero-sized view makes
     * createBitmap throw, which the catch absorbs.
     */
    fun blurBackground(view: View?) {
        view ?: return
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val bgMaxBitmap = withContext(Dispatchers.Main) {
                    // 绘制整个view
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    view.draw(canvas)
                    bitmap
                }
                // 裁剪
                val bgSrcBitmap = Bitmap.createBitmap(
                    bgMaxBitmap, 0,
                    bgMaxBitmap.height - DisplayUtils.dpToPx(314),
                    bgMaxBitmap.width,
                    DisplayUtils.dpToPx(314)
                )
                bgMaxBitmap.recycle()
                //设置缩放比例
                val matrix = Matrix()
                // Blurring a quarter-size copy cuts the pixel count sixteenfold; the later 4x
                // scale restores the cropped size.
                matrix.postScale(0.25f, 0.25f)
                //缩小后生成新的bitmap
                val bgScaledBitmap = Bitmap.createBitmap(
                    bgSrcBitmap, 0, 0, bgSrcBitmap.width, bgSrcBitmap.height, matrix, true
                )
                bgSrcBitmap.recycle()
                //设置模糊度
                val bgBlurBitmap = FastBlur.blur(bgScaledBitmap, 25, false)
                bgScaledBitmap.recycle()
                matrix.reset()
                //放大比例
                matrix.postScale(4f, 4f)
                //放大后生成新的bitmap
                val bgResultBitmap = Bitmap.createBitmap(
                    bgBlurBitmap, 0, 0, bgBlurBitmap.width, bgBlurBitmap.height, matrix, true
                )
                bgBlurBitmap.recycle()
                // Views may only be touched on the main thread, so the result is handed back
                // there.
                withContext(Dispatchers.Main) {
                    requireView().findViewById<RoundedImageView>(R.id.bg_gift_root)
                        ?.setImageBitmap(bgResultBitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
