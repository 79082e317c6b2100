/*
 * Payment methods offered for top-up. Each holds a name, a type code, an icon resource id, a usage
 * hint, a rate hint, selectable amounts, a rate and a currency unit. Values are fixed at
 * construction and read through getters, except the unit, which setUnit can replace.
 */
package com.welnotix.android.cloudapi.config;

import com.welnotix.android.framework.R;

/**
 * 支持的支付方式信息
 *
 */
public enum PayType {
    /**
     * 支付宝
     */
    ALIPAY("支付宝", 0, R.drawable.icon_alipay, "推荐有支付宝账号的用户使用", "1元=100柠檬", new String[]{"10", "50", "100", "500", "1000", "2000"}, 100, "元"),
    /**
     * 银行卡支付
     */
    BANK("银行卡支付", 1, R.drawable.icon_pay_card_bank, "支持储蓄卡信用卡，无需开通网银", "1元=100柠檬，单笔限额2000元", new String[]{"10", "50", "100", "500", "1000", "2000"}, 100, "元"),
    /**
     * 微信支付
     */
    WCHATPAY("微信支付", 2, R.drawable.icon_wechat_pay, "推荐安装微信5.0及以上的用户使用", "1元=100柠檬", new String[]{"10", "50", "100", "500", "1000", "2000"}, 100, "元"),
    /**
     * PayPal支付
     */
    PAYPAL("PayPal支付", 5, R.drawable.icon_pay_handset, "推荐有PayPal账号的用户使用", "1美元=600柠檬", new String[]{"10", "50", "100", "500", "1000", "2000"}, 600, "美元");
    /**
     * 支付方式名称
     */
    private String mName;
    /**
     * 支付类型
     */
    private int mValue;
    /**
     * 支付图标
     */
    private int mImage;
    /**
     * 支付提示
     */
    private String mHint;

    /**
     * Rate text shown to the user; the BANK text also states a per-payment limit.
     */
    private String mRateHint;
    /**
     * 支付方式支持的充值金额
     */
    private String[] mSupportMoney;
    /**
     * 汇率
     */
    private float rate;

    private String unit;

    /**
     * Rates arrive as whole numbers and are stored as float.
     */
    private PayType(String name, int value, int image, String hint, String rateHint, String[] supportMoney, float rate, String unit) {
        this.mName = name;
        this.mValue = value;
        this.mImage = image;
        this.mHint = hint;
        this.mRateHint = rateHint;
        this.mSupportMoney = supportMoney;
        this.rate = rate;
        this.unit = unit;
    }

    public String getName() {
        return mName;
    }

    /**
     * Codes are 0, 1, 2 and 5, not consecutive, so ordinal() cannot stand in for them.
     */
    public int getValue() {
        return mValue;
    }

    public String getHint() {
        return mHint;
    }

    public String getRateHint() {
        return mRateHint;
    }

    public int getImage() {
        return mImage;
    }

    /**
     * 100 for the three 元 methods and 600 for PAYPAL, matching each rate hint.
     */
    public float getRate() {
        return rate;
    }

    /**
     * Changes the unit on the shared enum constant, so every later getUnit call anywhere in the
     * process sees the new value.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public String[] getSupportMoney() {
        return mSupportMoney;
    }

}
