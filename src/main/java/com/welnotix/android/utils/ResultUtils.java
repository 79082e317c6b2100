package com.welnotix.android.utils;

import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果工具：计算下一页页码、合并分页数据
 * <p>
 * Pages start at 1. A null result means nothing is loaded yet (or a refresh), so the first page
 * is next. Otherwise the next page follows the page stamped on the result by the caller
 * (setPage); for a result without a stamped page it follows from the rows loaded so far.
 */
public class ResultUtils {

    /** 下一页页码 */
    public static int getNextPage(DataListResult<?> result, int size) {
        if (result == null) {
            return 1;
        }
        return nextPageOf(result.getPage(), result.getDataList().size(), size);
    }

    /** 下一页页码（只记页码的结果，如搜索结果；页码由调用方 setPage 写入） */
    public static int getNextPage(BaseResult result, int size) {
        if (result == null) {
            return 1;
        }
        return nextPageOf(result.getPage(), 0, size);
    }

    /** 直播间条目结果的下一页页码 */
    public static int getNextItemPage(RoomItemListResult result, int size) {
        if (result == null) {
            return 1;
        }
        return nextPageOf(result.getPage(), result.getDataList().size(), size);
    }

    /**
     * 刷新时请求的页码：重新请求最近加载的那一页，尚未加载时为第一页
     */
    public static int getRefreshPage(RoomItemListResult result, int size) {
        if (result == null) {
            return 1;
        }
        if (result.getPage() > 0) {
            return result.getPage();
        }
        int loaded = result.getDataList().size();
        return size > 0 && loaded > 0 ? (loaded + size - 1) / size : 1;
    }

    /**
     * 合并分页结果：新一页追加到已加载的数据后面，页码等信息取新一页的。
     * 旧结果为空（首次加载或刷新）时直接返回新结果。
     */
    public static <T extends DataListResult> T merge(T oldResult, T newResult) {
        if (oldResult == null) {
            return newResult;
        }
        if (newResult == null) {
            return oldResult;
        }
        List merged = new ArrayList(oldResult.getDataList());
        merged.addAll(newResult.getDataList());
        newResult.setDataList(merged);
        return newResult;
    }

    /** 合并直播间条目的分页结果 */
    public static RoomItemListResult mergeItemResult(RoomItemListResult oldResult, RoomItemListResult newResult) {
        if (oldResult == null) {
            return newResult;
        }
        if (newResult == null) {
            return oldResult;
        }
        List<RoomListResult.Data> merged = new ArrayList<>(oldResult.getDataList());
        merged.addAll(newResult.getDataList());
        newResult.setDataList(merged);
        return newResult;
    }

    private static int nextPageOf(int page, int loaded, int size) {
        if (page > 0) {
            return page + 1;
        }
        return size > 0 ? loaded / size + 1 : 1;
    }
}
