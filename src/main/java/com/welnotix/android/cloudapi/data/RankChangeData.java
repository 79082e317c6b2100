/*
 * Describes a rank update: index, room_id, star_id, total_value and a rank_top3 list of
 * StageRoomInfoResult ReceiveRankBean entries. The numeric fields default to zero and rank_top3 to
 * null. getRank_top3 returns the field as stored, so callers must handle null, and the setter does
 * not limit the list to three entries. The fixed serialVersionUID keeps Java-serialized copies
 * compatible across compatible class changes.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.cloudapi.result.StageRoomInfoResult;

import java.io.Serializable;
import java.util.List;

public class RankChangeData implements Serializable {

    private static final long serialVersionUID = 565836898029307273L;

    private int index;
    private long room_id;
    private long total_value;
    private List<StageRoomInfoResult.MembersBean.ReceiveRankBean> rank_top3;
    private long star_id;

    public int getIndex() {
        return index;
    }

    public List<StageRoomInfoResult.MembersBean.ReceiveRankBean> getRank_top3() {
        return rank_top3;
    }

    public long getRoom_id() {
        return room_id;
    }

    public long getStar_id() {
        return star_id;
    }

    public long getTotal_value() {
        return total_value;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRank_top3(List<StageRoomInfoResult.MembersBean.ReceiveRankBean> rank_top3) {
        this.rank_top3 = rank_top3;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setStar_id(long star_id) {
        this.star_id = star_id;
    }

    public void setTotal_value(long total_value) {
        this.total_value = total_value;
    }
}
