/*
 * A package-private paged list result that accepts its rows under either the items key or the data
 * key. getDataList prefers items, falls back to data, and otherwise stores an empty list.
 * isAllDataLoaded compares the row count with the page size set on the result.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

class DataItemResult<T> extends BaseResult {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -1L;
    @SerializedName("lives")
    private int mLives;
    @SerializedName("count")
    private int mCount;
    @SerializedName("all_page")
    private int mAllPage;
    @SerializedName("items")
    protected List<T> mDataList;
    @SerializedName("is_end")
    private boolean mIsEnd;
    private int mPage;
    private int mSize;
    @SerializedName("data")
    protected List<T> mData;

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
     * When only data arrived, that list is returned without being cached in mDataList, so a later
     * setDataList still takes precedence. When neither key arrived, an empty list is stored.
     */
    public List<T> getDataList() {
        if (mDataList == null) {
            if (mData != null) {
                return mData;
            } else {
                mDataList = new ArrayList<>();
            }
        }
        return mDataList;
    }

    /**
     * True when there are no rows or fewer than getSize. With size 20, 15 rows gives true and 20
     * rows gives false; with the default size 0, only an empty list counts as fully loaded.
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

    @Override
    public int getPage() {
        return mPage;
    }

    @Override
    public void setPage(int page) {
        this.mPage = page;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public void setSize(int size) {
        this.mSize = size;
    }

}
