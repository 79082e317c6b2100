/*
 * Fills wallet text views with the logged-in user's bean, coin and fragment counts, read from the
 * cached user info and profile. It also opens the native screens and H5 data-detail pages for
 * withdrawal, exchange, recharge, gift and live records, and star application. Several entry
 * points check login first and show the login screen instead when the user is logged out. Many of
 * them record a Sensors analytics event before navigating. The class holds no state, so each call
 * reads the current values from UserUtils and Cache.
 */
package com.welnotix.android.helper

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.TextView

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.activity.ChooseBankCardActivity
import com.welnotix.android.activity.ReceiveGiftRecordActivity
import com.welnotix.android.activity.SendGiftRecordActivity
import com.welnotix.android.activity.mobile.show.ApplyStarWhoActivity
import com.welnotix.android.activity.user.my.LiveRecordActivity
import com.welnotix.android.activity.user.wealth.ExchangeActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.StringUtils

class MyRecoderHelper {
    /**
     * Does nothing when the user is logged out, so the views keep whatever text they had. A null
     * finance object counts as zero for coins, beans and profit, and any null view is skipped.
     */
    fun showWalletBalances(vcText: TextView?, lemonText: TextView?, equipText: TextView?) {
        if (UserUtils.isLoggedIn()) {
            val mUserInfo = UserUtils.getUserInfoResult().data
            var coinCount: Long = 0
            if (mUserInfo.finance != null) {
                coinCount = mUserInfo.finance.coinCount
            }
            // The bean count defaults to 0 when finance is null.
            val c_by_b: Long = mUserInfo.finance?.beanCount ?: 0

            vcText?.text = StringUtils.formatCount(c_by_b)

            val lemonBuilder = StringBuilder()

            // The coin display is capped: 12345678 coins shows the formatted 9999999 followed by
            // "+", while exactly 9999999 shows with no plus.
            if (coinCount > 9999999) {
                lemonBuilder.append(StringUtils.formatCount(9999999L))
                lemonBuilder.append("+")
            } else {
                lemonBuilder.append(StringUtils.formatCount(coinCount))
            }

            // Profit is divided by 100.0 before formatting, so a stored 12345 becomes 123.45, and
            // a missing finance object gives 0.0.
            val value = if (mUserInfo.finance != null) mUserInfo.finance.profit / 100.0 else 0.0
            val variable = StringUtils.formatMoney(value)
            val ssb = SpannableString(variable)
            val index = variable.indexOf("")
            // The relative size span runs from the found index to the end of the formatted money
            // text and scales it by 24.
            ssb.setSpan(RelativeSizeSpan(24.0f), index, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            vcText?.setText("¥" + ssb)

            lemonText?.text = lemonBuilder.toString()
            // The fragment count comes from the cached profile, not from the user info read above.
            this.showFragmentCount(equipText)
        }
    }

    /**碎片*/
    fun showFragmentCount(equipTextView: TextView?) {
        val profile = Cache.getUserProfile()
        // When no profile is cached, the view keeps its previous text.
        if(profile != null) {
            equipTextView?.text = StringUtils.formatCount(profile.fragment)
        }

    }

    fun requestUserInfo() {
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
    }

    fun doNothing() {

    }

    fun doNothingWithContext(context: Context?) {

    }

    /**提现-银行卡*/
    fun openBankCardPage(context: Context?) {
        // The event is tracked before the login check, so it is counted for logged-out users too.
        SensorsAutoTrackUtils.getInstance().trackEvent("A056b018")
        if (UserUtils.isLoggedIn()) {
            var i = Intent(context, ChooseBankCardActivity::class.java)
            context?.startActivity(i)
        } else {
            AppUtils.showLogin(context)
        }
    }

    fun openExchangeDataDetail(context: Context?) {
        // Star status picks both the tracked event and the page tab. Star users get the same event
        // id as the bank card page and the "withdrawal" tab, and everyone else gets "exchange". No
        // login check is made here.
        if (UserUtils.isStar()) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A056b018")
        } else {
            SensorsAutoTrackUtils.getInstance().trackEvent("A056b016")

        }
        var intent = Intent(context, BannerActivity::class.java)
        // The page URL is the H5 base from APIConfig plus a fixed path, and BannerActivity is told
        // to hide its action bar.
        intent.putExtra("show_action_bar", false).putExtra("click_url", APIConfig.getH5Url() + "app/star/data-detail?tab=" + (if (UserUtils.isStar()) "withdrawal" else "exchange"))
        context?.startActivity(intent)
    }

    fun openFragmentDetail(context: Context?) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A056b014")
        var intent = Intent(context, BannerActivity::class.java)
        intent.putExtra("show_action_bar", false).putExtra("click_url", APIConfig.getH5Url() + "app/star/data-detail?tab=fragment")
        context?.startActivity(intent)
    }

    fun openReceiveGiftRecord(context: Context?) {
        var intent = Intent(context, ReceiveGiftRecordActivity::class.java)
        context?.startActivity(intent)
    }

    /**充值-个人*/
    fun openPersonalRecharge(context: Context?) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A056b011")
        // The pay channel is set to PERSONAL before the login check, so it stays set even when the
        // login screen is shown instead.
        SensorsConfig.payChannelType = SensorsConfig.PayChannelType.PERSONAL.value
        if (UserUtils.isLoggedIn()) {
            AppUtils.openRecharge(context)
        } else {
            AppUtils.showLogin(context)
        }
    }

    /**充值-交易明细*/
    fun openPayDetail(context: Context?) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A056b012")
        var intent = Intent(context, BannerActivity::class.java)
        intent.putExtra("show_action_bar", false).putExtra("click_url", APIConfig.getH5Url() + "app/star/data-detail?tab=pay")
        context?.startActivity(intent)
    }


    fun openSendGiftRecord(context: Context?) {
        // Opens without a login check, as openReceiveGiftRecord also does.
        val intent = Intent(context, SendGiftRecordActivity::class.java)
        context?.startActivity(intent)
    }

    fun openLiveRecord(context: Context?) {
        if (UserUtils.isLoggedIn()) {
            context?.startActivity(Intent(context, LiveRecordActivity::class.java))
        } else {
            AppUtils.showLogin(context)
        }
    }

    /**
     * 兑换
     */
    fun openExchange(context: Context?) {
        SensorsAutoTrackUtils.getInstance().trackEvent("A056b015")
        if (UserUtils.isLoggedIn()) {
            val intent = Intent(context, ExchangeActivity::class.java)
            context?.startActivity(intent)
        } else {
            AppUtils.showLogin(context)
        }
    }

    /**
     * 我要成为明星
     */
    fun openStarApplication(context: Context?) {
        val mUserInfoResult = UserUtils.getUserInfoResult()
        // Safe calls make a missing user info result, missing data, or a null field all fall back
        // to 0.
        var bankVerify = mUserInfoResult?.data?.bank_info_verify
        if (bankVerify == null) bankVerify = 0

        // 0 opens the star application list and 1 goes through openBankCardPage, which does its
        // own login check. Any other value only shows a toast saying the withdrawal details are
        // under review.
        when (bankVerify) {
        //未填写提现资料 跳转明星申请列表
            0 -> context?.startActivity(Intent(context, ApplyStarWhoActivity::class.java))
        // 已填写提现资料
            1 -> openBankCardPage(context)
        // 信息审核中
            else -> {
                PromptUtils.showToast("提现信息审核中，请稍后，如有问题请联系客服")
            }
        }
    }
}
