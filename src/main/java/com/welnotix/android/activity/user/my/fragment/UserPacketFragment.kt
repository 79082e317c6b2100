/*
 * Shows a wallet screen: balances written by MyRecoderHelper, a count of usable coupons, the
 * user's buy points, and a set of tappable rows that open detail, recharge, coupon or web screens.
 * onViewCreated builds the handler and helper, fills the views, registers clicks and requests
 * coupons. Each onResume schedules a user-info request two seconds later on the shared mHandler.
 * onLoadCommandMap routes profile and info results back into getUserProfileSuccess,
 * getUserProfileFailed and getUserInfo, which redraw the numbers. mHandler and mMyRecoderHelper
 * are lateinit, so they must be set in onViewCreated before onResume, onDestroyView or any routed
 * command uses them.
 */
package com.welnotix.android.activity.user.my.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.PayAPI
import com.welnotix.android.cloudapi.result.CouponListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.helper.MyRecoderHelper
import com.welnotix.android.pay_platform.CouponManageActivity
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.noober.background.drawable.DrawableCreator
import com.zallevan.android.R

import java.lang.reflect.Method

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_user_packet.*

class UserPacketFragment : BaseFragment(), View.OnClickListener {

    // Holds the delayed redraw and request posts; onResume and onDestroyView both clear it with
    // removeCallbacksAndMessages(null).
    lateinit var mHandler: Handler
    lateinit var mMyRecoderHelper: MyRecoderHelper

