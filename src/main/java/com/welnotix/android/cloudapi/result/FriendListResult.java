/*
 * Holds a friends list shaped as data.users in the JSON. getData and getUsersList both create
 * empty containers on first access, so a chain like getData().getUsersList() does not hit a null.
 * User instances count as equal by id alone, which makes id the key for set and map lookups.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendListResult extends BaseResult {
    private static final long serialVersionUID = 4205780995803328603L;

    public static class User implements Serializable {
        private static final long serialVersionUID = 4330148948268061342L;
        @SerializedName("finance")
        private Finance finance;
        private int groupType;
        @SerializedName("_id")
        private long id;
        /**
         * 用户直播状态，　true:正在直播
         */
        @SerializedName("live")
        private boolean isLive;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String pic;
        /**
         * The JSON key pinyin_name is stored as pinyin and read through getPinyin.
         */
        @SerializedName("pinyin_name")
        private String pinyin;
        @SerializedName("priv")
        private int role;

        /**
         * Only id is compared, so two User objects with the same id but different nicknames or
         * live states are equal. The getClass check means an instance of a User subclass never
         * equals a plain User.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            User user = (User) o;

            // Keeps equals in step with hashCode, which is derived from the same id.
            return id == user.id;
        }

        public Finance getFinance() {
            // Unlike getPic, this does not return the field directly: it hands the field and
            // Finance.class to ReflectUtils.getOrCreate.
            return ReflectUtils.getOrCreate(finance, Finance.class);
        }

        public int getGroupType() {
            return groupType;
        }

        public long getId() {
            return id;
        }

        public String getNickName() {
            return StringUtils.nullToEmpty(nickName);
        }

        public String getPic() {
            return pic;
        }

        public String getPinyin() {
            return ReflectUtils.getOrCreate(pinyin, String.class);
        }

        public UserRole getRole() {
            // The role is stored as an int, so the enum is rebuilt through UserRole.fromValue on
            // every read.
            return UserRole.fromValue(role);
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, for
            // id 4294967297 (0x100000001), the shift gives 1, the XOR gives 0x100000000, and the
            // int cast keeps the low 32 bits, which yields 0.
            return (int) (id ^ (id >>> 32));
        }

        public boolean isLive() {
            return isLive;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public void setGroupType(int groupType) {
            this.groupType = groupType;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public void setRole(UserRole userRole) {
            // Only the enum's int value is kept, and passing null throws a NullPointerException
            // from the getValue call.
            this.role = userRole.getValue();
        }

    }

    /**
     * An inner class, so getData can build one with new Data() from inside the outer instance.
     */
    public class Data implements Serializable {
        private static final long serialVersionUID = 3376417143060119082L;
        @SerializedName("users")
        private List<User> mUsersList;

        public List<User> getUsersList() {
            // The created list is stored, so users added to the returned list remain in this Data.
            if (mUsersList == null) {
                mUsersList = new ArrayList<User>();
            }
            return mUsersList;
        }

        public void setUsersList(List<User> usersList) {
            mUsersList = usersList;
        }
    }

    @SerializedName("data")
    private Data mData;

    /**
     * A missing "data" object is replaced by an empty Data, which in turn hands out an empty user
     * list.
     */
    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public void setData(Data data) {
        this.mData = data;
    }
}
