/*
 * Response whose payload, reached through DataResult, carries PayPal payment fields: business
 * account, invoice, notify url, custom data and action. Gson maps each JSON key named in
 * @SerializedName onto the matching field, and the class only stores and returns these strings.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaypalResult extends DataResult<PaypalResult.Data> {
    private static final long serialVersionUID = 6442588482848254876L;

    /**
     * Static nested, so Gson and Java serialization can build it without an outer PaypalResult
     * instance.
     */
    public static final class Data implements Serializable {
        @SerializedName("business")
        private String business; //贝宝商家账号
        @SerializedName("invoice")
        private String invoice;
        /**
         * The Java field keeps the snake_case JSON name, so its accessors are getNotify_url and
         * setNotify_url.
         */
        @SerializedName("notify_url")
        private String notify_url;// 异步支付完成通知
        @SerializedName("custom")
        private String custom; //自定义用户信息
        @SerializedName("action")
        private String action;

        public String getAction() {
            return this.action;
        }

        public String getBusiness() {
            return this.business;
        }

        public String getCustom() {
            return this.custom;
        }

        public String getInvoice() {
            return this.invoice;
        }

        public String getNotify_url() {
            return this.notify_url;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setBusiness(String business) {
            this.business = business;
        }

        public void setCustom(String custom) {
            this.custom = custom;
        }

        public void setInvoice(String invoice) {
            this.invoice = invoice;
        }

        public void setNotify_url(String notify_url) {
            this.notify_url = notify_url;
        }
    }
}
