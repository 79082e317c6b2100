/*
 * Holds a room's gift catalogue split into two parsed lists: gift categories and the gifts
 * themselves. Each category names the gifts it contains by id, through CatGiftsBean entries that
 * carry their own order, so a caller links a category to its gifts by matching those ids against
 * the gift list. Both list getters, and the category's cat_gifts getter, create and store an empty
 * list when the field is null. They therefore never return null, and additions to the returned
 * list are kept. GiftsBean is a separate flat gift record with prices, images, corner label
 * fields, and online and offline times.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 礼物根据分类  排序
 */
public class RoomGiftListResult extends BaseResult {

    /**
     * No field in this file has a SerializedName, so renaming one is not shielded by an explicit
     * JSON key.
     */
    private List<CatsBean> cats;
    private List<GiftListResult.Gift> gifts;

    /**
     * The new empty list is stored in cats, so later calls return the same object. setCats(null)
     * puts the field back to null until the next call.
     */
    public List<CatsBean> getCats() {
        if (cats == null) {
            cats = new ArrayList<>();
        }
        return cats;
    }

    /**
     * Same lazy pattern as getCats.
     */
    public List<GiftListResult.Gift> getGifts() {
        if (gifts == null) {
            gifts = new ArrayList<>();
        }
        return gifts;
    }

    public void setCats(List<CatsBean> cats) {
        this.cats = cats;
    }

    /**
     * Stores the given reference; no copy is made here.
     */
    public void setGifts(List<GiftListResult.Gift> gifts) {
        this.gifts = gifts;
    }

    /**
     * Each field maps to one key. The getters and setters below only read and write them, with no
     * defaults, so absent strings are null and absent numbers and flags are 0 and false.
     */
    public static class GiftsBean implements Serializable {

        private int id;
        private String name;
        private int exp;
        private String pic_pre_url;
        private String pic_url;
        private String svga_pc_url;
        private String svga_h5_url;
        private String swf_url;
        private int room_id;
        private int user_id;
        private int coin_price;
        private String desc;
        private String desc_icon;
        private String desc_bg_img;
        private boolean corner_enabled;
        private int corner_pos;
        private String corner_text;
        private String corner_bg_img;
        private String corner_color;
        /**
         * online_time and offline_time are kept as int; no unit or ordering between them is
         * applied here.
         */
        private int online_time;
        private int offline_time;
        private boolean sale;
        private int level_limit;

        public int getCoin_price() {
            return coin_price;
        }

        public String getCorner_bg_img() {
            return corner_bg_img;
        }

        public String getCorner_color() {
            return corner_color;
        }

        public int getCorner_pos() {
            return corner_pos;
        }

        public String getCorner_text() {
            return corner_text;
        }

        public String getDesc() {
            return desc;
        }

        public String getDesc_bg_img() {
            return desc_bg_img;
        }

        public String getDesc_icon() {
            return desc_icon;
        }

        public int getExp() {
            return exp;
        }

        public int getId() {
            return id;
        }

        public int getLevel_limit() {
            return level_limit;
        }

        public String getName() {
            return name;
        }

        public int getOffline_time() {
            return offline_time;
        }

        public int getOnline_time() {
            return online_time;
        }

        public String getPic_pre_url() {
            return pic_pre_url;
        }

        public String getPic_url() {
            return pic_url;
        }

        public int getRoom_id() {
            return room_id;
        }

        public String getSvga_h5_url() {
            return svga_h5_url;
        }

        public String getSvga_pc_url() {
            return svga_pc_url;
        }

        public String getSwf_url() {
            return swf_url;
        }

        public int getUser_id() {
            return user_id;
        }

        public boolean isCorner_enabled() {
            return corner_enabled;
        }

        public boolean isSale() {
            return sale;
        }

        public void setCoin_price(int coin_price) {
            this.coin_price = coin_price;
        }

        public void setCorner_bg_img(String corner_bg_img) {
            this.corner_bg_img = corner_bg_img;
        }

        public void setCorner_color(String corner_color) {
            this.corner_color = corner_color;
        }

        public void setCorner_enabled(boolean corner_enabled) {
            this.corner_enabled = corner_enabled;
        }

        public void setCorner_pos(int corner_pos) {
            this.corner_pos = corner_pos;
        }

