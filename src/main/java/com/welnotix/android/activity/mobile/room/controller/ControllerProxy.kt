package com.welnotix.android.activity.mobile.room.controller

/**
 * A part of the room screen that follows the room's life cycle. Parts register with RoomRouter
 * under a room type and get these calls for rooms of that type, in this order: roomStartLoad,
 * roomDataLoad (false at start, true for a reload), then roomStopLoad and roomDestoryLoad when the
 * room is left; roomStop when the room stops.
 */
interface ControllerProxy {

    fun roomStartLoad()

    fun roomDataLoad(refresh: Boolean) {
    }

    fun roomStopLoad()

    fun roomStop() {
    }

    fun roomDestoryLoad() {
    }
}
