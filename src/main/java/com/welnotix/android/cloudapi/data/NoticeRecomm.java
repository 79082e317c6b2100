/*
 * Holds a nickname and a rank for a ranking notice. The rank is kept as a String, so comparing
 * ranks as numbers needs parsing first.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

/**
 * 上榜通知
 */
public class NoticeRecomm implements Serializable {
	private static final long serialVersionUID = 3160361631497581998L;
	/**
	 * 昵称
	 */
	private String nick_name;
	/**
	 * 当前排行
	 */
	private String rank;
	public String getNickName() {
		return nick_name;
	}

	public String getRank() {
		return rank;
	}

	public void setNickName(String nick_name) {
		this.nick_name = nick_name;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}
}
