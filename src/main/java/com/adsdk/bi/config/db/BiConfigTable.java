/*
 * Implements DbOperations for the configuration table by mapping ConfigRecord objects to the
 * configKey and json columns. Each method gets the database from the helper it is passed. Any
 * exception inside the try blocks becomes a false result or an empty list instead of propagating.
 */
package com.adsdk.bi.config.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 配置表，
 * <pre>
 * 表结构定义为： id       configKey       json
 *                1         configName        {...}
 * </pre>
 */

public class BiConfigTable implements DbOperations {
    public BiConfigTable() {
    }

    @Override
    public boolean insert(SQLiteOpenHelper helper, String tableName, Object data) {
        // A null record is rejected before the cast below.
        if (data == null) {
            return false;
        }
        DbConstants.ConfigRecord c = (DbConstants.ConfigRecord) data;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DbConstants.COLUMN_CONFIG_KEY, c.configKey);
            values.put(DbConstants.COLUMN_JSON, c.json);
            db.insert(tableName, null, values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean update(SQLiteOpenHelper helper, String tableName, Object data) {
        DbConstants.ConfigRecord c = (DbConstants.ConfigRecord) data;
        if (c == null) {
            return false;
        }
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DbConstants.COLUMN_JSON, c.json);
            // Only the json column changes, and rows are selected by their configKey value.
            db.update(tableName, values, "configKey = ?", new String[]{c.configKey});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean delete(SQLiteOpenHelper helper, String tableName, Object key) {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // A null where clause removes every row of the table.
            db.delete(tableName, null, null);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public Object query(SQLiteOpenHelper helper, String tableName, Object key) {
        List<DbConstants.ConfigRecord> list = new ArrayList<>();
        Cursor c = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // No selection or order is given, so every row is read.
            c = db.query(tableName, new String[]{DbConstants.COLUMN_ID, DbConstants.COLUMN_CONFIG_KEY, DbConstants.COLUMN_JSON}, null, null, null, null, null);
            // If an exception occurs part-way, the records read so far are still returned.
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex(DbConstants.COLUMN_ID));
                String configKey = c.getString(c.getColumnIndex(DbConstants.COLUMN_CONFIG_KEY));
                String json = c.getString(c.getColumnIndex(DbConstants.COLUMN_JSON));
                list.add(new DbConstants.ConfigRecord(configKey, json));
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
