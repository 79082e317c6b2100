/*
 * Builds a set of web page addresses from the H5 base that APIConfig.getH5Url() returns at
 * construction time, and exposes them through getters and setters so that values read from JSON or
 * set later can replace the defaults. Most getters return the stored string unchanged, so
 * placeholders such as {access_token}, {screen}, {gonghui_id} and {platform} reach callers as
 * literal text for them to fill. getAward_logs is the only getter that fills the token, and the
 * two PK getters add a room_id query from LiveCommonData on each call. Gson maps the fields, with
 * @SerializedName where a JSON key differs from the field name.
 */
package com.welnotix.android.cloudapi.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.UserUtils;

import java.io.Serializable;

public class H5_2339Flint implements Serializable {

    /**
     * Fixed serialization identifier; changing it stops older serialized copies of this object
     * from being read back.
     */
    private static final long serialVersionUID = 683682313696706079L;
    /**
     * Gson reads the JSON key noble_url into nobleUrl, instead of a key named after the field.
     */
    @SerializedName("noble_url")
    private String nobleUrl;
    private String copartnerUrl;
    private String discoverUrl;
    private String myShopUrl;//我的商店
    private String myBagUrl; // 我的背包
    private String sociatyDetailUrl; // 公会详情
    private String sociatySearchUrl; // 公会搜索

    private String union_apply; // 公会申请
    private String loveGuardUrl; // 爱情守护
    private String loveGroupList;//守护列表
    private String loveGroupDetail; // 守护详情
    private String love_rank_url;//魅力榜
    private String star_rank_url;//明星榜
    private String user_rank_url;//富豪榜
    private String starCenterUrl;//艺人中心
    private String gameClothesUrl;//服饰
    private String gameWeaponUrl;//武器
    private String shopV2Url;//商城V2
    private String myGoodNumber;

    private String pkMvpUrl;

    private String agreement_update;
    private String agreement_cancellation;

    private String masterUrl;
    private String discipleUrl;
    private String grabUrl;
    private String posterUrl;

    /**
     * Mapped from the JSON key level_privilege_url.
     */
    @SerializedName("level_privilege_url")
    private String levelPrivilegeUrl;

    private String decorate_center_url;


    /**
     * Gson uses this no-argument constructor when it creates the object, so any key missing from
     * the JSON keeps the default built here. Each default joins the base as it is at this moment,
     * and a later change to APIConfig's base does not update an object already built.
     */
    public H5_2339Flint() {
        award_logs = APIConfig.getH5Url() + "app/award-log";
        union_apply = APIConfig.getH5Url() + "apply-guild";
        agreement_update = APIConfig.getH5Url() + "app/agreement-update";
        agreement_cancellation = APIConfig.getH5Url() + "app/agreement-cancellation";
        // {screen} is left in the string, and getMasterUrl returns it unreplaced, as do the
        // getters for the three similar URLs below.
        masterUrl = APIConfig.getH5Url() + "app/master/master-detail?open={screen}";
        discipleUrl = APIConfig.getH5Url() + "app/master/disciple-detail?open={screen}";
        grabUrl = APIConfig.getH5Url() + "app/master/grab?open={screen}";
        posterUrl = APIConfig.getH5Url() + "app/master/poster?open={screen}";
        // The bare base with no path appended.
        myBagUrl = APIConfig.getH5Url();//我的背包
        myShopUrl = APIConfig.getH5Url() + "app/shop";//我的商店
        // {access_token} and {gonghui_id} stay as literal placeholders; getSociatyDetailUrl
        // returns them unreplaced.
        sociatyDetailUrl = APIConfig.getH5Url() + "app/ultraman/guild/info?access_token={access_token}&id={gonghui_id}"; // 公会详情
        sociatySearchUrl = APIConfig.getH5Url() + "app/ultraman/guild/list?access_token={access_token}"; // 公会搜索
        gameClothesUrl = APIConfig.getH5Url() + "app/pack/clothes";//服饰
        gameWeaponUrl = APIConfig.getH5Url() + "app/pack/weapon";//武器
        // Built from myShopUrl, so it must come after the line that sets myShopUrl. With a base of
        // B it becomes Bapp/shop/numbers, and setting myShopUrl later does not change it.
        myGoodNumber = myShopUrl + "/numbers";//我的靓号
        starCenterUrl = APIConfig.getH5Url() + "app/star";//艺人中心
        shopV2Url = APIConfig.getH5Url() + "app/shop-v2?platform={platform}";//商城
        loveGroupList = APIConfig.getH5Url() + "app/love/my";//守护列表
        discoverUrl = APIConfig.getH5Url() + "app/discover/home";//发现
        copartnerUrl = APIConfig.getH5Url() + "app/copartner/info";//星伙
        decorate_center_url = APIConfig.getH5Url() + "app/star/decorate-center";//装饰中心
        loveGuardUrl = APIConfig.getH5Url() + "app/defend";//爱情守护
        pkMvpUrl = APIConfig.getH5Url() + "app/pk-lottery";
        nobleUrl = APIConfig.getH5Url() + "app/privilege/level";//贵族特权
        // Same path as nobleUrl, so both getters return the same URL until one field is changed.
        // The two fields are set separately, so a setter call or JSON value for one leaves the
        // other alone.
        levelPrivilegeUrl = APIConfig.getH5Url() + "app/privilege/level";//等级特权
        loveGroupDetail = APIConfig.getH5Url() + "app/love";
        // The three rank URLs differ only in the segment after rank2. Their getters return
        // {access_token} unreplaced, unlike getAward_logs.
        user_rank_url = APIConfig.getH5Url() + "app/rank2/user?type=user&access_token={access_token}&from=home";

        star_rank_url = APIConfig.getH5Url() + "app/rank2/star?type=user&access_token={access_token}&from=home";

        love_rank_url = APIConfig.getH5Url() + "app/rank2/love?type=user&access_token={access_token}&from=home";
        starExam = APIConfig.getH5Url() + "app/star/exam/prepare";
    }

