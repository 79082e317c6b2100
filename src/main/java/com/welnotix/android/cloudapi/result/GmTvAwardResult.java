/*
 * Represents an award result with a top-level award count and type plus a list of per-user items,
 * each holding a user id, a nickname and a nested set of four finance counters. The only logic
 * sits in the item's finance getter, which lazily supplies an all-zero finance record so callers
 * reading counters never hit a missing one.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class GmTvAwardResult extends BaseResult {

    private int award_num;
    private String award_type;
    /**
     * Null until set; getItems returns the stored list, not a copy.
     */
    private List<ItemsBean> items;

    public int getAward_num() {
        return award_num;
    }

    public String getAward_type() {
        return award_type;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setAward_num(int award_num) {
        this.award_num = award_num;
    }

    public void setAward_type(String award_type) {
        this.award_type = award_type;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public static class ItemsBean {

        private int user_id;
        private FinanceBean finance;
        private String nick_name;

        /**
         * Creates and stores a zeroed FinanceBean the first time it is read while unset, so later
         * calls return that same object and counter changes made on it are kept. Passing null to
         * setFinance makes the next read build a fresh zeroed one.
         */
        public FinanceBean getFinance() {
            if (finance == null) {
                finance = new FinanceBean();
                finance.setBean_count(0);
                finance.setBean_count_total(0);
                finance.setCoin_count(0L);
                finance.setCoin_spend_total(0);
            }
            return finance;
        }

        public String getNick_name() {
            return nick_name;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setFinance(FinanceBean finance) {
            this.finance = finance;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public static class FinanceBean {

            /**
             * coin_count is a long while the other three counters are ints, so it alone can hold
             * values above Integer.MAX_VALUE (2147483647).
             */
            private long coin_count;
            private int coin_spend_total;
            private int bean_count;
            private int bean_count_total;

            public int getBean_count() {
                return bean_count;
            }

            public int getBean_count_total() {
                return bean_count_total;
            }

            public long getCoin_count() {
                return coin_count;
            }

            public int getCoin_spend_total() {
                return coin_spend_total;
            }

            public void setBean_count(int bean_count) {
                this.bean_count = bean_count;
            }

            public void setBean_count_total(int bean_count_total) {
                this.bean_count_total = bean_count_total;
            }

            public void setCoin_count(long coin_count) {
                this.coin_count = coin_count;
            }

            public void setCoin_spend_total(int coin_spend_total) {
                this.coin_spend_total = coin_spend_total;
            }
        }
    }
}
