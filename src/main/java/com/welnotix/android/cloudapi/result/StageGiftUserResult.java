/*
 * Carries a list of users who can be picked as gift recipients on a stage. Each ItemsBean exposes
 * its fields through plain getters and also through the GiftUserInterface and GiftTrackInterface
 * methods. The interface methods read and write the same fields as the plain accessors, so a
 * change made through either side is visible through the other.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.data.GiftUserInterface;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class StageGiftUserResult extends BaseResult {
    private int count;
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        // A null argument is replaced by a fresh empty list, so items read after this setter is
        // never null. getItems adds no default of its own, so the field stays null until something
        // assigns it.
        this.items = (items != null ? items :new ArrayList<ItemsBean>());
    }

    public static class ItemsBean implements GiftUserInterface,GiftTrackInterface {

        private long uid;
        private String pic;
        private String nickname;
        private int index;
        private boolean host_flag;

        /**
         * Selection state with package access, false by default; only isChecked and setChecked
         * touch it.
         */
        boolean check;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public int getGiftSeat() {
            return index;
        }

        @Override
        public long getGiftUserId() {
            return uid;
        }

        @Override
        public String getGiftUserNickName() {
            return nickname;
        }

        @Override
        public String getGiftUserPicUrl() {
            return pic;
        }

        @Override
        public void setGiftSeat(int giftSeat) {
            // Writes index, the same field that getIndex, setIndex and getGiftSeat use.
            this.index = giftSeat;
        }

        @Override
        public boolean isChecked() {
            return check;
        }

        @Override
        public void setChecked(boolean checked) {
            this.check = checked;
        }

        public void setHost_flag(boolean host_flag) {
            this.host_flag = host_flag;
        }

        public boolean isHost_flag() {
            return host_flag;
        }

        @Override
        public boolean isHost() {
            return host_flag;
        }

        @Override
        public long getGiftTrackId() {
            // The track id is the uid, reached through getGiftUserId, so both gift ids always
            // match.
            return getGiftUserId();
        }
    }
}
