/*
 * Keeps an integer state that setStateWithIndex overwrites, next to companion constants for the
 * values 1, 2 and 3.
 */
package com.welnotix.android.activity.mobile.room.view

/**
 * 新手任务宝箱
 */
class NewUserTreasureBoxView {
    var state = 0

    companion object {
        val stateOne = 1
        val stateTwo = 2
        val stateThree = 3
    }

    fun setStateWithIndex(state: Int, tasks: Int = 1) {
        this.state = state

    }
}
