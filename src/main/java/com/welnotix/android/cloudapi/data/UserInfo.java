/*
 * Holds a user's profile as parsed by Gson. Each @SerializedName maps a server key to a field, and
 * unannotated fields are matched by their own names. Most getters return the stored value, but
 * several turn raw codes into richer values: mPriv and mVip are looked up in UserRole and VipType,
 * nick and room-entry names are HTML-unescaped, and the level is derived from Finance through
 * LevelUtils. Nested objects and lists are handled in one of two ways: some are created lazily and
 * kept (finance, detail info, youth mode, labels, the MM number list), others are replaced by a
 * fresh default on each call (star, decorator).
 */
package com.welnotix.android.cloudapi.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户相关实体 存储用户信息
 */
public class UserInfo implements Serializable {
    /**
     * The value of mVipHiding that means hidden; isVipHiding compares against it and setVipHiding
     * writes 1 or 0.
     */
    private static final int VIP_HIDING = 1;
    private static final int COMMON_VIP = 1;
    private static final int SUPER_VIP = 2;
    /**
     * Fixed so that Java serialization keeps accepting stored instances after compatible field
     * changes; changing it makes previously serialized UserInfo objects fail to deserialize.
     */
    private static final long serialVersionUID = -4933488622519862721L;

    /**
     * The -1 survives as the "not given" value when the JSON omits the key, because Gson runs this
     * class's no-argument constructor and so keeps field initializers.
     */
    @SerializedName("constellation")
    private int mConstellation = -1;
    @SerializedName("_id")
    private long mId; // 用户ID
    @SerializedName("nick_name")
    private String mNickName; // 昵称
    @SerializedName("user_name")
    private String mUserName; // 账户名
    @SerializedName("location")
    private String mLocation; // 地区
    @SerializedName("pic")
    private String mPicUrl; // 头像地址
    /**
     * Raw role code; getPrivType maps it onto a UserRole constant.
     */
    @SerializedName("priv")
    private int mPriv; // 用户角色
    /**
     * Defaults to -1 for the same reason as mConstellation, until the JSON or setSex supplies a
     * value.
     */
    @SerializedName("sex")
    private int mSex = -1; // 性别
    @SerializedName("stature")
    private int mStature = 0;
    /**
     * Raw VIP code; getVipType and setVipType convert between it and VipType.
     */
    @SerializedName("vip")
    private int mVip; // VIP信息
    /**
     * Only 1 means hidden; any other number reads as not hidden in isVipHiding.
     */
    @SerializedName("vip_hiding")
    private int mVipHiding; // 隐身
    @SerializedName("vip_expires")
    private long mVipExpires; // VIP到期时间戳
    @SerializedName("qd")
    private String qd;         //渠道
    @SerializedName("via")
    private String via;         // 登录渠道
    /**
     * Compared with System.currentTimeMillis in isWithinSevenDays, so it must be in milliseconds
     * for that check to hold.
     */
    @SerializedName("timestamp")
    private long mTimeStamp;   //时间戳
    @SerializedName("finance")
    private Finance mFinance;   //财富信息
    @SerializedName("star")
    private Star mStar;     //明星信息
    @SerializedName("family")
    private Family mFamily;   //家族
    @SerializedName("labels")
    private List<String> mLabels; // 标签类型
    @SerializedName("access_token")
    private String token; // 访问令牌

    /**
     * Stays true when the key is missing, since the initializer runs before Gson fills the fields.
     */
    @SerializedName("enabled_app_push")
    private boolean enabled_app_push = true; // 应用推送开关 (默认true)
    @SerializedName("is_promoter")
    private boolean mIsPromoter;
    @SerializedName("m_vip")
    private int mMVip;
    @SerializedName("enter_info")
    private String mEnterRoomName;      //进房间显示信息
    @SerializedName("enter_info_bg")
    private int mEnterRoomNameBg;       //进房间背景id

    @SerializedName("identity_auth")
    private boolean identityAuth; //是否实名认证
    /**
     * 是否首次登陆
     */
    @SerializedName("first_login")
    private boolean mFirstLogin;
    //是否回本
    @SerializedName("recoup_flag")
    private boolean mRecoupFlag;

    @SerializedName("pcard")
    private int mPCard;

