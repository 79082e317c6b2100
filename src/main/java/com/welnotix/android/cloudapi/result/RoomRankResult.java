/*
 * Models a room ranking response: a list of ranked users, a count, the previous first-place user
 * and the caller's own standing, with nested beans for each part. Its fields carry no
 * @SerializedName except one in MeBean, so Gson matches JSON keys to the snake_case field names as
 * written. Several object and list getters create a default when the field is null and store it,
 * so callers can chain reads without null checks; the placeholder for the previous top user is
 * flagged through setEmpty(true) so it can be told apart from real data.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.RankNobleInfo;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间排行榜列表结果
 */
public class RoomRankResult extends BaseResult {
    /**
     * Ranked entries in the order the response lists them; stays null until set or until getItems
     * first runs.
     */
    private List<ItemsBean> items;
    private int count;
    private LastTop1Bean last_top1;
    private MeBean me;

    public List<ItemsBean> getItems() {
        // On a null field an empty ArrayList is stored and returned, so later calls return that
        // same list and items added to it stay in this result.
        return items == null ? items = new ArrayList<>() : items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * A missing previous top user is replaced by a stored LastTop1Bean whose isEmpty flag is true;
     * callers should test isEmpty before showing its uid, nickname or lemon, which are all at
     * their zero or null defaults.
     */
    public LastTop1Bean getLast_top1() {
        if (last_top1 == null) {
            (last_top1 = new LastTop1Bean()).setEmpty(true);
        }
        return last_top1;
    }

    public void setLast_top1(LastTop1Bean last_top1) {
        this.last_top1 = last_top1;
    }

    /**
     * Returns a stored default MeBean when absent, so its numbers read as zero and its strings as
     * null rather than throwing.
     */
    public MeBean getMe() {
        return me == null ? me = new MeBean() : me;
    }

    public void setMe(MeBean me) {
        this.me = me;
    }

    /**
     * One ranked user; it fills the ChatUserInfo contract by mapping getId to uid and getName to
     * nickname, so code working with ChatUserInfo sees the rank entry's own fields.
     */
    public static class ItemsBean extends ChatUserInfo {
        private long uid;
        private int rank;
        private String nickname;
        /**
         * When the object is built through the no-arg constructor and the JSON omits avatar,
         * getAvatar returns an empty string rather than null.
         */
        private String avatar = "";  //用户头像
        private LoveGroup attrs;
        private long lemon;
        private long v;
        private RankDecorator decorator;
        private long gonghui_id;
        private String gonghui_name;
        /**
         * Defaults to false; setEmpty(true) marks an entry as a placeholder with no real user.
         */
        private boolean isEmpty = false;
        private Family family;
        private RankNobleInfo noble;
        private Finance finance;
        private Audience.Groupinfo group_info;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getV() {
            return v;
        }

        public void setV(long v) {
            this.v = v;
        }

        public LoveGroup getAttrs() {
            return attrs;
        }

        public void setAttrs(LoveGroup attrs) {
            this.attrs = attrs;
        }

        public RankDecorator getDecorator() {
            // Unlike the other lazy getters, the fallback is not stored: each call on a null field
            // returns a new RankDecorator, whose curr_ornaments reads null while
            // getOrnaments_guard_first reads true.
            return decorator == null ? new RankDecorator() : decorator;
        }

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean isEmpty) {
            this.isEmpty = isEmpty;
        }

        public long getGonghui_id() {
            return gonghui_id;
        }

        public void setGonghui_id(long gonghui_id) {
            this.gonghui_id = gonghui_id;
        }

        public String getGonghui_name() {
            return gonghui_name;
        }

        public void setGonghui_name(String gonghui_name) {
            this.gonghui_name = gonghui_name;
        }

        /**
         * Overrides the ChatUserInfo accessor with this class's own field, and lazily stores an
         * empty Family when none was set.
         */
        @Override
        public Family getFamily() {
            return family == null ? family = new Family() : family;
        }

        @Override
        public void setFamily(Family family) {
            this.family = family;
        }

        public RankNobleInfo getNoble() {
            return noble;
        }

        public void setNoble(RankNobleInfo noble) {
            this.noble = noble;
        }

        public Finance getFinance() {
            return finance == null ? finance = new Finance() : finance;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public Audience.Groupinfo getGroup_info() {
            return group_info;
        }

        public void setGroup_info(Audience.Groupinfo group_info) {
            this.group_info = group_info;
        }

        /**
         * Reports uid as the ChatUserInfo id and, below, nickname as its name.
         */
        @Override
        public long getId() {
            return uid;
        }

        @Override
        public String getName() {
            return nickname;
        }

        public long getLemon() {
            return lemon;
        }

        public void setLemon(long lemon) {
            this.lemon = lemon;
        }
    }

    /**
     * Decoration settings for a ranked user; getOrnaments_guard_first turns the integer flag into
     * a boolean, true only when it equals 1.
     */
    public static class RankDecorator implements Serializable {
        private String curr_ornaments; //守护和贵族装饰
        /**
         * Starts at 1 so the getter reads true unless another value is set; for example 0 or 2
         * both give false.
         */
        private int ornaments_guard_first = 1; //贵族守护显示优先

        public String getCurr_ornaments() {
            return curr_ornaments;
        }

        public boolean getOrnaments_guard_first() {
            return ornaments_guard_first == 1;
        }
    }


    /**
     * Group membership attributes of a ranked user, with plain accessors and no defaults, so
     * string fields read null and numbers zero when absent.
     */
    public static class LoveGroup {
        private int level;
        private String name;
        private int group_level;
        private String group_name;
        private long group_intimate_value;
        private int guard_type;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getGroup_level() {
            return group_level;
        }

        public void setGroup_level(int group_level) {
            this.group_level = group_level;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public long getGroup_intimate_value() {
            return group_intimate_value;
        }

        public void setGroup_intimate_value(long group_intimate_value) {
            this.group_intimate_value = group_intimate_value;
        }

        public int getGuard_type() {
            return guard_type;
        }

        public void setGuard_type(int guard_type) {
            this.guard_type = guard_type;
        }
    }

    /**
     * The user who held first place last time; like ItemsBean it maps getId to uid and getName to
     * nickname, and adds a times count.
     */
    public static class LastTop1Bean extends ChatUserInfo {
        private long uid;
        private String nickname;
        private String avatar;
        private long lemon;
        private int times;
        private Family family;
        /**
         * Set to true by RoomRankResult.getLast_top1 on the placeholder it creates; otherwise
         * false unless setEmpty changes it.
         */
        private boolean isEmpty = false;
        private Finance finance;
        private long gonghui_id;
        private String gonghui_name;

        @Override
        public long getId() {
            return uid;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        @Override
        public String getName() {
            return nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public long getLemon() {
            return lemon;
        }

        public void setLemon(long lemon) {
            this.lemon = lemon;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }


        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }

        @Override
        public Family getFamily() {
            return family == null ? family = new Family() : family;
        }

        @Override
        public void setFamily(Family family) {
            this.family = family;
        }

        /**
         * Like getFamily above, an empty Finance is stored on first access so chained reads do not
         * hit null.
         */
        public Finance getFinance() {
            return finance == null ? finance = new Finance() : finance;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public long getGonghui_id() {
            return gonghui_id;
        }

        public void setGonghui_id(long gonghui_id) {
            this.gonghui_id = gonghui_id;
        }

        public String getGonghui_name() {
            return gonghui_name;
        }

        public void setGonghui_name(String gonghui_name) {
            this.gonghui_name = gonghui_name;
        }
    }

    /**
     * The caller's own standing in the ranking, read through getMe.
     */
    public static class MeBean {
        private long last_diff_lemon;
        private long lemon;
        private int guard_type;
        private long lemon_of_member;
        private String gonghui_name;
        private int rank;
        /**
         * The only explicit key binding in this class, needed because the field name
         * trueLoveDistance differs from the JSON key; the other fields are matched by their names.
         */
        @SerializedName("true_love_distance")
        private String trueLoveDistance;
        private long true_love_value;

        public long getLast_diff_lemon() {
            return last_diff_lemon;
        }

        public void setLast_diff_lemon(long last_diff_lemon) {
            this.last_diff_lemon = last_diff_lemon;
        }

        public long getLemon() {
            return lemon;
        }

        public void setLemon(long lemon) {
            this.lemon = lemon;
        }

        public int getGuard_type() {
            return guard_type;
        }

        public void setGuard_type(int guard_type) {
            this.guard_type = guard_type;
        }

        public long getLemon_of_member() {
            return lemon_of_member;
        }

        public void setLemon_of_member(long lemon_of_member) {
            this.lemon_of_member = lemon_of_member;
        }

        public String getGonghui_name() {
            return gonghui_name;
        }

        public void setGonghui_name(String gonghui_name) {
            this.gonghui_name = gonghui_name;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        /**
         * A second accessor pair over the same guard_type field as getGuard_type and
         * setGuard_type, so either pair reads and writes one value.
         */
        public int getGuardType() {
            return guard_type;
        }

        public void setGuardType(int guard_type) {
            this.guard_type = guard_type;
        }

        public String getTrueLoveDisance() {
            return trueLoveDistance;
        }

        public void setTrueLoveDisance(String trueLoveDisance) {
            this.trueLoveDistance = trueLoveDisance;
        }

        /**
         * Reads the true_love_value field, which Gson fills from the key of the same name.
         */
        public long getTrueLoveValue() {
            return true_love_value;
        }

        public void setTrueLoveValue(long trueLoveValue) {
            this.true_love_value = trueLoveValue;
        }
    }
}
