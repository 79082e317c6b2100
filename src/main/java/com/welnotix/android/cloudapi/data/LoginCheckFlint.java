/*
 * Holds login limits that Gson reads from JSON. Each field starts at a built-in default that stays
 * when the key is missing: scene type 2, protocol type 3, agreement version 1.0, phone length 11,
 * and minimum lengths 1 and 6. Only the protocol type is computed, because getLoginPprotocolType
 * lets channel_config override it for listed channels. Every other getter returns its field as
 * stored.
 */
package com.welnotix.android.cloudapi.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

/**
 * 登录需要的控制字段 变量名需要固定 服务器下发
 */
public class LoginCheckFlint {
	@SerializedName("sceneType")
	private int sceneType = 2;

	@SerializedName("login_protocol_type")
	private int loginPprotocolType = 3;

	@SerializedName("agreement_version")
	private float agreement_version = 1.0f;

	@SerializedName("phoneNumberLength")
	private int phoneNumberLength = 11;//输入手机号码的位数

	@SerializedName("memeNumberMinLength")
	private int memeNumberMinLength = 1;//梦号输入控制最短位数

	@SerializedName("memePasswordMinLength")
	private int memePasswordMinLength = 6;//梦号密码最短位数

	private ChannelConfig channel_config = null;

	public float getAgreement_version() {
		return agreement_version;
	}

	public ChannelConfig getChannel_config() {
		return channel_config;
	}

	public int getLoginPprotocolType() {
		// Splits channel_name on commas and compares each piece exactly with the current business
		// channel, with no trimming. For channel_name "a,b" and current channel "b", the result is
		// channel_config.login_protocol_type. For "a, b", the piece " b" does not match "b". The
		// first matching piece returns.
		if (channel_config != null && !TextUtils.isEmpty(channel_config.channel_name)) {
			String currentChannel = EnvironmentUtils.getBusinessChannel();
			String[] channel_names = channel_config.channel_name.split(",");
			for (String name : channel_names) {
				if (currentChannel.equals(name)) {
					return channel_config.login_protocol_type;
				}
			}
		}
		// Reached when there is no usable config or no piece matched, and returns the deserialized
		// value, or 3 when none was sent.
		return loginPprotocolType;
	}

	public int getMemeNumberMinLength() {
		return memeNumberMinLength;
	}

	public int getMemePasswordMinLength() {
		return memePasswordMinLength;
	}

	public int getPhoneNumberLength() {
		return phoneNumberLength;
	}

	public int getSceneType() {
		return sceneType;
	}

	public void setAgreement_version(float agreement_version) {
		this.agreement_version = agreement_version;
	}

	public void setChannel_config(ChannelConfig channel_config) {
		this.channel_config = channel_config;
	}

	public void setLoginPprotocolType(int loginPprotocolType) {
		this.loginPprotocolType = loginPprotocolType;
	}

	public void setMemeNumberMinLength(int memeNumberMinLength) {
		this.memeNumberMinLength = memeNumberMinLength;
	}

	public void setMemePasswordMinLength(int memePasswordMinLength) {
		this.memePasswordMinLength = memePasswordMinLength;
	}

	public void setPhoneNumberLength(int phoneNumberLength) {
		this.phoneNumberLength = phoneNumberLength;
	}

	public void setSceneType(int sceneType) {
		this.sceneType = sceneType;
	}

	class ChannelConfig {
		String channel_name;
		int login_protocol_type;

		public String getChannel_name() {
			return channel_name;
		}

		public int getLogin_protocol_type() {
			return login_protocol_type;
		}

		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}

		public void setLogin_protocol_type(int login_protocol_type) {
			this.login_protocol_type = login_protocol_type;
		}
	}
}
