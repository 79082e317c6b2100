/*
 * Guard subscription lengths, each with a type code, a duration label and a bonus note.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 守护类型
 */
public enum GuardType {

    DAY_30(0, "30天", ""),
    DAY_90(1, "3个月", "(送10天)"),
    DAY_180(2, "6个月", "(送一个月)"),
    DAY_360(3, "12个月", "(送三个月)");

    private final int mType;
    private final String mDays;
    private final String mDisCountInfo;

    /**
     * Type codes 0 to 3 follow declaration order, so here they equal ordinal(). DAY_30 gets an
     * empty bonus note.
     */
    private GuardType(int type, String days, String discountInfo) {
        mType = type;
        mDays = days;
        mDisCountInfo = discountInfo;
    }

    public String getDays() {
        return mDays;
    }

    public String getDisCountInfo() {
        return mDisCountInfo;
    }

    public int getType() {
        return mType;
    }

}
