/*
 * Holds auto-reply message lists keyed "0", "1" and "2" in the JSON object, one list per key. Any
 * other key is ignored.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 设置自动回复消息列表返回实体
 *
 */
public class AutoReplyMessage implements Serializable {
    private static final long serialVersionUID = -127509126902079477L;

    /**
     * Each field binds one numeric key. A missing key leaves its list null, and the getter returns
     * that null.
     */
    @SerializedName("0")
    private List<String> messageList0;
    @SerializedName("1")
    private List<String> messageList1;
    @SerializedName("2")
    private List<String> messageList2;


    /**
     * Returns the stored list itself, so changes to it change this object.
     */
    public List<String> getMessageList0() {
        return messageList0;
    }

    public void setMessageList0(List<String> messageList0) {
        this.messageList0 = messageList0;
    }

    public List<String> getMessageList1() {
        return messageList1;
    }

    public void setMessageList1(List<String> messageList1) {
        this.messageList1 = messageList1;
    }

    public List<String> getMessageList2() {
        return messageList2;
    }

    public void setMessageList2(List<String> messageList2) {
        this.messageList2 = messageList2;
    }
}
