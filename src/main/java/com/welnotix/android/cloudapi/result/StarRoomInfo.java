/*
 * Holds a host's room profile and a set of UI display switches, and presents the host through
 * ChatUserInfo wherever a chat user is expected. Constructors fill identity, live state,
 * statistics and finance. The display flags all start false and change only through setters. Most
 * flags and fields have two accessor spellings that read and write the same field, so the two may
 * be mixed freely. The overrides map ChatUserInfo's members onto host data, with the role fixed to
 * star and the VIP type to none. RoomExtraInfo holds optional preview and jump details, attached
 * by the longest constructor or by setRoomExtraInfo.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.modules.live.LiveCommonData;

import java.io.Serializable;

public class StarRoomInfo extends ChatUserInfo implements Serializable {

	private long mStarId;

	private long mRoomId;

	private boolean mIsLive;

	/**
	 * No constructor sets this, so it stays 0 until setmFavStarId is called.
	 */
	private long mFavStarId;

	private int mConstellation;

	private String mPicUrl;

	private String mCoverUrl;

	private String mNickName;

	private String mLocation;

	private int mLiveType;

	/**
	 * No constructor takes this value, so it reads 0 until setmSex. Both getSex and getmSex return
	 * it.
	 */
	private int mSex;

	private int mStarLevel;

	private int mVtype;

	private Finance mFinance;

	/**
	 * 是否显示预约
	 */
	private boolean mShowNearEntryRoom = false;

	/**
	 * 是否显示签到
	 */
	private boolean mShowSignGift = false;

	/**
	 * 是否显示聊天
	 */
	private boolean mShowChatInput = false;

	/**
	 * 是否显示送礼
	 */
	private boolean mShowSendGift = false;

	/**
	 * 是否显示免费礼物
	 */
	private boolean mShowFreeGift = false;

	/**
	 * 是否显示红包
	 */
	private boolean mShowRedPacket = false;

	/**
	 * Unlike the other display flags, it has a single accessor pair, getShowWithNew and
	 * setShowWithNew.
	 */
	private boolean mShowWithNew = false;
	/**
	 * 签到入口是否显示双开图标
	 */
	private boolean mShowSignGiftDoubleIcon = false;

	/**
	 * Filled from the love_group constructor argument.
	 */
	private long mFollowers;

	/**
	 * Raw count as passed to the constructor. getRealVisiterCount returns it unchanged, while
	 * getVisiterCount passes it through APIConfig.computeRetryDelay first.
	 */
	private int mVisitorCount;
	/**
	 * 扩展类型，默认未设置
	 */
	private int extensionType = LiveCommonData.modeUnset;
	/**
	 * 房间号预览功能id
	 */
	private long previewId;

	/**
	 * 房间扩展信息
	 */
	private RoomExtraInfo roomExtraInfo;

	/**
	 * @param isLive        当前主播是否在开播
	 * @param roomId        当前主播的房间号ID
	 * @param searchStarId  当前主播的明星Id
	 * @param headPic       当前主播头像
	 * @param coverUrl      bg背景
	 * @param starName      当前主播明星名称
	 * @param constellation 星座
	 * @param priceYear     未使用
	 * @param city          城市
	 * @param visitors      真实访客数量
	 * @param star_level    主播明星等级
	 * @param love_group    关注数
	 * @param vtype         虚拟用户类型
	 * @param livetype      聊天室类型
	 * @param finance       财富信息
	 * @param extensionType 附加类型
	 * @param roomExtraInfo 房间扩展信息
	 */
	public StarRoomInfo(boolean isLive, long roomId, long searchStarId, String headPic, String coverUrl,
						String starName, int constellation, int priceYear, String city,
						int visitors, int star_level, long love_group, int vtype, int livetype, Finance finance,
						int extensionType, RoomExtraInfo roomExtraInfo) {
		// Delegates to the sixteen-argument constructor, which sets every shared field plus
		// extensionType. It then attaches roomExtraInfo, the only field this overload adds.
		this(isLive, roomId, searchStarId, headPic, coverUrl,
				starName, constellation, priceYear, city, visitors, star_level, love_group, vtype, livetype, finance, extensionType);
		this.roomExtraInfo = roomExtraInfo;
	}

	/**
	 * @param isLive
	 *            当前主播是否在开播
	 * @param roomId
	 *            当前主播的房间号ID
	 * @param searchStarId
	 *            当前主播的明星Id
	 * @param headPic
	 *            当前主播头像
	 * @param coverUrl bg背景
	 * @param starName
	 *            当前主播明星名称
	 * @param constellation
	 *            星座
	 * @param priceYear
	 *            未使用
	 * @param city
	 *            城市
	 * @param visitors
	 *            真实访客数量
	 * @param star_level 主播明星等级
	 * @param love_group 关注数
	 * @param vtype 虚拟用户类型
	 * @param livetype  聊天室类型
	 *
	 */
	public StarRoomInfo(boolean isLive, long roomId, long searchStarId, String headPic,String coverUrl,
						String starName, int constellation, int priceYear, String city,
						int visitors, int star_level, long love_group,int vtype , int livetype, Finance finance) {
		// This overload never assigns extensionType, so it keeps its initializer value,
		// LiveCommonData.modeUnset, and roomExtraInfo stays null. The display flags, mFavStarId
		// and mSex are left at their defaults too.
		mIsLive = isLive;
		mRoomId = roomId;
		mStarId = searchStarId;
		mPicUrl = headPic;
		mCoverUrl = coverUrl;
		mNickName = starName;
		mConstellation = constellation;
		mLocation = city;
		mVisitorCount = visitors;
		mStarLevel = star_level;
		mFollowers = love_group;
		mVtype = vtype;
		mLiveType = livetype;
		mFinance = finance;
	}

	public StarRoomInfo(boolean isLive, long roomId, long searchStarId, String headPic, String coverUrl,
						String starName, int constellation, int priceYear, String city,
						int visitors, int star_level, long love_group,int vtype , int livetype, Finance finance, int extensionType){
		mIsLive = isLive;
		mRoomId = roomId;
		mStarId = searchStarId;
		mPicUrl = headPic;
		mCoverUrl = coverUrl;
		mNickName = starName;
		mConstellation = constellation;
		mLocation = city;
		mVisitorCount = visitors;
		mStarLevel = star_level;
		mFollowers = love_group;
		mVtype = vtype;
		mLiveType = livetype;
		mFinance = finance;
		// Overwrites the modeUnset default. The field initializer runs before this constructor
		// body.
		this.extensionType = extensionType;
	}

	/**
	 * Does not return the stored count. It returns APIConfig.computeRetryDelay applied to
	 * mVisitorCount. Use getRealVisiterCount for the raw value.
	 */
	public int getVisiterCount() {
		return APIConfig.computeRetryDelay(mVisitorCount);
	}

	public boolean getIsLive() {
		return mIsLive;
	}

	public long getRoomId() {
		return mRoomId;
	}

	public long getStarId() {
		return mStarId;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public String getCoverUrl() {
		return mCoverUrl;
	}

	public String getNickName() {
		return mNickName;
	}

	public int getConstellation() {
		return mConstellation;
	}

	/**
	 * getShowSignGiftDoubleIcon, ismShowSignGiftDoubleIcon and their two setters all act on the
	 * same field. The same doubling holds for the near-entry, chat-input, sign-gift, send-gift,
	 * free-gift and red-packet flags, so a change made through one name is seen through the other.
	 */
	public boolean getShowSignGiftDoubleIcon() {
		return mShowSignGiftDoubleIcon;
	}

	public void setShowSignGiftDoubleIcon(final boolean mShowSignGiftDoubleIcon) {
		this.mShowSignGiftDoubleIcon = mShowSignGiftDoubleIcon;
	}

	public boolean ismShowSignGiftDoubleIcon() {
		return mShowSignGiftDoubleIcon;
	}

	public void setmShowSignGiftDoubleIcon(final boolean mShowSignGiftDoubleIcon) {
		this.mShowSignGiftDoubleIcon = mShowSignGiftDoubleIcon;
	}

	public int getRealVisiterCount() {
		return mVisitorCount;
	}

	public void setShowNearEntry(boolean mNearEntry) {
		this.mShowNearEntryRoom = mNearEntry;
	}

	public boolean getShowNearEntry() {
		return this.mShowNearEntryRoom;
	}

	public boolean ismShowNearEntryRoom() {
		return mShowNearEntryRoom;
	}

	public void setmShowNearEntryRoom(final boolean mNearEntry) {
		this.mShowNearEntryRoom = mNearEntry;
	}

	public boolean getShowWithNew() {
		return mShowWithNew;
	}

	public void setShowWithNew(final boolean showWithNew) {
		mShowWithNew = showWithNew;
	}

	public boolean getShowChatInput() {
		return mShowChatInput;
	}

	public void setShowChatInput(final boolean mShowChatInput) {
		this.mShowChatInput = mShowChatInput;
	}

	public boolean ismShowChatInput() {
		return mShowChatInput;
	}

	public void setmShowChatInput(final boolean mShowChatInput) {
		this.mShowChatInput = mShowChatInput;
	}

	public boolean getShowSignGift() {
		return mShowSignGift;
	}

	public void setShowSignGift(final boolean mShowSignGift) {
		this.mShowSignGift = mShowSignGift;
	}

	public boolean ismShowSignGift() {
		return mShowSignGift;
	}

	public void setmShowSignGift(final boolean mShowSignGift) {
		this.mShowSignGift = mShowSignGift;
	}

	public boolean getShowSendGift() {
		return mShowSendGift;
	}

	public void setShowSendGift(final boolean mShowSendGift) {
		this.mShowSendGift = mShowSendGift;
	}

	public boolean ismShowSendGift() {
		return mShowSendGift;
	}

	public void setmShowSendGift(final boolean mShowSendGift) {
		this.mShowSendGift = mShowSendGift;
	}

	public boolean getShowFreeGift() {
		return mShowFreeGift;
	}

	public void setShowFreeGift(final boolean mShowFreeGift) {
		this.mShowFreeGift = mShowFreeGift;
	}

	public boolean ismShowFreeGift() {
		return mShowFreeGift;
	}

	public void setmShowFreeGift(final boolean mShowFreeGift) {
		this.mShowFreeGift = mShowFreeGift;
	}

	public boolean getShowRedPacket() {
		return mShowRedPacket;
	}

	public void setShowRedPacket(final boolean mShowRedPacket) {
		this.mShowRedPacket = mShowRedPacket;
	}

	public boolean ismShowRedPacket() {
		return mShowRedPacket;
	}

	public void setmShowRedPacket(final boolean mShowRedPacket) {
		this.mShowRedPacket = mShowRedPacket;
	}


	public int getStarLevel() {
		return mStarLevel;
	}

	public int getVtype() {
		return mVtype;
	}

	public Finance getFinance() {
		return mFinance;
	}

	/**
	 * Always NONE, whatever this object holds.
	 */
	@Override
	public VipType getVipType() {
		return VipType.NONE;
	}

	@Override
	public String getUserPic() {
		return getPicUrl();
	}

	/**
	 * Constant role: always the value of UserRole.STAR.
	 */
	@Override
	public int getType() {
		return UserRole.STAR.getValue();
	}

	@Override
	public String getName() {
		return getNickName();
	}

	/**
	 * The ChatUserInfo id is the star id, not the room id. Code that needs the room must call
	 * getRoomId.
	 */
	@Override
	public long getId() {
		return getStarId();
	}

	/**
	 * Widens the int star level to the long that the overridden method returns.
	 */
	@Override
	public long getLevel() {
		return getStarLevel();
	}

	@Override
	public String getLocation() {
		return mLocation;
	}

	public int getLiveType() {
		return mLiveType;
	}

	/**
	 * Returns the same value as getRoomId. The short getters above have no setters; this
	 * m-prefixed family adds one for each field.
	 */
	public long getmRoomId() {
		return mRoomId;
	}

	public void setmRoomId(long mRoomId) {
		this.mRoomId = mRoomId;
	}

	public long getmStarId() {
		return mStarId;
	}

	public void setmStarId(long mStarId) {
		this.mStarId = mStarId;
	}

	public boolean ismIsLive() {
		return mIsLive;
	}

	public void setmIsLive(boolean mIsLive) {
		this.mIsLive = mIsLive;
	}

	public long getmFavStarId() {
		return mFavStarId;
	}

	public void setmFavStarId(long mFavStarId) {
		this.mFavStarId = mFavStarId;
	}

	@Override
	public int getmConstellation() {
		return mConstellation;
	}

	@Override
	public void setmConstellation(int mConstellation) {
		this.mConstellation = mConstellation;
	}

	public String getmPicUrl() {
		return mPicUrl;
	}

	public void setmPicUrl(String mPicUrl) {
		this.mPicUrl = mPicUrl;
	}

	public String getmCoverUrl() {
		return mCoverUrl;
	}

	public void setmCoverUrl(String mCoverUrl) {
		this.mCoverUrl = mCoverUrl;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmLocation() {
		return mLocation;
	}

	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public int getmLiveType() {
		return mLiveType;
	}

	public void setmLiveType(int mLiveType) {
		this.mLiveType = mLiveType;
	}

	public int getmVisitorCount() {
		return mVisitorCount;
	}

	public void setmVisitorCount(int mVisitorCount) {
		this.mVisitorCount = mVisitorCount;
	}

	public int getmStarLevel() {
		return mStarLevel;
	}

	public void setmStarLevel(int mStarLevel) {
		this.mStarLevel = mStarLevel;
	}

	public long getmFollowers() {
		return mFollowers;
	}

	/**
	 * Takes an int, although the field and getmFollowers are long. The value is widened on
	 * assignment, so larger counts can only come in through a constructor.
	 */
	public void setmFollowers(int mFollowers) {
		this.mFollowers = mFollowers;
	}

	public int getmVtype() {
		return mVtype;
	}

	public void setmVtype(int mVtype) {
		this.mVtype = mVtype;
	}

	/**
	 * Replaces the finance object given at construction. getFinance and getmFinance both read this
	 * field.
	 */
	@Override
	public void setmFinance(Finance mFinance) {
		this.mFinance = mFinance;
	}

	/**
	 * Still LiveCommonData.modeUnset if the fifteen-argument constructor was used and
	 * setExtensionType was never called.
	 */
	public int getExtensionType() {
		return extensionType;
	}

	public void setExtensionType(int extensionType) {
		this.extensionType = extensionType;
	}

	@Override
	public int getSex() {
		return mSex;
	}

	@Override
	public int getmSex() {
		return mSex;
	}

	@Override
	public void setmSex(int mSex) {
		this.mSex = mSex;
	}

	@Override
	public Finance getmFinance() {
		return mFinance;
	}

	/**
	 * Starts at 0, because no constructor sets it.
	 */
	public long getPreviewId() {
		return previewId;
	}

	public void setPreviewId(long previewId) {
		this.previewId = previewId;
	}

	public RoomExtraInfo getRoomExtraInfo() {
		return roomExtraInfo;
	}

	public void setRoomExtraInfo(RoomExtraInfo roomExtraInfo) {
		this.roomExtraInfo = roomExtraInfo;
	}

	/**
	 * Optional extras for a room. enter_from starts as an empty string, origin_room_id as 0 and
	 * isPreviewMode as false. The jump, popup and gift-dialog fields start null or false.
	 */
	public static class RoomExtraInfo implements Serializable{
        /**
         * 预览房间入口来源
         * */

		private String enter_from="";

		/**
		 * 预览房间原始roomId
		 */
        private Long origin_room_id=0L;
		/**
		 * 是否是预览模式房间
		 */
		private boolean isPreviewMode = false;

		private String imJumpAction;

		private String imJumpUrl;

		private boolean notifyGiftDialog;

		private String openPopupWebviewUrl;

		public String getEnter_from() {
			return enter_from;
		}

		public void setEnter_from(String enter_from) {
			this.enter_from = enter_from;
		}

		/**
		 * Boxed Long: it starts at 0, but setOrigin_room_id accepts null, so unboxing the result
		 * can throw NullPointerException.
		 */
		public Long getOrigin_room_id() {
			return origin_room_id;
		}

		public void setOrigin_room_id(Long origin_room_id) {
			this.origin_room_id = origin_room_id;
		}

		public boolean isPreviewMode() {
			return isPreviewMode;
		}

		public void setPreviewMode(boolean previewMode) {
			isPreviewMode = previewMode;
		}

		public String getImJumpAction() {
			return imJumpAction;
		}

		public void setImJumpAction(String imJumpAction) {
			this.imJumpAction = imJumpAction;
		}

		public String getImJumpUrl() {
			return imJumpUrl;
		}

		public void setImJumpUrl(String imJumpUrl) {
			this.imJumpUrl = imJumpUrl;
		}

		public boolean isNotifyGiftDialog() {
			return notifyGiftDialog;
		}

		public void setNotifyGiftDialog(boolean notifyGiftDialog) {
			this.notifyGiftDialog = notifyGiftDialog;
		}

		public String getOpenPopupWebviewUrl() {
			return openPopupWebviewUrl;
		}

		public void setOpenPopupWebviewUrl(String openPopupWebviewUrl) {
			this.openPopupWebviewUrl = openPopupWebviewUrl;
		}
	}
}
