/*
 * Holds three editable lists of id strings, grouped by guard level.
 */
package com.welnotix.android.utils

/**
 *description 守护装扮
 */
object GuardDressup {

    var level1Ids = mutableListOf("1901", "1902", "1903")
    var level2Ids = mutableListOf("2901", "2902", "2903")
    var level3Ids = mutableListOf("3901", "3902", "3903")
}
