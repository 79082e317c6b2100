/*
 * Maps an identity-card check response whose detail object holds start_date, end_date, name, num,
 * sex and birth strings plus a success flag. getDetail never returns null; it hands back an empty
 * Detail when the response had none.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class CheckIDCardResult extends BaseResult {

    @SerializedName("detail")
    private Detail detail;

    /**
     * The fallback Detail is created on every call and never stored, so values set on it are lost.
     * With no detail, isSuccess reads false and every string getter returns null.
     */
    public Detail getDetail() {
        return detail == null ? new Detail() : detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public static class Detail {
        @SerializedName("start_date")
        private String start_date;

        public String getStart_date() {
            return start_date;
        }

        public void setStart_date(String start_date) {
            this.start_date = start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public void setEnd_date(String end_date) {
            this.end_date = end_date;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirth() {
            return birth;
        }

        public void setBirth(String birth) {
            this.birth = birth;
        }

        @SerializedName("end_date")
        private String end_date;
        @SerializedName("name")
        private String name;
        @SerializedName("num")
        private String num;
        @SerializedName("sex")
        private String sex;
        @SerializedName("birth")
        private String birth;

        /**
         * success lives inside detail rather than on the outer result, so it is read as
         * getDetail().isSuccess(). It stays false when the key is missing.
         */
        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        @SerializedName("success")
        private boolean success;
    }
}
