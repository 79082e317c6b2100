/*
 * Sign-in status read from the response: current streak, total days, whether a reset is due,
 * whether sign-in is already done, and the double-reward flag. Only double_reward has a setter;
 * the other fields are filled only by Gson and default to 0 or false when absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 签到信息接口输出数据
 */
public class SignInfoResult extends BaseResult {

	private static final long serialVersionUID = -4835016417029271033L;
	/** 当前连续签到天数 **/
	@SerializedName("current_days")
	private int currentDays;
	/** 累计签到天数 **/
	@SerializedName("qiandao_days")
	private int qiandaoDays;
	/**
	 * 是否达成双倍领取条件 false-未达成，true-达成
	 */
	@SerializedName("double_reward")

	private boolean double_reward;
	/**
	 * Stays false when "double_reward" is absent.
	 */
	public boolean isDouble_reward() {
		return double_reward;
	}

	public void setDouble_reward(boolean double_reward) {
		this.double_reward = double_reward;
	}

	/** 重新开始 **/
	@SerializedName("need_reset")
	private boolean needReset;
	/** 是否已签到 **/
	@SerializedName("already_qiandao")
	private boolean alreadyQiandao;

	public boolean isNeedReset() {
		return needReset;
	}

	public int getCurrentDays() {
		return currentDays;
	}

	public int getQiandaoDays() {
		return qiandaoDays;
	}

	public boolean isAlreadyQiandao() {
		return alreadyQiandao;
	}

}
