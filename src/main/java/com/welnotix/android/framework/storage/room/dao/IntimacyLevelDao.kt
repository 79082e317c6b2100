/*
 * Caches one level per pair of user and partner. A lookup returns the stored row or null. insert
 * overwrites any earlier row for the pair and writes the new row id back into the passed model.
 */
package com.welnotix.android.framework.storage.room.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welnotix.android.framework.storage.room.entity.IntimacyLevelModel

/**
 * Reads and writes the intimacy_level table (one row per user and chat partner).
 */
class IntimacyLevelDao(private val helper: SQLiteOpenHelper) {

    fun findByUserAndTarget(userId: String, targetId: String): IntimacyLevelModel? {
        // The UNIQUE constraint on the pair allows at most one match, so only the first row is
        // read.
        helper.readableDatabase.query(
            TABLE, arrayOf(COL_ID, COL_LEVEL), "$COL_USER = ? AND $COL_TARGET = ?",
            arrayOf(userId, targetId), null, null, null
        ).use { cursor ->
            return if (cursor.moveToFirst()) {
                IntimacyLevelModel(cursor.getLong(0), userId, targetId, cursor.getInt(1))
            } else {
                null
            }
        }
    }

    /**
     * Stores the level, replacing an earlier row for the same user and partner.
     */
    fun insert(model: IntimacyLevelModel) {
        val values = ContentValues().apply {
            put(COL_USER, model.userId)
            put(COL_TARGET, model.targetId)
            put(COL_LEVEL, model.level)
        }
        // On a UNIQUE conflict, REPLACE deletes the old row and inserts a new one, and
        // AUTOINCREMENT gives it a fresh id. A pair stored under id 5 comes back with an id higher
        // than any used before. The call returns -1 when the insert fails, and model.id takes that
        // value.
        model.id = helper.writableDatabase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    companion object {
        const val TABLE = "intimacy_level"
        const val COL_ID = "id"
        const val COL_USER = "user_id"
        const val COL_TARGET = "target_id"
        const val COL_LEVEL = "level"

        const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS $TABLE (" +
                "$COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COL_USER TEXT NOT NULL, $COL_TARGET TEXT NOT NULL, " +
                "$COL_LEVEL INTEGER NOT NULL DEFAULT 0, UNIQUE($COL_USER, $COL_TARGET))"
    }
}
