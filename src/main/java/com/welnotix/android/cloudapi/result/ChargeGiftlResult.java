/*
 * Maps a list of gift groups from the JSON key list. Each group carries key, h1Title, h2Title and
 * levelUpTitle strings plus its GiftDetail entries, each with desc and giftUrl. The result and
 * both nested classes implement Serializable, so a result can be serialised together with its
 * groups and details. getGiftInfo is the only accessor here that never returns null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChargeGiftlResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = -8524900739379531369L;
    @SerializedName("list")
    private List<GiftInfo> giftInfo;

    /**
     * Lazily replaces a missing list with an empty ArrayList and stores it. Repeated calls
     * therefore return the same list, and additions to it persist until setGiftInfo swaps it.
     */
    public List<GiftInfo> getGiftInfo() {
        if (giftInfo == null) {
            giftInfo = new ArrayList<>();
        }
        return giftInfo;
    }

    public void setGiftInfo(List<GiftInfo> mGiftInfo) {
        this.giftInfo = mGiftInfo;
    }

    /**
     * A non-static inner class, so every GiftInfo holds a reference to an enclosing
     * ChargeGiftlResult, which Java serialisation writes along with it.
     */
    public class GiftInfo implements Serializable {

        @SerializedName("key")
        private String key;
        @SerializedName("h1Title")
        private String h1Title;
        @SerializedName("h2Title")
        private String h2Title;
        @SerializedName("levelUpTitle")
        private String levelUpTitle;
        @SerializedName("gifts")
        private List<GiftDetail> gifts;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getH1Title() {
            return h1Title;
        }

        public void setH1Title(String h1Title) {
            this.h1Title = h1Title;
        }

        public String getH2Title() {
            return h2Title;
        }

        public void setH2Title(String h2Title) {
            this.h2Title = h2Title;
        }

        public String getLevelUpTitle() {
            return levelUpTitle;
        }

        public void setLevelUpTitle(String levelUpTitle) {
            this.levelUpTitle = levelUpTitle;
        }

        /**
         * Unlike getGiftInfo, this returns null when the gifts key was absent.
         */
        public List<GiftDetail> getGifts() {
            return gifts;
        }

        public void setGifts(List<GiftDetail> gifts) {
            this.gifts = gifts;
        }
    }

    public class GiftDetail implements Serializable {
        @SerializedName("desc")
        private String desc;
        @SerializedName("giftUrl")
        private String giftUrl;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

    }
}
