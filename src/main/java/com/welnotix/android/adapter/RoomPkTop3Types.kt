package com.welnotix.android.adapter

/*
 * Roles and row types of [RoomPkTop3Adapter]: a top-three list belongs to the red side (the own
 * side) or the blue side (the opponent); its MVP row has a type of its own.
 */

/** Row type (and role) of the red, own side. */
fun redType(): Int = 1

/** Row type (and role) of the blue, opposing side. */
fun blueType(): Int = 2

/** Row type of the side's MVP. */
fun mvpType(): Int = 3
