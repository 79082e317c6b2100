/*
 * Holds a mutable display type that defaults to the current single-room mode.
 */
package com.welnotix.android.activity.mobile.room.view

import com.welnotix.android.framework.modules.live.getSingleRoomMode

class PageBuilder(var showActivityType: Int = getSingleRoomMode())
