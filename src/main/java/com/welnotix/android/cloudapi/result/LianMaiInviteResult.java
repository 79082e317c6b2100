/*
 * Carries a single invite as parsed JSON, with DataItemResult holding one Data built from the
 * response. Besides that item, the result keeps three values of its own: a mode string that starts
 * as PK_MODE, a sub helper type that starts at 0, and an emergency_info block. Data also serves as
 * a GiftUserInterface, mapping the gift recipient's id, nickname and picture onto star_id,
 * nick_name and pic_url, and it keeps no seat or selection state of its own.
 */
package com.welnotix.android.cloudapi.result;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.GiftUserInterface;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

public class LianMaiInviteResult extends DataItemResult<LianMaiInviteResult.Data> {

    private static final long serialVersionUID = 3805223337923005402L;

    //连麦模式
    public static final String FREEDOM_MODE = "freedom";
    public static final String PK_MODE = "pk";

    /**
     * No method in this class writes this field, so it holds whatever parsing put there and is
     * null otherwise.
     */
    private DeheadInfo emergency_info;

    private int subHelperType =0;

    //默认为pk模式
    private String mLianmaiMode = PK_MODE;

    public DeheadInfo getEmergency_info() {
        return emergency_info;
    }

    public int getSubHelperType() {
        return subHelperType;
    }

    public String getmLianmaiMode() {
        return mLianmaiMode;
    }

    public void setSubHelperType(int subHelperType) {
        this.subHelperType = subHelperType;
    }

    public void setmLianmaiMode(String mLianmaiMode) {
        this.mLianmaiMode = mLianmaiMode;
    }

    @NonNull
    @Override
    public String toString() {
        // Serialises the whole result, including the mode and helper fields, to JSON through
        // JSONUtils on every call.
        return JSONUtils.toJson(this);
    }

    public static class Data implements Serializable, GiftUserInterface {
        @SerializedName(value = "invite_id")
        private long invite_id;
        @SerializedName(value = "star_id")
        private long star_id;
        @SerializedName(value = "nick_name")
        private String nick_name;
        @SerializedName(value = "pic_url")
        private String pic_url;
        @SerializedName(value = "updated_at")
        private long updated_at;
        @SerializedName(value = "status")
        private int status;
        @SerializedName(value = "timing_pk_total")
        private int timing_pk_total;
        @SerializedName(value = "lian_mai_id")
        private String lian_mai_id;

        public long getInvite_id() {
            return invite_id;
        }

        public String getLian_mai_id() {
            return lian_mai_id;
        }

        public long getStar_id() {
            return star_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public long getUpdated_at() {
            return updated_at;
        }

        public int getStatus() {
            return status;
        }

        public int getTiming_pk_total() {
            return timing_pk_total;
        }

        public void setInvite_id(long invite_id) {
            this.invite_id = invite_id;
        }

        public void setLian_mai_id(String lian_mai_id) {
            this.lian_mai_id = lian_mai_id;
        }

        public void setStar_id(long star_id) {
            this.star_id = star_id;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setUpdated_at(long updated_at) {
            this.updated_at = updated_at;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTiming_pk_total(int timing_pk_total) {
            this.timing_pk_total = timing_pk_total;
        }

        @NonNull
        @Override
        public String toString() {
            return JSONUtils.toJson(this);
        }

        /**
         * The gift user id is the invited star's star_id, so the gift interface and getStar_id
         * always return the same value.
         */
        @Override
        public long getGiftUserId() {
            return star_id;
        }

        @Override
        public String getGiftUserNickName() {
            return nick_name;
        }

        @Override
        public String getGiftUserPicUrl() {
            return pic_url;
        }

        @Override
        public boolean isHost() {
            return false;
        }

        /**
         * The seat is fixed at 0 and setGiftSeat ignores its argument: after setGiftSeat(3),
         * getGiftSeat() still returns 0.
         */
        @Override
        public int getGiftSeat() {
            return 0;
        }

        @Override
        public void setGiftSeat(int seat) {

        }

        /**
         * Selection is not stored. setChecked(true) has no effect and isChecked() keeps returning
         * false, so any checked state must be tracked outside this object.
         */
        @Override
        public boolean isChecked() {
            return false;
        }

        @Override
        public void setChecked(boolean checked) {

        }
    }

    /**
     * Holds the emergency_info block. It has no setters, so its fields are written only by
     * reflective parsing, and score_for_cancel has no getter here.
     */
    public static class DeheadInfo {
        private String starId1;
        private String starId2;
        private String score_for_cancel;
        private long fall_behind;
        private int surplus;

        public long getFall_behind() {
            return fall_behind;
        }

        public String getStarId1() {
            return starId1;
        }

        public String getStarId2() {
            return starId2;
        }

        public int getSurplus() {
            return surplus;
        }
    }

}
