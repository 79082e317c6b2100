/*
 * Holds the list of categories read from the items key, each with an id, name, image URL, order
 * and a selected flag.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class CategorieResult extends BaseResult {

	/**
	 * Public as well as exposed through getData and setData, and null when the response lacks
	 * items.
	 */
	@SerializedName("items")
	public List<CategorieEntity> data;

	public List<CategorieEntity> getData() {
		return data;
	}

	public void setData(List<CategorieEntity> data) {
		this.data = data;
	}

	public static class CategorieEntity implements Serializable {
		private long id;
		private String name;
		private String img_url;
		private long order;
		/**
		 * Defaults to false and is changed through setSelected; the class does not enforce that
		 * only one entry is selected.
		 */
		private boolean selected;

		public long getId() {
			return id;
		}

		public String getImg_url() {
			return img_url;
		}

		public String getName() {
			return name;
		}

		public long getOrder() {
			return order;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setImg_url(String img_url) {
			this.img_url = img_url;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOrder(long order) {
			this.order = order;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

	}

}
