/*
 * Describes a ranked user, with optional noble and group info.
 */
package com.welnotix.android.cloudapi.result

import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.data.RankNobleInfo

data class UserInfoRank(
    var uid:String,
    var nickname:String,
    var avatar:String,
    var v:String,
    var noble:RankNobleInfo? = null,
    var group_info: Audience.Groupinfo? = null,
    var attrs: UserInfoAttrs = UserInfoAttrs(UserInfoRankCoin("0",0,"0",0),RoomRankResult.RankDecorator()),
){
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore star.
     */
    var star:Boolean = false
}
