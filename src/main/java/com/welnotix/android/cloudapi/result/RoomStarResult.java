/*
 * Holds a live-room response decoded by Gson. The top-level data object groups the room, its host
 * user with star and family details, a recommended viewer, a mute record, microphone info, a
 * stream id, a force-kiss message and a fan group. Each nested class maps JSON keys to fields
 * through SerializedName, or through the field name itself where there is no annotation. Some
 * getters build a default object and store it, so later calls see it; others return a fresh
 * default on every call and leave the field null. Several text getters HTML-unescape on each read,
 * so the stored values stay as received.
 */
package com.welnotix.android.cloudapi.result;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomStarResult extends BaseResult {
    private static final long serialVersionUID = 2930520080318255050L;

    /**
     * Room: one live room as the server describes it. Only some fields have setters (star id, pull
     * urls, heat, liveness, extension settings and a few others); the rest change only through
     * Gson.
     */
    public static class Room implements Serializable {
        private static final long serialVersionUID = 840370057849129072L;

        /**
         * The room id is read from the _id key, while the star id comes separately from
         * xy_star_id.
         */
        @SerializedName("_id")
        private long roomId;

        @SerializedName("xy_star_id")
        private long mStarId;

        @SerializedName("stream_id")
        private String streamId;

        /**
         * No annotation, so Gson reads the key title as written; the same holds for heat,
         * hot_card_effect, single_streams and showing.
         */
        private String title;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("pic_url")
        private String mPicUrl;

        @SerializedName("app_pic_url")
        private String mAppPicUrl;

        /**
         * Boxed Integer so an absent audit_app_pic_status stays null rather than 0; the getter
         * below turns null into 0 for callers.
         */
        @SerializedName("audit_app_pic_status")
        private Integer mAuditAppPicStatus;

        @SerializedName("audit_app_pic_url")
        private String mAuditAppPicUrl;

        @SerializedName("message")
        private String mMessage;

        @SerializedName(value = "greetings")
        private String mGreetings;


        @SerializedName(value = "song_price")
        private long mSongPrice;

        /**
         * Only presence matters, because isRoomLimit tests for non-null: a delivered "" or "0"
         * gives true, and a missing key gives false.
         */
        @SerializedName("room_limit")
        private String mRoomLimit;

        @SerializedName("plebs_shield")
        private boolean plebs_shield;

        /**
         * The initializer survives parsing when the key is absent, because Gson builds Room
         * through its no-arg constructor before filling fields; only a delivered extension_type
         * replaces modeUnset.
         */
        @SerializedName(value = "extension_type")
        private int extension_type = LiveCommonData.modeUnset;

        @SerializedName(value = "extension_room_id")
        private long extension_room_id;

        @SerializedName(value = "multi_room_extension_type")
        private int multi_room_extension_type;

        @SerializedName(value = "visiter_count")
        private int mVisitorCount;

        /**
         * Read by getHeat, getRealHeat and getFakeVisitorCount, and written by Gson, setHeat and
         * the fallback inside getHeat.
         */
        private long heat;

        @SerializedName(value = "live")
        private boolean isLive;

        @SerializedName("live_id")
        private String mLiveId;

        @SerializedName("pull_urls")
        private PullUrls pullUrls;


        @SerializedName("timestamp")
        private long timeStamp;

        @SerializedName("position")
        private Location location;

        private boolean hot_card_effect;

        @SerializedName("temp")
        private boolean mTemp;

        /**
         * Filled from the live_end_time key despite its name; getLeaveMessageTime returns it
         * unchanged.
         */
        @SerializedName("live_end_time")
        private long mLeaveMessageTime;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("total_live_sec")
        private long mTotalLiveSec;

        /**
         * Kept as raw text; getTotalRankSwitch turns it into a boolean.
         */
        @SerializedName("total_rank_switch")
        private String totalRankSwitch;

        @SerializedName("mic_switch")
        private boolean mMicSwitch;

        @SerializedName("v_type")
        private int v_type;

        @SerializedName("chat_limit")
        private int mChatLimit;
        @SerializedName(value = "nick_format")
        private String mNickFormat;
        @SerializedName(value = "voice_type")
        private int voice_type;

        /**
         * Each entry pairs a uid with its own set of pull urls; null when the key is absent.
         */
        private List<SignalPkStream> single_streams;

        @SerializedName("live_type")
        private int liveType;

        /**
         * Package-private, unlike the other fields, and read from the found_time_str key.
         */
        @SerializedName("found_time_str")
        String found_time;

        /**
         * PullUrls: stream addresses in three formats plus a profile flag. Its fields carry no
         * annotations, so the JSON keys are flv_url, rtmp_url, hls_url and high_profile.
         */
        public static class PullUrls implements Serializable {
            private String flv_url;
            private String rtmp_url;
            private String hls_url;
            private boolean high_profile;

            public boolean isHigh_profile() {
                return high_profile;
            }

            public void setHigh_profile(boolean high_profile) {
                this.high_profile = high_profile;
            }

            public String getFlv_url() {
                return flv_url;
            }

            public String getHls_url() {
                return hls_url;
            }

            public String getRtmp_url() {
                return rtmp_url;
            }

            public void setFlv_url(String flv_url) {
                this.flv_url = flv_url;
            }

            public void setRtmp_url(String rtmp_url) {
                this.rtmp_url = rtmp_url;
            }

            public void setHls_url(String hls_url) {
                this.hls_url = hls_url;
            }
        }

        /**
         * Read and written through isShowing and setShowing; Gson fills it only if the JSON
         * carries a showing key.
         */
        private boolean showing;

        public long getRoomId() {
            return roomId;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }

        public String getStreamId() {
            return streamId;
        }

        public void setStreamId(String streamId) {
            this.streamId = streamId;
        }

        public String getTitle() {
            return title;
        }

        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            mNickName = nickName;
        }

        public String getPic() {
            return mPic;
        }

        public void setPic(String pic) {
            mPic = pic;
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public String getAppPicUrl() {
            return mAppPicUrl;
        }

        /**
         * 直播封面图审核状态
         */
        public int getAuditAppPicStatus() {
            return mAuditAppPicStatus == null ? 0 : mAuditAppPicStatus;
        }

        public String getAuditAppPicUrl() {
            return mAuditAppPicUrl;
        }

        public void setAppPicUrl(String mAppPicUrl) {
            this.mAppPicUrl = mAppPicUrl;
        }

        public String getMessage() {
            // Unescapes on every call, so mMessage itself keeps its HTML entities; null input is
            // left to StringUtils.unescapeHtml.
            return StringUtils.unescapeHtml(mMessage);
        }


        public long getSongPrice() {
            return mSongPrice;
        }

        public String getGreetings() {
            // When StringUtils.isEmpty reports the greeting empty, the outer DEFAULT_GREETINGS
            // text is returned as is, without unescaping; otherwise the server greeting is
            // unescaped.
            return StringUtils.isEmpty(mGreetings) ? DEFAULT_GREETINGS : StringUtils.unescapeHtml(mGreetings);
        }

        public boolean isRoomLimit() {
            return this.mRoomLimit != null;
        }

        public boolean isLive() {
            return isLive;
        }

        public void setLive(boolean isLive) {
            this.isLive = isLive;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public Location getLocation() {
            return location;
        }

        public boolean getPlebs_shield() {
            return plebs_shield;
        }

        public String getLiveId() {
            return mLiveId;
        }

        public long getStarId() {
            return mStarId;
        }

        public void setStarId(long starId) {
            this.mStarId = starId;
        }

        // Falls back to 100 and keeps it when no heat was delivered
        public long getHeat() {
            // Because the fallback is written back, getRealHeat and getFakeVisitorCount report 100
            // once this has run, but 0 before it; a server heat of 0 cannot be told apart
            // afterwards.
            if (this.heat == 0) {
                this.heat = 100;
            }
            return this.heat;
        }

        public int getFakeVisitorCount() {
            // Built from heat, not from visiter_count, which getRealVisitorCount returns. The long
            // is narrowed by a plain cast, so heat 150 gives 150, and values above
            // Integer.MAX_VALUE wrap.
            return (int) this.heat;
        }

        public int getRealVisitorCount() {
            return this.mVisitorCount;
        }

        public int getLiveType() {
            return liveType;
        }

        public void setLiveType(int liveType) {
            this.liveType = liveType;
        }

        public long getRealHeat() {
            // Returns the field without the 100 fallback, unless getHeat has already stored it.
            return this.heat;
        }

        public boolean isHot_card_effect() {
            return hot_card_effect;
        }

        public void setHeat(long heat) {
            this.heat = heat;
        }

        public void setHot_card_effect(boolean hot_card_effect) {
            this.hot_card_effect = hot_card_effect;
        }

        public PullUrls getPullUrls() {
            // Creates and stores an empty PullUrls when none was delivered, so the same instance
            // comes back on later calls and callers need no null check; its urls are then null.
            if (pullUrls == null) {
                pullUrls = new PullUrls();
            }
            return pullUrls;
        }

        public void setPullUrls(PullUrls pullUrls) {
            this.pullUrls = pullUrls;
        }

        public boolean getTemp() {
            return mTemp;
        }

        public long getLeaveMessageTime() {
            return mLeaveMessageTime;
        }

        /**
         * May return null, unlike User.getFinance, which substitutes a new Finance.
         */
        public Finance getFinance() {
            return mFinance;
        }

        public void setFinance(Finance finance) {
            mFinance = finance;
        }

        public long getTotalLiveSec() {
            return mTotalLiveSec;
        }

        public void setSingle_streams(List<SignalPkStream> single_streams) {
            this.single_streams = single_streams;
        }

        public List<SignalPkStream> getSingle_streams() {
            // May return null; unlike getPullUrls, no default list is created.
            return single_streams;
        }

        public boolean getTotalRankSwitch() {
            // True only for the exact text "1"; "0", "true", " 1", empty and null all give false.
            if (!TextUtils.isEmpty(totalRankSwitch) && "1".equals(totalRankSwitch)) {
                return true;
            } else {
                return false;
            }
        }

        public int getChatLimit() {
            return mChatLimit;
        }

        public boolean isMicSwitch() {
            return mMicSwitch;
        }

        public boolean isShowing() {
            return showing;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public void setV_type(int v_type) {
            this.v_type = v_type;
        }

        public int getStarVtype() {
            return v_type;
        }

        public void setExtension_type(int extension_type) {
            this.extension_type = extension_type;
        }

        public int getExtension_type() {
            return extension_type;
        }

        public void setExtension_room_id(long extension_room_id) {
            this.extension_room_id = extension_room_id;
        }

        public long getExtension_room_id() {
            return extension_room_id;
        }

        public void setMulti_room_extension_type(int multi_room_extension_type) {
            this.multi_room_extension_type = multi_room_extension_type;
        }

        public int getMulti_room_extension_type() {
            return multi_room_extension_type;
        }

        public String getNickFormat() {
            return mNickFormat;
        }

        public void setVoice_type(int voice_type) {
            this.voice_type = voice_type;
        }

        public int getVoice_type() {
            return voice_type;
        }

        public String getFound_time() {
            return found_time;
        }

        public void setFound_time(String found_time) {
            this.found_time = found_time;
        }
    }


    /**
     * SignalPkStream: one entry of single_streams. uid is boxed, so an absent uid stays null, and
     * getPullUrls may also return null because no default is created.
     */
    public static class SignalPkStream implements Serializable {
        private Long uid;
        private Room.PullUrls pullUrls;

        public Long getUid() {
            return uid;
        }

        public Room.PullUrls getPullUrls() {
            return pullUrls;
        }
    }

    /**
     * Recommend: the object under recomm, a viewer with nickname, picture, number, vip levels,
     * finance, guard flag, medals and a hidden flag.
     */
    public static class Recommend implements Serializable {
        private static final long serialVersionUID = 840370012849129072L;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("pic")
        private String mPic;

        @SerializedName("mm_no")
        private long mCuteNum;

        @SerializedName("vip")
        private int mVip;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("_id")
        private long mId;

        /**
         * 0可视用户 1隐身用户
         */
        @SerializedName("is_hidden")
        private int mHidden;

        @SerializedName("ttl")
        private long mTTl;

        @SerializedName("is_guard")
        private boolean mIsGuard;

        @SerializedName(value = "m_vip")
        private int mMVip;

        @SerializedName(value = "m_vip_icon_id")
        private int mMvipIconId;

        /**
         * Returned directly by getMedalList, so callers see and share this array; null when the
         * key is absent.
         */
        @SerializedName(value = "medal_list")
        private int[] mMedalList;

        public void setMVip(int mvip) {
            this.mMVip = mvip;
        }

        public String getNickName() {
            return mNickName;
        }

        public String getPic() {
            return mPic;
        }

        public long getCuteNum() {
            return mCuteNum;
        }

        public Finance getFinance() {
            return mFinance;
        }

        public long getId() {
            return mId;
        }

        public long getTTL() {
            return mTTl;
        }

        public boolean isHidden() {
            // Only the value 1 counts as hidden; 0 and any other number, such as 2, read as
            // visible.
            return mHidden == 1;
        }

        public boolean isGuard() {
            return mIsGuard;
        }

        public int getMVip() {
            return mMVip;
        }

        public int getMvipIconId() {
            return mMvipIconId;
        }

        public int[] getMedalList() {
            return mMedalList;
        }
    }

    /**
     * ShutUp: the shutup object, a ttl plus the user record it carries.
     */
    public static class ShutUp implements Serializable {
        private static final long serialVersionUID = 840370012849129072L;

        @SerializedName("ttl")
        private long mTTL;

        @SerializedName("user_info")
        private UserInfo mUserInfo;

        public long getTTL() {
            return mTTL;
        }

        public UserInfo getUserInfo() {
            return mUserInfo;
        }
    }

    /**
     * MicInfo: the mic_info object, with a user record, a pull url, an apply count and a connect
     * time.
     */
    public static class MicInfo implements Serializable {
        private static final long serialVersionUID = 840370012849129072L;

        @SerializedName("user_info")
        private UserInfo mUserInfo;

        @SerializedName("pull_url")
        private String mPullUrl;

        @SerializedName("apply_count")
        private int mApplyCount;

        @SerializedName("connect_time")
        private long mConnectTime;

        public UserInfo getUserInfo() {
            return mUserInfo;
        }

        public String getPullUrl() {
            return mPullUrl;
        }

        public int getApplyCount() {
            return mApplyCount;
        }

        public long getConnectTime() {
            return mConnectTime;
        }
    }

    /**
     * Star: the star object inside User, holding day rank, broker, a gift_week array and a room
     * id, all read straight from their keys.
     */
    public static class Star implements Serializable {
        @SerializedName("day_rank")
        private long mDayRank;

        @SerializedName(value = "broker")
        private long broker;

        @SerializedName(value = "gift_week")
        private long[] mGiftWeek;

        public long getBroker() {
            return broker;
        }

        public void setBroker(long broker) {
            this.broker = broker;
        }

        @SerializedName("room_id")
        private long mRoomId;

        public long getDayRank() {
            return mDayRank;
        }

        public long getRoomId() {
            return mRoomId;
        }

        public long[] getGiftWeek() {
            return mGiftWeek;
        }
    }

    public static class Leaders implements Serializable {

        private static final long serialVersionUID = -2924226071959088373L;

        @SerializedName("count")
        private int mCount;

        public int getCount() {
            return mCount;
        }

    }

    public static class StarFamily implements Serializable {

        private static final long serialVersionUID = 5058950290635899002L;

        @SerializedName("_id")
        private long mId;

        @SerializedName("family_name")
        private String mFamilyName;

        @SerializedName("family_notice")
        private String mFamilyNotice;

        @SerializedName("family_pic")
        private String mFamilyPic;

        @SerializedName("leader_id")
        private long mLeaderId;

        @SerializedName("lastmodif")
        private long mLastModify;

        @SerializedName("badge_name")
        private String mBadgeName;

        @SerializedName("week_support")
        private int mWeekSupport;

        @SerializedName("member_count")
        private int mMemberCount;

        @SerializedName("star_count")
        private int mStarCount;

        @SerializedName("rank_num")
        private int mRankNum;

        @SerializedName("rank_cost")
        private int mRankCost;

        @SerializedName("rank_support")
        private int mRankSupport;

        @SerializedName("status")
        private int mStatus;

        @SerializedName("leaders")
        private Leaders mLeaders;

        @SerializedName("timestamp")
        private long mTimeStamp;

        /**
         * Badge name, family name and notice are unescaped on each read; the picture and every
         * number return as stored.
         */
        public String getBadgeName() {
            return StringUtils.unescapeHtml(mBadgeName);
        }

        public String getFamilyName() {
            return StringUtils.unescapeHtml(mFamilyName);
        }

        public String getFamilyNotice() {
            return StringUtils.unescapeHtml(mFamilyNotice);
        }

        public long getId() {
            return mId;
        }

        public int getMemberCount() {
            return mMemberCount;
        }

        public int getRankCost() {
            return mRankCost;
        }

        public int getRankNum() {
            return mRankNum;
        }

        public int getRankSupport() {
            return mRankSupport;
        }

        public String getFamilyPic() {
            return this.mFamilyPic;
        }

        public int getStatus() {
            return this.mStatus;
        }

        public int getWeekSupport() {
            return mWeekSupport;
        }

        public int getStarCount() {
            return mStarCount;
        }

        public long getLastModify() {
            return mLastModify;
        }

        public long getLeaderId() {
            return mLeaderId;
        }

        public Leaders getLeaders() {
            // When leaders was absent, a new Leaders is built on each call and not stored, so
            // getCount reads 0 and any change made to it is lost.
            return this.mLeaders == null ? new Leaders() : this.mLeaders;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }
    }

    /**
     * User: the host profile under user. getFinance, getStar and getDecorator create a new object
     * per call without storing it, while getTag and getLocation store what they create.
     */
    public static class User implements Serializable {

        private static final long serialVersionUID = 3221819882193366153L;

        @SerializedName("nick_name")
        private String mNickName;

        @SerializedName("pic")
        private String mPicUrl;

        @SerializedName("sex")
        private int mSex;

        @SerializedName("location")
        private String mLocation;

        @SerializedName("finance")
        private Finance mFinance;

        @SerializedName("mm_no")
        private long mCuteNum;

        @SerializedName("_id")
        private long mId;

        @SerializedName("constellation")
        private int mConstellation;

        @SerializedName("meme_total")
        private long mMemeTotal;

        @SerializedName("vip")
        private int mVip;

        @SerializedName("priv")
        private int mPriv;

        @SerializedName("star")
        private Star mStar;

        @SerializedName("tag")
        private Map<String, Integer> mTag;

        @SerializedName("decorator")
        private UserInfo.DressUpInfo decorator;

        @SerializedName("broker_verified")
        private boolean canShareStar;

        @SerializedName("followers")
        private long mFollowersCount;

        @SerializedName("family")
        private StarFamily mStarFamily;

        public boolean isCanShareStar() {
            return canShareStar;
        }

        public UserInfo.DressUpInfo getDecorator() {
            return decorator == null ? new UserInfo.DressUpInfo() : decorator;
        }

        public long getCuteNum() {
            return mCuteNum;
        }

        public long getMemeTotal() {
            return mMemeTotal;
        }

        public long getId() {
            return mId;
        }

        public StarFamily getFamily() {
            return mStarFamily;
        }

        public String getLocation() {
            if (StringUtils.isEmpty(mLocation)) {
                // Stores the fixed fallback text in the field, so from then on this user reports
                // it as the location, including in later JSON output.
                mLocation = "西瓜星球";
            }
            return mLocation;
        }

        public String getNickName() {
            return StringUtils.unescapeHtml(mNickName);
        }

        public String getPicUrl() {
            return mPicUrl;
        }

        public int getSex() {
            return mSex;
        }

        public Finance getFinance() {
            return mFinance == null ? new Finance() : mFinance;
        }

        public int getType() {
            // Returns the priv value; there is no separate type field.
            return mPriv;
        }

        public Star getStar() {
            return mStar == null ? new Star() : mStar;
        }

        public Map<String, Integer> getTag() {
            // The stored empty map is shared by later calls, so entries a caller puts into it
            // persist on this User.
            if (mTag == null) {
                mTag = new HashMap<String, Integer>();
            }
            return mTag;
        }

        public int getConstellation() {
            return mConstellation;
        }

        public VipType getVipType() {
            // Linear match of mVip against each VipType value; a vip number with no matching
            // constant yields VipType.NONE.
            for (VipType e : VipType.values()) {
                if (e.getValue() == mVip)
                    return e;
            }
            return VipType.NONE;
        }

        public void setVipType(VipType vipType) {
            // Stores only the numeric value; a null vipType throws NullPointerException.
            mVip = vipType.getValue();
        }

        public void setFollowersCount(Long count) {
            // The Long is auto-unboxed into a long field, so passing null throws
            // NullPointerException.
            this.mFollowersCount = count;
        }

        public long getFollowersCount() {
            return mFollowersCount;
        }

        public void setId(long id) {
            mId = id;
        }

        public void setNickName(String nickName) {
            mNickName = nickName;
        }

        public void setPicUrl(String picUrl) {
            mPicUrl = picUrl;
        }

        public void setCuteNum(long cuteNum) {
            mCuteNum = cuteNum;
        }

    }

    /**
     * GroupInfo: the group_info object, fields one-to-one with keys and plain accessors; Gson
     * parses the fans_list object keys into Integer, so a non-numeric key fails parsing.
     */
    public static class GroupInfo implements Serializable {
        @SerializedName("_id")
        private int _id;
        @SerializedName("group_name")
        private String group_name;
        @SerializedName("status")
        private int status;
        @SerializedName("intimate")
        private float intimate;
        @SerializedName("intimate_t")
        private float intimate_t;
        @SerializedName("reason")
        private String reason;
        @SerializedName("star_id")
        private int star_id;
        @SerializedName("group_des")
        private String group_des;
        @SerializedName("member_count")
        private int member_count;
        @SerializedName("star_name")
        private String star_name;
        @SerializedName("fans_list")
        private Map<Integer, Integer> fans_list;
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("rank")
        private String rank;

        public int get_id() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public void setGroup_name(String group_name) {
            this.group_name = group_name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public float getIntimate() {
            return intimate;
        }

        public void setIntimate(float intimate) {
            this.intimate = intimate;
        }

        public float getIntimate_t() {
            return intimate_t;
        }

        public void setIntimate_t(float intimate_t) {
            this.intimate_t = intimate_t;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public int getStar_id() {
            return star_id;
        }

        public void setStar_id(int star_id) {
            this.star_id = star_id;
        }

        public String getGroup_des() {
            return group_des;
        }

        public void setGroup_des(String group_des) {
            this.group_des = group_des;
        }

        public int getMember_count() {
            return member_count;
        }

        public void setMember_count(int member_count) {
            this.member_count = member_count;
        }

        public String getStar_name() {
            return star_name;
        }

        public void setStar_name(String star_name) {
            this.star_name = star_name;
        }

        public Map<Integer, Integer> getFans_list() {
            return fans_list;
        }

        public void setFans_list(Map<Integer, Integer> fans_list) {
            this.fans_list = fans_list;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }
    }

    /**
     * Data: the object under data. getRoom, getUser, getMicInfo, getRecommend and getShutUp return
     * a new empty object per call when the key was missing, without storing it, so changes made to
     * that default are lost. getmGroupInfo instead stores what it creates. getForceKiss and
     * getStreamId may return null.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = -3701944129473370941L;

        @SerializedName("room")
        private Room mRoom;

        public User getUser() {
            return mUser == null ? new User() : mUser;
        }

        @SerializedName("user")
        private User mUser;

        @SerializedName("recomm")
        private Recommend mRecommend;

        @SerializedName("shutup")
        private ShutUp mShutUp;

        @SerializedName("mic_info")
        private MicInfo mMicInfo;

        @SerializedName("stream_id")
        private String streamId;

        @SerializedName("force_kiss")
        private Message.ForceKissBean mForceKiss;

        @SerializedName("group_info")
        private GroupInfo mGroupInfo;

        public String getStreamId() {
            return streamId;
        }

        public void setStreamId(String streamId) {
            this.streamId = streamId;
        }

        public Data() {
        }

        public MicInfo getMicInfo() {
            return mMicInfo == null ? new MicInfo() : mMicInfo;
        }

        public Room getRoom() {
            return mRoom == null ? new Room() : mRoom;
        }

        public void setRoom(Room room) {
            this.mRoom = room;
        }

        public Recommend getRecommend() {
            return mRecommend == null ? new Recommend() : mRecommend;
        }

        public ShutUp getShutUp() {
            return mShutUp == null ? new ShutUp() : mShutUp;
        }

        public Message.ForceKissBean getForceKiss() {
            return mForceKiss;
        }

        public GroupInfo getmGroupInfo() {
            // Stores the new GroupInfo, so later calls return the same instance; its numbers start
            // at 0 and its strings and map at null.
            if (null == mGroupInfo){
                mGroupInfo  =new GroupInfo();
            }
            return mGroupInfo;
        }

        public void setmGroupInfo(GroupInfo mGroupInfo) {
            this.mGroupInfo = mGroupInfo;
        }

        /**
         * Same effect as setRoom; both write mRoom.
         */
        public void setmRoom(Room mRoom) {
            this.mRoom = mRoom;
        }

        public void setUser(User mUser) {
            this.mUser = mUser;
        }
    }

    @SerializedName("data")
    private Data mData;

    public Data getData() {
        // Passes mData and Data.class to ReflectUtils.getOrCreate; setData replaces the field
        // directly.
        return ReflectUtils.getOrCreate(mData, Data.class);
    }

    public void setData(Data data) {
        mData = data;
    }

    @Override
    public String toString() {
        // Output follows the current field values, which getters such as getHeat or getLocation
        // may already have changed.
        return JSONUtils.toJson(this);
    }
    /**
     * Fallback greeting for Room.getGreetings; the nested Room reads this private outer constant
     * directly.
     */
    private static final String DEFAULT_GREETINGS = "欢迎来到我的直播间，喜欢我的朋友可以点右上角关注我哦！";
}