    @SerializedName("rank")
    private String mRank;      //用户最高排名
    @SerializedName("bean_rank")
    private String mBeanRank;

    /**
     * 用户对应的MM号列表
     */
    @SerializedName("mm_nos")
    private List<Long> mCuteIdList;

    /**
     * 用户对应的MM号（只有一个）
     */
    @SerializedName("mm_no")
    private long mCuteId;
    private DressUpInfo decorator;
    private String channel;
    private int hosterType;
    private boolean be_on_tv;
    @SerializedName("detail_info")
    private DetailInfo detailInfo;
    private int assistant_remind;
    /**
     * assistant and cash_out are boxed Booleans, so they are null when the key is missing, unlike
     * primitive flags that fall back to false.
     */
    private Boolean assistant;
    private Boolean cash_out;
    @SerializedName("chat_frame")
    private int mChatFrame;    //聊天框
    @SerializedName("category_verify")
    private CategoryInfo categoryVerify;
    private YoungthMode youth;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("real_authed")
    private int real_authed; // 实名认证状态

    @SerializedName("real_name")
    private String realName;	// 真实姓名

    @SerializedName("master")
    private int master; // 主持人状态

    private int bank_info_verify;

    private boolean __isNewUser;//是否是新用户 本地临时变量
    @SerializedName("position")
    private Location position;
    @SerializedName("pick_star")
    private Integer pickStar = 0;//是否被哪个主播选中过

    //是否发过礼物判断首充
    @SerializedName("room_cost")
    private boolean firstSendGift;

    private GuildData guild;


    public int getHosterType() {
        return hosterType;
    }

    public void setHosterType(int hosterType) {
        this.hosterType = hosterType;
    }

    public Boolean getAssistant() {
        return assistant;
    }

    public void setAssistant(Boolean assistant) {
        this.assistant = assistant;
    }

    public int getAssistant_remind() {
        return assistant_remind;
    }

    public void setAssistant_remind(int assistant_remind) {
        this.assistant_remind = assistant_remind;
    }

    public CategoryInfo getCategoryVerify() {
        return categoryVerify;
    }
     /**
      * Drops the family reference; getFamily returns null afterwards until setFamily or a new
      * parse supplies one.
      */
     public void exitFamily(){
         mFamily = null;
     }

    public void setCategoryVerify(CategoryInfo categoryVerify) {
        this.categoryVerify = categoryVerify;
    }

    public GuildData getGuild() {
        return guild;
    }

