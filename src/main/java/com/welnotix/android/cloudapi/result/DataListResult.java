/*
 * A generic paged list result that maps rows from the data key along with lives, count, all_page
 * and is_end. page and size carry no @SerializedName and are normally filled through setPage and
 * setSize. isAllDataLoaded compares the row count against size.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class DataListResult<T> extends BaseResult {
    private static final long serialVersionUID = -7112139280586736629L;
    @SerializedName("lives")
    private int mLives;
    @SerializedName("count")
    private int mCount;
    @SerializedName("all_page")
    private int mAllPage;
    @SerializedName("data")
    protected List<T> mDataList;
    @SerializedName("is_end")
    private boolean mIsEnd;
    private int mPage;

    private int mSize;

    public int getLives() {
        return mLives;
    }

    public int getCount() {
        return mCount;
    }

    public int getAllPage() {
        return mAllPage;
    }

    /**
     * Stores an empty list on the first call when data was absent, so later calls and toString see
     * the same non-null list.
     */
    public List<T> getDataList() {
        if (mDataList == null) {
            mDataList = new ArrayList<T>();
        }
        return mDataList;
    }

    /**
     * True for an empty page or a short one. With size 10, 7 rows is true and 10 rows false; if
     * size was never set it is 0, and only an empty list returns true.
     */
    public boolean isAllDataLoaded() {
        return getDataList().size() == 0 || getDataList().size() < this.getSize();
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    public void setDataList(List<T> dataList) {
        this.mDataList = dataList;
    }

    public int getPage() {
        return mPage;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    /**
     * Reads mDataList directly, so before any getDataList call a missing list prints as null
     * rather than [].
     */
    @Override
    public String toString() {
        return "DataListResult{" +
                "mLives=" + mLives +
                ", mCount=" + mCount +
                ", mAllPage=" + mAllPage +
                ", mDataList=" + mDataList +
                ", mIsEnd=" + mIsEnd +
                ", mPage=" + mPage +
                ", mSize=" + mSize +
                '}';
    }
}
