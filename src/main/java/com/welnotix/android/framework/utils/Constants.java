/*
 * Holds the string constants for link-mic match types and two checks over them.
 */
package com.welnotix.android.framework.utils;

/**
 * 业务常量
 */
public final class Constants {

    private Constants() {
    }

    /**
     * 连麦匹配类型（消息里的 match_type）
     */
    public static final class LianMaiType {
        /** 普通连麦 */
        public static final String LIANMAI = "LIAN_MAI";
        /** 连麦 PK */
        public static final String PK = "pk";
        /** 年度盛典 PK，由专门的弹窗处理 */
        public static final String YEAR_END_PK = "year_end_pk";

        private LianMaiType() {
        }

        /**
         * Exact, case-sensitive match; null gives false.
         */
        public static boolean isLianMaiType(String matchType) {
            return LIANMAI.equals(matchType);
        }

        /** 普通弹窗不处理的匹配类型 */
        public static boolean isIgnoredMatchType(String matchType) {
            // Only year_end_pk is ignored; pk and LIAN_MAI are not.
            return YEAR_END_PK.equals(matchType);
        }
    }
}
