/*
 * Gson-mapped sign-in status for returning users: gift name and image, required count, star
 * number, time, title, top image and three flags, exposed through plain getters and setters.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

public class OldUserSignInfoResult extends BaseResult {

    //	"gift_name": "皇蟹",
    @SerializedName("gift_name")
    private String mountName;

    //		"gift_require": 7,
    private int gift_require;

    //	"gift_image"
    @SerializedName("gift_image")
    private String mountUrl;

    //		"star_num": 0,
    private int star_num;

    //		"time": 1466092800
    private int time;

    //		"title"
    private String title;

    //		"top_image"
    private String top_image;

    //		"draw": true
    private boolean draw;
    // "get_gift": true
    private boolean get_gift;

    /**
     * Has no annotation or sample key; under Gson's default field naming it reads key show and
     * stays false when absent.
     */
    private boolean show;

    /**
     * Unannotated fields such as gift_require, star_num, time, title, top_image, draw and get_gift
     * are matched to JSON keys by their own field names when Gson uses its default naming.
     */
    public int getGift_require() {
        return gift_require;
    }

    /**
     * Returns the value of JSON key gift_name, mapped onto mountName by its annotation.
     */
    public String getMountName() {
        return mountName;
    }

    /**
     * Returns the value of JSON key gift_image.
     */
    public String getMountUrl() {
        return mountUrl;
    }

    public int getStar_num() {
        return star_num;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getTop_image() {
        return top_image;
    }

    /**
     * False when key draw is missing, as for each boolean field here.
     */
    public boolean isDraw() {
        return draw;
    }

    public boolean isGet_gift() {
        return get_gift;
    }

    public boolean isShow() {
        return show;
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
    }

    public void setGet_gift(boolean get_gift) {
        this.get_gift = get_gift;
    }

    public void setGift_require(int gift_require) {
        this.gift_require = gift_require;
    }

    public void setMountName(String mountName) {
        this.mountName = mountName;
    }

    public void setMountUrl(String mountUrl) {
        this.mountUrl = mountUrl;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setStar_num(int star_num) {
        this.star_num = star_num;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop_image(String top_image) {
        this.top_image = top_image;
    }
}
