/*
 * Describes the free gifts a user can receive. It holds three eligibility flags and a nested
 * FreeGiftStatus with a gift amount and a StatusMap of eight per-task state codes. Getters for the
 * nested objects pass through ReflectUtils.getOrCreate, while the flags are plain booleans that
 * stay false when their keys are absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

/** 益币赠送的礼物信息 **/
public class MyFreeGiftInfoResult extends BaseResult{

	private static final long serialVersionUID = -228714521708769457L;
	
	/**
	 * Field names differ from the keys: new_user becomes isNewUser, can_receive_speak becomes
	 * isSpeak and can_receive_follow becomes isFollowReward.
	 */
	@SerializedName("new_user")
	private boolean isNewUser;

	@SerializedName("can_receive_speak")
	private boolean isSpeak;
	
	@SerializedName("can_receive_follow")
	private boolean isFollowReward;
	
	@SerializedName("my_free_gift")
	private FreeGiftStatus freeGiftStatus;

	/**
	 * Goes through ReflectUtils.getOrCreate rather than returning the field directly; getStatusMap does the
	 * same for its map.
	 */
	public FreeGiftStatus getFreeGiftStatus() {
		return ReflectUtils.getOrCreate(this.freeGiftStatus, FreeGiftStatus.class);
	}

	public boolean isFollowReward() {
		return isFollowReward;
	}

	public boolean isNewUser() {
		return isNewUser;
	}
	
	public boolean isSpeak() {
		return isSpeak;
	}
	
	/**
	 * The "my_free_gift" object: an amount plus the nested "status_map" object.
	 */
	public static class FreeGiftStatus implements Serializable{
		
		private static final long serialVersionUID = 7249257537768164599L;

		@SerializedName("amount")
		private int amount;
		
		@SerializedName("status_map")
		private StatusMap statusMap;
		
		
		public int getAmount() {
			return this.amount;
		}


		public StatusMap getStatusMap() {
			return ReflectUtils.getOrCreate(this.statusMap, StatusMap.class);
		}
	}
	
	/** 各种状态图 **/
	public static class StatusMap implements Serializable{
		
		private static final long serialVersionUID = -8928045792242122759L;

		/** 每天登陆状态 **/
		@SerializedName("login_status")
		private int login_status;
		
		/** 看播10分钟状态 **/
		@SerializedName("view_10mins_status")
		private int view_10mins_status;
		
		/** 看播20分钟状态 **/
		@SerializedName("view_20mins_status")
		private int view_20mins_status;
		
		/** 弹幕 **/
		@SerializedName("speak_status")
		private int speak_status;
		
		/** 关注状态 **/
		@SerializedName("follow_status")
		private int follow_status;
		
		/** 新用户登陆状态 **/
		@SerializedName("new_user_login_status")
		private int new_user_login_status;
		
		/** 看播5分钟状态 **/
		@SerializedName("view_5mins_status")
		private int view_5mins_status;
		
		/** 看播30分钟状态 **/
		@SerializedName("view_30mins_status")
		private int view_30mins_status;

		/**
		 * Getter names differ from the fields: login_status is read through getLoginState,
		 * view_5mins_status through getTime5State, and the 10, 20 and 30 minute states likewise.
		 * new_user_login_status is read through getNewUserState.
		 */
		public int getLoginState(){
			return this.login_status;
		}
		
		public int getTime5State(){
			return this.view_5mins_status;
		}
		
		public int getTime10State(){
			return this.view_10mins_status;
		}
		
		public int getTime20State(){
			return this.view_20mins_status;
		}
		
		public int getTime30State(){
			return this.view_30mins_status;
		}
		
		public int getNewUserState(){
			return this.new_user_login_status;
		}
		public int getSpeakState(){
			return this.speak_status;
		}
		public int getFollowState(){
			return this.follow_status;
		}
		
	}
}
