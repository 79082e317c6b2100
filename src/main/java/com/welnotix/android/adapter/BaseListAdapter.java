package com.welnotix.android.adapter;

import android.widget.BaseAdapter;

import com.welnotix.android.cloudapi.result.DataListResult;

/**
 * BaseAdapter of a ListView showing one paged result. By default the rows are the result's items;
 * subclasses that keep their data elsewhere override {@link #getCount()} and {@link #getView}.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private DataListResult dataListResult;

    public DataListResult getDataListResult() {
        return dataListResult;
    }

    public void setDataListResult(DataListResult result) {
        this.dataListResult = result;
    }

    @Override
    public int getCount() {
        return dataListResult == null ? 0 : dataListResult.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        return dataListResult == null ? null : dataListResult.getDataList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
