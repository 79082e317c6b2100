/*
 * Parses a list of users, each with a nickname, an avatar, a string uid and a Finance object, plus
 * a boolean selection flag that callers toggle through setSlected. Gson fills items by field name,
 * and the list stays null when the key is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class UserListResult extends BaseResult {

    public List<UserData> getItems() {
        return items;
    }

    public void setItems(List<UserData> items) {
        this.items = items;
    }

    private List<UserData> items;

    public static class UserData {
        private String nickname;
        private String avatar;
        private String uid;
        private Finance finance;
        /**
         * Defaults to false; Gson sets it only from a key spelled isSlected, so parsed users
         * without that key all start unselected.
         */
        private boolean isSlected;

        public String getAvatar() {
            return avatar;
        }

        public Finance getFinance() {
            return finance;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUid() {
            return uid;
        }

        public boolean isSlected() {
            return isSlected;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setSlected(boolean isSlected) {
            this.isSlected = isSlected;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * A separate nested type holding an int coin spend total that defaults to 0; the finance
         * field above is typed Finance, not this class.
         */
        public static class FinanceBean {

            private int coin_spend_total;

            public int getCoin_spend_total() {
                return coin_spend_total;
            }

            public void setCoin_spend_total(int coin_spend_total) {
                this.coin_spend_total = coin_spend_total;
            }
        }
    }
}
