/*
 * Carries three yes-or-no flags for charge box, game gift and new user task on top of the shared
 * result fields.
 */
package com.welnotix.android.sdk.lib.request;

public class StarNotifyTaskResult extends BaseResult {

	/**
	 * Each flag stays false, the Java default, when it is never set.
	 */
	private boolean charge_box;
	private boolean game_gift;
	private boolean new_user_task;

	public boolean isCharge_box() {
		return charge_box;
	}

	public boolean isGame_gift() {
		return game_gift;
	}

	public boolean isNew_user_task() {
		return new_user_task;
	}

	public void setCharge_box(boolean charge_box) {
		this.charge_box = charge_box;
	}

	public void setGame_gift(boolean game_gift) {
		this.game_gift = game_gift;
	}

	public void setNew_user_task(boolean new_user_task) {
		this.new_user_task = new_user_task;
	}
}
