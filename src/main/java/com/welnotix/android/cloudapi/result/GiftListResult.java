/*
 * Models the gift panel response: Data holds the category tabs and the gift list, Category is one
 * tab, and Gift is one gift. Gift mixes fields that Gson fills from the server's keys with
 * transient fields the app sets itself (tab name, bag counts, selection, local corner, lock and
 * looked state). Gson's default exclusion and Java serialization both skip those transient fields.
 * Data's getters replace a missing list with an empty one kept in place, so callers can iterate or
 * add without null checks. A copy constructor duplicates a Gift, including its local fields.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表：分类和礼物
 */
public class GiftListResult extends DataResult<GiftListResult.Data> {
    /**
     * Fixed serial version, so Java-serialized instances stay readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Response payload; Gson fills both lists from the categories and gifts keys and leaves a list
     * null when its key is missing.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("categories")
        private List<Category> categoryList;
        @SerializedName("gifts")
        private List<Gift> giftList;

        /**
         * Never returns null: a missing list becomes an empty ArrayList stored back in the field,
         * so items a caller adds stay with this Data and later calls return the same list.
         */
        public List<Category> getCategoryList() {
            if (categoryList == null) {
                categoryList = new ArrayList<>();
            }
            return categoryList;
        }

        /**
         * Same lazy fill as getCategoryList, for the gifts array.
         */
        public List<Gift> getGiftList() {
            if (giftList == null) {
                giftList = new ArrayList<>();
            }
            return giftList;
        }
    }

    /**
     * 礼物分类（礼物面板的 tab）
     */
    public static class Category implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Numeric id from _id; Gson leaves it 0 when the key is absent.
         */
        @SerializedName("_id")
        private long id;
        @SerializedName("name")
        private String name;

        public long getId() {
            return id;
        }

        /**
         * Null when the name key is missing.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * 礼物
     */
    public static class Gift implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("desc")
        private String description;
        /**
         * 所属分类
         */
        @SerializedName("category_id")
        private long categoryId;
        /**
         * 面板里的排序
         */
        @SerializedName("order")
        private int order;
        /**
         * 单价（柠檬）
         */
        @SerializedName("coin_price")
        private long coinPrice;
        @SerializedName("pic_url")
        private String picUrl;
        @SerializedName("pic_pre_url")
        private String picPreUrl;
        /**
         * 礼物角标图
         */
        @SerializedName("mark_app")
        private String markApp;
        /**
         * Mapped from sale; false when the key is missing, and setForSale can change it locally
         * after parsing.
         */
        @SerializedName("sale")
        private boolean forSale;
        /**
         * 房间专属礼物的房间，0 为全部房间可用
         */
        @SerializedName("room_id")
        private long mRoomId;
        /**
         * 送出可得经验
         */
        @SerializedName("exp")
        private long exp;
        /**
         * Parsed from newer_added_exp next to exp; both are longs that read 0 when absent.
         */
        @SerializedName("newer_added_exp")
        private long newer_added_exp;
        /**
         * 动画资源
         */
        @SerializedName("svga_url")
        private String svgaUrl;
        /**
         * Several animation sources sit side by side (svga, svga_pc, swf, mp4 and h5 URLs), each
         * null when the server omits it.
         */
        @SerializedName("svga_pc_url")
        private String svga_pc_url;
        @SerializedName("swf_url")
        private String swf_url;
        @SerializedName("mp4_url")
        private String mMp4Url;
        @SerializedName("h5_url")
        private String h5Url;
        /**
         * gift_type of a bag (背包) gift; the gift panels use gift_type as the view type and show
         * the bag count for this one.
         */
        public static final int BagGift = 13;

        /**
         * 礼物类型
         */
        @SerializedName("gift_type")
        private int gift_type;
        /**
         * 特权礼物类型：0 普通
         */
        @SerializedName("privilege_type")
        private int privilegeType;
        /**
         * 真爱团等级要求
         */
        @SerializedName("need_love_group_level")
        private int needLoveGroupLevel;
        /**
         * 父分类 id, as a string (e.g. "22", "888"); null when the gift has none.
         */
        @SerializedName("parent_id")
        private String parentId;
        @SerializedName("sub_group_name")
        private String subGroupName;
        /**
         * The three desc_ fields have getters but no setters, so only parsing or the copy
         * constructor fills them.
         */
        @SerializedName("desc_link")
        private String desc_link;
        @SerializedName("desc_bg_img")
        private String desc_bg_img;
        @SerializedName("desc_icon")
        private String desc_icon;
        /**
         * 角标
         */
        @SerializedName("corner_enabled")
        private boolean corner_enabled;
        /**
         * Server-sent corner text, position, colour and background image; the local_corner_ fields
         * further down hold a separate set that the app sets itself.
         */
        @SerializedName("corner_text")
        private String corner_text;
        @SerializedName("corner_pos")
        private int corner_pos;
        @SerializedName("corner_color")
        private String corner_color;
        @SerializedName("corner_bg_img")
        private String corner_bg_img;
        /**
         * 所在 tab 的名字，加载后本地设置
         */
        private transient String tabName;
        /**
         * 背包里的个数，本地设置
         */
        private transient int giftCount;
        /**
         * Local like giftCount but a long; both start at 0 for a new or deserialized gift because
         * transient fields are skipped.
         */
        private transient long bagNum;
        /**
         * 礼物面板里是否选中，本地使用
         */
        private transient boolean checked;

        public boolean isForSale() {
            return forSale;
        }

        public boolean isCorner_enabled() {
            return corner_enabled;
        }

        /**
         * Null until setTabName is called, including on any gift that has come back through
         * serialization.
         */
        public String getTabName() {
            return tabName;
        }

        public int getGiftCount() {
            return giftCount;
        }

        public long getBagNum() {
            return bagNum;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * The svga animation url. Only this spelling has a getter: a second getSvgaUrl() would
         * give Kotlin two getters for the property svgaUrl.
         */
        public String getSVGAUrl() {
            return svgaUrl;
        }

        /**
         * Replaces the animation URL on this instance only; a copy made earlier keeps its own URL.
         */
        public void setSVGAUrl(String svgaUrl) {
            this.svgaUrl = svgaUrl;
        }


        /**
         * Explicit no-arg constructor: declaring the copy constructor removes Java's implicit one,
         * and without a no-arg constructor Gson would create instances without running any
         * constructor.
         */
        public Gift() {
        }

        /**
         * Copies every field, so a derived gift (for example a bag entry) can change its own
         * category or count without touching the cached gift list.
         */
        public Gift(Gift other) {
            // Shallow copy: String fields share the same objects, which is harmless since strings
            // are immutable.
            this.id = other.id;
            this.name = other.name;
            this.description = other.description;
            this.categoryId = other.categoryId;
            this.order = other.order;
            this.coinPrice = other.coinPrice;
            this.picUrl = other.picUrl;
            this.picPreUrl = other.picPreUrl;
            this.markApp = other.markApp;
            this.forSale = other.forSale;
            this.mRoomId = other.mRoomId;
            this.exp = other.exp;
            this.newer_added_exp = other.newer_added_exp;
            this.svgaUrl = other.svgaUrl;
            this.svga_pc_url = other.svga_pc_url;
            this.swf_url = other.swf_url;
            this.mMp4Url = other.mMp4Url;
            this.h5Url = other.h5Url;
            this.gift_type = other.gift_type;
            this.privilegeType = other.privilegeType;
            this.needLoveGroupLevel = other.needLoveGroupLevel;
            this.parentId = other.parentId;
            this.subGroupName = other.subGroupName;
            this.desc_link = other.desc_link;
            this.desc_bg_img = other.desc_bg_img;
            this.desc_icon = other.desc_icon;
            this.corner_enabled = other.corner_enabled;
            this.corner_text = other.corner_text;
            this.corner_pos = other.corner_pos;
            this.corner_color = other.corner_color;
            this.corner_bg_img = other.corner_bg_img;
            // Transient local state is copied as well, so a copy starts with the same tab, counts
            // and checked flag.
            this.tabName = other.tabName;
            this.giftCount = other.giftCount;
            this.bagNum = other.bagNum;
            this.checked = other.checked;
            // These fields are declared after the constructor; any new field must also be added to
            // this list, or a copy keeps that field's default value.
            this.clean_time = other.clean_time;
            this.level_limit = other.level_limit;
            this.self = other.self;
            this.local_corner_text = other.local_corner_text;
            this.local_corner_color = other.local_corner_color;
            this.local_corner_bg_img = other.local_corner_bg_img;
            this.local_corner_pos = other.local_corner_pos;
            this.localCornerType = other.localCornerType;
            this.locked = other.locked;
            this.click = other.click;
            this.unLookedCount = other.unLookedCount;
            // extraObj is copied by reference, so both gifts share the attached object and a
            // change made through one shows in the other.
            this.extraObj = other.extraObj;
            this.hasLooked = other.hasLooked;
        }
        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public long getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(long categoryId) {
            this.categoryId = categoryId;
        }

        /**
         * Only read here; any sorting by order is left to the caller.
         */
        public int getOrder() {
            return order;
        }

        public long getCoinPrice() {
            return coinPrice;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getPicPreUrl() {
            return picPreUrl;
        }

        public String getMarkApp() {
            return markApp;
        }

        public long getmRoomId() {
            return mRoomId;
        }

        public long getExp() {
            return exp;
        }

        public long getNewer_added_exp() {
            return newer_added_exp;
        }

        public String getSvga_pc_url() {
            return svga_pc_url;
        }

        public String getSwf_url() {
            return swf_url;
        }

        public String getmMp4Url() {
            return mMp4Url;
        }

        public void setmMp4Url(String mMp4Url) {
            this.mMp4Url = mMp4Url;
        }

        public String getH5Url() {
            return h5Url;
        }

        public int getGift_type() {
            return gift_type;
        }

        public int getPrivilegeType() {
            return privilegeType;
        }

        public int getNeedLoveGroupLevel() {
            return needLoveGroupLevel;
        }

        public String getParentId() {
            return parentId;
        }

        public String getSubGroupName() {
            return subGroupName;
        }

        public String getDesc_link() {
            return desc_link;
        }

        public String getDesc_bg_img() {
            return desc_bg_img;
        }

        public String getDesc_icon() {
            return desc_icon;
        }

        public String getCorner_text() {
            return corner_text;
        }

        public int getCorner_pos() {
            return corner_pos;
        }

        public String getCorner_color() {
            return corner_color;
        }

        public String getCorner_bg_img() {
            return corner_bg_img;
        }

        /**
         * Local state only: the field is transient, so Gson and Java serialization both drop the
         * value.
         */
        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        /**
         * Sets the local count as an int, while setBagNum takes a long, so the two can hold
         * different values for the same gift.
         */
        public void setGiftCount(int giftCount) {
            this.giftCount = giftCount;
        }

        public void setBagNum(long bagNum) {
            this.bagNum = bagNum;
        }

        /**
         * Selection flag for this instance; copies made before the call keep their own flag.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Overrides the parsed sale flag on this instance only.
         */
        public void setForSale(boolean forSale) {
            this.forSale = forSale;
        }

        public void setCorner_enabled(boolean corner_enabled) {
            this.corner_enabled = corner_enabled;
        }

        /**
         * 背包礼物的过期时间 (ms); 0 when it does not expire.
         */
        @SerializedName("clean_time")
        private long clean_time;
        /**
         * 解锁所需等级
         */
        @SerializedName("level_limit")
        private long level_limit;
        /**
         * 可以送给自己的礼物
         */
        @SerializedName("is_self")
        private boolean self;

        /*
         * Local state of the gift panels, never sent by the server: the local corner (new bag gift
         * = type 4, newly unlocked privilege gift = type 5), lock and click state, the count of bag
         * items not looked at yet, and an object attached for the item view (e.g. the new-user
         * enter info).
         */
        private transient String local_corner_text;
        /**
         * Like the field above, these are transient, so Gson's default exclusion keeps them out of
         * parsing; they start null, 0 or false, and only the setters below fill them.
         */
        private transient String local_corner_color;
        private transient String local_corner_bg_img;
        private transient int local_corner_pos;
        /**
         * Stays 0 until setLocalCornerType is called.
         */
        private transient int localCornerType;
        private transient boolean locked;
        private transient boolean click;
        /**
         * Long counter set from outside; 0 for a fresh or deserialized gift.
         */
        private transient long unLookedCount;
        /**
         * Typed as Object, so readers must cast it to whatever type was stored; being transient
         * also keeps Java serialization from failing when the stored object is not Serializable.
         */
        private transient Object extraObj;
        /**
         * Whether the user has looked at this gift since it arrived in the bag or was unlocked
         * (values of Cache.getNewGetGift / getNewUnlockGift); drives the tab red dots.
         */
        private transient boolean hasLooked;

        public long getClean_time() {
            return clean_time;
        }

        /**
         * Unlike most server fields this one has a setter, so local code can change the expiry of
         * this instance.
         */
        public void setClean_time(long clean_time) {
            this.clean_time = clean_time;
        }

        public long getLevel_limit() {
            return level_limit;
        }

        public void setLevel_limit(long level_limit) {
            this.level_limit = level_limit;
        }

        public boolean isSelf() {
            return self;
        }

        public void setSelf(boolean self) {
            this.self = self;
        }

        public String getLocal_corner_text() {
            return local_corner_text;
        }

        public void setLocal_corner_text(String local_corner_text) {
            this.local_corner_text = local_corner_text;
        }

        public String getLocal_corner_color() {
            return local_corner_color;
        }

        public void setLocal_corner_color(String local_corner_color) {
            this.local_corner_color = local_corner_color;
        }

        public String getLocal_corner_bg_img() {
            return local_corner_bg_img;
        }

        public void setLocal_corner_bg_img(String local_corner_bg_img) {
            this.local_corner_bg_img = local_corner_bg_img;
        }

        public int getLocal_corner_pos() {
            return local_corner_pos;
        }

        public void setLocal_corner_pos(int local_corner_pos) {
            this.local_corner_pos = local_corner_pos;
        }

        public int getLocalCornerType() {
            return localCornerType;
        }

        public void setLocalCornerType(int localCornerType) {
            this.localCornerType = localCornerType;
        }

        public boolean isLocked() {
            return locked;
        }

        /**
         * Local lock flag, kept apart from level_limit; nothing here derives one from the other.
         */
        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }

        public long getUnLookedCount() {
            return unLookedCount;
        }

        public void setUnLookedCount(long unLookedCount) {
            this.unLookedCount = unLookedCount;
        }

        public Object getExtraObj() {
            return extraObj;
        }

        public void setExtraObj(Object extraObj) {
            this.extraObj = extraObj;
        }

        public boolean isHasLooked() {
            return hasLooked;
        }

        public void setHasLooked(boolean hasLooked) {
            this.hasLooked = hasLooked;
        }

        /**
         * Changes the type of this instance only, for example to BagGift; other copies keep their
         * value.
         */
        public void setGift_type(int gift_type) {
            this.gift_type = gift_type;
        }
    }
}
