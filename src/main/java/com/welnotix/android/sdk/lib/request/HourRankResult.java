/*
 * Result model for an hourly ranking: the current stage, seconds left in the rank and draw phases,
 * this hour's and last hour's item lists, and the viewer's own entry. The list getters and getMe
 * create empty defaults on first access, so callers never get null from them.
 */
package com.welnotix.android.sdk.lib.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HourRankResult extends BaseResult {
    /**
     * Public static but not final. They hold the two values compared with stage.
     */
    public static String STAGE_DRAW = "draw";
    public static String STAGE_RANK = "rank";
    /**
     * Both remaining-time fields hold seconds and default to 0 when absent.
     */
    private long draw_remain_seconds;
    private List<ItemsBean> items;
    private List<ItemsBean> last_hour_items;
    private MeBean me;
    private long rank_remain_seconds;
    private String stage;

    public long getDraw_remain_seconds() {
        return draw_remain_seconds;
    }

    /**
     * The empty list is stored in the field, so later calls return the same list and additions
     * stay in the result.
     */
    public List<ItemsBean> getItems() {
        if (items == null) {
            items = new ArrayList<ItemsBean>();
        }

        return items;
    }

    public List<ItemsBean> getLast_hour_items() {
        if (last_hour_items == null) {
            last_hour_items = new ArrayList<ItemsBean>();
        }

        return last_hour_items;
    }

    /**
     * Returns a fresh MeBean with default values, avatar "" and all numbers 0, when none was set,
     * and keeps it for later calls.
     */
    public MeBean getMe() {
        if (me == null) {
            me = new MeBean();
        }

        return me;
    }

    public long getRank_remain_seconds() {
        return rank_remain_seconds;
    }

    public String getStage() {
        return stage;
    }

    public void setDraw_remain_seconds(long draw_remain_seconds) {
        this.draw_remain_seconds = draw_remain_seconds;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setLast_hour_items(List<ItemsBean> last_hour_items) {
        this.last_hour_items = last_hour_items;
    }

    public void setMe(MeBean me) {
        this.me = me;
    }

    public void setRank_remain_seconds(long rank_remain_seconds) {
        this.rank_remain_seconds = rank_remain_seconds;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    /**
     * One ranked entry. Its numeric fields default to 0 and its strings to null when absent.
     */
    public static class ItemsBean implements Serializable {
        private String avatar;
        private long bean_count_total;
        private boolean drawable;
        private long extension_room_id;
        private long id;
        private boolean live;
        private int multi_room_extension_type;
        private String nickname;
        /**
         * Exposed through getPoints and setPoints rather than under its own name.
         */
        private long v;
        private boolean showing;

        public String getAvatar() {
            return this.avatar;
        }

        public long getBeanCountTotal() {
            return this.bean_count_total;
        }

        /**
         * A long here, whereas MeBean declares the same field as an int.
         */
        public long getExtensionRoomId() {
            return this.extension_room_id;
        }

        public long getId() {
            return this.id;
        }

        public int getMultiRoomExtensionType() {
            return this.multi_room_extension_type;
        }

        public String getNickname() {
            return this.nickname;
        }

        public long getPoints() {
            return this.v;
        }

        public boolean isDrawable() {
            return this.drawable;
        }

        public boolean isLive() {
            return this.live;
        }

        public boolean isShowing() {
            return this.showing;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setBeanCountTotal(long bean_count_total) {
            this.bean_count_total = bean_count_total;
        }

        public void setDrawable(boolean drawable) {
            this.drawable = drawable;
        }

        public void setExtensionRoomId(long extension_room_id) {
            this.extension_room_id = extension_room_id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public void setMultiRoomExtensionType(int multi_room_extension_type) {
            this.multi_room_extension_type = multi_room_extension_type;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public void setPoints(long v) {
            this.v = v;
        }
    }

    /**
     * The viewer's own entry, with ItemsBean's fields plus rank, top1_gap and type. avatar
     * defaults to "" here but nickname stays null until set.
     */
    public static class MeBean implements Serializable {
        private String avatar = "";
        private long bean_count_total;
        private boolean drawable;
        /**
         * Declared as an int, so a value beyond the int range fails to fit, unlike ItemsBean's
         * long field of the same name.
         */
        private int extension_room_id;
        private long id;
        private boolean live;
        private int multi_room_extension_type;
        private String nickname;
        private long v;
        /**
         * Defaults to 0 when the JSON has no rank.
         */
        private int rank;
        private boolean showing;
        private long top1_gap;
        private String type;

        public String getAvatar() {
            return this.avatar;
        }

        public long getBeanCountTotal() {
            return this.bean_count_total;
        }

        public int getExtensionRoomId() {
            return this.extension_room_id;
        }

        public long getId() {
            return this.id;
        }

        public int getMultiRoomExtensionType() {
            return this.multi_room_extension_type;
        }

        public String getNickname() {
            return this.nickname;
        }

        public int getRank() {
            return this.rank;
        }

        /**
         * Returns the stored top1_gap value unchanged, with no calculation here.
         */
        public long getTop1Gap() {
            return this.top1_gap;
        }

        public String getType() {
            return this.type;
        }

        /**
         * Reads field v, as in ItemsBean.
         */
        public long getPoints() {
            return this.v;
        }

        public boolean isDrawable() {
            return this.drawable;
        }

        public boolean isLive() {
            return this.live;
        }

        public boolean isShowing() {
            return this.showing;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setBeanCountTotal(long bean_count_total) {
            this.bean_count_total = bean_count_total;
        }

        public void setDrawable(boolean drawable) {
            this.drawable = drawable;
        }

        public void setExtensionRoomId(int extension_room_id) {
            this.extension_room_id = extension_room_id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public void setMultiRoomExtensionType(int multi_room_extension_type) {
            this.multi_room_extension_type = multi_room_extension_type;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public void setTop1Gap(long top1_gap) {
            this.top1_gap = top1_gap;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setPoints(long v) {
            this.v = v;
        }
    }
}
