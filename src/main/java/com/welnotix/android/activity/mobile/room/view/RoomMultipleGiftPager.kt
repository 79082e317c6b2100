/*
 * Shows one tab's gifts as swipeable pages with a row of dot indicators, optionally starting with
 * an activity web page. setTabGifts is the entry point: it clears earlier state through resetPages
 * and cuts the gift list into page slices. For each slice it adds one indicator RadioButton and
 * one RoomMultipleGiftAdapte, so page, indicator and adapter share the same index. GiftPageAdapter
 * inflates pages as the ViewPager asks for them and binds each page's RecyclerView to the adapter
 * at that index, with one shared view pool. The chosen gift is kept in mSelectGift and pushed to
 * every adapter by selectGift, clearSelectedGift and page setup.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.ActKeyBean
import com.welnotix.android.adapter.RoomMultipleGiftAdapte
import com.welnotix.android.cloudapi.data.BaseMessage
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.giftTag
import com.welnotix.android.framework.modules.live.stageRoomMode
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.hybrid.dsbridge.DX5WebView
import com.welnotix.android.hybrid.dsbridge.OnReturnValue
import com.welnotix.android.hybrid.dsbridge.action.system.PublishAction
import com.welnotix.android.hybrid.dsbridge.api.JsApi
import com.welnotix.android.hybrid.dsbridge.data.PublishData
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.UrlUtils
import com.welnotix.android.utils.HeadItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.utils.getActivityName
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.tencent.smtt.sdk.WebSettings
import com.zallevan.android.R
import java.util.UUID

class RoomMultipleGiftPager @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Web view of the activity head page; instantiateItem destroys the old one before storing a
     * new one, and resetPages and releaseWebView destroy it and set it to null.
     */
    var mWebView: DX5WebView? = null

    init {
        // The inflated layout supplies mViewPager, layoutIndicator and tvEmpty, which every method
        // below looks up with findViewById.
        View.inflate(context, R.layout.room_multiple_giftpager, this)
    }

    var mCurrentPosition: Int = 0
    var selectListener: OnSelectGiftListener? = null
    var pageChangeListener: ViewPager.OnPageChangeListener? = null

    /**
     * Set once the forwarding page listener is attached, so repeated setTabGifts calls don't stack
     * listeners on the same ViewPager.
     */
    var addPageChangeListener = false

    /**
     * Id of the indicator that is currently widened; the RadioGroup listener narrows it back
     * before widening the newly checked one.
     */
    var mCheckId = 0

    var mSelectGift: GiftListResult.Gift? = null

    val webSpanCount: Int = 3
    val normalSpanCount: Int = 4
    val webItemCount = webSpanCount * 2             // 网页6个/页
    val normalItemCOunt = normalSpanCount * 2        //普通8个/页
    var emptyText = "空空如也～"
    var tabName: String = ""

    /**
     * Index i holds the adapter for page i; addPage appends in page order and setupRecyclerView
     * reads it by page position, so both lists must be rebuilt together.
     */
    var mRecyclerViewAdapterList: MutableList<RoomMultipleGiftAdapte> = arrayListOf()

    var mRecyclerViewPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
    private var splitePageList: MutableList<TypeViewData> = arrayListOf()
    private var mTabGiftList:List<GiftListResult.Gift> = arrayListOf()
    var pageCount = 1
    /**
     * Given to every adapter's selectGift; when an adapter reports which page holds the gift, the
     * pager jumps there without animation.
     */
    var onSelGiftPageIndexListener: RoomMultipleGiftAdapte.OnSelectListener = object : RoomMultipleGiftAdapte.OnSelectListener {
        override fun onSelect(pageIndex: Int) {
            findViewById<ViewPager>(R.id.mViewPager).setCurrentItem(pageIndex, false)
        }
    }

    interface OnSelectGiftListener {
        fun onSelected(selectedGift: GiftListResult.Gift, adapter: RoomMultipleGiftAdapte, position: Int)
    }

    private fun addGiftAdapter(pageIndex: Int) {
        val adapte = RoomMultipleGiftAdapte(tabName, pageIndex)
        adapte.touchListener = object : RoomMultipleGiftAdapte.OnGiftItemTouchListener {
            override fun onItemTouch(adapter: RoomMultipleGiftAdapte, viewHolder: RecyclerView.ViewHolder, position: Int) {
                // Reads the gift from the adapter's current data, so the result follows whatever
                // slice setupRecyclerView last bound.
                val selectedGift = adapter.mData[position]
                selectListener?.onSelected(selectedGift, adapter, position)
            }
        }
        mRecyclerViewAdapterList.add(adapte)

    }

    private fun addIndicatorButton() {
        val indicator = RadioButton(context)
        findViewById<RadioGroup>(R.id.layoutIndicator).addView(indicator)
        // The listener is installed again for each new button, with the same behavior each time:
        // old dot back to 4dp, new dot to 7dp.
        findViewById<RadioGroup>(R.id.layoutIndicator).setOnCheckedChangeListener { group, i ->
            applyIndicatorWidth(group, mCheckId, 4)
            applyIndicatorWidth(group, i, 7)
            mCheckId = i
            SensorsDataAutoTrackHelper.trackRadioGroup(group, i)
        }
        val params = indicator.layoutParams as RadioGroup.LayoutParams
        params.setMargins(DisplayUtils.dpToPxFloat(4.5f).toInt(), 0, DisplayUtils.dpToPxFloat(4.5f).toInt(), 0)
        params.width = DisplayUtils.dpToPx(4)
        params.height = DisplayUtils.dpToPx(4)
        // RadioGroup checks children by id, so each button needs one; the hashCode value is what
        // mCheckId later stores.
        indicator.id = indicator.hashCode()
        indicator.layoutParams = params
        indicator.buttonDrawable = null
        indicator.setBackgroundResource(R.drawable.gift_select_indicator)
    }

    private fun addPage(pageIndex: Int) {
        // The indicator and the adapter are added together so that their indexes stay equal to the
        // page index.
        addIndicatorButton()
        addGiftAdapter(pageIndex)
    }

    private fun checkIndicator(position: Int) {
        // The indicator is found by child index, which equals the page index because setTabGifts
        // adds one button per page in order.
        val indicatorView = findViewById<RadioGroup>(R.id.layoutIndicator)?.getChildAt(position)
        if (indicatorView is RadioButton)
            indicatorView.isChecked = true
    }

    private fun applyIndicatorWidth(group: RadioGroup, checkedId: Int?, width: Int = 4) {
        // A null id does nothing; an id with no matching view also changes nothing, through the
        // safe calls below.
        if (checkedId == null) {
            return
        }
        val radioButton = group.findViewById<View>(checkedId)
        val radioGroupLayoutParams = radioButton?.layoutParams as? RadioGroup.LayoutParams
        radioGroupLayoutParams?.width = DisplayUtils.dpToPx(width)
        radioButton?.layoutParams = radioGroupLayoutParams
    }

    fun getPageItem(): Int {
        return findViewById<ViewPager>(R.id.mViewPager)?.currentItem ?: 0
    }

    /**
     * 获取礼物item
     */
    fun getGiftAt(pagePosition: Int, itemPosition: Int): GiftListResult.Gift? {
        val viewPager = findViewById<ViewPager>(R.id.mViewPager) ?: return null
        val adapter = viewPager.adapter ?: return null
        (adapter as? GiftPageAdapter)?.let {
            // Returns null when the pager, its adapter or the requested page is missing.
            if (pagePosition < 0 || it.pages.size == 0 || pagePosition >= it.pages.size) {
                return null
            }
            val dataList = it.pages[pagePosition].data as MutableList<GiftListResult.Gift> //获取当前pageitem
            // An empty page gives null.
            return if (dataList.isEmpty()) null else dataList[itemPosition]
        }
        return null
    }

    /**
     * 发送活动key至web
     */
    fun sendActKeyToWeb(activityName: String) {
        val publishData = PublishData<ActKeyBean>()
        publishData.action = PublishAction().getActionName()
        // A fresh random trackId tags each message.
        publishData.trackId = UUID.randomUUID().toString()
        publishData.data = BaseMessage()
        val activityBean = ActKeyBean()
        activityBean.key = activityName
        publishData.data.data = activityBean
        publishData.data.action = "bridge.giftPanel.activeActKey"
        LogUtils.info("js", JSONUtils.toJson(publishData))
        LogUtils.info("js", mWebView?.settings?.userAgentString)
        // 回调对象与json一起作为参数数组传入
        mWebView?.callHandler("nativeCallJs", arrayOf<Any>(JSONUtils.toJson(publishData), object : OnReturnValue<String> {
            override fun onValue(retValue: String?) {
                PromptUtils.showToast(retValue)
            }
        }))

    }

    /**
     * 刷新礼物选中框
     */
    fun refreshGiftSelection(selectedGift:GiftListResult.Gift?) {
        // A null gift leaves every adapter untouched.
        selectedGift?.apply {
            mRecyclerViewAdapterList.forEach {
                it.notifyGiftChanged(this)//使用it刷新数据
            }
        }

    }

    /**
     * 选中礼物重新设置礼物选中框
     */
    fun selectGift(selectedGift: GiftListResult.Gift) {
        // Stored so pages created later can reapply the highlight in setupRecyclerView.
        this.mSelectGift = selectedGift
        mRecyclerViewAdapterList.forEach {
            it.selectGift(selectedGift, onSelGiftPageIndexListener)
        }

    }

    /**
     * 取消选中礼物和隐藏选中框
     */
    fun clearSelectedGift() {
        this.mSelectGift = null
        mRecyclerViewAdapterList.forEach {
            it.clearChecked()
        }
    }

    /**
     * 更新适配器数据
     */
    fun notifyAdaptersChanged() {
        mRecyclerViewAdapterList.forEach {
            it.notifyDataSetChanged()
        }
    }

    fun releaseWebView() {
        mWebView?.destroy()
        mWebView = null
    }

    fun resetPages() {
        splitePageList.clear()
        // Each adapter's bound RecyclerView is released before the adapter list is emptied, since
        // afterwards nothing refers to them.
        mRecyclerViewAdapterList.forEach { it.recyclerView?.release() }
        mRecyclerViewAdapterList.clear()
        findViewById<RadioGroup>(R.id.layoutIndicator).removeAllViews()
        mWebView?.destroy()
        mWebView = null
    }

    fun setCurrentPage(item: Int, smoothScroll: Boolean = false) {
        findViewById<ViewPager>(R.id.mViewPager)?.setCurrentItem(item, smoothScroll)
    }

    fun setTabGifts(tabName: String, data: List<GiftListResult.Gift>, pageBuilder: PageBuilder) {
        // Clears slices, adapters, indicators and the web view first, so the indexes built below
        // start at 0.
        resetPages()
        this.tabName = tabName
        mTabGiftList = data
        if (data.size <= 0) {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvEmpty).text = emptyText
        } else {
            findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
        }
        val activityName = getActivityName(tabName)
        // A head page is only used when the tab maps to an activity name, and never in
        // stageRoomMode.
        var hasActivityHead = activityName.isNotEmpty()
        if (pageBuilder.showActivityType == stageRoomMode) {
            hasActivityHead = false
        }
        pageCount = 1
        if (hasActivityHead) {//第一页是活动item
            // At most 6 gifts go on the head page. Example: 20 gifts gives headItemCount 6 and
            // endIndex 14; 4 gifts gives headItemCount 4, endIndex 0 and a single page. No gifts
            // gives one head page with an empty slice.
            val headItemCount = if (mTabGiftList.size <= webItemCount) mTabGiftList.size else webItemCount
            val endIndex = mTabGiftList.size - headItemCount//活动item后剩余item数

            splitePageList.add(TypeViewData(HeadItem(), mTabGiftList.subList(0, headItemCount)))//第一页使用HeadItem类型的数据
            addPage(0)//增加一页 第1页 indicator(0)
            if (endIndex > 0) {
                // Head page plus pages of 8 for the rest: 14 remaining gives ceil(14/8)+1 = 3
                // pages.
                pageCount = Math.ceil(endIndex / normalItemCOunt.toDouble()).toInt() + 1 //剩余item都有几页
                for (i in 0 until pageCount - 1) {
                    // Later slices start after the 6 head gifts; with 20 gifts they are [6,14) and
                    // [14,20). The loop only runs when more than 6 gifts exist, so the head page
                    // is then full.
                    val start = i * normalItemCOunt + webItemCount //第一页有可能item会不足 要计算前面应有的item数
                    var end = start + normalItemCOunt
                    end = if (end >= mTabGiftList.size) mTabGiftList.size else end
                    splitePageList.add(TypeViewData(NormalItem(), mTabGiftList.subList(start, end)))
                    addPage(i + 1)//增加活动以外的page i+1是为了指示符index正确
                }
            }
        } else {//没有活动item时，一页正常显示8个item
            // Without a head page: 20 gifts gives ceil(20/8) = 3 pages, [0,8), [8,16) and [16,20);
            // an empty list gives 0 pages, so no adapters or indicators are added.
            pageCount = Math.ceil(mTabGiftList.size / normalItemCOunt.toDouble()).toInt()
            for (i in 0 until pageCount) {
                val start = i * normalItemCOunt
                var end = start + normalItemCOunt
                end = if (end >= mTabGiftList.size) mTabGiftList.size else end
                splitePageList.add(TypeViewData(NormalItem(), mTabGiftList.subList(start, end)))
                addPage(i)//增加活动以外的page
            }
        }
        LogUtils.info(giftTag, "tabName:$tabName     pageCount:$pageCount   adapterCount:" + mRecyclerViewAdapterList.size)

        // The pager adapter gets its own list, so clearing splitePageList in the next resetPages
        // does not empty the pages it is showing.
        val arrayList = arrayListOf<TypeViewData>()
        arrayList.addAll(splitePageList)
        val pagerAdapter = GiftPageAdapter(arrayList)
        // A failure while setting the adapter is logged and not rethrown; the rest of the setup
        // still runs.
        try {
            findViewById<ViewPager>(R.id.mViewPager).adapter = pagerAdapter
        } catch (e: Exception) {
            LogUtils.logException("exceptionStackTrace", e, true)
        }

        if (!addPageChangeListener) {
            // Forwards every event to the current pageChangeListener, which can change between
            // calls because it is read at event time.
            findViewById<ViewPager>(R.id.mViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    pageChangeListener?.onPageScrollStateChanged(state)
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    pageChangeListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    // Keeps mCurrentPosition and the checked dot in step with swipes as well as
                    // with setCurrentPage.
                    mCurrentPosition = position
                    checkIndicator(position)
                    pageChangeListener?.onPageSelected(position)
                    val pagerAdapter = findViewById<ViewPager>(R.id.mViewPager).adapter as? GiftPageAdapter
                    var selectGiftList = pagerAdapter?.pages // 数据源
                    if (selectGiftList == null || selectGiftList.isEmpty()) {
                        return
                    }
                    // The tracking event uses the parentId of the first gift on the pager's first
                    // page, and stops if the pages or that first slice are empty.
                    var selectGifts = selectGiftList[0].data as? List<*>
                    if (selectGifts == null || selectGifts.isEmpty()) {
                        return
                    }
                    val selectGift = selectGifts[0] as? GiftListResult.Gift
                    selectGift?.apply {
                        SensorsAutoTrackUtils.getInstance().trackEvent("Atc022l+" + this.parentId)
                    }
                }
            })

            addPageChangeListener = true
        }

        // Marks the first dot; with no pages there is no child at 0 and nothing is checked.
        checkIndicator(0)

        if (tabName == "背包") { // 刷新背包弹窗礼物数量
            data.forEach {
                // For the tab "背包", when the selected gift is also from that tab and appears in
                // the new data, the gift instance from the new list is posted, so listeners
                // receive its fresh values.
                mSelectGift?.let { selectGift ->
                    if (it.id == selectGift.id && selectGift.tabName == "背包") {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESH_BAG_POP_NUM, it)
                    }
                }
            }
        }
    }

    inner class GiftPageAdapter(pageData: List<TypeViewData>) : PagerAdapter() {

        var pages = pageData

        override fun getCount(): Int = pages.size

        /**
         * instantiateItem returns the page view itself, so identity comparison is enough.
         */
        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val data: TypeViewData = pages[position]
            // Pages whose type reports itemType 14 use the web layout with a 3-column grid; all
            // others use the normal layout with 4 columns.
            val child = LayoutInflater.from(context).inflate(
                    if (data.type.itemType == 14) R.layout.room_multiple_gift_web_item else R.layout.room_multiple_gift_normal_item,
                    container, false)

            if (data.type.itemType == 14) {
                // Only one web view is kept; if the page is created again, the previous instance
                // is destroyed first.
                mWebView?.destroy()
                mWebView = child.findViewById(R.id.mActivityWeb)
                val flint = PropertiesUtils.getAct2339Flint()
                val activityPreview = flint.activity_preview
                val activityName = getActivityName(tabName)
                LogUtils.info("giftActivityUrl", "tabName:$tabName  activityName:$activityName")
                // The activity name replaces the "{actKey}" placeholder in the activity_preview
                // URL from the configuration.
                val paramsMap = mutableMapOf<String, String>(
                        "{actKey}" to activityName
                )
                val realUrl = UrlUtils.replaceParams(activityPreview, paramsMap)
                LogUtils.info("giftActivityUrl", "tabName:$tabName  realUrl:$realUrl")

                child.findViewById<DX5WebView>(R.id.mActivityWeb).setBackgroundColor(Color.TRANSPARENT)
                child.findViewById<DX5WebView>(R.id.mActivityWeb).invalidate()
                child.findViewById<DX5WebView>(R.id.mActivityWeb).addJavascriptObject(
                        JsApi(
                                ActivityManager.getActivity(child.context),
                                child
                        ), null
                )
                child.findViewById<DX5WebView>(R.id.mActivityWeb).loadUrl(realUrl)
                SensorsDataAutoTrackHelper.loadUrl2(child.findViewById<DX5WebView>(R.id.mActivityWeb), realUrl)
                val webSettings: WebSettings = child.findViewById<DX5WebView>(R.id.mActivityWeb).settings
                // JavaScript and DOM storage are switched on for the activity page after loading
                // begins.
                webSettings.javaScriptEnabled = true
                child.findViewById<DX5WebView>(R.id.mActivityWeb).settings.domStorageEnabled = true
                //添加活动item
                setupRecyclerView(child.findViewById<UltimateRecyclerView>(R.id.giftRecyclerView), webSpanCount, position)
            } else {
                setupRecyclerView(child.findViewById<UltimateRecyclerView>(R.id.giftNormalRecyclerView), normalSpanCount, position)
            }
            container.addView(child)
            return child
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only the view is removed; the page's adapter stays in mRecyclerViewAdapterList and
            // is bound again if the page is rebuilt.
            container.removeView(obj as View)
        }

        private fun setupRecyclerView(recyclerView: UltimateRecyclerView, lineItemCount: Int, position: Int) {
            val mLayoutManager = NoScrollStaggeredGridLayoutManager(lineItemCount, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.layoutManager = mLayoutManager

            recyclerView.enableLoadMore()
            recyclerView.setHasFixedSize(true)

            // All pages share one pool, so item views scrolled off one page can be reused by
            // another.
            recyclerView.mRecyclerView.setRecycledViewPool(mRecyclerViewPool)
            recyclerView.setRecylerViewBackgroundColor(context.resources.getColor(com.faceunity.R.color.transparent))

            LogUtils.info(giftTag, "initRecyclerViewConfig:tabName:$tabName     pageData:${pages.size}   adapterCount:${mRecyclerViewAdapterList.size}  position:$position")
            // Relies on the adapter index matching the page position, as built by setTabGifts.
            val recyclerViewAdapter = mRecyclerViewAdapterList[position]
            recyclerViewAdapter.bindRecyclerView(recyclerView)
            val viewTypeDataList = pages[position].data
            // The adapter shows exactly this page's slice of the tab list.
            recyclerViewAdapter.mData = viewTypeDataList as MutableList<GiftListResult.Gift>
            recyclerViewAdapter.notifyDataSetChanged()//重新刷新一次礼物item
            // Posted so the highlight is applied after the new RecyclerView is attached, and every
            // adapter gets the current selection again.
            recyclerView.post {
                //刚进入的选中状态
                if (mSelectGift != null) {
                    mRecyclerViewAdapterList.forEach {
                        it.selectGift(mSelectGift!!, onSelGiftPageIndexListener)
                    }
                }
            }
        }
    }
}
