/*
 * Keeps one SQLite helper for the local file and hands out a single IntimacyLevelDao built on it,
 * so every caller shares the same connection. The database opens lazily on the DAO's first read or
 * write, and that is when onCreate runs. getInstance builds the object once, from the application
 * context, so no Activity is held.
 */
package com.welnotix.android.framework.storage.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.storage.room.dao.IntimacyLevelDao

/**
 * Local database of the one-to-one video part ("pp_database.db"): cached intimacy levels.
 */
class PPDataBase private constructor(context: Context) {

    private val helper = object : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(IntimacyLevelDao.CREATE_SQL)
        }

        // Version changes only re-run the create statement, so an upgrade adds the table if it is
        // missing and leaves existing rows and columns untouched.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL(IntimacyLevelDao.CREATE_SQL)
        }
    }

    val intimacyLevelDao: IntimacyLevelDao = IntimacyLevelDao(helper)

    fun intimacyLevelDao(): IntimacyLevelDao = intimacyLevelDao

    companion object {
        private const val DB_NAME = "pp_database.db"
        private const val DB_VERSION = 1

        @Volatile
        private var instance: PPDataBase? = null

        @JvmStatic
        fun getInstance(): PPDataBase {
            // Double-checked locking: once the volatile field is set, no lock is taken; the second
            // check inside synchronized stops two racing threads from each building an instance.
            return instance ?: synchronized(this) {
                instance ?: PPDataBase(BaseApplication.getAppContext().applicationContext).also { instance = it }
            }
        }

    }
}
