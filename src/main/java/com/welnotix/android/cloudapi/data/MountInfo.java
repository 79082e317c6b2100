/*
 * Builds a mount's display data by id from the cached mount mall list. It copies the name,
 * picture, entry text, H5, MP4 and SVGA links and two VAP flags into a new MountInfo. The flags
 * are stored as ints and read as booleans through vapStar() and vapUser().
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.storage.cache.Cache;

import java.util.ArrayList;
import java.util.List;

public class MountInfo {

	@SerializedName("enable_vap_img_anchor")
	private int vapStar;

	@SerializedName("enable_vap_img_user")
	private int vapUser;

	@SerializedName("vap_url")
	private String mMp4Url;
	private String mMountName;
	private String mMountPicUrl;
	private String mSVGAUrl;
	private String mEnterInfo;
	private String mH5Url;

	public static MountInfo getMountInfoFromMountId(long mountId) {
		// Reads only the cache, so when no mall list is cached the lookup returns null without
		// searching.
		MountListResult result = Cache.getMountMall();
		if (result != null) {
			// Searches the on-sale items first and the off-sale ones after. If an id appears in
			// both, the on-sale item's data is used. A fresh MountInfo is built on every hit, and
			// no match returns null.
			List<MountListResult.MountItem> list = new ArrayList<>();
			list.addAll(result.getDataList());
			list.addAll(result.getNoSaleDataList());
			for(MountListResult.MountItem item: list) {
				if (item.getId() == mountId) {
					MountInfo mountInfo = new MountInfo();
					mountInfo.mMountName = item.getName();
					mountInfo.mMountPicUrl = item.getPicUrl();
					mountInfo.mEnterInfo = item.getEnterInfo();
					mountInfo.mH5Url = item.getH5Url();
					mountInfo.mMp4Url = item.getmMp4Url();
					mountInfo.mSVGAUrl = item.getSVGAUrl();
					mountInfo.vapUser = item.getVapUser();
					mountInfo.vapStar = item.getVapStar();
					return mountInfo;
				}
			}
		}
		return null;
	}

	public String getEnterInfo() {
		return mEnterInfo;
	}

	public String getH5Url() {
		return mH5Url;
	}

	public String getMountName() {
		return mMountName;
	}

	public String getMountPicUrl() {
		return mMountPicUrl;
	}

	public String getSVGAUrl() {
		return mSVGAUrl;
	}

	public int getVapStar() {
		return vapStar;
	}
	public int getVapUser() {
		return vapUser;
	}
	public String getmMp4Url() {
		return mMp4Url;
	}
	public void setEnterInfo(String mEnterInfo) {
		this.mEnterInfo = mEnterInfo;
	}

	public void setMountName(String mountName) {
		this.mMountName = mountName;
	}

	public void setMountPicUrl(String mountPicUrl) {
		this.mMountPicUrl = mountPicUrl;
	}

	public void setSVGAUrl(String SVGAUrl) {
		this.mSVGAUrl = SVGAUrl;
	}

	public void setVapStar(int vapStar) {
		this.vapStar = vapStar;
	}
	public void setVapUser(int vapUser) {
		this.vapUser = vapUser;
	}
	/**
	 * Returns true only when the value is exactly 1, so 0, 2 or -1 all give false. vapUser()
	 * follows the same rule.
	 */
	public boolean vapStar(){
		return vapStar == 1;
	}
	public boolean vapUser(){
		return vapUser == 1;
	}
}
