/*
 * Holds one page of room list entries parsed from data.items, with a total, plus page, size and
 * update time set by callers. getDataList builds the Data holder on first use and returns a
 * synchronized view. isAllDataLoaded compares the page's item count with the requested size.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoomItemListResult extends BaseResult {

    @SerializedName("data")
    private RoomItemListResult.Data mData;

    @SerializedName("total")
    private int mTotal;

    private int mPage;

    private int mSize;

    private long updateTimeStamp;

    public synchronized List<RoomListResult.Data> getDataList() {
        if (mData == null) {
            mData = new RoomItemListResult.Data();
        }
        return mData.getDataList();
    }

    @Override
    public int getPage() {
        return mPage;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    /**
     * 是否已经加载完所有数据
     */
    public boolean isAllDataLoaded() {
        // True when the page is empty or shorter than mSize: with size 20, 15 items give true and
        // 20 give false. If setSize was never called, mSize is 0, so a non-empty page gives false.
        return getDataList().size() == 0 || getDataList().size() < getSize();
    }

    public void setDataList(List<RoomListResult.Data> dataList) {
        if (mData == null) {
            mData = new RoomItemListResult.Data();
        }
        this.mData.setDataList(dataList);
    }

    @Override
    public void setPage(int aPage) {
        mPage = aPage;
    }

    @Override
    public void setSize(int aSize) {
        mSize = aSize;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public static class Data implements Serializable {

        private static final long serialVersionUID = -6586805627205738763L;

        @SerializedName("items")
        private List<RoomListResult.Data> mDataList;

        public List<RoomListResult.Data> getDataList() {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            }
            // Each call returns a new synchronized wrapper over the same backing list, so writes
            // reach mDataList, but each wrapper locks on itself. Iterating needs a synchronized
            // block on the wrapper being iterated.
            return Collections.synchronizedList(mDataList);
        }

        public void setDataList(List<RoomListResult.Data> dataList) {
            this.mDataList = dataList;
        }
    }

}
