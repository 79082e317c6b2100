/*
 * Serializable game schedule holding advance seconds, nullable begin and end time strings, and a
 * list of strings.
 */
package com.welnotix.android.cloudapi.data

import java.io.Serializable

class GuildFightingGame : Serializable{
    var game_advance_seconds: Long = 0
    var game_begin_time: String? = null
    var game_end_time: String? = null
    var game_boss_svgas: List<String>? = null
}
