/*
 * Adds display settings to a list of GameDetailInfo entries held by DataListResult. These are an
 * on/off switch, two level thresholds and a guide id.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.GameDetailInfo;

public class GameDetailResult extends DataListResult<GameDetailInfo>{

    /**
     * The JSON key "switch" is a Java keyword, so it is read into switchX and exposed through
     * isOpen.
     */
    @SerializedName("switch")
    private boolean switchX;

    @SerializedName("show_area_level")
    private int showAreaLevel;

    /**
     * showLevel has no setter, unlike showAreaLevel, so it changes only through deserialization.
     */
    @SerializedName("show_level")
    private int showLevel;

    private int game_guide_id;

    public int getGame_guide_id() {
        return game_guide_id;
    }

    public int getShowAreaLevel() {
        return showAreaLevel;
    }

    public int getShowLevel() {
        return showLevel;
    }

    public boolean isOpen() {
        return switchX;
    }

    public void setGame_guide_id(int game_guide_id) {
        this.game_guide_id = game_guide_id;
    }

    public void setShowAreaLevel(int showAreaLevel) {
        this.showAreaLevel = showAreaLevel;
    }
}
