/*
 * Carries a box-and-gift payload: a table of image strings named after gifts, a list of box items
 * that each bundle bag items, an int fade_gap and an opened_box list of integers. It extends
 * BaseResult for the shared response fields. Every value here is a plain field with no derived
 * logic and no lazy defaults, so the list getters return null when their values were never filled.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class ChargeBoxGiftInfo extends BaseResult{

    private ImagesBean images;

    private List<ItemsBean> items;

    public int getFade_gap() {
        return fade_gap;
    }

    public void setFade_gap(int fade_gap) {
        this.fade_gap = fade_gap;
    }

    public void setOpened_box(List<Integer> opened_box) {
        this.opened_box = opened_box;
    }

    /**
     * fade_gap and opened_box are declared after their accessors, but field order has no effect on
     * how values are read or written.
     */
    private int fade_gap;

    private List<Integer> opened_box;

    public ImagesBean getImages() {
        return images;
    }

    public void setImages(ImagesBean images) {
        this.images = images;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public List<Integer> getOpened_box() {
        return opened_box;
    }

    /**
     * 礼物名称对应的图片地址
     */
    public static class ImagesBean {

        private String 丘比特之箭;
        private String 为你比心;
        private String 兰博基尼;
        private String 刹那芳华;
        private String 地狱摩托;
        private String 壁咚;
        private String 好声音;
        private String 巧克力;
        private String 彩虹城;
        private String 彩虹锤;
        private String 彩虹马;
        private String 打call板;
        private String 抱抱;
        private String 桃花;
        private String 浪漫土耳其;
        private String 海洋之心;
        private String 热力新人;
        private String 爱心飞机;
        private String 爱的火山;
        private String 玫瑰;
        private String 甜甜圈;
        private String 筋斗云;
        private String 至尊新人;
        private String 金锤子;
        private String 铜锤子;
        private String 闪耀新人;
        private String 风车;
        private String 应援棒;
    }

    /**
     * Each box item has two parallel price sets: coin, display_price, hide and price, and
     * ios_-prefixed counterparts plus ios_pay_id and ios_version strings. The nested items list
     * holds the bag entries the box contains.
     */
    public static class ItemsBean {

        private int coin;
        private int display_price;
        private boolean hide;
        private int id;

        private List<BagItemBean> items;

        private int price;
        private int ios_coin;
        private int ios_display_price;
        private boolean ios_hide;
        private String ios_pay_id;
        private int ios_price;
        private String ios_version;

        /**
         * One entry inside a box item: an id, a coin value, a num count, and title, type and unit
         * strings.
         */
        public static class BagItemBean {

            private int coin;
            private int id;
            private int num;
            private String title;
            private String type;
            private String unit;
        }
    }
}
