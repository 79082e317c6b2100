/*
 * Describes one egg-smash or slot-machine win: the winning user, the hammer cost paid and the
 * prize key, all parsed by Gson from the JSON keys. The outer class only fixes DataResult's
 * payload type to the nested Data. User's getVipType turns the raw vip number into a VipType.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import java.io.Serializable;

/**
 * 砸蛋/老虎机中奖
 */
public class SlotWinResult extends DataResult<SlotWinResult.Data> {
    private static final long serialVersionUID = 1L;

    /**
     * Fields missing from the JSON keep Java defaults: null for user and rewardKey, and 0 for
     * cost.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("user")
        private User user;
        /**
         * 锤子价格，见 Enums.HammerType
         */
        @SerializedName("cost")
        private int cost;
        /**
         * 奖品 key
         */
        @SerializedName("reward_key")
        private String rewardKey;

        public static class User implements Serializable {
            private static final long serialVersionUID = 1L;

            @SerializedName("_id")
            private long id;
            @SerializedName("nick_name")
            private String nickName;
            @SerializedName("vip")
            private int vip;
            @SerializedName("finance")
            private Finance finance;

            public long getId() {
                return id;
            }

            public String getNickName() {
                return nickName;
            }

            /**
             * An unknown vip value reads as NONE.
             */
            public VipType getVipType() {
                // Loops over every constant in declaration order and returns the first whose
                // getValue() equals vip, so the method never returns null.
                for (VipType type : VipType.values()) {
                    if (type.getValue() == vip) {
                        return type;
                    }
                }
                return VipType.NONE;
            }

            public Finance getFinance() {
                return finance;
            }
        }

        public User getUser() {
            return user;
        }

        public int getCost() {
            return cost;
        }

        public String getRewardKey() {
            return rewardKey;
        }
    }
}
