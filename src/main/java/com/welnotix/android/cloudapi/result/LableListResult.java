/*
 * Label room list that reads its entries from "items" into its own list and overrides getDataList
 * and isAllDataLoaded of RoomListResult, so paging checks use this list. index is transient and
 * tip holds an id and text.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 标签房间列表
 */
public class LableListResult extends RoomListResult {

    private static final long serialVersionUID = -3677005155545290116L;

    @SerializedName("items")
    private List<Data> mLableDataList;
    /**
     * transient: skipped by Java serialization and Gson defaults, so it stays 0 until setIndex
     * runs.
     */
    private transient int index = 0;
    private TipData tip;

    @Override
    public List<Data> getDataList() {
        if (this.mLableDataList == null) {
            this.mLableDataList = new ArrayList<>();
        }
        return this.mLableDataList;
    }

    public int getIndex() {
        return index;
    }

    public TipData getTip() {
        return tip;
    }

    @Override
    public boolean isAllDataLoaded() {
        // getDataList never returns null here; example: size 20 with 5 items gives true.
        return getDataList().size() == 0 || getDataList().size() < getSize();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTip(TipData tip) {
        this.tip = tip;
    }

    public static class TipData implements Serializable {
        private int id;
        private String text;

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setText(String text) {
            this.text = text;
        }
    }


}
