/*
 * Local search history, typed as a DataListResult of plain strings.
 */
package com.welnotix.android.cloudapi.result;



/**
 * 搜索历史（本地缓存）
 */
public class SearchHistoryRecordResult extends DataListResult<String> {
    private static final long serialVersionUID = 1L;

}
