/*
 * SMS code response: an "smsCode" string passed through ReflectUtils.getOrCreate on every read,
 * and an optional "data" object describing resend limits. Data uses boxed Integer and Boolean, so
 * a missing key stays null rather than 0 or false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class SmsCodeResult extends BaseResult {

    @SerializedName("smsCode")
    private String mSmsCode;

    /**
     * The raw field is never returned; each call goes through ReflectUtils.getOrCreate with String.class.
     */
    public String getSmsCode()
    {
        return ReflectUtils.getOrCreate(mSmsCode,String.class);
    }

    /**
     * 发送受限时的说明：还要等多久才能重发、是否已达上限、是否按错误码提示
     */
    @SerializedName("data")
    private Data data;

    /**
     * Returns null when the response has no "data" key; nothing here creates a default.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        /** 距可以重新发送的秒数 */
        @SerializedName("resend_time_left")
        private Integer reSendTimeLeft;
        /** 今日发送次数已达上限 */
        @SerializedName("is_limit")
        private Boolean limit;
        /** 按错误码提示（而不是倒计时） */
        @SerializedName("show_error_code")
        public boolean showErrorCode;

        /**
         * Returns null when "resend_time_left" is absent; unboxing that null into an int throws
         * NullPointerException.
         */
        public Integer getReSendTimeLeft() {
            return reSendTimeLeft;
        }

        /**
         * Same null rule as getReSendTimeLeft, for "is_limit".
         */
        public Boolean isLimit() {
            return limit;
        }
    }

}
