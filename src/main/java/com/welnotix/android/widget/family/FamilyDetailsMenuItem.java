package com.welnotix.android.widget.family;

/**
 * 家族详情页右上角菜单项
 */
public enum FamilyDetailsMenuItem {
    /** 退出家族 */
    EXIT_FAMILY,
    /** 申请管理 */
    APPLY_MANAGER,
    /** 管理家族 */
    MANAGER_FAMILY,
    /** 解散家族 */
    DISMISS_FAMILY,
    /** 家族奖励 */
    AWARD_BAG
}
