/*
 * Persists config entries, each a key plus a JSON string, in a SQLite table whose name the caller
 * passes in, through the DbOperations insert/update/delete/query hooks. Insert and update take a
 * DbSchema.ConfigEntry. Delete and query take a LogQuery whose delete or query flag must be set
 * and whose payload is the key to match. Database exceptions are caught here: insert and update
 * turn them into false, while delete and query only log them.
 */
package com.adsdk.bi.server.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.config.db.DbOperations;

import java.util.ArrayList;
import java.util.List;

public class ConfigTable implements DbOperations {
    static final String TAG = "BIConfigTable";

    /**
     * The cast sits outside the try, so a payload that is not a ConfigEntry throws instead of
     * returning false. True only means no exception occurred; the row id from insert is not
     * checked, so it does not prove a row was added.
     */
    @Override
    public boolean insert(SQLiteOpenHelper dbHelper, String tableName, Object payload) {
        if (payload == null) {
            return false;
        }
        DbSchema.ConfigEntry config = (DbSchema.ConfigEntry) payload;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DbSchema.CONFIG_KEY, config.configKey);
            values.put(DbSchema.CONFIG_JSON, config.json);
            db.insert(tableName, null, values);

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Rewrites only the JSON column of rows whose key equals the entry's key; the key itself is
     * never changed. When no row has that key, nothing is written and the result is still true.
     */
    @Override
    public boolean update(SQLiteOpenHelper dbHelper, String tableName, Object payload) {
        if (payload == null) {
            return false;
        }
        DbSchema.ConfigEntry config = (DbSchema.ConfigEntry) payload;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DbSchema.CONFIG_JSON, config.json);
            db.update(tableName, values, DbSchema.CONFIG_KEY + " = ?", new String[]{config.configKey});

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false in every case, including a delete that worked, so the result says nothing
     * about the outcome. Anything other than a LogQuery with delete set does nothing.
     */
    @Override
    public boolean delete(SQLiteOpenHelper dbHelper, String tableName, Object params) {

        if (params != null && params instanceof LogQuery) {
            LogQuery criteria = (LogQuery) params;
            if (criteria.delete) {
                deleteRecords(dbHelper, tableName, criteria.payload);
            }
        }
        return false;
    }

    /**
     * A null or empty key clears the whole table; any other key removes only the rows with that
     * key. A payload that is not a String fails the cast inside the try and is only logged.
     */
    private void deleteRecords(SQLiteOpenHelper dbHelper, String tableName, Object param) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (param == null || TextUtils.isEmpty((String) param)) {
                db.delete(tableName, null, null);
            } else {
                db.delete(tableName, DbSchema.CONFIG_KEY + " = ?", new String[]{(String) param});
            }
        } catch (Exception e) {
            Log.d(TAG, "删除扩展数目错误： " + e.getMessage());
        }
    }

    /**
     * Returns the matched list for a LogQuery with query set, and null otherwise. So null means no
     * query was run, not that no rows matched.
     */
    @Override
    public Object query(SQLiteOpenHelper dbHelper, String tableName, Object criteria) {

        if (criteria != null && criteria instanceof LogQuery) {
            LogQuery params = (LogQuery) criteria;
            if (params.query) {
                return queryRecords(dbHelper, tableName, params.payload);
            }
        }
        return null;
    }

    /**
     * Unlike deleteRecords, only null selects every row. An empty string is bound as a value and
     * matches only rows whose key is empty.
     */
    private Object queryRecords(SQLiteOpenHelper dbHelper, String tableName, Object param) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<DbSchema.ConfigEntry> cachedConfigs = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            if (param == null) {
                cursor = db.query(tableName,
                        new String[]{DbSchema.CONFIG_ID, DbSchema.CONFIG_KEY, DbSchema.CONFIG_JSON},
                        null, null, null, null, null);
            } else {
                String key = (String) param;
                cursor = db.query(tableName,
                        new String[]{DbSchema.CONFIG_ID, DbSchema.CONFIG_KEY, DbSchema.CONFIG_JSON},
                        DbSchema.CONFIG_KEY + " = ?",
                        new String[]{key},
                        null, null, null);
            }
            // If reading fails partway, the list holds the rows read so far; the result is never
            // null.
            while (cursor.moveToNext()) {

                cursor.getInt(cursor.getColumnIndex(DbSchema.CONFIG_ID));
                String key = cursor.getString(cursor.getColumnIndex(DbSchema.CONFIG_KEY));
                String json = cursor.getString(cursor.getColumnIndex(DbSchema.CONFIG_JSON));
                cachedConfigs.add(new DbSchema.ConfigEntry(key, json));
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return cachedConfigs;
    }
}
