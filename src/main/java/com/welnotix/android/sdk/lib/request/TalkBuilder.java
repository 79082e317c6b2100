/*
 * Holds a message text and a kind code that starts as KIND_ZERO; setKind stores any int without
 * checking it against the two constants.
 */
package com.welnotix.android.sdk.lib.request;

public class TalkBuilder {
    private String Content;
    private int Kind = KIND_ZERO;

    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;

    public String getContent() {
        return Content;
    }

    public int getKind() {
        return Kind;
    }

    public void setContent(String content) {
        Content = content;
    }

    public void setKind(int kind) {
        Kind = kind;
    }

}
