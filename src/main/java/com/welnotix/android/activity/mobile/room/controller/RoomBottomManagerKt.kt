@file:JvmName("RoomBottomManagerKt")

package com.welnotix.android.activity.mobile.room.controller

/**
 * The room's bottom manager, for callers outside Kotlin.
 */
val bottomManager: RoomBottomManager
    get() = RoomBottomManager.getInstance()

/**
 * Modes of the task tip above the task entrance: the new-user task or the daily task.
 */
const val TASK_MODE_NEW_USER = 1

const val TASK_MODE_DAILY = 2

/**
 * States of the task entrance icon: the daily task (the default) or the new-user task.
 */
fun dailyTaskStatus(): Int = 0

fun newUserTaskStatus(): Int = 1

/**
 * Modes of the task H5 window: the new-user ("news") tab or the daily tab.
 */
fun newsTaskMode(): Int = TASK_MODE_NEW_USER

fun dailyTaskMode(): Int = TASK_MODE_DAILY