    companion object {
        @JvmStatic
        fun newInstance(couponNum: Int): UserPacketFragment {
            return UserPacketFragment().apply {
                // The Int is boxed and stored as a Serializable under the key "CouponNum".
                arguments = Bundle().apply { putSerializable("CouponNum", couponNum) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHandler = Handler()
        mMyRecoderHelper = MyRecoderHelper()
        // Fills the three balance views right away, before any refresh arrives.
        mMyRecoderHelper.showWalletBalances(tvVcNum, tvlemonNum, tvEquipNum)
        bindClickListener()
        // The layVc row is hidden when UserUtils.isStar() is true and shown otherwise.
        layVc.visibility = if (UserUtils.isStar()) View.GONE else View.VISIBLE
        requestCoupon()
        tvScoreNum.text = UserUtils.getBuyPoints().toString()
    }

    // Asks for page 1 of the user's coupons with the current token; the ?. on tvTicketNum skips
    // the update when the view lookup returns null.
    fun requestCoupon(){
        PayAPI.getUserCoupons(1,UserUtils.getTokenKey()).execute(object: RequestCallback<CouponListResult?>{
            override fun onRequestFailure(dataResult: CouponListResult?) {
                tvTicketNum?.setText("0张")
            }

            override fun onRequestSuccess(dataResult: CouponListResult?) {
                tvTicketNum?.setText(getUnuseCouponNum(dataResult).toString() + "张")
            }
        })
    }

    // Counts coupons that are not expired and whose state is not 2; a null result or list gives 0.
    // Example: entries (expired), (state 2) and (valid, state 0) give 1, shown as "1张".
    fun getUnuseCouponNum(result : CouponListResult?) : Int{
        var result_num = 0
        result?.dataList?.forEach {
            if(!it.has_expired && it.state != 2){
                ++result_num
            }
        }
        return result_num;
    }

    override fun onLoadCommandMap(commandMap: Map<CommandID, Method>?) {
        super.onLoadCommandMap(commandMap)
        // Binds command IDs to method names called by reflection; the info success and failure IDs
        // both go to getUserInfo, so the views are redrawn either way.
        CommandMapBuilder
                .create(this, commandMap)
                .add(CommandID.REQUEST_USER_PROFILE_SUCCESS, "getUserProfileSuccess")
                .add(CommandID.REQUEST_USER_PROFILE_FAIL, "getUserProfileFailed")
                .add(CommandID.REQUEST_USER_INFO_SUCCESS, "getUserInfo")
                .add(CommandID.REQUEST_USER_INFO_FAIL, "getUserInfo")
    }

    // Success and failure both redraw only the equip count.
    fun getUserProfileSuccess(){
        mMyRecoderHelper.showFragmentCount(tvEquipNum)
    }

    fun getUserProfileFailed(){
        mMyRecoderHelper.showFragmentCount(tvEquipNum)
    }

    override fun onResume() {
        super.onResume()
        mMyRecoderHelper.doNothing()
        // Dropping pending posts first keeps repeated resumes from stacking several delayed
        // requests; only the latest 2000 ms request stays queued.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.postDelayed({ mMyRecoderHelper.requestUserInfo()}, 2000)
    }

    // Runs only while all three balance views exist. When tvVcNum already has text, the redraw
    // waits 500 ms; an empty view is filled at once.
    fun getUserInfo(){// request_or_fail_response_info
        if( (tvVcNum != null) && (tvlemonNum != null)  && (tvEquipNum != null) ){
            if(tvVcNum.text.isNotEmpty()){
                mHandler.postDelayed({ mMyRecoderHelper.showWalletBalances(tvVcNum, tvlemonNum, tvEquipNum) }, 500)
            } else {
                mMyRecoderHelper.showWalletBalances(tvVcNum, tvlemonNum, tvEquipNum)
            }
            tvScoreNum.text = UserUtils.getBuyPoints().toString()
        }
    }

    override fun onClick(v: View?) {
        if (v === tvVcBut) {
            val result = UserUtils.getUserInfoResult()
            val data = result.data
            val finance = data.finance
            // A profit below 0.01 opens a notice instead of the exchange; the message says 1 yuan
            // equals 100 lemon coins.
            if (finance.profit < 0.01) {
                val dialog = UiAlertDialog(
                        context)
                dialog.setMessage("你的收入余额不足0.01元，不可兑换柠檬币 （1元等于100柠檬币）")
                dialog.showPositiveButtonOnly()
                dialog.finish()
                dialog.setPositiveButton("我知道了") { _, _ -> dialog.dismiss() }
                val view: TextView = dialog.getPositiveButton()
                // The only button gets a horizontal (angle 0) two-colour gradient with 22 dp
                // corners and white text.
                view.background = DrawableCreator.Builder().setGradient(DrawableCreator.Gradient.Linear)
                        .setGradientAngle(0).setCornersRadius(DisplayUtils.dpToPxFloat(22f))
                        .setGradientColor(Color.parseColor("#FF5D7E"), Color.parseColor("#FF504D")).build()
                view.setTextColor(Color.WHITE)
                dialog.show()

            } else {
                mMyRecoderHelper.openExchange(activity)
            }
        } else if (v === vcClickView) {
            mMyRecoderHelper.openExchangeDataDetail(activity)
        } else if (v === tvEquipBut) {
            mMyRecoderHelper.doNothingWithContext(activity)
        } else if (v === equipClickView) {
            mMyRecoderHelper.openFragmentDetail(activity)
        } else if (v === tvLemonBut) {
            mMyRecoderHelper.openPersonalRecharge(activity)
        } else if (v === lemonClickView) {
            mMyRecoderHelper.openPayDetail(activity)
        } else if (v === rlAward){
            val flint = PropertiesUtils.getH5_2339Flint();
            val award_logs = flint.award_logs;
            // The award page opens only for a non-empty URL, but the click is tracked in either
            // case.
            if(!TextUtils.isEmpty(award_logs)){
                startBannerActivity(requireContext().getString(R.string.my_info_award), award_logs);
            }
            SensorsAutoTrackUtils.getInstance().trackViewClick(null,"A056b020");
        } else if (v === rlCoupon){
            // Sends IM_NOTIFY_ACCOUNT_RED_POINT with 0 before tracking the click and opening the
            // coupon manager.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_ACCOUNT_RED_POINT, 0)
            SensorsAutoTrackUtils.getInstance().trackViewClick(null,"A056b019");
            startActivity(Intent(activity, CouponManageActivity::class.java))
        } else if (v === ivQuestion){
            // A one-button explanation dialog with a title and left-aligned text; the button
            // dismisses it through the DialogInterface it receives.
            val dialog = UiAlertDialog(context)
                    .showPositiveButtonOnly()
                    .setPositiveButton("我知道了") { dialogInterface, _ -> dialogInterface?.dismiss() }
                    .setMessage("充值金豆由充值及直接使用人民币开通的服务获得，在安卓、iOS、公众号及网页端每充值或消费1元可以获得10充值金豆，使用优惠券时按实际支付的金额计算，积分可用于积分商城兑换商品，积分自获得有效期为180天，过期将会作废")
                    .setMessageGravity(Gravity.LEFT)
                    .setTitleText("充值金豆说明")
            dialog.show()
        } else if (v === tvScoreBut){
            val flint = PropertiesUtils.getH5_2339Flint()
            val decorate_center_url = flint.decorate_center_url;
            // Builds the intent directly instead of calling startBannerActivity, so the action bar
            // is hidden and the URL is passed without an empty check.
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("title", "装扮中心")
            intent.putExtra("show_action_bar", false)
            intent.putExtra("click_url", decorate_center_url)
            startActivity(intent)
        }
    }

    // Every view is bound to this one listener, and onClick tells them apart by reference (===).
    private fun bindClickListener(){
        tvVcBut.setOnClickListener(this)
        vcClickView.setOnClickListener(this)
        tvEquipBut.setOnClickListener(this)
        equipClickView.setOnClickListener(this)
        tvLemonBut.setOnClickListener(this)
        lemonClickView.setOnClickListener(this)
        rlAward.setOnClickListener(this)
        rlCoupon.setOnClickListener(this)
        ivQuestion.setOnClickListener(this)
        tvScoreBut.setOnClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false; the fragment manager adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_user_packet, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears posts still queued so none of them runs after the view is torn down.
        mHandler.removeCallbacksAndMessages(null)
    }

    // Defaults show the action bar, keep sharing and set "user_h5_title" to true; only the award
    // row uses this helper, with the defaults.
    private fun startBannerActivity(title: String, url: String, show_actionbar: Boolean = true, hide_share_bin: Boolean = false, use_h5: Boolean = true){
        val intent = Intent(activity, BannerActivity::class.java);
        intent.putExtra("title", title);
        intent.putExtra("click_url", url);
        intent.putExtra("show_action_bar", show_actionbar)
        intent.putExtra("hide_share", hide_share_bin)
        intent.putExtra("user_h5_title", use_h5)
        startActivity(intent);
    }
}
