/*
 * Carries the settings for a free gift: button and gift images, the gift id, name and title, and a
 * set of integer counts. The class exposes getters only, so its values are set by deserializing
 * the annotated JSON keys into the fields. The getters turn the snake_case keys into camelCase
 * names.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class FreeGiftConfig extends BaseResult implements Serializable {

    /**
     * A fixed id keeps earlier serialized copies readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 6882731293771083088L;
    /** 按钮的动画 */
    @SerializedName("button_gif")
    private String button_gif;

    /** 按钮的图片 */
    @SerializedName("button_pic")
    private String button_pic;

    @SerializedName("follow_number")
    private int follow_number;

    /**
     * The JSON key gift_id is read into giftId as a long, while most other numbers here are ints.
     */
    @SerializedName("gift_id")
    private long giftId;
    /** 免费礼物的名字 */
    @SerializedName("gift_name")
    private String name;

    /**
     * The JSON key gift_title is stored as title and read back through getGiftTitle.
     */
    @SerializedName("gift_title")
    private String title;
    @SerializedName("login_number")
    private int login_number;

    @SerializedName("new_number")
    private int new_number;

    @SerializedName("pic")
    private String pic;

    @SerializedName("pic_gray")
    private String pic_gray;

    @SerializedName("speak_number")
    private int speak_number;

    /**
     * The four time_N_number fields are independent ints. The class neither orders them nor
     * relates them to one another.
     */
    @SerializedName("time_10_number")
    private int time_10_number;

    @SerializedName("time_20_number")
    private int time_20_number;

    @SerializedName("time_30_number")
    private int time_30_number;
    @SerializedName("time_5_number")
    private int time_5_number;

    /**
     * With no setters, each getter returns exactly what deserialization wrote, or null or 0 when
     * the key was missing.
     */
    public String getButtonGif() {
        return button_gif;
    }

    public String getButtonPic() {
        return button_pic;
    }

    public int getFollowNumber() {
        return follow_number;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return this.name;
    }

    public String getGiftTitle() {
        return title;
    }

    public int getLoginNumber() {
        return login_number;
    }

    public int getNewNumber() {
        return new_number;
    }

    public String getPic() {
        return pic;
    }

    public String getPicGray() {
        return pic_gray;
    }

    public int getSpeakNumber() {
        return speak_number;
    }

    public int getTime10Number() {
        return time_10_number;
    }

    public int getTime20Number() {
        return time_20_number;
    }

    public int getTime30Number() {
        return time_30_number;
    }

    public int getTime5Number() {
        return time_5_number;
    }

}
