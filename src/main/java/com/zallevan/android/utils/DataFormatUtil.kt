/*
 * Converts room list results into PickStarInfo entries for the pick list, one per room in order.
 * Each entry copies the room's id, nickname, cover URL and extension type, and builds a location
 * label from the room's province and city. Age, height and autograph do not come from the room;
 * they are random picks from the module-level lists below.
 */
package com.zallevan.android.utils

import com.welnotix.android.cloudapi.result.RoomListResult
import com.elvedor.android.bean.PickStarInfo

var autographs = arrayListOf("我喜欢主动点的","果冻我选喜之郎，恋爱选我不迷茫","过来给我亲一口","来我的心里瞧一瞧","初来乍到，余生请多多指教")
var heights = arrayListOf("158cm","159cm","160cm","162cm","170cm","172cm")
var ages = arrayListOf(22,23,24,25,26,27)
fun List<RoomListResult.Data>?.toPickStarInfos():List<PickStarInfo>{
    val stars = mutableListOf<PickStarInfo>()

    // A null receiver skips the loop, so the result is an empty list rather than null.
    this?.forEach {
        val pickInfo = PickStarInfo()
        pickInfo.listType = PickStarInfo.PICK_LIVE
        pickInfo.id = it.id
        pickInfo.nickname = it.nickName
        pickInfo.pic = it.appCoverUrl

        // The province carries its own trailing dash, so province "A" with city "B" gives "A-B",
        // while a city alone gives just "B".
        val province = if (it.location==null || it.location?.province.isNullOrEmpty()) "" else it.location?.province.toString()+"-"
        var city = if (it.location==null || it.location?.city.isNullOrEmpty()) "" else it.location?.city.toString()

        // A fixed fallback label is used when both parts are missing or empty.
        if (province.isEmpty() && city.isEmpty()){
            pickInfo.location = "西瓜星球"
        }else{

            pickInfo.location = province.plus(city)
        }

        // These values are drawn again on every call, so converting the same room twice can give
        // different age, height and autograph.
        pickInfo.age = ages.random()
        pickInfo.height = heights.random().toString()
        pickInfo.autograph = autographs.random()
        pickInfo.extension_type = it.extension_type

        stars.add(pickInfo)
    }
    return stars
}
