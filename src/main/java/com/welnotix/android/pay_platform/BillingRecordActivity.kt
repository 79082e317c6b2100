/*
 * Hosts a five-tab billing history screen. onCreate loads the tab titles from resources and pairs
 * each one with a tracking event id. It relabels the fourth tab according to withdrawal
 * permission, then binds five record fragments to a view pager through FragmentViewPagerAdapter.
 * The companion exposes the intent extra key and the page indices that callers use to open a
 * chosen tab, and onCreate reads that extra once to pick the starting page. Tracking calls bracket
 * onCreate and onResume, and the back button logs an event before finishing.
 */
package com.welnotix.android.pay_platform

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.bonree.sdk.agent.engine.external.ActivityInfo
import com.bonree.sdk.agent.engine.external.MethodInfo
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.mobile.show.CashRecordFragment
import com.welnotix.android.activity.user.wealth.GameDebrisRecoderFragment
import com.welnotix.android.activity.user.wealth.ReceiveGiftRecordFragment
import com.welnotix.android.activity.user.wealth.RechargeListFragment
import com.welnotix.android.activity.user.wealth.SendGiftRecordFragment
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.common.NestedViewPager
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import kotlinx.android.synthetic.main.activity_billing_record.*

@EnableDragToClose()
class BillingRecordActivity : ActionBarActivity() {
    // Tracking event ids, aligned by index with titles and the tab group; slot 3 stays empty until
    // onCreate fills it.
    lateinit var ids: Array<String?>
    lateinit var titles: Array<String?>
    lateinit var mFragmentViewPageAdapter: FragmentViewPagerAdapter
    lateinit var fragments: ArrayList<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityInfo.startTraceActivity(BillingRecordActivity::class.java.name)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_record)
        val intent = intent
        // A missing extra defaults to page 0, the recharge tab; the value is applied only after
        // the adapter is attached, so setCurrentItem has pages to select.
        val type = intent.getIntExtra(getPageNumKey(), 0)
        this.setTitle("明细")
        this.actionBarController.getBackView().setOnClickListener(object :
            android.view.View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: android.view.View?) {
                MethodInfo.onClickEventEnter(v, BillingRecordActivity::class.java)
                SensorsAutoTrackUtils.getInstance().trackEvent("A143b001")
                finish()
                MethodInfo.onClickEventEnd()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        // The resource array needs at least four entries, because index 3 is overwritten just
        // below.
        titles = this.resources.getStringArray(R.array.billing_record_titles)
        ids = arrayOf("A143b002", "A143b004", "A143b005", "", "A143b007")
        // Index 3 in both arrays is the cash record tab; it is labelled and tracked as withdrawal
        // when allowed and as exchange otherwise.
        if (UserUtils.canWithdrawCash()) {
            titles.set(3, "提现")
            ids.set(3, "A143b008")
        } else {
            titles.set(3, "兑换")
            ids.set(3, "A143b006")
        }
        // This order matches the page constants below; for example, getCashRecordPage() returns 3,
        // which selects CashRecordFragment.
        fragments = ArrayList()
        fragments.add(RechargeListFragment())
        fragments.add(SendGiftRecordFragment())
        fragments.add(ReceiveGiftRecordFragment())
        fragments.add(CashRecordFragment())
        fragments.add(GameDebrisRecoderFragment())

        scrollableTabGroup.resetTitlesAndSubtitles(titles, ids)
        mFragmentViewPageAdapter =
            FragmentViewPagerAdapter(
                supportFragmentManager,
                titles,
                fragments
            )
        viewPager.setAdapter(mFragmentViewPageAdapter)
        scrollableTabGroup.setupWithViewPager(viewPager)
        viewPager.setCurrentItem(type)
        ActivityInfo.endTraceActivity(BillingRecordActivity::class.java.name)
    }

    override fun onResume() {
        ActivityInfo.resumeActivity(BillingRecordActivity::class.java.name)
        super.onResume()
        // Reports the screen view on every resume, not only on first creation.
        SensorsUtils.currentInstance.reportScreenView("A143")
        ActivityInfo.endResumeTrace(BillingRecordActivity::class.java.name)
    }

    companion object {
        private val Recharge_Page: Int = 0
        private val SendGift_Page: Int = 1
        private val ReceiveGift_Page: Int = 2
        private val CashRecord_Page: Int = 3
        private val GameDebrisRecoder_Page: Int = 4
        private val PAGE_NUM = "page_num"

        /**
         * Callers put one of the get...Page() values under this key.
         */
        fun getPageNumKey(): String {
            return PAGE_NUM
        }

        fun getRechargePage(): Int {
            return Recharge_Page
        }

        fun getSendGiftPage(): Int {
            return SendGift_Page
        }

        fun getReceiveGiftPage(): Int {
            return ReceiveGift_Page
        }

        fun getCashRecordPage(): Int {
            return CashRecord_Page
        }

        /**
         * Opens BannerActivity without an action bar and loads the data-detail path under the H5
         * base URL; a null context starts nothing.
         */
        fun startDataDetail(context: Context?, pageNum: Int) {
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("show_action_bar", false)
            val url = APIConfig.getH5Url() + "app/star/data-detail"
            intent.putExtra("click_url", url)
            context?.startActivity(intent)
        }

        /**
         * Index of the last tab, matching the fifth fragment added in onCreate.
         */
        fun getGameDebrisRecoderPage(): Int {
            return GameDebrisRecoder_Page
        }
    }
}
