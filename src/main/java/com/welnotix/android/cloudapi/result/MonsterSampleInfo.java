/*
 * Holds a smaller monster description of seven fields: hp, keep_seconds, gift id and count,
 * attack_lemon, name and image. All of these names also appear in MonsterInfoResult. Every
 * accessor reads or writes one field directly.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class MonsterSampleInfo extends BaseResult {

    /**
     * hp is an int here but a long in MonsterInfoResult. Copying from getHp there needs a
     * narrowing cast, which wraps values above Integer.MAX_VALUE to negative numbers.
     */
    private int hp;
    private int keep_seconds;
    /**
     * gift_id and gift_count are stored independently, with no check that a count of 0 or less
     * pairs with a real gift.
     */
    private int gift_id;
    private int gift_count;
    private int attack_lemon;
    private String name;
    private String img;

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getKeep_seconds() {
        return keep_seconds;
    }

    public void setKeep_seconds(int keep_seconds) {
        this.keep_seconds = keep_seconds;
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
}
