/*
 * Parses the battle game's status code and the damage the monster has taken so far. Both are ints
 * and default to 0 when the response omits them.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * PK 打怪状态
 */
public class BattleKingsResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 游戏状态
     */
    @SerializedName("status")
    private int status;
    /**
     * 怪物已受伤害
     */
    @SerializedName("monster_damage")
    private int monster_damage;

    public int getStatus() {
        return status;
    }

    public int getMonster_damage() {
        return monster_damage;
    }
}
