package com.welnotix.android.framework.storage.room

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.storage.room.dao.GiftRedCountDao
import com.welnotix.android.framework.utils.UserUtils

/**
 * The app's local database ("app_room.db") holding the bag gift unread counts. init is called at
 * start; before that the first use opens it with the application context.
 */
object AppRoomSqlManager {
    private const val DB_NAME = "app_room.db"
    private const val DB_VERSION = 1

    private var helper: SQLiteOpenHelper? = null
    private var giftRedCountDao: GiftRedCountDao? = null

    @Synchronized
    fun init(context: Context) {
        if (helper != null) {
            return
        }
        val openHelper = object : SQLiteOpenHelper(context.applicationContext ?: context, DB_NAME, null, DB_VERSION) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(GiftRedCountDao.CREATE_SQL)
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
                db.execSQL(GiftRedCountDao.CREATE_SQL)
            }
        }
        helper = openHelper
        giftRedCountDao = GiftRedCountDao(openHelper)
    }

    @JvmStatic
    @Synchronized
    fun getGiftRedCountDao(): GiftRedCountDao {
        if (giftRedCountDao == null) {
            init(BaseApplication.getAppContext())
        }
        return giftRedCountDao!!
    }

    /**
     * Total unread bag gifts of the signed-in user.
     */
    @JvmStatic
    fun sumUnLookCount(): Long = getGiftRedCountDao().sumUnLookCount(UserUtils.getUserId())
}
