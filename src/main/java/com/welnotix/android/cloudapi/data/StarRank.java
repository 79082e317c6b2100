/*
 * Ranking entry whose fields are filled from JSON through Gson keys: rank, count, live state,
 * names, image urls, a nested Star holding a room id, and finance. Its getters smooth over gaps by
 * returning empty nested objects for null and HTML-unescaping the nickname. setCoverUrl is its
 * only setter.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class StarRank implements Serializable {
    private static final long serialVersionUID = 118194238705234055L;
    @SerializedName("finance")
    private Finance mFinance;
    @SerializedName("rank")
    private long mRank;
    @SerializedName("_id")
    private long mId;
    @SerializedName("live")
    private boolean mIsLive;
    @SerializedName("num")
    private long mNum;
    @SerializedName("nick_name")
    private String mNickName;
    /**
     * The key pic feeds mPicUrl (getPicUrl), while pic_url feeds mCoverUrl (getCoverUrl); swapping
     * the key strings swaps which url each getter returns.
     */
    @SerializedName("pic")
    private String mPicUrl;
    @SerializedName("live_type")
    private int    mLiveType;
    @SerializedName("priv")
    private int mPriv;
    @SerializedName("pic_url")
    private String mCoverUrl;

    @SerializedName("star")
    private Star mStar;

    @SerializedName("v_type")
    private int mVtype;

    public Finance getFinance() {
        // A null mFinance yields a new Finance on each call without storing it, so changes made to
        // the returned object are lost and two calls return different instances; getStar behaves
        // the same way for a null mStar.
        return mFinance == null ? new Finance() : mFinance;
    }

    public long getId() {
        return mId;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public long getNum() {
        return mNum;
    }

    public String getNickName() {
        return StringUtils.unescapeHtml(mNickName);
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public long getRank() {
        return mRank;
    }

    public int getLiveType() {
        return mLiveType;
    }

    public Star getStar() {
        return mStar == null ? new Star() : mStar;
    }
    public int getPriv() {
        return mPriv;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }
    public void setCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
    }

    public int getVtype() {
        return mVtype;
    }

    public static class Star implements Serializable{

        private static final long serialVersionUID = -1196149723697096052L;
        @SerializedName("room_id")
        private long mRoomId;

        public long getRoomId() {
            return mRoomId;
        }

    }
}
