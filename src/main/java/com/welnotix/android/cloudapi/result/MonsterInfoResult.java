/*
 * Holds one monster's state as a flat set of fields. These include hit points total and remaining,
 * time values, milestone position, gift and attack settings, and the user's own damage, gains and
 * rank. Every accessor reads or writes one field with no checks or conversions except setHp. No
 * field is derived from another, so consistency between related values rests on whoever fills the
 * object. toString serializes the whole object as JSON text.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.JSONUtils;

public class MonsterInfoResult extends BaseResult {

    /**
     * hp is a long field, but its only setter takes an int.
     */
    private long hp;
    private long keep_minutes;
    /**
     * keep_minutes (long) and keep_seconds (int) are stored independently, and nothing here
     * converts one into the other.
     */
    private int keep_seconds;
    /**
     * Nothing checks that milestone_idx stays below milestone_size. For example, an index of 5
     * with a size of 3 is kept as given.
     */
    private int milestone_size;
    private int milestone_idx;
    /**
     * begin_time and server_time are stored raw as longs, and any elapsed-time math is left to
     * callers.
     */
    private long begin_time;
    private String title;
    private int gift_id;
    private int gift_count;
    private int attack_lemon;
    private String name;
    private String img;
    private int duration;
    /**
     * miss is an int here, while MonsterAttackResult.ItemsBean holds miss as a boolean.
     */
    private int miss;
    private int killed_vc;
    /**
     * id is a String here, unlike the numeric ids in other results of this package.
     */
    private String id;
    private long server_time;
    /**
     * remaining_hp is set on its own and is never computed from hp or user_damage.
     */
    private long remaining_hp;
    private long user_damage;
    private long got_lemon;
    private long got_prop;
    private long rank;

    public long getHp() {
        return hp;
    }

    /**
     * The int argument widens to long on assignment, so this setter cannot store a value above
     * Integer.MAX_VALUE, even though getHp returns a long.
     */
    public void setHp(int hp) {
        this.hp = hp;
    }

    public long getKeep_minutes() {
        return keep_minutes;
    }

    public void setKeep_minutes(long keep_minutes) {
        this.keep_minutes = keep_minutes;
    }

    public int getKeep_seconds() {
        return keep_seconds;
    }

    public void setKeep_seconds(int keep_seconds) {
        this.keep_seconds = keep_seconds;
    }

    public int getMilestone_size() {
        return milestone_size;
    }

    public void setMilestone_size(int milestone_size) {
        this.milestone_size = milestone_size;
    }

    public int getMilestone_idx() {
        return milestone_idx;
    }

    public void setMilestone_idx(int milestone_idx) {
        this.milestone_idx = milestone_idx;
    }

    public long getBegin_time() {
        return begin_time;
    }

    public void setBegin_time(long begin_time) {
        this.begin_time = begin_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public int getGift_count() {
        return gift_count;
    }

    public void setGift_count(int gift_count) {
        this.gift_count = gift_count;
    }

    public int getAttack_lemon() {
        return attack_lemon;
    }

    public void setAttack_lemon(int attack_lemon) {
        this.attack_lemon = attack_lemon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getMiss() {
        return miss;
    }

    public void setMiss(int miss) {
        this.miss = miss;
    }

    public int getKilled_vc() {
        return killed_vc;
    }

    public void setKilled_vc(int killed_vc) {
        this.killed_vc = killed_vc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getServer_time() {
        return server_time;
    }

    public void setServer_time(long server_time) {
        this.server_time = server_time;
    }

    public long getRemaining_hp() {
        return remaining_hp;
    }

    public void setRemaining_hp(long remaining_hp) {
        this.remaining_hp = remaining_hp;
    }

    public long getUser_damage() {
        return user_damage;
    }

    public void setUser_damage(long user_damage) {
        this.user_damage = user_damage;
    }

    public long getGot_lemon() {
        return got_lemon;
    }

    public void setGot_lemon(long got_lemon) {
        this.got_lemon = got_lemon;
    }

    public long getGot_prop() {
        return got_prop;
    }

    public void setGot_prop(long got_prop) {
        this.got_prop = got_prop;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    /**
     * toString is delegated to JSONUtils.toJson, which is passed this whole object.
     */
    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
