/*
 * Comment kinds with their numeric codes.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 评论类型
 */
public enum CommentCategory {

    COMMENT_TOPIC(1),   // 1:话题评论
    COMMENT_REPLY(2);   // 2:回复评论


    private int mValue;

    private CommentCategory(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Only 1 gives COMMENT_TOPIC; every other value, such as 0 or 5, falls through to
     * COMMENT_REPLY.
     */
    public static CommentCategory fromValue(int value) {
        return COMMENT_TOPIC.getValue() == value ? COMMENT_TOPIC : COMMENT_REPLY;
    }
}
