/*
 * Holds tuning values for a health bar and for bullet input, which Gson fills from the annotated
 * keys. Each field starts at a default that stays when the key is missing, for example bullet_cd
 * 100, a 5000 ms merge window and a merge length of 10. Getters return the values unchanged, and
 * setters store any value without range checks.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

/**
 * 打怪兽血条管控依赖的静态变量
 */
public class MonsterBloodFlint {
	/**
	 * 血条布局第一阶段占比
	 */
	@SerializedName("oneStage")
	private float oneStage = 0.5f;
	/**
	 * 血条布局第二阶段占比
	 */
	@SerializedName("towStage")
	private float towStage = 0.2f;
	/**
	 * 血条闪动下降百分比
	 */
	@SerializedName("redBloodFlash")
	private float redBloodFlash = 0.1f;
	/**
	 * 子弹连续滑动间隔
	 */
	@SerializedName("bullet_cd")
	private long bullet_cd = 100;

	/**
	 * 子弹滑动扩大倍数
	 */
	@SerializedName("amplificationFactor")
	private float amplificationFactor = 1.0f;

	/**
	 * 子弹合并消息的的时间窗口单位是毫秒
	 */
	@SerializedName("report_time_duration")
	private long report_time_duration = 5000;
	/**
	 * 子弹合并消息的的时间长度
	 */
	@SerializedName("report_max_length")
	private int report_max_length = 10;

	public float getAmplificationFactor() {
		return amplificationFactor;
	}
	public long getBullet_cd() {
		return bullet_cd;
	}
	public float getOneStage() {
		return oneStage;
	}
	public float getRedBloodFlash() {
		return redBloodFlash;
	}
	public int getReport_max_length() {
		return report_max_length;
	}
	public long getReport_time_duration() {
		return report_time_duration;
	}
	public float getTowStage() {
		return towStage;
	}

	public void setAmplificationFactor(float amplificationFactor) {
		this.amplificationFactor = amplificationFactor;
	}
	
	public void setBullet_cd(long bullet_cd) {
		this.bullet_cd = bullet_cd;
	}
	public void setOneStage(float oneStage) {
		this.oneStage = oneStage;
	}

	public void setRedBloodFlash(float redBloodFlash) {
		this.redBloodFlash = redBloodFlash;
	}

	public void setReport_max_length(int report_max_length) {
		this.report_max_length = report_max_length;
	}

	public void setReport_time_duration(long report_time_duration) {
		this.report_time_duration = report_time_duration;
	}
	public void setTowStage(float towStage) {
		this.towStage = towStage;
	}
}
