/*
 * Gson result for a guard list: the "data" object carries two Guard lists, current guards and the
 * last champions, and each of the two list getters returns an empty list instead of null when its
 * key was missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuardListResult extends BaseResult {

	private static final long serialVersionUID = 4911143505957206018L;
	@SerializedName("data")
	private Data mData;

	/**
	 * Passes mData and Data.class to ReflectUtils.getOrCreate and returns its result.
	 */
	public Data getData() {
		return ReflectUtils.getOrCreate(mData, Data.class);
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = -8924517964612349595L;

		@SerializedName("curr_guards")
		private List<Guard> currentGuardList;
		@SerializedName("last_champion")
		private List<Guard> lastChampionList;

		/**
		 * Returns a new empty ArrayList whenever "curr_guards" was absent, without storing it, so
		 * items added to that fallback list are lost on the next call.
		 */
		public List<Guard> getCurrentGuardList() {
			return currentGuardList == null ? new ArrayList<Guard>() : currentGuardList;
		}

		/**
		 * Same unstored empty-list fallback, here for "last_champion".
		 */
		public List<Guard> getLastChampionList() {
			return lastChampionList == null ? new ArrayList<Guard>() : lastChampionList;
		}
	}
}
