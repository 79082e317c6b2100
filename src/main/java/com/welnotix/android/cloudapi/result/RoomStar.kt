/*
 * Simple record of a star's id, nick name and picture, all defaulting to empty.
 */
package com.welnotix.android.cloudapi.result

data class RoomStar(var id: String = "",
                    var nick_name: String = "",
                    var pic: String = "")
