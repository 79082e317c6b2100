/*
 * Stores unread counts keyed by the pair of user id and gift id, and reads them back either one
 * pair at a time or as a total per user. Every write goes through values() and CONFLICT_REPLACE,
 * so writing the same pair again keeps only the latest count. insertAll runs those upserts inside
 * one transaction; updateGiftRedCount does a single upsert without one.
 */
package com.welnotix.android.framework.storage.room.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welnotix.android.framework.storage.room.entity.GiftRedCountEntity

/**
 * Reads and writes the gift_red_count table (one row per user and gift).
 */
class GiftRedCountDao(private val helper: SQLiteOpenHelper) {

    fun find(userId: Long, giftId: Long): GiftRedCountEntity? {
        // The composite primary key allows at most one match, so only the first row is read. The
        // ids in the returned entity are the arguments, not values read from the row.
        helper.readableDatabase.query(
            TABLE, arrayOf(COL_UNLOOK), "$COL_USER = ? AND $COL_GIFT = ?",
            arrayOf(userId.toString(), giftId.toString()), null, null, null
        ).use { cursor ->
            return if (cursor.moveToFirst()) GiftRedCountEntity(userId, giftId, cursor.getLong(0)) else null
        }
    }

    fun queryGiftRedCount(userId: Long, giftId: Long): GiftRedCountEntity? = find(userId, giftId)

    /**
     * Inserts or replaces every row in one transaction.
     */
    fun insertAll(entities: List<GiftRedCountEntity>) {
        val db = helper.writableDatabase
        // endTransaction in finally commits only if setTransactionSuccessful was reached, so an
        // exception thrown inside the loop rolls back the whole batch. An empty list commits
        // nothing.
        db.beginTransaction()
        try {
            for (entity in entities) {
                db.insertWithOnConflict(TABLE, null, values(entity), SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun updateGiftRedCount(entity: GiftRedCountEntity) {
        helper.writableDatabase.insertWithOnConflict(TABLE, null, values(entity), SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Sum of the positive unread counts of one user.
     */
    fun sumUnLookCount(userId: Long): Long {
        // An aggregate query returns one row even when nothing matches, and SUM is then NULL. Zero
        // and negative counts are filtered out: counts 3, 0, -1 and 2 sum to 5.
        helper.readableDatabase.rawQuery(
            "SELECT SUM($COL_UNLOOK) FROM $TABLE WHERE $COL_USER = ? AND $COL_UNLOOK > 0",
            arrayOf(userId.toString())
        ).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getLong(0) else 0L
        }
    }

    private fun values(entity: GiftRedCountEntity) = ContentValues().apply {
        put(COL_USER, entity.userId)
        put(COL_GIFT, entity.giftId)
        put(COL_UNLOOK, entity.unLookCount)
    }

    companion object {
        const val TABLE = "gift_red_count"
        const val COL_USER = "user_id"
        const val COL_GIFT = "gift_id"
        const val COL_UNLOOK = "un_look_count"

        const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS $TABLE (" +
                "$COL_USER INTEGER NOT NULL, $COL_GIFT INTEGER NOT NULL, $COL_UNLOOK INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY($COL_USER, $COL_GIFT))"
    }
}
