/*
 * Stores BI event models as rows in a SQLite table and returns them for upload, through the
 * SqLiteCallback add/update/delete/query hooks. Callers pass a BIModel to add rows. To delete or
 * query, they pass a BICondition whose flags choose the action and whose condition field holds row
 * ids, a URL or a trailing SQL fragment. When an insert fails, the failure is reported to
 * UploadErrorLogHelper and the model goes to StrategyDispatcher. Read and delete failures are
 * logged and reported rather than thrown. Every method that touches the database is synchronized
 * on this instance, so calls through one BITable run one at a time.
 */
package com.bi.server.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.bi.config.db.SqLiteCallback;
import com.bi.server.BIManager;
import com.bi.server.UploadErrorLogHelper;
import com.bi.server.db.BIConstants.BIModel;
import com.bi.server.strategy.StrategyDispatcher;

import java.util.ArrayList;
import java.util.List;

public class BITable implements SqLiteCallback {
    private static final String TAG = "BITable";
    /**
     * %1$s is filled with the table name through String.format; for a table bi the count becomes
     * SELECT COUNT(*) FROM bi. The URL value is bound to the ? placeholder, not formatted in.
     */
    private static final String COUNT_ALL_SQL = "SELECT COUNT(*) FROM %1$s";
    private static final String COUNT_BY_URL_SQL = "SELECT COUNT(*) FROM %1$s WHERE URL = ?";

