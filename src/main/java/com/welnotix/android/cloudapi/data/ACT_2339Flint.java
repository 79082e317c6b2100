/*
 * Holds the activity page URLs the app opens, each built by appending a path, and sometimes a
 * query, to the base from APIConfig.getActUrl(). Placeholders such as {room_id}, {t} and {actKey}
 * stay in the strings as written, since nothing here fills them. Setters replace a whole URL, base
 * included. getCharge_signInLive derives the in-room variant from the current charge_sign. After
 * Java deserialization the serialized strings are kept, because field initializers do not run
 * again for a Serializable class.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.cloudapi.config.APIConfig;

import java.io.Serializable;

/**
 * 包含了活动的url
 */

public class ACT_2339Flint implements Serializable {
    /**
     * Each initializer calls APIConfig.getActUrl() once, when the instance is constructed, so a
     * later change to that base does not reach URLs already held by this object.
     */
    private String activity_center = APIConfig.getActUrl() + "/pages/activity_center?room_id={room_id}";
    /**
     * Two placeholders are kept as written: {room_id} and {t}, the second inside the _t parameter.
     */
    private String live_entry = APIConfig.getActUrl() + "/pages/activity_mobile_entry?room_id={room_id}&_t={t}";
    private String star_apply_check = APIConfig.getActUrl() + "/pages/star_apply_check";
    private String star_tasks = APIConfig.getActUrl() + "/star_tasks";

    private String activity_hub = APIConfig.getActUrl() + "/pages/activity_hub";
    private String activity_mobile_tabs = APIConfig.getActUrl() + "/pages/activity_mobile_tabs";
    /**
     * The preview page is keyed by the {actKey} placeholder, not by room.
     */
    private String activity_preview = APIConfig.getActUrl() + "/pages/activity_preview?actKey={actKey}";
    /**
     * in_native_room=1 and t=1 are fixed, while room_id and _t still carry placeholders.
     */
    private String user_tasks = APIConfig.getActUrl() + "/pages/meme/taskcenter_v2?in_native_room=1&t=1&room_id={room_id}&_t={t}";
    private String star_hour_rank_rule = APIConfig.getActUrl() + "/pages/star_hour_rank_rule?in_native_room=1&t=1&room_id={room_id}&_t={t}";
    private String usercenter_user_tasks = APIConfig.getActUrl() + "/pages/newuser_tasks";
    private String user_first_charge = APIConfig.getActUrl() + "/activity/first_charge";
    /**
     * Same path as user_first_charge with in_native_room=1 added, so the two differ only by that
     * flag.
     */
    private String user_first_charge_v2 = APIConfig.getActUrl() + "/activity/first_charge?in_native_room=1";
    // 福猫活动页
    private String fortune_cat = APIConfig.getActUrl() + "/pages/act_fortune_cat";

    /**
     * Has no query string of its own, which lets getCharge_signInLive add one with "?".
     */
    private String charge_sign = APIConfig.getActUrl() + "/activity/charge_sign";

    public String getActivity_center() {
        return activity_center;
    }

    /**
     * Setters store the given string unchanged, so a replacement must carry its own base and
     * placeholders.
     */
    public void setActivity_center(String activity_center) {
        this.activity_center = activity_center;
    }

    public String getLive_entry() {
        return live_entry;
    }

    public void setLive_entry(String live_entry) {
        this.live_entry = live_entry;
    }

    public String getStar_apply_check() {
        return star_apply_check;
    }

    public void setStar_apply_check(String star_apply_check) {
        this.star_apply_check = star_apply_check;
    }

    public String getStar_tasks() {
        return star_tasks;
    }

    public void setStar_tasks(String star_tasks) {
        this.star_tasks = star_tasks;
    }

    public String getActivity_hub() {
        return activity_hub;
    }

    public void setActivity_hub(String activity_hub) {
        this.activity_hub = activity_hub;
    }

    public String getActivity_mobile_tabs() {
        return activity_mobile_tabs;
    }

    public void setActivity_mobile_tabs(String activity_mobile_tabs) {
        this.activity_mobile_tabs = activity_mobile_tabs;
    }

    public String getActivity_preview() {
        return activity_preview;
    }

    public void setActivity_preview(String activity_preview) {
        this.activity_preview = activity_preview;
    }

    public String getUser_tasks() {
        return user_tasks;
    }

    public void setUser_tasks(String user_tasks) {
        this.user_tasks = user_tasks;
    }

    public String getStar_hour_rank_rule() {
        return star_hour_rank_rule;
    }

    public void setStar_hour_rank_rule(String star_hour_rank_rule) {
        this.star_hour_rank_rule = star_hour_rank_rule;
    }

    public String getUsercenter_user_tasks() {
        return usercenter_user_tasks;
    }

    public void setUsercenter_user_tasks(String usercenter_user_tasks) {
        this.usercenter_user_tasks = usercenter_user_tasks;
    }

    public String getUser_first_charge() {
        return user_first_charge;
    }

    public void setUser_first_charge(String user_first_charge) {
        this.user_first_charge = user_first_charge;
    }

    public String getUser_first_charge_v2() {
        return user_first_charge_v2;
    }

    public void setUser_first_charge_v2(String user_first_charge_v2) {
        this.user_first_charge_v2 = user_first_charge_v2;
    }

    public String getFortune_cat() {
        return fortune_cat;
    }

    public void setFortune_cat(String fortune_cat) {
        this.fortune_cat = fortune_cat;
    }

    public String getCharge_sign() {
        return charge_sign;
    }

    public void setCharge_sign(String charge_sign) {
        this.charge_sign = charge_sign;
    }

    /**
     * Built on each call from the current charge_sign, so setCharge_sign affects it. With the
     * default value it gives base + "/activity/charge_sign?in_native_room=1".
     */
    public String getCharge_signInLive() {
        return charge_sign + "?in_native_room=1";
    }
}
