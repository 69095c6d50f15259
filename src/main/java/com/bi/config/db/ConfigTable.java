/*
 * Handles the config table for DBManager: it inserts a key/json row, updates the json of rows that
 * match a key, deletes every row, and lists all rows as ConfigModel objects. DBManager calls each
 * method with its helper and the table name. Exceptions are caught and reported as false, or as an
 * empty or partial list for queries.
 */
package com.bi.config.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class ConfigTable implements SqLiteCallback {
    @Override
    public boolean onAdd(SQLiteOpenHelper helper, String tableName, Object data) {
        // Null data reports false before the cast.
        if (null == data) {
            return false;
        }

        ConfigDefine.ConfigModel model = (ConfigDefine.ConfigModel) data;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(ConfigDefine.CONFIG_TABLE_COLUMN_KEY, model.configKey);
            values.put(ConfigDefine.CONFIG_TABLE_COLUMN_JSON, model.json);
            // True means only that no exception was thrown; the row id returned by insert is not
            // checked.
            db.insert(tableName, null, values);

            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onUpdate(SQLiteOpenHelper helper, String tableName, Object data) {
        ConfigDefine.ConfigModel model = (ConfigDefine.ConfigModel) data;
        if (model == null) {
            return false;
        }
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(ConfigDefine.CONFIG_TABLE_COLUMN_JSON, model.json);

            // Only the json column changes. Every row whose configKey equals the model's key is
            // updated, and no row is created when none matches.
            String where = ConfigDefine.CONFIG_TABLE_COLUMN_KEY + " = ?";
            String[] whereArgs = {model.configKey};
            db.update(tableName, values, where, whereArgs);

            return true;
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public boolean onDelete(SQLiteOpenHelper helper, String tableName, Object data) {
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // A null where clause removes every row; data is ignored.
            db.delete(tableName, null, null);
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public Object onQuery(SQLiteOpenHelper helper, String tableName, Object data) {
        List<ConfigDefine.ConfigModel> list = new ArrayList<ConfigDefine.ConfigModel>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            String[] columns = new String[]{ConfigDefine.CONFIG_TABLE_COLUMN_ID, ConfigDefine.CONFIG_TABLE_COLUMN_KEY,
                    ConfigDefine.CONFIG_TABLE_COLUMN_JSON};

            // No selection or ordering is given, so all rows come back in whatever order SQLite
            // returns.
            cursor = db.query(tableName, columns, null, null, null, null, null);
            while (cursor.moveToNext()) {
                int columnId = cursor.getInt(cursor.getColumnIndex(ConfigDefine.CONFIG_TABLE_COLUMN_ID));
                String key = cursor.getString(cursor.getColumnIndex(ConfigDefine.CONFIG_TABLE_COLUMN_KEY));
                String json = cursor.getString(cursor.getColumnIndex(ConfigDefine.CONFIG_TABLE_COLUMN_JSON));
                ConfigDefine.ConfigModel model = new ConfigDefine.ConfigModel(key, json);

                list.add(model);
            }
        } catch (Exception e) {
        } finally {
            // Closing the cursor in finally releases it whether the loop ends normally or throws.
            // Rows read before an error stay in the returned list.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
