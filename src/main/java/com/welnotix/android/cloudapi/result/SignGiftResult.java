/*
 * Sign-in milestone gifts. Besides what DataListResult supplies, this reads an "items" array into
 * GiftItem entries. Each entry has exp, qty, days, money and type, and car_id or gift_id for the
 * types the field comments name. getGiftList never returns null: it stores an empty list on the
 * first call when "items" was absent. GiftItem.getValueStr reduces an item to one display string.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到里程碑礼物接口输出数据
 */
public class SignGiftResult extends DataListResult<RankGroupResult.Data> {

    private static final long serialVersionUID = 3644095866804027620L;

    public List<GiftItem> getGiftList() {
        if (this.mGiftList == null) {
            this.mGiftList = new ArrayList<GiftItem>();
        }
        return this.mGiftList;
    }

    @SerializedName("items")
    private List<GiftItem> mGiftList;

    /**
     * Non-static inner class, so each GiftItem is bound to an enclosing SignGiftResult instance.
     */
    public class GiftItem implements Serializable{

        private static final long serialVersionUID = 3576404129946516246L;

        /**{"type": "RAND_BONUS", "days": 1, "qty": 100, "exp": 0}*/
        /** RAND_GIFT - 加Exp和Qty,RAND_CASH - 加MONEY,RAND_BONUS - 加DAYS,FIX_CAR - 加CAR_ID（载具ID），{"gift_id":205,"type":"FIX_GIFT","exp":10,"qty":2,"days":3}*/
        @SerializedName("exp")
        private int exp;
        @SerializedName("qty")
        private int qty;
        @SerializedName("days")
        private int days;
        /**
         * A float, so getValueStr prints it with a decimal point.
         */
        @SerializedName("money")
        private float money;
        @SerializedName("type")
        private String type;
        /** FIX_CAR时有值**/
        @SerializedName("car_id")
        private int car_id;
        /**FiX_GIFT时有值**/
        @SerializedName("gift_id")
        private int gift_id;

        public int getExp() {
            return exp;
        }

        public int getQty() {
            return qty;
        }

        public int getDays() {
            return days;
        }

        public float getMoney() {
            return money;
        }

        public String getType() {
            return type;
        }

        public int getCarId() {
            return car_id;
        }

        public int getGiftId() {
            return gift_id;
        }

        // 只取一个值，优先级 money > days > qty > exp
        public String getValueStr() {
            String value = "";
            // Each later check overwrites the earlier one, which is what gives money top priority.
            // E.g. exp 10, qty 2, days 3, money 0 returns "3". Money 1.5 returns "1.5", and a
            // whole float such as 100 prints as "100.0". If every value is 0 or negative, the
            // result stays the empty string.
            if (exp > 0) {
                value = "" + exp;
            }
            if (qty > 0) {
                value = "" + qty;
            }
            if (days > 0) {
                value = "" + days;
            }
            if (money > 0) {
                value = "" + money;
            }
            return value;
        }

    }
}
