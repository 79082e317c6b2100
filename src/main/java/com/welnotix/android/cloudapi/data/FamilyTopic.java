/*
 * Holds one discussion topic in a family as Gson binds it from JSON: the author, title, pin and
 * privilege values, plus the latest reply's user, user id, time and the reply count. Topics are
 * identified by the string mId alone, which both equals and hashCode use.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class FamilyTopic implements Serializable {
    @SerializedName("_id")
    private String mId;
    @SerializedName("uid")
    private long mUserId;
    @SerializedName("nick_name")
    private String mNickName;
    @SerializedName("finance")
    private Finance mFinance;
    @SerializedName("top")
    private int mTop;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("priv")
    private int mPriv;
    @SerializedName("replyUser")
    private ReplyUser mReplyUser;
    @SerializedName("replyUid")
    private long mReplyUserId;
    @SerializedName("replyTime")
    private long mReplyTime;
    @SerializedName("replyCount")
    private int mReplyCount;

    private static final long serialVersionUID = -2553274025853200299L;

    /**
     * Unlike FamilyStar.getFinance this returns the field as stored, so it is null when the JSON
     * had no finance object.
     */
    public Finance getFinance() {
        return mFinance;
    }

    public String getId() {
        return mId;
    }

    public String getNickName() {
        return StringUtils.nullToEmpty(mNickName);
    }

    public int getReplyCount() {
        return mReplyCount;
    }

    public long getReplyTime() {
        return mReplyTime;
    }

    public ReplyUser getReplyUser() {
        return mReplyUser;
    }

    public long getReplyUserId() {
        return mReplyUserId;
    }

    public String getTitle() {
        return StringUtils.nullToEmpty(mTitle);
    }

    /**
     * Holds the replying user's nick name, finance and privilege as bound from the replyUser
     * object; it declares no getters or setters, so its private fields are reached only through
     * reflection or serialization.
     */
    public static class ReplyUser implements Serializable {
        @SerializedName("nick_name")
        private String mNickName;
        @SerializedName("finance")
        private Finance mFinance;
        @SerializedName("priv")
        private int mPriv;
        private static final long serialVersionUID = 6660326460540396414L;
    }

    /**
     * Equality is by the string id: topics with equal ids match, two topics with null ids also
     * match each other, and a null id never equals a non-null one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FamilyTopic)) return false;

        FamilyTopic that = (FamilyTopic) o;

        return mId != null ? mId.equals(that.mId) : that.mId == null;

    }

    /**
     * Returns 0 for a null id, which keeps it consistent with equals treating all null-id topics
     * as equal.
     */
    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
