/*
 * Holds one mutable content string, set in the constructor and changeable through the setter.
 */
package com.welnotix.android.utils;

public class NoticeUtil {
    private String content;

    public NoticeUtil(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
