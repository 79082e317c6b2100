package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表：分类和礼物
 */
public class GiftListResult extends DataResult<GiftListResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("categories")
        private List<Category> categoryList;
        @SerializedName("gifts")
        private List<Gift> giftList;

        /**
         * Never null.
         */
        public List<Category> getCategoryList() {
            if (categoryList == null) {
                categoryList = new ArrayList<>();
            }
            return categoryList;
        }

        /**
         * Never null.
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

        @SerializedName("_id")
        private long id;
        @SerializedName("name")
        private String name;

        public long getId() {
            return id;
        }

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
        @SerializedName("newer_added_exp")
        private long newer_added_exp;
        /**
         * 动画资源
         */
        @SerializedName("svga_url")
        private String svgaUrl;
        @SerializedName("svga_pc_url")
        private String svga_pc_url;
        @SerializedName("swf_url")
        private String swf_url;
        @SerializedName("mp4_url")
        private String mMp4Url;
        @SerializedName("h5_url")
        private String h5Url;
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
        @SerializedName("parent_id")
        private long parentId;
        @SerializedName("sub_group_name")
        private String subGroupName;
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
        private transient long giftCount;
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

        public String getTabName() {
            return tabName;
        }

        public long getGiftCount() {
            return giftCount;
        }

        public long getBagNum() {
            return bagNum;
        }

        public boolean isChecked() {
            return checked;
        }

        public String getSVGAUrl() {
            return svgaUrl;
        }


        public Gift() {
        }

        /**
         * Copies every field, so a derived gift (for example a bag entry) can change its own
         * category or count without touching the cached gift list.
         */
        public Gift(Gift other) {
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
            this.tabName = other.tabName;
            this.giftCount = other.giftCount;
            this.bagNum = other.bagNum;
            this.checked = other.checked;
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

        public String getSvgaUrl() {
            return svgaUrl;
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

        public long getParentId() {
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

        public void setTabName(String tabName) {
            this.tabName = tabName;
        }

        public void setGiftCount(long giftCount) {
            this.giftCount = giftCount;
        }

        public void setBagNum(long bagNum) {
            this.bagNum = bagNum;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
