package com.welnotix.android.framework.storage.abatis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地会话/私信数据库：按名字执行预先写好的 SQL（参数写作 #name#，从参数表取值绑定）。
 * <p>
 * 三张表：会话 tb_conversation（主键 uid+cid）、私信 tb_message、直播间密聊 tb_room_private_message。
 * 查询结果的列名与结果类的 JSON 字段名一致（下划线命名，或类上 @SerializedName 指定的名字）。
 */
public final class AbatisService extends SQLiteOpenHelper {
    private static final String TAG = "AbatisService";
    private static final String DB_NAME = "app_data.db";
    private static final int DB_VERSION = 1;

    private static final Pattern PARAM = Pattern.compile("#(\\w+)#");
    private static final Map<String, String> SQL = new HashMap<String, String>();

    private static final String CONVERSATION_COLUMNS =
            "uid, cid, fid, star_id, tag, type, group_name, from_name, message, pic, audio_url, seconds,"
                    + " time_stamp, un_read_count, bean_count, spend_coin";

    static {
        // ---- 直播间密聊
        SQL.put("insert_room_private_message",
                "INSERT INTO tb_room_private_message (room_id, uid, message, time_stamp)"
                        + " VALUES (#room_id#, #uid#, #message#, #time_stamp#)");
        SQL.put("select_room_private_message",
                "SELECT * FROM tb_room_private_message WHERE room_id = #room_id# AND uid = #uid#"
                        + " AND time_stamp > #time_stamp# ORDER BY time_stamp ASC");
        SQL.put("delete_room_private_message_for_time",
                "DELETE FROM tb_room_private_message WHERE time_stamp < #time_stamp#");

        // ---- 会话
        SQL.put("insert_conversation",
                "INSERT OR REPLACE INTO tb_conversation (" + CONVERSATION_COLUMNS + ") VALUES (#uid#, #cid#, #fid#,"
                        + " #star_id#, #tag#, #type#, #group_name#, #from_name#, #message#, #pic#, #audio_url#,"
                        + " #seconds#, #time_stamp#, #un_read_count#, #bean_count#, #spend_coin#)");
        SQL.put("update_conversation_bean_count",
                "UPDATE tb_conversation SET bean_count = #bean_count# WHERE uid = #uid# AND cid = #cid#");
        SQL.put("update_conversationContent",
                "UPDATE tb_conversation SET message = #message#, time_stamp = #time_stamp#"
                        + " WHERE uid = #uid# AND cid = #cid#");
        SQL.put("update_conversation_time_stamp",
                "UPDATE tb_conversation SET time_stamp = #time_stamp# WHERE uid = #uid# AND cid = #cid#");
        SQL.put("clear_all_conversation_unread_count",
                "UPDATE tb_conversation SET un_read_count = 0 WHERE uid = #uid#");
        SQL.put("clear_conversation_latest_message",
                "UPDATE tb_conversation SET message = #latest# WHERE uid = #uid# AND cid = #cid#");
        SQL.put("clear_conversation_unread_count",
                "UPDATE tb_conversation SET un_read_count = 0 WHERE uid = #uid# AND cid = #cid#");
        SQL.put("clear_chat_unread_count",
                "UPDATE tb_conversation SET un_read_count = 0 WHERE uid = #uid# AND tag = 1");
        SQL.put("delete_single_conversation",
                "DELETE FROM tb_conversation WHERE uid = #uid# AND cid = #cid#");
        SQL.put("delete_conversation",
                "DELETE FROM tb_conversation WHERE uid = #uid# AND (cid = #fid# OR fid = #fid#)");
        SQL.put("query_conversation_list_condition",
                "SELECT * FROM tb_conversation WHERE uid = #uid# ORDER BY time_stamp DESC"
                        + " LIMIT #count# OFFSET #offset#");
        SQL.put("query_conversation_list_without_sys",
                "SELECT * FROM tb_conversation WHERE uid = #uid# AND tag NOT IN (#cid#, #oid#)"
                        + " ORDER BY time_stamp DESC LIMIT #count# OFFSET #offset#");
        SQL.put("query_conversation_by_primary_key",
                "SELECT * FROM tb_conversation WHERE uid = #uid# AND cid = #cid# LIMIT 1");
        SQL.put("query_unread_count_by_id",
                "SELECT un_read_count FROM tb_conversation WHERE uid = #uid# AND cid = #cid# LIMIT 1");
        SQL.put("query_total_unread_count",
                "SELECT IFNULL(SUM(un_read_count), 0) AS total_un_read_count FROM tb_conversation WHERE uid = #uid#");
        SQL.put("has_unread_chat_message",
                "SELECT COUNT(*) FROM tb_conversation WHERE uid = #uid# AND tag = 1 AND un_read_count > 0");
        SQL.put("has_unread_message",
                "SELECT COUNT(*) FROM tb_conversation WHERE uid = #uid# AND un_read_count > 0");

        // ---- 私信
        SQL.put("insert_message_in_tb",
                "INSERT INTO tb_message (uid, fid, bean_count, spend_coin, title, message, link_url, pic, cover,"
                        + " send_status, read_status, time_stamp, seconds, tag, type) VALUES (#uid#, #fid#,"
                        + " #bean_count#, #spend_coin#, #title#, #message#, #link_url#, #avatar#, #cover#,"
                        + " #send_status#, 0, #time_stamp#, #seconds#, #tag#, #type#)");
        SQL.put("update_local_message_status",
                "UPDATE tb_message SET send_status = #send_status#, read_status = #read_status#,"
                        + " time_stamp = #time_stamp# WHERE _id = #_id#");
        SQL.put("update_message_status_by_id",
                "UPDATE tb_message SET send_status = #send_status#, time_stamp = #time_stamp#"
                        + " WHERE _id = #_id# AND uid = #uid# AND fid = #fid#");
        SQL.put("delete_message_by_id",
                "DELETE FROM tb_message WHERE _id = #_id# AND uid = #uid# AND fid = #fid#");
        SQL.put("delete_message_by_user_id",
                "DELETE FROM tb_message WHERE uid = #uid# AND fid = #fid#");
        SQL.put("query_message_by_id",
                "SELECT * FROM tb_message WHERE uid = #uid# AND fid = #fid# ORDER BY time_stamp DESC"
                        + " LIMIT #count# OFFSET #offset#");
        SQL.put("query_latest_message_time",
                "SELECT MAX(time_stamp) AS time_stamp FROM tb_message WHERE uid = #uid# AND fid = #fid#");
        SQL.put("query_message_id",
                "SELECT _id FROM tb_message WHERE uid = #uid# AND fid = #fid# AND send_status = #send_status#"
                        + " AND time_stamp = #time_stamp# ORDER BY _id DESC LIMIT 1");
    }

