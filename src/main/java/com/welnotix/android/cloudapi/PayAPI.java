/*
 * Builds request objects for recharge and coupon endpoints without sending them. The Alipay,
 * coupon-currency and UnionPay order methods first report the order through SensorsUtils. They
 * then POST a JSON body to the Pay v1 URL, with access_token and the recharge event sequence id on
 * the query string and setRetryCount(3). The WeChat call posts only trade_id and appid, with no
 * report and no retry count. Shenzhoufu and PayPal orders are GETs on the Cryolite base keyed by
 * _id, and the coupon queries are GETs on the Pay v2 URL.
 */
package com.welnotix.android.cloudapi;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.data.AlipayOrderNumber;
import com.welnotix.android.cloudapi.result.CouponListResult;
import com.welnotix.android.cloudapi.result.CouponOrderResult;
import com.welnotix.android.cloudapi.result.FirstRecharge;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.cloudapi.result.PaypalResult;
import com.welnotix.android.cloudapi.result.QueryCouponBaseInfoResult;
import com.welnotix.android.cloudapi.result.QueryCouponCountResult;
import com.welnotix.android.cloudapi.result.QueryCouponRemindResult;
import com.welnotix.android.cloudapi.result.SZFPayResult;
import com.welnotix.android.cloudapi.result.UnionpayOrderNumberResult;
import com.welnotix.android.cloudapi.result.WePayAppResult;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付相关api
 */
public final class PayAPI {

    // 神州付 type 参数：移动、联通、电信卡为0，其余为1
    private static final int CARRIER_MATCHED_TYPE = 0;
    private static final int CARRIER_OTHER_TYPE = 1;

    /**
     * Order paths resolve against the Pay v1 URL, coupon paths against the Pay v2 URL,
     * first-charge, Shenzhoufu and PayPal against the Cryolite base, and the pay-count lookup
     * against the Spark host.
     */
    private static final String ALIPAY_MOBILE_PATH = "alipay/mobile";
    private static final String ORDERS_PATH = "orders";
    private static final String WEIXIN_APP_PATH = "weixin/app";
    private static final String UNIONPAY_APP_PATH = "unionpay/app";
    private static final String FIRST_CHARGE_PATH = "user/first_charge";//首次充值
    private static final String SHENZHOUFU_ORDER_PATH = "shenzhoufu/order_mobile";//神州付
    private static final String PAYPAL_ORDER_PATH="paypal/order";
    private static final String QUERY_USER_COUPON_PATH ="coupon/query_user_coupon";//优惠券列表
    private static final String QUERY_USABLE_COUPON_COUNT_PATH = "coupon/query_usable_coupon_count";//用户可用优惠券数量
    private static final String QUERY_USER_COUPON_REMIND_PATH = "coupon/query_user_coupon_remind";//新用户可领优惠券数量
    private static final String QUERY_USER_COUPON_NUM_PATH = "coupon/query_user_coupon_num";//优惠券统计数量信息
    //神州付参数
    private static final String ID_PARAM_KEY = "_id";
    /**
     * AMOUNT_KEY is also used by getUsableCouponCount, and ID_PARAM_KEY by createPaypalOrder, so
     * renaming them affects more than the Shenzhoufu order.
     */
    private static final String AMOUNT_KEY ="amount";
    private static final String RATE_KEY ="rate";
    private static final String CUSTOM_KEY = "custom";
    private static final String TYPE_KEY = "type";
    private static final String CARD_INFO_KEY = "cardInfo";


