/*
 * Fixed list of the prepaid cards accepted for top-up. Each constant carries a display name, a
 * numeric type code, a rate, an icon resource id, a rate hint and the face values it accepts. The
 * constructor sets all of this once and the getters only read it, so the constants act as shared
 * records. listAll returns every constant in declaration order for list display.
 */
package com.welnotix.android.cloudapi.config;

import com.welnotix.android.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的卡类型信息
 *
 */
public enum CardType {
    /**
     * 移动
     */
    YIDONG("移动卡", 0, 100, R.drawable.icon_china_mobile, "1元=100柠檬", new String[]{"10", "20", "30", "50", "100", "300", "500"}),
    /**
     * 联通
     */
    LIANTONG("联通卡", 1, 100, R.drawable.icon_china_unicom, "1元=100柠檬", new String[]{"20", "30", "50", "100", "300", "500"}),
    /**
     * 电信
     */
    DIANXIN("电信卡", 2, 100, R.drawable.icon_china_telecom, "1元=100柠檬", new String[]{"10", "20", "30", "50", "100", "200", "300", "500"}),
    /**
     * 骏网一卡通
     */
    JUNWANG("骏网一卡通", 3, 90, R.drawable.icon_jcard, "1元=90柠檬", new String[]{"5", "6", "10", "15", "20", "30", "50", "100", "120", "200", "300", "500", "1000"}),

    /**
     * 盛大一卡通
     */
    SHENGDA("盛大一卡通", 7, 90, R.drawable.icon_sdo, "1元=90柠檬", new String[]{"1", "2", "3", "5", "9", "10", "15", "25", "30", "35", "45", "50", "100", "300", "350", "1000"}),
    /**
     * 网易一卡通
     */
    WANGYI("网易一卡通", 8, 90, R.drawable.icon_netease, "1元=90柠檬", new String[]{"5", "10", "15", "20", "30", "50"}),
    /**
     * 征途一卡通
     */
    ZHENGTU("征途一卡通", 9, 90, R.drawable.icon_ztgame, "1元=90柠檬", new String[]{"10", "15", "20", "25", "30", "50", "60", "100", "300", "468", "500", "1000"}),

    /**
     * 完美一卡通
     */
    WANMEI("完美一卡通", 10, 90, R.drawable.icon_wanmei, "1元=90柠檬", new String[]{"15", "30", "50", "100"}),

    /**
     * 久游一卡通
     */
    JIUYOU("久游一卡通", 13, 90, R.drawable.icon_9you, "1元=90柠檬", new String[]{"5", "10", "20", "25", "30", "50", "100"}),
    /**
     * Q币充值卡
     */
    QB("Q币充值卡", 19, 90, R.drawable.icon_qb, "1元=90柠檬", new String[]{"5", "10", "15", "30", "60", "100", "200"}),
    /**
     * 天宏一卡通
     */
    TIANHONG("天宏一卡通", 20, 90, R.drawable.icon_tianhong, "1元=90柠檬", new String[]{"5", "10", "15", "30", "50", "100"}),
    /**
     * 光宇一卡通
     */
    GUANGYU("光宇一卡通", 23, 90, R.drawable.icon_gyyx, "1元=90柠檬", new String[]{"10", "20", "30", "50", "100"}),
    /**
     * 盛付通一卡通
     */
    SHENGFUTONG("盛付通一卡通", 26, 90, R.drawable.icon_shengpay, "1元=90柠檬", new String[]{"1", "2", "3", "5", "9", "10", "15", "25", "30", "35", "45", "50", "100", "300", "350", "1000"});


    /**
     * 名称
     */
    private String mName;
    /**
     * 类型
     */
    private int mValue;

    /**
     * 汇率
     */
    private int mRate;
    /**
     * 图片
     */
    private int mImage;
    /**
     * 汇率提示
     */
    private String mHint;
    /**
     * 支持的充值金额
     */
    private String[] mSupportMoney;


    /**
     * Stores the strings and arrays as given. Each constant's rate matches the number in its hint;
     * for example, JUNWANG has rate 90 and hint 1元=90柠檬.
     */
    private CardType(String name, int value, int rate, int image, String hint, String[] supportMoney) {
        this.mName = name;
        this.mValue = value;
        this.mRate = rate;
        this.mImage = image;
        this.mHint = hint;
        this.mSupportMoney = supportMoney;
    }

    public String getName() {
        return mName;
    }

    /**
     * Type codes skip numbers (0, 1, 2, 3, then 7, 8, 9, 10, 13, 19, 20, 23, 26), so use this
     * value, not ordinal(), wherever a numeric card type is needed.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * 100 for YIDONG, LIANTONG and DIANXIN, and 90 for every other card.
     */
    public int getRate() {
        return mRate;
    }

    /**
     * Returns the array held by the constant itself. The amounts are strings in ascending order,
     * so numeric use needs parsing, for example "468" for ZHENGTU.
     */
    public String[] getSupportMoney() {
        return mSupportMoney;
    }


    public String getHint() {
        return mHint;
    }

    /**
     * An Android drawable resource id, to be resolved through resources rather than used as a
     * plain number.
     */
    public int getImage() {
        return mImage;
    }

    /**
     * Copies values() into a new ArrayList on each call, keeping declaration order. Because of the
     * wildcard element type, callers get items as Object unless they cast.
     */
    public static List<?> listAll() {
        List<CardType> list = new ArrayList<CardType>();
        CardType[] values = values();
        for (CardType type : values) {
            list.add(type);
        }
        return list;
    }

}
