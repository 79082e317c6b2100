/*
 * Holds one play's score, number, reward and type along with the best score and best rank, each an
 * int exposed through a getter and setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class BaseBallResult extends BaseResult {

	public int getBestRank() {
		return bestRank;
	}

	public int getBestScore() {
		return bestScore;
	}

	public int getNumber() {
		return number;
	}

	public int getReward() {
		return reward;
	}

	public int getScore() {
		return score;
	}

	public int getType() {
		return type;
	}

	public void setBestRank(int bestRank) {
		this.bestRank = bestRank;
	}

	public void setBestScore(int bestScore) {
		this.bestScore = bestScore;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only best_rank and best_score need a key mapping; the other four fields are matched by their
	 * own names and read 0 when absent.
	 */
	@SerializedName("best_rank")
	int bestRank;
	
	@SerializedName("best_score")
	int bestScore;
	
	int number;
	int reward;
	int score;
	int type;
}