    /**
     * The payload must be a BIModel; the cast comes before the try, so any other type throws.
     * SQLiteDatabase.insert returns -1 on failure, which the rowId check catches. That path and an
     * exception both report "save" and pass the model to
     * StrategyDispatcher.upLoadSaveFailImmediately.
     */
    @Override
    public synchronized boolean onAdd(SQLiteOpenHelper dbHelper, String tableName, Object payload) {
        if (payload == null) {
            return false;
        }
        BIModel bi = (BIModel) payload;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(BIConstants.BI_URL, bi.url);
            values.put(BIConstants.BI_STRATEGY, bi.strategy);
            values.put(BIConstants.BI_API_VERSION, bi.apiVersion);
            values.put(BIConstants.BI_APPENDER, bi.appender);
            values.put(BIConstants.BI_JSON, bi.json);
            long rowId = db.insert(tableName, null, values);
            if (rowId <= 0) {
                // upload error log
                UploadErrorLogHelper.getInstance().uploadErrorLog(bi.strategy, bi.url, "save", "insert", "");
                StrategyDispatcher.upLoadSaveFailImmediately(bi);
                return false;
            }
            return true;
        } catch (Exception e) {
            UploadErrorLogHelper.getInstance().uploadErrorLog(bi.strategy, bi.url, "save", e.toString(), "");
            StrategyDispatcher.upLoadSaveFailImmediately(bi);

            return false;
        }
    }

    /**
     * Updates are not supported; this always returns false and touches nothing.
     */
    @Override
    public boolean onUpdate(SQLiteOpenHelper dbHelper, String tableName, Object payload) {
        return false;
    }

    @Override
    public boolean onDelete(SQLiteOpenHelper dbHelper, String tableName, Object params) {

        // isDelete takes precedence when both isDelete and isLimitDelete are set. The method returns
        // true even when nothing matched or the delete failed.
        if (params != null && params instanceof BICondition) {
            BICondition criteria = (BICondition) params;
            if (criteria.isDelete) {
                // For isDelete, condition must be a List<String> of row ids. For isLimitDelete,
                // it must be a String clause.
                deleteByIds(dbHelper, tableName, (List<String>) criteria.condition);
            } else if (criteria.isLimitDelete) {
                deleteByLimit(dbHelper, tableName, (String) criteria.condition);
            }
        }
        return true;
    }

    /**
     * Builds one placeholder per id and binds the ids as arguments. For ids ["4","7","9"], args
     * becomes ?,?,? and the clause is BI_ID in(?,?,?) with those three values. A null list deletes
     * nothing. Errors are reported with strategy 0 and an empty URL.
     */
    private synchronized void deleteByIds(SQLiteOpenHelper dbHelper, String tableName, List<String> ids) {
        try {

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            if (ids != null) {
                int i = 0;
                String args = "";
                String[] newArgs = new String[ids.size()];
                for (String id : ids) {
                    newArgs[i] = id;
                    if (i > 0) {
                        args = args + ",?";
                    } else {
                        args = "?";
                    }
                    i++;
                }

                int deleted = db.delete(tableName, BIConstants.BI_ID + " in(" + args + ")", newArgs);
                Log.d(TAG, "deleted " + deleted + " uploaded BI rows");

            }
        } catch (Exception e) {
            Log.d(TAG, "删除BI数目错误： " + e.getMessage());
            UploadErrorLogHelper.getInstance().uploadErrorLog(0, "", "delete", e.toString(), "");
        }
    }

    /**
     * Targets the table named bi and its id column directly, whatever tableName is. For param
     * "limit 50", the statement removes the 50 rows with the lowest ids.
     */
    private synchronized void deleteByLimit(SQLiteOpenHelper dbHelper, String tableName, String param) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // param is appended verbatim to the inner select that picks the oldest rows
            String sql = "delete from bi where id in ( select id from bi order by id asc " + param + ")";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.d(TAG, "删除BI数目错误： " + e.getMessage());
            UploadErrorLogHelper.getInstance().uploadErrorLog(0, "", "delete", e.toString(), "");
        }
    }

    @Override
    public Object onQuery(SQLiteOpenHelper dbHelper, String tableName, Object criteria) {

        // Flags are checked in the order query, count, and the first one set wins. If
        // none is set, the result is null.
        if (criteria != null && criteria instanceof BICondition) {
            BICondition params = (BICondition) criteria;
            if (params.isQuery) {
                return queryRecords(dbHelper, tableName, params.condition);
            } else if (params.isCount) {
                return countRows(dbHelper, tableName, (String) params.condition);
            }
        }
        return null;
    }

    /**
     * A non-empty URL counts only that URL's rows; null or empty counts the whole table. The count
     * stays 0 when the query fails or returns no row, and comes back boxed as an Integer.
     */
    private synchronized Object countRows(SQLiteOpenHelper dbHelper, String tableName, String param) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        int count = 0;
        try {
            db = dbHelper.getReadableDatabase();
            if (!TextUtils.isEmpty(param)) {
                cursor = db.rawQuery(String.format(COUNT_BY_URL_SQL, tableName), new String[]{param});
            } else {
                cursor = db.rawQuery(String.format(COUNT_ALL_SQL, tableName), null);
            }
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI数目错误： " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Reads at most queryLimit rows, taken from the BIManager config on every call, either across
     * all URLs or for one URL. A non-null param that is not a String leaves cursor null. The loop
     * then throws, and that is caught, logged and reported as "get", so the result is an empty
     * list.
     */
    private synchronized Object queryRecords(SQLiteOpenHelper dbHelper, String tableName, Object param) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<BIModel> cachedBi = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            // These are the column names read back, passed as the projection argument of query.
            String[] selectionArgs = new String[]{
                    BIConstants.BI_ID,
                    BIConstants.BI_URL,
                    BIConstants.BI_JSON,
                    BIConstants.BI_STRATEGY,
                    BIConstants.BI_APPENDER,
                    BIConstants.BI_API_VERSION
            };
            // queryLimit 200 becomes the LIMIT string "200". With no ORDER BY, SQLite decides
            // which rows fill that limit.
            String limit = String.valueOf(BIManager.getInstance().getConfig().queryLimit);
            if (param == null || (param instanceof String && TextUtils.isEmpty((String) param))) {
                cursor = db.query(tableName, selectionArgs, null, null, null, null, null, limit);
            } else if (param instanceof String) {
                cursor = db.query(tableName, selectionArgs,
                        BIConstants.BI_URL + " = ?", new String[]{(String) param}, null, null, null, limit);
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(BIConstants.BI_ID));
                String url = cursor.getString(cursor.getColumnIndex(BIConstants.BI_URL));
                String json = cursor.getString(cursor.getColumnIndex(BIConstants.BI_JSON));
                int strategy = cursor.getInt(cursor.getColumnIndex(BIConstants.BI_STRATEGY));
                int apiversion = cursor.getInt(cursor.getColumnIndex(BIConstants.BI_API_VERSION));
                int appender = cursor.getInt(cursor.getColumnIndex(BIConstants.BI_APPENDER));
                // The BIModel constructor takes appender before apiversion, in a different order
                // from the reads above.
                cachedBi.add(new BIModel(id, url, json, strategy, appender, apiversion));
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
            UploadErrorLogHelper.getInstance().uploadErrorLog(0, "", "get", e.toString(), "");
        } finally {
            if (cursor != null) cursor.close();
        }
        return cachedBi;
    }
}
