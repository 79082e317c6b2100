/*
 * Maps a numeric PK level to a display name and a drawable icon. Levels outside the table are
 * clamped to the first or last entry. getLevelInfo builds a fresh LevelInfo on every call, so
 * callers can change it freely.
 */
package com.welnotix.android.utils

import com.zallevan.android.R

object PKLeveUtils {

    /**
     * Indexed by level 0 to 11. It must stay the same length as levelIcons, since the in-range
     * branch uses one index for both arrays.
     */
    private val levelNames = arrayOf(
        "不屈青铜Ⅲ",
        "不屈青铜Ⅱ",
        "不屈青铜Ⅰ",
        "英勇白银Ⅲ",
        "英勇白银Ⅱ",
        "英勇白银Ⅰ",
        "闪耀黄金Ⅲ",
        "闪耀黄金Ⅱ",
        "闪耀黄金Ⅰ",
        "永恒铂金Ⅲ",
        "永恒铂金Ⅱ",
        "永恒铂金Ⅰ",
    )
    private val levelIcons = arrayOf(
        R.drawable.icon_pk_level_0,
        R.drawable.icon_pk_level_1,
        R.drawable.icon_pk_level_2,
        R.drawable.icon_pk_level_3,
        R.drawable.icon_pk_level_4,
        R.drawable.icon_pk_level_5,

        R.drawable.icon_pk_level_6,
        R.drawable.icon_pk_level_7,
        R.drawable.icon_pk_level_8,
        R.drawable.icon_pk_level_9,
        R.drawable.icon_pk_level_10,
        R.drawable.icon_pk_level_11
    )


    class LevelInfo {
        var level: Int = 0
        var name: String = levelNames[0]
        var icon: Int = levelIcons[0]
    }

    /**
     * The level field keeps the raw input while name and icon are clamped: level 15 gets index
     * 11's entry, level -2 gets index 0's, and level 4 gets index 4's.
     */
    fun getLevelInfo(level: Int): LevelInfo {
        val levelInfo = LevelInfo().apply {
            this.level = level
        }

        // Check if the level exceeds the maximum level defined in levelNames
        if (level >= levelNames.size) {
            levelInfo.name = levelNames[levelNames.size - 1]
            levelInfo.icon = levelIcons[levelIcons.size - 1]
        // Check if the level is below the minimum level
        } else if (level < 0) {
            levelInfo.name = levelNames[0]
            levelInfo.icon = levelIcons[0]
        } else {
            levelInfo.name = levelNames[level]
            levelInfo.icon = levelIcons[level]
        }

        return levelInfo
    }



}