    public void setGuild(GuildData guild) {
        this.guild = guild;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getIdentityAuth() {
        return identityAuth;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIdentityAuth(Boolean identityAuth) {
        this.identityAuth = identityAuth;
    }

    public Boolean getCash_out() {

        return cash_out;
    }

    public void setCash_out(Boolean cash_out) {
        this.cash_out = cash_out;
    }


    public Integer getPickStar() {
        return pickStar;
    }

    public boolean isNewUser() {
        return __isNewUser;
    }


    public void setNewUser(boolean isNewUser) {
        this.__isNewUser = isNewUser;
    }

    public int getRealAuthed() {
        return real_authed;
    }

    public void setRealAuthed(int real_authed) {
        this.real_authed = real_authed;
    }

    public boolean getFirstLogin() {
        return mFirstLogin;
    }

    public int getPriv() {
        return mPriv;
    }

    /**
     * Scans UserRole in declaration order and returns the first constant whose value equals mPriv;
     * a code with no match yields UserRole.NONE instead of null.
     */
    public UserRole getPrivType() {
        for (UserRole userRole : UserRole.values()) {
            if (userRole.getValue() == mPriv) {
                return userRole;
            }
        }
        return UserRole.NONE;
    }

    /**
     * Same lookup as getPrivType, but over VipType: if mVip holds a code that no VipType carries,
     * the result is VipType.NONE.
     */
    public VipType getVipType() {
        for (VipType vipType : VipType.values()) {
            if (vipType.getValue() == mVip) {
                return vipType;
            }
        }
        return VipType.NONE;
    }

    /**
     * 设置vip类型
     */
    public void setVipType(VipType no) {
        // The argument must not be null. Only its numeric value is kept, so getVipType later
        // returns whichever constant first carries that value.
        mVip = no.getValue();
    }

    /**
     * 是否在隐身期间
     *
     * @return 隐身返回true
     */
    public boolean isVipHiding() {
        // Only the exact value 1 counts; 0, 2 or negative codes all read as not hidden.
        return mVipHiding == VIP_HIDING;
    }

    /**
     * 设置vip隐身状态
     */
    public void setVipHiding(boolean hiding) {
        // Normalises the flag to the 1/0 codes that isVipHiding expects.
        this.mVipHiding = hiding ? 1 : 0;
    }

    /**
     * 获取VIP到期时间戳
     */
    public long getVipExpires() {
        return mVipExpires;
    }

    /**
     * 设置VIP到期时间戳
     */
    public void setVipExpires(long vipExpireTime) {
        this.mVipExpires = vipExpireTime;
    }

    public String getAddress() {
        return mAddress;
    }

    public long getId() {
        return mId;
    }

    public String getNickName() {
        // Unescaping runs only if the first ';' sits after index 0, as in "a&amp;b" (first ';' at
        // index 5). A null, empty or ';'-free name is returned as stored, and so is one whose
        // first ';' is at index 0.
        if (!TextUtils.isEmpty(mNickName) && mNickName.indexOf(";") > 0) {
            return StringUtils.unescapeHtml(mNickName);
        }
        return mNickName;
    }

    public void setNickName(String value) {
        mNickName = value;
    }

    /**
     * Sets only the single MM number; mCuteIdList is left unchanged.
     */
    public void setCuteNum(long cuteNum) {
        mCuteId = cuteNum;
    }

    public List<Long> getCuteNumList() {
        // Creates and stores an empty list on first access, so callers never get null and items
        // they add stay in this object.
        if (mCuteIdList == null) {
            mCuteIdList = new ArrayList<Long>();
        }
        return mCuteIdList;
    }

    public void setCuteNumList(List<Long> cuteNumList) {
        mCuteIdList = cuteNumList;
    }

    public long getCuteNum() {
        return mCuteId;
    }

    public int getMaster() {
        return master;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String value) {
        mLocation = value;
    }

    public String getPicUrl() {
        return ReflectUtils.getOrCreate(mPicUrl, String.class);
    }

    public void setPicUrl(String value) {
        mPicUrl = value;
    }

    public int getSex() {
        return mSex;
    }

    public int getConstellation() {
        return mConstellation;
    }

    public void setConstellation(int value) {
        mConstellation = value;
    }

    public Family getFamily() {
        return mFamily;
    }

    public void setFamily(Family value) {
        mFamily = value;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setSex(int sex) {
        mSex = sex;
    }

    public int getStature() {
        return mStature;
    }

    public void setStature(int value) {
        mStature = value;
    }

    public String getToken() {
        return token;
    }

    public Finance getFinance() {
        // Creates and keeps an empty Finance when none was parsed, so later calls and getLevel see
        // the same object.
        if (mFinance == null) {
            mFinance = new Finance();
        }
        return mFinance;
    }

    public void setFinance(Finance finance) {
        this.mFinance = finance;
    }

    public int getLevel() {
        // getFinance never returns null, so LevelUtils always receives a Finance object; the level
        // it reports is narrowed to int by the cast.
        return (int) LevelUtils.getLevelInfo(getFinance()).getLevel();
    }

    public Star getStar() {
        // When no star was parsed, each call returns a new default Star that is not stored, so
        // changes made to it are lost and two calls give different objects.
        return mStar == null ? new Star() : mStar;
    }

    public DetailInfo getDetailInfo() {
        // Lazily created and stored, like getFinance, leaving mobile null and mobile_bind false.
        if (detailInfo == null) {
            detailInfo = new DetailInfo();
        }
        return this.detailInfo;
    }

    public void setDetailInfo(DetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }

    public boolean isEnabled_app_push() {
        return enabled_app_push;
    }

    public void setEnabled_app_push(boolean enabled_app_push) {
        this.enabled_app_push = enabled_app_push;
    }

    public List<String> getLabels() {
        // Same lazy creation as getCuteNumList, so callers never get null.
        if (mLabels == null) {
            mLabels = new ArrayList<String>();
        }
        return mLabels;
    }

    public void setToken(String rongToken) {
        token = rongToken;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public boolean isPromoter() {
        return mIsPromoter;
    }

    public int getMVip() {
        return mMVip;
    }

    public boolean isWithinSevenDays() {
        // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits in an int. A mTimeStamp three
        // days old gives 259,200,000, below the limit, so true. The default 0 gives a difference
        // of decades, so false. A timestamp in the future gives a negative difference and also
        // true.
        return (System.currentTimeMillis() - mTimeStamp) < 7 * 24 * 3600 * 1000;
    }

    public String getEnterRoomName() {
        // Unlike getNickName, this always unescapes, whatever the text contains.
        return StringUtils.unescapeHtml(mEnterRoomName);
    }

    public void setEnterRoomName(String enterRoomName) {
        this.mEnterRoomName = enterRoomName;
    }

    public int getEnterRoomNameBg() {
        return mEnterRoomNameBg;
    }

    public void setEnterRoomNameBg(int enterRoomNameBg) {
        this.mEnterRoomNameBg = enterRoomNameBg;
    }

    public boolean isBe_on_tv() {
        return this.be_on_tv;
    }

    public void setBe_on_tv(boolean be_on_tv) {
        this.be_on_tv = be_on_tv;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean ismRecoupFlag() {
        return mRecoupFlag;
    }

    public int getmPCard() {
        return mPCard;
    }

    public void setmPCard(int mPCard) {
        this.mPCard = mPCard;
    }

    public String getmRank() {
        return mRank;
    }

    public String getBeanRank() {
        return mBeanRank;
    }

    public DressUpInfo getDecorator() {
        // A missing decorator yields a fresh DressUpInfo on each call that is not stored; its
        // defaults make getOrnaments_guard_first true and both strings null.
        return decorator == null ? new DressUpInfo() : decorator;
    }

    public void setDecorator(DressUpInfo decorator) {
        this.decorator = decorator;
    }

    public int getChatFrame() {
        return mChatFrame;
    }

    public YoungthMode getYouth() {
        // Created once and stored, so status changes made through the returned object persist.
        if (youth == null) {
            youth = new YoungthMode();
        }
        return youth;
    }

    public void setYouth(YoungthMode youth) {
        this.youth = youth;
    }

    public boolean isOpenYounth() {
        // Open means status 1; a newly created YoungthMode has status 0, so a user without youth
        // data reads as not open.
        return getYouth().status == 1;
    }

    public boolean hasSetYouthPassWord() {   //是否已经设置过青少年密码
        // Ensures youth exists just as getYouth does, then applies the same status == 1 test as
        // isOpenYounth, so the two methods always agree.
        if (youth == null) {
            youth = new YoungthMode();
        }
        return youth.status == 1;
    }

    public int getBank_info_verify() {
        return bank_info_verify;
    }

    public void setBank_info_verify(int bank_info_verify) {
        this.bank_info_verify = bank_info_verify;
    }

    public String getQd() {
        return qd;
    }

    public String getVia() {
        return via;
    }

    public void setQd(String qd) {
        this.qd = qd;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public boolean gethaveSendGift() {
        // Returns the value read from room_cost or written by setFirstSendGift.
        return firstSendGift;
    }

    public void setFirstSendGift(boolean firstSendGift) {
        this.firstSendGift = firstSendGift;
    }

    public Location getPosition() {
        return position;
    }

    public void setPosition(Location position) {
        this.position = position;
    }

    /**
     * Nested under detail_info; getDetailInfo supplies an empty instance when the JSON lacks one.
     */
    public static class DetailInfo implements Serializable {
        private String mobile;
        private boolean mobile_bind;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public boolean isMobile_bind() {
            return mobile_bind;
        }

        public void setMobile_bind(boolean mobile_bind) {
            this.mobile_bind = mobile_bind;
        }
    }

    public static class CategoryInfo implements Serializable {
        private String name;
        private String pos_txt;
        private String pos_img;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPos_txt() {
            return pos_txt;
        }

        public void setPos_txt(String pos_txt) {
            this.pos_txt = pos_txt;
        }

        public String getPos_img() {
            return pos_img;
        }

        public void setPos_img(String pos_img) {
            this.pos_img = pos_img;
        }
    }

    /**
     * Youth-mode state; a status of 1 is read as on by isOpenYounth and hasSetYouthPassWord.
     */
    public static class YoungthMode implements Serializable {
        private int status;
        private String password = "";

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }


    public static class DressUpInfo implements Serializable {
        /**
         * Stored as an int flag and starts at 1, so a missing key reads as true in
         * getOrnaments_guard_first.
         */
        private int ornaments_guard_first = 1;
        @SerializedName("curr_bubble")
        private String feedBackground;
        @SerializedName("curr_ornaments")
        private String headSvga;

        public String getFeedBackground() {
            return feedBackground;
        }

        public String getHeadSvga() {
            return headSvga;
        }

        public boolean getOrnaments_guard_first() {
            // Only 1 maps to true; 0 or any other code gives false.
            return ornaments_guard_first == 1 ? true : false;
        }

    }

    /**
     * 明星信息
     */
    public static class Star implements Serializable {

        @SerializedName("timestamp")
        private long mTimeStamp; // 时间戳
        @SerializedName("room_id")
        private long mRoomId; // 房间ID

        private String profit_ratio_id;             //当前分成id
        private double profit_ratio;                //当前分成比例
        private int profit_ratio_status;            //当前分成状态
        private int profit_ratio_type;              //当前分成类型
        /**
         * Upcoming split settings; null when the JSON has no next object, so callers must check
         * before use.
         */
        private StaNextProfit next;

        /**
         * Fixed so that serialized Star objects stay readable after compatible changes.
         */
        private static final long serialVersionUID = -3201959233846225464L;

        public double getProfit_ratio() {
            return profit_ratio;
        }

        public String getProfit_ratio_id() {
            return profit_ratio_id;
        }

        public int getProfit_ratio_status() {
            return profit_ratio_status;
        }

        public int getProfit_ratio_type() {
            return profit_ratio_type;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public long getRoomId() {
            return mRoomId;
        }

        public StaNextProfit getNext() {
            return next;
        }

        public void setProfit_ratio(double profit_ratio) {
            this.profit_ratio = profit_ratio;
        }

        public void setProfit_ratio_id(String profit_ratio_id) {
            this.profit_ratio_id = profit_ratio_id;
        }

        public void setProfit_ratio_status(int profit_ratio_status) {
            this.profit_ratio_status = profit_ratio_status;
        }

        public void setProfit_ratio_type(int profit_ratio_type) {
            this.profit_ratio_type = profit_ratio_type;
        }

        public void setNext(StaNextProfit next) {
            this.next = next;
        }
    }

    /**
     * Mirrors Star's profit_ratio fields for the pending split and adds profit_ratio_timestamp for
     * when it takes effect.
     */
    public static class StaNextProfit implements Serializable {


        private String profit_ratio_id;             //下次分成id
        private double profit_ratio;             //下次分成比例
        private int profit_ratio_status;         //下次分成状态
        private int profit_ratio_type;            //下次分成类型
        private long profit_ratio_timestamp;         //下次分成生效时间

        public double getProfit_ratio() {
            return profit_ratio;
        }

        public String getProfit_ratio_id() {
            return profit_ratio_id;
        }

        public int getProfit_ratio_status() {
            return profit_ratio_status;
        }

        public int getProfit_ratio_type() {
            return profit_ratio_type;
        }

        public long getProfit_ratio_timestamp() {
            return profit_ratio_timestamp;
        }

        public void setProfit_ratio(double profit_ratio) {
            this.profit_ratio = profit_ratio;
        }

        public void setProfit_ratio_id(String profit_ratio_id) {
            this.profit_ratio_id = profit_ratio_id;
        }

        public void setProfit_ratio_status(int profit_ratio_status) {
            this.profit_ratio_status = profit_ratio_status;
        }

        public void setProfit_ratio_type(int profit_ratio_type) {
            this.profit_ratio_type = profit_ratio_type;
        }


        public void setProfit_ratio_timestamp(long profit_ratio_timestamp) {
            this.profit_ratio_timestamp = profit_ratio_timestamp;
        }
    }

    /**
     * Wraps the guild object; guild_priv is returned as the raw code, with no lookup.
     */
    public static class GuildData implements Serializable {
        private int guild_priv;

        public int getGuild_priv() {
            return guild_priv;
        }

        public void setGuild_priv(int guild_priv) {
            this.guild_priv = guild_priv;
        }
    }
}
