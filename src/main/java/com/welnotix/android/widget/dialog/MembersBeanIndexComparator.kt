package com.welnotix.android.widget.dialog

import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import kotlin.comparisons.compareValues

/**
 * Orders by MembersBean.index; any other element type throws ClassCastException.
 */
internal class MembersBeanIndexComparator<T> : java.util.Comparator<T> {
    override fun compare(p1: T, p2: T): Int {
        return compareValues(
            (p1 as StageRoomInfoResult.MembersBean).index,
            (p2 as StageRoomInfoResult.MembersBean).index
        )
    }
}