    public String getAward_logs() {
        // The default URL has no {access_token}, so only a URL set later takes this branch. The
        // token is put only into the returned URL, so each call uses the current user's token.
        // With no token, the placeholder stays in the returned URL.
        if(award_logs.contains("{access_token}")){
            // TextUtils.isEmpty treats both null and an empty string as a missing token.
            if(!TextUtils.isEmpty(UserUtils.getTokenKey())) {
                return award_logs.replace("{access_token}", UserUtils.getTokenKey());
            }
        }
        return award_logs;
    }

    public void setAward_logs(String award_logs) {
        this.award_logs = award_logs;
    }

    /**
     * Declared below the constructor with no initializer, so the constructor's assignment stands;
     * Java runs field initializers before the constructor body whatever their position in the
     * source.
     */
    private String award_logs;

    public String getNobleUrl() {
        return this.nobleUrl;
    }

    public String getSociatyDetailUrl() {
        return sociatyDetailUrl;
    }

    public void setSociatyDetailUrl(String sociatyDetailUrl) {
        this.sociatyDetailUrl = sociatyDetailUrl;
    }

    public void setNobleUrl(String nobleUrl) {
        this.nobleUrl = nobleUrl;
    }

    public String getDecorate_center_url() {
        return decorate_center_url;
    }

    public void setDecorate_center_url(String decorate_center_url) {
        this.decorate_center_url = decorate_center_url;
    }

    public String getLevelPrivilegeUrl() {
        return levelPrivilegeUrl;
    }

    public void setLevelPrivilegeUrl(String levelPrivilegeUrl) {
        this.levelPrivilegeUrl = levelPrivilegeUrl;
    }

    public String getSociatySearchUrl() {
		return sociatySearchUrl;
	}

	public void setSociatySearchUrl(String sociatySearchUrl) {
		this.sociatySearchUrl = sociatySearchUrl;
	}

	/**
	 * This accessor pair reads and writes loveGroupDetail under a name that does not match the
	 * field.
	 */
	public String getLove_group() {
		return loveGroupDetail;
	}

	public void setLove_group(String love_group) {
		this.loveGroupDetail = love_group;
	}

	public String getMyBagUrl() {
        return myBagUrl;
    }

    public void setMyBagUrl(String myBagUrl) {
        this.myBagUrl = myBagUrl;
    }

    public String getMyShopUrl() {
        return myShopUrl;
    }

    public void setMyShopUrl(String myShopUrl) {
        this.myShopUrl = myShopUrl;
    }

    public String getCopartnerUrl() {
        return copartnerUrl;
    }

    public void setCopartnerUrl(String copartnerUrl) {
        this.copartnerUrl = copartnerUrl;
    }

    public String getDiscoverUrl() {
        return discoverUrl;
    }

