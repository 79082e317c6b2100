// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk), which no registry here serves (the
// served 11.x has another API): the text part of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String actionUrl;

    public TextObject() {
    }
}