    /**
     * 创建支付宝订单
     */
    public static Request<AlipayOrderNumber> createAlipayOrder(String accessToken, String amount, String couponId, String extentions, String bisiness_type, String bisiness_params, String bisiness_trace_id) {
        // The finance log is reported every time this method is called, before the request exists,
        // so building a request that is never executed still reports it.
        SensorsUtils.getCurrentInstance().reportFinanceLog(amount, couponId, extentions, bisiness_type, bisiness_params, bisiness_trace_id);
        JSONObject jsonObject = null;
        // coupon_id is left out only when couponId is null, and bisiness_type and bisiness_params
        // when they are null or empty; extentions and bisiness_trace_id are always put, and
        // org.json drops a key whose value is null. For example, couponId "" is still sent as an
        // empty coupon_id, while bisiness_type "" is omitted.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            jsonObject.put("extentions", extentions);
            if (couponId != null){
                jsonObject.put("coupon_id", couponId);
            }
            if (bisiness_type != null && !bisiness_type.isEmpty()){
                jsonObject.put("bisiness_type", bisiness_type);
            }
            if (bisiness_params != null && !bisiness_params.isEmpty()){
                jsonObject.put("bisiness_params", bisiness_params);
            }
            jsonObject.put("bisiness_trace_id", bisiness_trace_id);
        } catch (Exception exception) {
            //Nothing to do here.
        }
        String url = APIConfig.getPayApiV1Url()+"/"+ALIPAY_MOBILE_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", accessToken);
        // rechargeEventSeqId is read when this method runs and made a string by concatenation, so
        // the query carries the id current at build time.
        map.put(SensorsConfig.EventSeqId, SensorsConfig.rechargeEventSeqId + "");
        url = UrlUtils.appendParams(url, map);
        // Of the order requests in this class, the retry count is set on these POSTs and on the
        // PayPal GET, but not on createWeixinAppOrder or the Shenzhoufu orders.
        return new PostJsonRequest<>(AlipayOrderNumber.class, url, jsonObject).setRetryCount(3);
    }

    /**
     * 创建虚拟币订单
     */
    public static Request<CouponOrderResult> createCouponOrder(String accessToken, BigDecimal amount, String couponId, String extentions, String bisiness_type, String bisiness_params, String bisiness_trace_id) {
        // amount.toString() runs first, so a null amount throws NullPointerException here, before
        // any body or request is built.
        SensorsUtils.getCurrentInstance().reportFinanceLog(amount.toString(), couponId, extentions, bisiness_type, bisiness_params, bisiness_trace_id);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // pay_type and name are fixed values, and only amount, extentions and the optional
            // fields vary with the arguments; amount is put into the JSON as a BigDecimal.
            jsonObject.put("pay_type", "WEIXIN_APP");
            jsonObject.put("name", "购买柠檬");
            jsonObject.put("amount", amount);
            jsonObject.put("extentions", extentions);
            if (couponId != null){
                jsonObject.put("coupon_id", couponId);
            }
            if (bisiness_type != null && !bisiness_type.isEmpty()){
                jsonObject.put("bisiness_type", bisiness_type);
            }
            if (bisiness_params != null && !bisiness_params.isEmpty()){
                jsonObject.put("bisiness_params", bisiness_params);
            }
            jsonObject.put("bisiness_trace_id", bisiness_trace_id);
        } catch (Exception exception) {
            //Nothing to do here.
        }
        // The URL has the same shape as in createAlipayOrder, with the orders path in place of
        // alipay/mobile.
        String url = APIConfig.getPayApiV1Url()+"/"+ORDERS_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put(SensorsConfig.EventSeqId, SensorsConfig.rechargeEventSeqId + "");
        url = UrlUtils.appendParams(url, map);
        return new PostJsonRequest<>(CouponOrderResult.class, url, jsonObject).setRetryCount(3);
    }

    /**
     * 创建微信支付订单
     */
    public static Request<WePayAppResult> createWeixinAppOrder(String accessToken, String trade_id, String appid) {
        // No finance report or event sequence id here; the body carries only trade_id and appid,
        // and a null value drops its key.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("trade_id", trade_id);
            jsonObject.put("appid", appid);
        } catch (Exception exception) {
            //Nothing to do here.
        }
        String url = APIConfig.getPayApiV1Url()+"/"+WEIXIN_APP_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", accessToken);
        url = UrlUtils.appendParams(url, map);
        return new PostJsonRequest<>(WePayAppResult.class, url, jsonObject);
    }

    /**
     * 创建银联订单
     */
    public static Request<UnionpayOrderNumberResult> createUnionpayOrder(String accessToken, BigDecimal amount, String couponId, String extentions, String bisiness_type, String bisiness_params, String bisiness_trace_id) {
        // As in createCouponOrder, a null amount throws at toString before the body is built.
        SensorsUtils.getCurrentInstance().reportFinanceLog(amount.toString(), couponId, extentions, bisiness_type, bisiness_params, bisiness_trace_id);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("amount", amount);
            // Unlike createAlipayOrder, extentions is left out when empty as well as when null,
            // because TextUtils.isEmpty covers both cases.
            if (!TextUtils.isEmpty(extentions)){
                jsonObject.put("extentions", extentions);
            }
            if (couponId != null){
                jsonObject.put("coupon_id", couponId);
            }
            if (bisiness_type != null && !bisiness_type.isEmpty()){
                jsonObject.put("bisiness_type", bisiness_type);
            }
            if (bisiness_params != null && !bisiness_params.isEmpty()){
                jsonObject.put("bisiness_params", bisiness_params);
            }
            jsonObject.put("bisiness_trace_id", bisiness_trace_id);
        } catch (Exception exception) {
            //Nothing to do here.
        }
        String url = APIConfig.getPayApiV1Url()+"/"+UNIONPAY_APP_PATH;
        Map<String, Object> map = new HashMap<>();
        map.put("access_token", accessToken);
        map.put(SensorsConfig.EventSeqId, SensorsConfig.rechargeEventSeqId + "");
        url = UrlUtils.appendParams(url, map);
        return new PostJsonRequest<>(UnionpayOrderNumberResult.class, url, jsonObject).setRetryCount(3);
    }

    /**
     * 查询用户首次充值信息
     */
    public static Request<FirstRecharge> getFirstRecharge(String accessToken) {
        // The access token is passed with addPath, not as the access_token query parameter used by
        // the other calls.
        return new GetMethodRequest<>(FirstRecharge.class, APIConfig.getCryoliteApiBase(), FIRST_CHARGE_PATH)
                .addPath(accessToken);
    }

    public static Request<PayCountResult> getPayCount(long userId){
        // Builds chongzhi, then userId, then "count" with addPath in that order on the Spark host;
        // no token is sent.
        return  new GetMethodRequest<>(PayCountResult.class,APIConfig.getSparkApiUrl(),"chongzhi").addPath(userId).addPath("count");
    }

    public static Request<PaypalResult> createPaypalOrder(long id, String goodsTag) {
        // The id goes in as _id and the goods tag as custom, with the event sequence id and a
        // retry count of 3 but no access token.
        return new GetMethodRequest<>(PaypalResult.class, APIConfig.getCryoliteApiBase(), PAYPAL_ORDER_PATH)
                .addQueryParam(SensorsConfig.EventSeqId, SensorsConfig.rechargeEventSeqId + "")
                .addQueryParam(ID_PARAM_KEY, id)
                .addQueryParam(CUSTOM_KEY, goodsTag)
                .setRetryCount(3);
    }

    /**
     * 神州付充值
     */
    public static Request<SZFPayResult> createSzfOrder(long id, CardType type, String cardInfo, int amount) {
        // Only YIDONG, LIANTONG and DIANXIN map to type 0; every other value, null included, fails
        // all three == checks and maps to 1. For example, CardType.DIANXIN sends type=0. cardInfo
        // and the int amount are sent as given.
        return new GetMethodRequest<>(SZFPayResult.class, APIConfig.getCryoliteApiBase(), SHENZHOUFU_ORDER_PATH)
                .addQueryParam(SensorsConfig.EventSeqId, SensorsConfig.rechargeEventSeqId + "")
                .addQueryParam(ID_PARAM_KEY, id)
                .addQueryParam(TYPE_KEY, (type == CardType.YIDONG || type == CardType.LIANTONG || type == CardType.DIANXIN)? CARRIER_MATCHED_TYPE:CARRIER_OTHER_TYPE)
                .addQueryParam(CARD_INFO_KEY, cardInfo)
                .addQueryParam(AMOUNT_KEY, amount);
    }

    /**
     * 神州付充值，附加参数 rate=new
     */
    public static Request<SZFPayResult> createSzfOrderWithRate(long id, CardType type, String cardInfo, int amount) {
        // Reuses the request from createSzfOrder and adds rate=new to it, so both methods share
        // the card-type mapping and the event id.
        return createSzfOrder(id, type,cardInfo, amount)
                .addQueryParam(RATE_KEY, "new");
    }

    /**
     * 获取用户的优惠卷列表
     */
    public static Request<CouponListResult> getUserCoupons(int pageNum, String accessToken) {
        // pageNum is sent as page_no, next to the access token.
        return new GetMethodRequest<>(CouponListResult.class, APIConfig.getPayApiV2Url(), QUERY_USER_COUPON_PATH)
                .addQueryParam("access_token", accessToken)
                .addQueryParam("page_no", pageNum);
    }

    /**
     * 获取用户的优惠卷统计数量
     */
    public static Request<QueryCouponBaseInfoResult> getUserCouponNum(String accessToken) {
        return new GetMethodRequest<>(QueryCouponBaseInfoResult.class, APIConfig.getPayApiV2Url(), QUERY_USER_COUPON_NUM_PATH)
                .addQueryParam("access_token", accessToken);
    }

    /**
     * 获取用户可用优惠券数
     */
    public static Request<QueryCouponCountResult> getUsableCouponCount(String amount, String accessToken) {
        // amount is a String here, while createCouponOrder and createUnionpayOrder take a
        // BigDecimal.
        return new GetMethodRequest<>(QueryCouponCountResult.class, APIConfig.getPayApiV2Url(), QUERY_USABLE_COUPON_COUNT_PATH)
                .addQueryParam("access_token", accessToken)
                .addQueryParam(AMOUNT_KEY, amount);
    }

    /**
     * 新用户可领取的优惠券
     */
    public static Request<QueryCouponRemindResult> getUserCouponRemind(String accessToken) {
        return new GetMethodRequest<>(QueryCouponRemindResult.class, APIConfig.getPayApiV2Url(), QUERY_USER_COUPON_REMIND_PATH)
                .addQueryParam("access_token", accessToken);
    }
}