    private static AbatisService instance;

    /** 最近一次 execute 是否出错 */
    private boolean failed;

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private AbatisService(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized AbatisService getInstance(Context context) {
        if (instance == null) {
            instance = new AbatisService(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_conversation (uid INTEGER, cid INTEGER, fid INTEGER,"
                + " star_id INTEGER, tag INTEGER, type INTEGER, group_name TEXT, from_name TEXT, message TEXT,"
                + " pic TEXT, audio_url TEXT, seconds INTEGER, time_stamp INTEGER, un_read_count INTEGER DEFAULT 0,"
                + " bean_count INTEGER, spend_coin INTEGER, PRIMARY KEY (uid, cid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER,"
                + " fid INTEGER, bean_count INTEGER, spend_coin INTEGER, title TEXT, message TEXT, link_url TEXT,"
                + " pic TEXT, cover TEXT, send_status INTEGER, read_status INTEGER, time_stamp INTEGER,"
                + " seconds INTEGER, tag INTEGER, type INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_message_user ON tb_message (uid, fid, time_stamp)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_room_private_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " room_id INTEGER, uid INTEGER, message TEXT, time_stamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    // ---------------------------------------------------------------- 执行

    /**
     * 执行插入/更新/删除：插入返回新行的 rowid，更新和删除返回影响的行数，失败返回 0
     */
    public synchronized long execute(String sqlId, Map<String, Object> params) {
        Statement statement = prepare(sqlId, params);
        if (statement == null) {
            failed = true;
            return 0L;
        }
        try {
            SQLiteDatabase db = getWritableDatabase();
            android.database.sqlite.SQLiteStatement sqlite = db.compileStatement(statement.sql);
            bind(sqlite, statement.args);
            try {
                if (statement.sql.startsWith("INSERT")) {
                    long rowId = sqlite.executeInsert();
                    return rowId < 0 ? 0L : rowId;
                }
                return sqlite.executeUpdateDelete();
            } finally {
                sqlite.close();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, sqlId + " failed: " + e);
            failed = true;
            return 0L;
        }
    }

    /** 在一个事务里逐条执行，全部成功时返回成功的条数，否则 0 */
    public synchronized long executeBatch(String sqlId, List<Map<String, Object>> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return 0L;
        }
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (Exception e) {
            LogUtils.error(TAG, sqlId + " failed: " + e);
            return 0L;
        }
        long count = 0L;
        db.beginTransaction();
        try {
            for (Map<String, Object> params : paramsList) {
                failed = false;
                long result = execute(sqlId, params);
                if (failed) {
                    return 0L;
                }
                if (result != 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** 查询第一行（列名到值），没有结果时为 null */
    public synchronized Map<String, Object> executeForMap(String sqlId, Map<String, Object> params) {
        List<Map<String, Object>> rows = query(sqlId, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** 查询并把每一行转成 type 的对象 */
    public synchronized <T> List<T> executeForBeanList(String sqlId, Map<String, Object> params, Class<T> type) {
        List<Map<String, Object>> rows = query(sqlId, params);
        List<T> result = new ArrayList<T>(rows.size());
        for (Map<String, Object> row : rows) {
            JsonObject json = new JsonObject();
            for (Map.Entry<String, Object> column : row.entrySet()) {
                Object value = column.getValue();
                if (value instanceof Number) {
                    json.addProperty(column.getKey(), (Number) value);
                } else if (value != null) {
                    json.addProperty(column.getKey(), value.toString());
                }
            }
            try {
                T bean = gson.fromJson(json, type);
                if (bean != null) {
                    result.add(bean);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, sqlId + " row not mapped to " + type.getSimpleName() + ": " + e);
            }
        }
        return result;
    }

    private List<Map<String, Object>> query(String sqlId, Map<String, Object> params) {
        Statement statement = prepare(sqlId, params);
        if (statement == null) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            String[] args = new String[statement.args.size()];
            for (int i = 0; i < args.length; i++) {
                Object value = statement.args.get(i);
                args[i] = value == null ? null : value.toString();
            }
            cursor = getReadableDatabase().rawQuery(statement.sql, args);
            while (cursor.moveToNext()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(cursor.getColumnName(i), null);
                            break;
                        default:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                    }
                }
                rows.add(row);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, sqlId + " failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- SQL 与参数

    private static final class Statement {
        final String sql;
        final List<Object> args;

        Statement(String sql, List<Object> args) {
            this.sql = sql;
            this.args = args;
        }
    }

    /** 把 #name# 换成 ?，按出现顺序取参数值 */
    private static Statement prepare(String sqlId, Map<String, Object> params) {
        String sql = SQL.get(sqlId);
        if (sql == null) {
            LogUtils.error(TAG, "unknown statement " + sqlId);
            return null;
        }
        List<Object> args = new ArrayList<Object>();
        Matcher matcher = PARAM.matcher(sql);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            Object value = params == null ? null : params.get(matcher.group(1));
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1 : 0;
            }
            args.add(value);
            matcher.appendReplacement(buffer, "?");
        }
        matcher.appendTail(buffer);
        return new Statement(buffer.toString(), args);
    }

    private static void bind(android.database.sqlite.SQLiteStatement statement, List<Object> args) {
        for (int i = 0; i < args.size(); i++) {
            Object value = args.get(i);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof Integer || value instanceof Long || value instanceof Short
                    || value instanceof Byte) {
                statement.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Number) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else {
                statement.bindString(index, value.toString());
            }
        }
    }
}