        public void setCorner_text(String corner_text) {
            this.corner_text = corner_text;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDesc_bg_img(String desc_bg_img) {
            this.desc_bg_img = desc_bg_img;
        }

        public void setDesc_icon(String desc_icon) {
            this.desc_icon = desc_icon;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLevel_limit(int level_limit) {
            this.level_limit = level_limit;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOffline_time(int offline_time) {
            this.offline_time = offline_time;
        }

        public void setOnline_time(int online_time) {
            this.online_time = online_time;
        }

        public void setPic_pre_url(String pic_pre_url) {
            this.pic_pre_url = pic_pre_url;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setRoom_id(int room_id) {
            this.room_id = room_id;
        }

        public void setSale(boolean sale) {
            this.sale = sale;
        }

        public void setSvga_h5_url(String svga_h5_url) {
            this.svga_h5_url = svga_h5_url;
        }

        public void setSvga_pc_url(String svga_pc_url) {
            this.svga_pc_url = svga_pc_url;
        }

        public void setSwf_url(String swf_url) {
            this.swf_url = swf_url;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }
    }

    /**
     * A gift category: id, name, order, sub_group, privilege_type, level bounds, activity_name,
     * need_love_group_level and the cat_gifts list. sub_group starts as an empty string rather
     * than null when the object is built through its implicit constructor; the other strings start
     * as null.
     */
    public static class CatsBean implements Serializable {
        /**
         * id : 1
         * name : 热门
         * order : 1
         * cat_gifts : [{"gift_id":1,"order":2},{"gift_id":2,"order":1}]
         */

        private String sub_group = "";
        private int id;
        private String name;
        private int order;
        private int privilege_type;
        /**
         * level_up and level_down are long, but setLevel_down takes an int that is widened;
         * nothing checks that down is not above up.
         */
        private long level_up;
        private long level_down;

        private String activity_name;
        private int need_love_group_level;

        public String getActivity_name() {
            return activity_name;
        }

        private List<CatGiftsBean> cat_gifts;

        /**
         * Stores the new empty list, so items added to the returned list stay in the category.
         */
        public List<CatGiftsBean> getCat_gifts() {
            if (cat_gifts == null) {
                cat_gifts = new ArrayList<>();
            }
            return cat_gifts;
        }

        public int getId() {
            return id;
        }

        public long getLevel_down() {
            return level_down;
        }

        public long getLevel_up() {
            return level_up;
        }

        public String getName() {
            return name;
        }

        public int getNeed_love_group_level() {
            return need_love_group_level;
        }

        public int getOrder() {
            return order;
        }

        public int getPrivilege_type() {
            return privilege_type;
        }

        public String getSub_group() {
            return sub_group;
        }

        public void setActivity_name(String activity_name) {
            this.activity_name = activity_name;
        }

        public void setCat_gifts(List<CatGiftsBean> cat_gifts) {
            this.cat_gifts = cat_gifts;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Accepts int while setLevel_up accepts long, so values above the int range cannot be set
         * through it.
         */
        public void setLevel_down(int level_down) {
            this.level_down = level_down;
        }

        public void setLevel_up(long level_up) {
            this.level_up = level_up;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNeed_love_group_level(int need_love_group_level) {
            this.need_love_group_level = need_love_group_level;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPrivilege_type(int privilege_type) {
            this.privilege_type = privilege_type;
        }

        public void setSub_group(String sub_group) {
            this.sub_group = sub_group;
        }

        /**
         * Points from a category to a gift by id, with a position. Equality and hashing use
         * gift_id only, so the entries {gift_id 1, order 2} and {gift_id 1, order 1} are equal. A
         * HashSet keeps just one of them, and a list's contains, indexOf or remove match the first
         * entry with the same id, whatever its order.
         */
        public static class CatGiftsBean implements Serializable {
            /**
             * gift_id : 1
             * order : 2
             */

            private long gift_id;
            /**
             * Not part of equals or hashCode, so changing it on an entry already inside a HashSet
             * does not move that entry.
             */
            private int order;

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;
                CatGiftsBean that = (CatGiftsBean) o;
                // Using getClass rather than instanceof means an instance of a subclass never
                // equals a CatGiftsBean, which keeps equals symmetric.
                return getGift_id() == that.getGift_id();
            }


            public long getGift_id() {
                return gift_id;
            }

            public int getOrder() {
                return order;
            }

            @Override
            public int hashCode() {
                // Hashes the same single field that equals compares, so equal entries always share
                // a hash code, as hash-based collections need.
                return Objects.hash(getGift_id());
            }

            public void setGift_id(long gift_id) {
                this.gift_id = gift_id;
            }

            public void setOrder(int order) {
                this.order = order;
            }
        }
    }
}
