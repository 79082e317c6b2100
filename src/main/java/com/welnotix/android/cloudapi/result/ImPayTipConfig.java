/*
 * Plain Serializable config rather than a response: two sets of dialog text (message, button label
 * and hint, numbered 1 and 2) plus a gift id, read-only once Gson fills them.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 私聊付费提示弹窗文案（公共配置 im_pay_tip_dialog）
 */
public class ImPayTipConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The _1 and _2 suffixes pair each message with its own button text and hint.
     */
    @SerializedName("text_message_1")
    private String text_message_1;
    @SerializedName("but_txt_1")
    private String but_txt_1;
    @SerializedName("text_hint_1")
    private String text_hint_1;
    @SerializedName("text_message_2")
    private String text_message_2;
    @SerializedName("but_txt_2")
    private String but_txt_2;
    @SerializedName("text_hint_2")
    private String text_hint_2;
    /**
     * 引导赠送的礼物
     */
    @SerializedName("gift_id")
    private long gift_id;

    public String getText_message_1() {
        return text_message_1;
    }

    public String getBut_txt_1() {
        return but_txt_1;
    }

    public String getText_hint_1() {
        return text_hint_1;
    }

    public String getText_message_2() {
        return text_message_2;
    }

    public String getBut_txt_2() {
        return but_txt_2;
    }

    public String getText_hint_2() {
        return text_hint_2;
    }

    /**
     * 0 when gift_id is missing from the config.
     */
    public long getGift_id() {
        return gift_id;
    }
}
