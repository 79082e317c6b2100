/*
 * Describes one message layout parsed by Gson: numeric style, model, type and source codes, an
 * action and href, a version string, and an ordered list of ItemsBean pieces. Each piece has its
 * own text or image, color, type and group fields. Getters return stored values except getItems,
 * which never returns null. Both classes are Serializable with fixed serialVersionUIDs.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息模版
 */
public class MessageTemplate implements Serializable {

	@SerializedName("style")
	private int style;

	/**
	 * The -1 default survives when the JSON has no extension_type, so a missing key reads -1 while
	 * style, model, type and source read 0.
	 */
	@SerializedName("extension_type")
	private int extension_type = -1;

	@SerializedName("model")
	private int model;

	@SerializedName("type")
	private int type;

	@SerializedName("source")
	private int source;
	private int mTimeliness;//消息有效时段

	@SerializedName("action")
	private String action;

	@SerializedName("href")
	private String href;

	@SerializedName("v")
	private String verison;

	/*背景色*/
	private String mBgColor;

	@SerializedName("items")
	private List<ItemsBean> items;

	private static final long serialVersionUID = 910086996508592115L;

	public int getmTimeliness() {
		return mTimeliness;
	}

	public void setmTimeliness(int mTimeliness) {
		this.mTimeliness = mTimeliness;
	}

	public String getBackguardColor() {
		return mBgColor;
	}

	public void setBackguardColor(String backguardColor) {
		this.mBgColor = backguardColor;
	}

	/**
	 * Creates and stores an empty list the first time items is null. Callers can add to the
	 * returned list and will see those additions on the next call.
	 */
	public List<ItemsBean> getItems() {
		if (this.items == null) {
			items = new ArrayList<>();
		}
		return items;
	}

	public void setItems(List<ItemsBean> items) {
		this.items = items;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getExtension_type() {
		return extension_type;
	}

	public void setExtension_type(int extension_type) {
		this.extension_type = extension_type;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public int getModel() {
		return model;
	}

	public void setModel(int model) {
		this.model = model;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static class ItemsBean implements Serializable {
		@SerializedName("text")
		private String text;
		@SerializedName("color")
		private String color;
		@SerializedName("color_type")
		private int colorType;
		@SerializedName("img")
		private String img;
		@SerializedName("type")
		private String type;
		@SerializedName("group_name")
		private String groupName;
		@SerializedName("group_level")
		private int groupLlevel;
		@SerializedName("is_24_hr_new_user")
		private boolean isNewUser;

		private static final long serialVersionUID = -5446907411181012317L;

		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public int getColorType() {
			return colorType;
		}

		public void setColorType(int colorType) {
			this.colorType = colorType;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public int getGroupLlevel() {
			return groupLlevel;
		}

		public void setGroupLlevel(int groupLlevel) {
			this.groupLlevel = groupLlevel;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public boolean getNewUser() {
			return isNewUser;
		}

		/**
		 * Takes a boxed Boolean and unboxes it into the primitive field, so a null argument throws
		 * NullPointerException.
		 */
		public void setNewUser(Boolean newUser) {
			isNewUser = newUser;
		}
	}
}