    public void setDiscoverUrl(String discoverUrl) {
        this.discoverUrl = discoverUrl;
    }

    /**
     * This accessor pair reads and writes loveGroupList, not loveGroupDetail.
     */
    public String getLoveGroupUrl() {
		return loveGroupList;
	}

	public void setLoveGroupUrl(String loveGroupUrl) {
		this.loveGroupList = loveGroupUrl;
	}

	public String getStar_rank_url() {
        return star_rank_url;
    }

    public void setStar_rank_url(String star_rank_url) {
        this.star_rank_url = star_rank_url;
    }

    public String getUser_rank_url() {
        return user_rank_url;
    }

    public void setUser_rank_url(String user_rank_url) {
        this.user_rank_url = user_rank_url;
    }

    public String getLove_rank_url() {
        return love_rank_url;
    }

    public void setLove_rank_url(String love_rank_url) {
        this.love_rank_url = love_rank_url;
    }

    /**
     * Same case as award_logs: it is assigned in the constructor even though it is declared later.
     */
    private String starExam;

    public String getStarExam() {
        return starExam;
    }

    public void setStarExam(String starExam) {
        this.starExam = starExam;
    }

    public String getStarCenterUrl() {
        return starCenterUrl;
    }

    public void setStarCenterUrl(String starCenterUrl) {
        this.starCenterUrl = starCenterUrl;
    }


    public String getGameClothesUrl() {
        return gameClothesUrl;
    }

    public void setGameClothesUrl(String gameClothesUrl) {
        this.gameClothesUrl = gameClothesUrl;
    }

    public String getGameWeaponUrl() {
        return gameWeaponUrl;
    }

    public void setGameWeaponUrl(String gameWeaponUrl) {
        this.gameWeaponUrl = gameWeaponUrl;
    }


    public String getShopV2Url() {
        return shopV2Url;
    }

    public void setShopV2Url(String shopV2Url) {
        this.shopV2Url = shopV2Url;
    }

    public String getMyGoodNumber() {
        return myGoodNumber;
    }

    public void setMyGoodNumber(String myGoodNumber) {
        this.myGoodNumber = myGoodNumber;
    }

    /**
     * This accessor pair reads and writes loveGuardUrl under a different name.
     */
    public String getLove_guard() {
        return loveGuardUrl;
    }

    public void setLove_guard(String loveGuardUrl) {
        this.loveGuardUrl = loveGuardUrl;
    }

    public String getUnion_apply() {
        return union_apply;
    }

    public void setUnion_apply(String union_apply) {
        this.union_apply = union_apply;
    }

    /**
     * Appends the room id from LiveCommonData on every call, so the result follows the current
     * room while the stored value stays a base path. With the default, it reads base plus
     * app/pk-lottery?room_id= followed by the id. Because '?' is always added, the stored value
     * serves as a base with no query of its own.
     */
    public String getPkMvpUrl() {
        return pkMvpUrl + "?room_id=" + LiveCommonData.getStarId();
    }

    /**
     * Stores the base path only; both PK getters build their query from it on each read.
     */
    public void setPkMvpUrl(String pkMvpUrl) {
        this.pkMvpUrl = pkMvpUrl;
    }

    /**
     * Gives the same result as getPkMvpUrl with &type=rule added after the room id.
     */
    public String getPkMvpRule() {
        return this.pkMvpUrl + "?room_id=" + LiveCommonData.getStarId() + "&type=rule";
    }

    public String getAgreement_update() {
        return agreement_update;
    }

    public void setAgreement_update(String agreement_update) {
        this.agreement_update = agreement_update;
    }

    public String getAgreement_cancellation() {
        return agreement_cancellation;
    }

    public void setAgreement_cancellation(String agreement_cancellation) {
        this.agreement_cancellation = agreement_cancellation;
    }

    public String getMasterUrl() {
        return masterUrl;
    }

    public void setMasterUrl(String masterUrl) {
        this.masterUrl = masterUrl;
    }

    public String getDiscipleUrl() {
        return discipleUrl;
    }

    public void setDiscipleUrl(String discipleUrl) {
        this.discipleUrl = discipleUrl;
    }

    public String getGrabUrl() {
        return grabUrl;
    }

    public void setGrabUrl(String grabUrl) {
        this.grabUrl = grabUrl;
    }

    /**
     * Returns the constructor default unless Gson filled posterUrl from JSON.
     */
    public String getPosterUrl() {
        return posterUrl;
    }
}
