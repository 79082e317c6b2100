/*
 * Holds one chat entry for a list: an array of styled text pieces, an enter flag, an arbitrary
 * payload, a spare boolean flag and a counter, each read and written through plain getters and
 * setters with no checks or copying.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.text.SpannableStringBuilder;

/**
 * 用于盛放聊天小人的实体
 */
public class ChatItemModel {

    /**
     * Stored and returned as the same array reference, so changes made through either side are
     * seen by both.
     */
    private SpannableStringBuilder[] builderArray;
    private boolean                  enterFlag;
    /**
     * Untyped, so a caller must know what it stored and cast it back itself.
     */
    private Object                   payload;
    //标记位
    private boolean flag = false;
    //计数器
    private int     count;

    /**
     * Sets count to zero; every other field starts at its Java default (null or false).
     */
    public ChatItemModel() {
        this.count = 0;
    }

    public SpannableStringBuilder[] getBuilderArray() {
        return this.builderArray;
    }

    public Object getPayload() {
        return this.payload;
    }

    public int getCount() {
        return this.count;
    }

    public boolean getEnterFlag() {
        return this.enterFlag;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public void setBuilderArray(SpannableStringBuilder[] builderArray) {
        this.builderArray = builderArray;
    }

    public void setEnterFlag(boolean flag) {
        this.enterFlag = flag;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
