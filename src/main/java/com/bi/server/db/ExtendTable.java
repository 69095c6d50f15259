/*
 * Stores and reads extension records, each a key plus a JSON string, in an SQLite table whose name
 * the caller passes in. Add inserts a row, and update rewrites the JSON of rows with a matching
 * key. Delete and query act only when handed a BICondition whose flag asks for that action, and
 * they use its condition field as the key filter. Database errors inside the try blocks are
 * caught, so callers get false, an empty list or nothing instead of an exception.
 */
package com.bi.server.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.bi.config.db.SqLiteCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展
 */
public class ExtendTable implements SqLiteCallback {

    private static final String TAG = "ExtendTable";

    @Override
    public boolean onAdd(SQLiteOpenHelper helper, String table, Object data) {

        if (data == null) {
            return false;
        }
        // The cast sits outside the try, so data of any other type throws ClassCastException to
        // the caller.
        BIConstants.ExtendModel extendModel = (BIConstants.ExtendModel) data;
        try {
            SQLiteDatabase reader = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("extendKey", extendModel.extendKey);
            values.put("json", extendModel.json);
            // The returned row id is not read, so the result is true whenever no exception is
            // thrown.
            reader.insert(table, null, values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onUpdate(SQLiteOpenHelper helper, String table, Object data) {
        if (data == null) {
            return false;
        }
        BIConstants.ExtendModel extendModel = (BIConstants.ExtendModel) data;
        try {
            SQLiteDatabase reader = helper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("json", extendModel.json);
            String whereClause = "extendKey = ?";
            // Only the json column changes, on every row whose extendKey equals the model's key,
            // and a match count of zero still returns true.
            reader.update(table, values, whereClause, new String[]{extendModel.extendKey});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onDelete(SQLiteOpenHelper helper, String table, Object data) {
        // Anything other than a BICondition with isDelete set is ignored, and the method returns
        // false in every case, even after rows are deleted.
        if (data != null && data instanceof BICondition) {
            BICondition condition = (BICondition) data;
            if (condition.isDelete) {
                deleteAll(helper, table, condition.condition);
            }
        }
        return false;
    }

    private void deleteAll(SQLiteOpenHelper helper, String table, Object extendKey) {
        try {
            SQLiteDatabase reader = helper.getReadableDatabase();
            // A null or empty key deletes every row of the table, and any other key deletes only
            // rows with that exact key. A non-String key throws ClassCastException, which the
            // catch logs.
            if (extendKey == null || TextUtils.isEmpty((String) extendKey)) {
                reader.delete(table, null, null);
            } else {
                String whereClause = "extendKey = ?";
                String key = (String) extendKey;
                reader.delete(table, whereClause, new String[]{key});
            }
        } catch (Exception e) {
            Log.d(TAG, "删除扩展数目错误： " + e.getMessage());
        }

    }

    @Override
    public Object onQuery(SQLiteOpenHelper helper, String table, Object data) {
        if (data != null && data instanceof BICondition) {
            BICondition condition = (BICondition) data;
            if (condition.isQuery) {
                // The result is a List of ExtendModel, possibly empty, and null comes back only
                // when the condition is absent or is not a query.
                return queryAll(helper, table, condition.condition);
            }
        }
        return null;
    }

    private Object queryAll(SQLiteOpenHelper helper, String table, Object extendKey) {
        List<BIConstants.ExtendModel> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase reader = helper.getReadableDatabase();
            // A null key returns every row, but unlike deleteAll an empty string is used as a
            // filter, so it matches only rows whose key is empty.
            if (extendKey == null) {
                cursor = reader.query(table, new String[]{"id", "extendKey", "json"}, null, null, null, null, null);
            } else {
                String key = (String) extendKey;
                String whereClause = "extendKey = ?";
                cursor = reader.query(table, new String[]{"id", "extendKey", "json"}, whereClause, new String[]{key}, null, null, null);
            }
            BIConstants.ExtendModel extendModel;
            // If an exception is thrown partway through, the rows collected so far are still
            // returned, and the finally block closes the cursor either way.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String key = cursor.getString(cursor.getColumnIndex("extendKey"));
                String extend = cursor.getString(cursor.getColumnIndex("json"));
                extendModel = new BIConstants.ExtendModel(key, extend);
                list.add(extendModel);
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
