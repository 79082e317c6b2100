/*
 * Carries a user's love-group task progress, wrapping a single Data object read from the "data"
 * key of the server reply alongside whatever BaseResult holds. Data exposes the intimacy score
 * with its overall and daily caps, the level, four task status flags, and the fifth task's
 * progress and cap, each through plain getters and setters.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class LoveGroupTaskInfoResult extends BaseResult {

	/**
	 * Left null when the reply has no "data" object, so getmData can return null.
	 */
	@SerializedName("data")
	private Data mData;

	/**
	 * For a reply of {"data":{"intimate":12.5,"intimate_top":100}}, getmData().getIntimate()
	 * returns 12.5 and getIntimate_top() returns 100.0.
	 */
	public Data getmData() {
		return mData;
	}

	public void setmData(Data mData) {
		this.mData = mData;
	}

	/**
	 * An inner class, not static, so each Data instance keeps a reference to the
	 * LoveGroupTaskInfoResult that encloses it; it does not implement Serializable.
	 */
	public class Data {

		/**
		 * The record id is kept as a string, read from "_id" and exposed through get_id.
		 */
		@SerializedName("_id")
		private String _id;

		/** 当前分值（亲密度） */
		@SerializedName("intimate")
		private float intimate;

		/** 分值上限（需要亲密度） */
		@SerializedName("intimate_top")
		private float intimate_top;

		/** 等级 */
		@SerializedName("level")
		private int level;

		/** 当日分值 */
		@SerializedName("day_intimate")
		private float day_intimate;

		/** 当日分值上限 */
		@SerializedName("day_intimate_top")
		private float day_intimate_top;

		/** 任务一是否完成  0未完成  1完成 */
		@SerializedName("task1_into_room")
		private int task1_into_room;

		/** 任务二是否完成  0未完成  1完成 */
		@SerializedName("task2_nofree_status")
		private int task2_nofree_status;

		/** 任务四是否完成  0未完成  1完成  弹幕发言 */
		@SerializedName("task4_talk_status")
		private int task4_talk_status;

		/** 任务五是否完成  0未完成  1完成 */
		@SerializedName("task5_finish_status")
		private int task5_finish_status;

		/** 任务五分值上限 */
		@SerializedName("task5_intimate_top")
		private float task5_intimate_top;

		/** 任务五当前进度 */
		@SerializedName("task5_process")
		private float task5_process;

		/** 最后更新时间戳 */
		@SerializedName("timestamp")
		private long timestamp;

		public float getDay_intimate() {
			return day_intimate;
		}

		public float getDay_intimate_top() {
			return day_intimate_top;
		}

		public float getIntimate() {
			return intimate;
		}

		public float getIntimate_top() {
			return intimate_top;
		}

		public int getLevel() {
			return level;
		}

		/**
		 * The task flags are ints holding 0 or 1 rather than booleans, so a completion check reads
		 * getTask1_into_room() == 1.
		 */
		public int getTask1_into_room() {
			return task1_into_room;
		}

		public int getTask2_nofree_status() {
			return task2_nofree_status;
		}

		public int getTask4_talk_status() {
			return task4_talk_status;
		}

		public int getTask5_finish_status() {
			return task5_finish_status;
		}

		public float getTask5_intimate_top() {
			return task5_intimate_top;
		}

		/**
		 * Progress and cap are both floats, so 3 done out of 5 comes back as 3.0 and 5.0; any
		 * ratio is left to the caller.
		 */
		public float getTask5_process() {
			return task5_process;
		}

		public long getTimestamp() {
			return timestamp;
		}

		public String get_id() {
			return _id;
		}

		public void setDay_intimate(float day_intimate) {
			this.day_intimate = day_intimate;
		}

		public void setDay_intimate_top(float day_intimate_top) {
			this.day_intimate_top = day_intimate_top;
		}

		public void setIntimate(float intimate) {
			this.intimate = intimate;
		}

		public void setIntimate_top(float intimate_top) {
			this.intimate_top = intimate_top;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public void setTask1_into_room(int task1_into_room) {
			this.task1_into_room = task1_into_room;
		}

		public void setTask2_nofree_status(int task2_nofree_status) {
			this.task2_nofree_status = task2_nofree_status;
		}

		public void setTask4_talk_status(int task4_talk_status) {
			this.task4_talk_status = task4_talk_status;
		}

		public void setTask5_finish_status(int task5_finish_status) {
			this.task5_finish_status = task5_finish_status;
		}

		public void setTask5_intimate_top(float task5_intimate_top) {
			this.task5_intimate_top = task5_intimate_top;
		}

		public void setTask5_process(float task5_process) {
			this.task5_process = task5_process;
		}

		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		public void set_id(String _id) {
			this._id = _id;
		}

	}

}
