/*
 * Orders elements by the index of StageRoomInfoResult.MembersBean. Any element of another type
 * makes compare throw ClassCastException at the cast.
 */
package com.welnotix.android.widget.dialog

import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import kotlin.comparisons.compareValues

internal class MembersBeanIndexComparator<T> : java.util.Comparator<T> {
    override fun compare(first: T, second: T): Int {
        return compareValues(
            (first as StageRoomInfoResult.MembersBean).index,
            (second as StageRoomInfoResult.MembersBean).index
        )
    }
}
