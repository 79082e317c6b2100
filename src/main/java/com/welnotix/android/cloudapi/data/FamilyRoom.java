/*
 * Gson model of a family room: JSON keys such as _id, family_id, xy_star_id and the single-letter
 * L map onto fields, each with a getter and a setter. Getters differ in how they handle null:
 * badge name, family name, pic and room ids go through ReflectUtils.getOrCreate, while getFinance
 * and getTempStarIds replace a missing value with a new Finance or an empty array. The stored
 * visitor count is read two ways, raw by getRealVisitorCount and transformed by
 * getFakeVisitorCount, and only setVisitorCount writes it.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.sdk.lib.util.ReflectUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;

public class FamilyRoom implements Serializable {

	/**
	 * The fixed serialVersionUID keeps Java-serialized instances readable while the field layout
	 * stays compatible; a non-null finance serializes only if Finance is Serializable too.
	 */
	private static final long serialVersionUID = 5267531411886642120L;
	@SerializedName("_id")
    private long id;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("type")
    private int type;

    @SerializedName("family_id")
    private long familyId;

    @SerializedName("family_name")
    private String familyName;

    @SerializedName("nick_name")
    private String nickName;

    @SerializedName("leader_name")
    private String leader_name;

    @SerializedName("badge_name")
    private String badgeName;

    @SerializedName("name")
    private String name;

    @SerializedName("pic_url")
    private String pic;

    @SerializedName("L")
    private int L;

    @SerializedName("followers")
    private int followers;

    @SerializedName("rank")
    private long rank;

    @SerializedName("star_count")
    private int starCount;

    @SerializedName("found_time")
    private long foundTime;

    @SerializedName("plugin")
    private int plugin;

    /**
     * room_ids arrives as a single String, not a list, and nothing here splits it.
     */
    @SerializedName("room_ids")
    private String roomIds;

    /**
     * Gson matches the 'live' key through the annotation, so the field name isLive and its
     * accessors isLive and setLive can change without affecting parsing.
     */
    @SerializedName("live")
    private boolean isLive;

    /**
     * Stays null when 'tmp_star' is absent from the JSON; getTempStarIds covers that case.
     */
    @SerializedName("tmp_star")
    private long[] tempStarIds;

    @SerializedName("family_pic")
    private String family_pic;

    @SerializedName("xy_star_id")
    private long starId;

    @SerializedName("bg_url")
    private String backgroundUrl;

    /**
     * May be null after parsing or after setFinance(null); getFinance fills it in on demand.
     */
    @SerializedName("finance")
    private Finance finance;
    
    @SerializedName("week_support")
    private int mWeekSupport;
    
    @SerializedName("bean")
    private long bean;
    
    @SerializedName("live_end_time")
    private long liveEndTime;
    
    /**
     * The JSON key keeps the 'visiter' spelling, which the parser must match exactly, while the
     * setter is spelled setVisitorCount.
     */
    @SerializedName("visiter_count")
    private int visiterCount;
    
    @SerializedName("greetings")
    private String greetings;
    
    /**
     * backgroundUrl, family_pic and leader_name are returned as stored and may be null, unlike
     * getName, getNickName and getGreetings, which go through StringUtils.nullToEmpty.
     */
    public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public String getBadgeName() {
		return ReflectUtils.getOrCreate(badgeName, String.class);
	}

	public long getBean() {
		return bean;
	}
	
	/**
	 * Returns whatever APIConfig.computeRetryDelay yields for the stored count, not the count
	 * itself; getRealVisitorCount gives the stored number.
	 */
	public int getFakeVisitorCount(){
	    return APIConfig.computeRetryDelay(this.visiterCount);
	}

	public long getFamilyId() {
		return familyId;
	}

	public String getFamilyName() {
		return ReflectUtils.getOrCreate(familyName, String.class);
	}

	public String getFamily_pic() {
		return family_pic;
	}

	public Finance getFinance() {
	    // Creates and stores an empty Finance the first time it is read while unset, so callers
	    // never get null and later calls return that same instance.
	    if(finance == null) {
	        finance = new Finance();
	    }
	    
		return finance;
	}

	public int getFollowers() {
		return followers;
	}

	public long getFoundTime() {
		return foundTime;
	}

	public String getGreetings() {
		return StringUtils.nullToEmpty(greetings);
	}

	public long getId() {
		return id;
	}

	public int getL() {
		return L;
	}

	public String getLeader_name() {
		return leader_name;
	}

	public long getLiveEndTime() {
		return liveEndTime;
	}

	public String getName() {
		return StringUtils.nullToEmpty(name);
	}

	public String getNickName() {
		return StringUtils.nullToEmpty(nickName);
	}

	public String getPic() {
		return ReflectUtils.getOrCreate(pic, String.class);
	}

	public int getPlugin() {
		return plugin;
	}

	public long getRank() {
		return rank;
	}
	
	public int getRealVisitorCount(){
	    return this.visiterCount;
	}

	public String getRoomIds() {
		return ReflectUtils.getOrCreate(roomIds, String.class);
	}

	public int getStarCount() {
		return starCount;
	}

	public long getStarId() {
		return starId;
	}

	/**
	 * When the field is null, returns a new empty array on each call without storing it; a stored
	 * array is returned itself, so a caller's edits change this object.
	 */
	public long[] getTempStarIds() {
	    return tempStarIds != null ? tempStarIds : new long[0];
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getType() {
		return type;
	}

	public int getWeekSupport() {
		return mWeekSupport;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	public void setBean(long bean) {
		this.bean = bean;
	}

	public void setFamilyId(long familyId) {
		this.familyId = familyId;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setFamily_pic(String family_pic) {
		this.family_pic = family_pic;
	}

	/**
	 * Null is accepted here; the next getFinance call then replaces it with a fresh empty Finance.
	 */
	public void setFinance(Finance finance) {
		this.finance = finance;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public void setFoundTime(long foundTime) {
		this.foundTime = foundTime;
	}

	public void setGreetings(String greetings) {
		this.greetings = greetings;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setL(int l) {
		L = l;
	}

	public void setLeader_name(String leader_name) {
		this.leader_name = leader_name;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public void setLiveEndTime(long liveEndTime) {
		this.liveEndTime = liveEndTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPlugin(int plugin) {
		this.plugin = plugin;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public void setRoomIds(String roomIds) {
		this.roomIds = roomIds;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}

	public void setStarId(long starId) {
		this.starId = starId;
	}

	/**
	 * Keeps the caller's array by reference; passing null makes getTempStarIds return empty arrays
	 * again.
	 */
	public void setTempStarIds(long[] tempStarIds) {
		this.tempStarIds = tempStarIds;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Only writer of visiterCount; both getRealVisitorCount and getFakeVisitorCount read what is
	 * set here.
	 */
	public void setVisitorCount(int visitors){
	    this.visiterCount = visitors;
	}

	public void setWeekSupport(int mWeekSupport) {
		this.mWeekSupport = mWeekSupport;
	}

	
}
