package com.adsdk.bi.server.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.adsdk.bi.config.db.DbOperations;
import com.adsdk.bi.server.BIManager;
import com.adsdk.bi.server.UploadErrorLogHelper;
import com.adsdk.bi.server.storage.DbSchema.BiEntry;
import com.adsdk.bi.server.strategy.StrategyDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations for the bi table. Methods that touch the database are synchronized on the instance,
 * so inserts, deletes and reads through one BiTable do not interleave.
 */
public class BiTable implements DbOperations {
    private static final String TAG = "BITable";
    /**
     * %1$s receives the table name through String.format. The url filter is bound as a parameter.
     */
    private static final String COUNT_ALL_SQL = "SELECT COUNT(*) FROM %1$s";
    private static final String COUNT_BY_URL_SQL = "SELECT COUNT(*) FROM %1$s WHERE URL = ?";

    @Override
    public synchronized boolean insert(SQLiteOpenHelper dbHelper, String tableName, Object payload) {
        if (payload == null) {
            return false;
        }
        BiEntry bi = (BiEntry) payload;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put(DbSchema.BI_URL, bi.url);
            values.put(DbSchema.BI_STRATEGY, bi.strategy);
            values.put(DbSchema.BI_API_VERSION, bi.apiVersion);
            values.put(DbSchema.BI_APPENDER, bi.appender);
            values.put(DbSchema.BI_JSON, bi.json);
            long rowId = db.insert(tableName, null, values);
            // SQLite's insert returns -1 on failure, and any id at or below 0 is treated the same
            // way. The failure is reported and the record goes to StrategyDispatcher, so it is
            // passed on instead of lost.
            if (rowId <= 0) {
                // upload error log
                UploadErrorLogHelper.getInstance().uploadErrorLog(bi.strategy, bi.url, "save", "insert", "");
                StrategyDispatcher.dispatchLog(bi);
                return false;
            }
            return true;
        } catch (Exception e) {
            // The same report and hand-off apply when the insert throws.
            UploadErrorLogHelper.getInstance().uploadErrorLog(bi.strategy, bi.url, "save", e.toString(), "");
            StrategyDispatcher.dispatchLog(bi);

            return false;
        }
    }

    @Override
    public boolean update(SQLiteOpenHelper dbHelper, String tableName, Object payload) {
        // Updating bi rows is not supported; this always returns false.
        return false;
    }

    @Override
    public boolean delete2(SQLiteOpenHelper dbHelper, String tableName, Object params) {

        // delete takes precedence when both delete and deleteByLimit are set. The method returns
        // true even when nothing matched or the delete failed.
        if (params != null && params instanceof LogQuery) {
            LogQuery criteria = (LogQuery) params;
            if (criteria.delete) {
                // For delete, payload must be a List<String> of row ids. For deleteByLimit, it
                // must be a String clause.
                deleteByIds(dbHelper, tableName, (List<String>) criteria.payload);
            } else if (criteria.deleteByLimit) {
                deleteByLimit(dbHelper, tableName, (String) criteria.payload);
            }
        }
        return true;
    }

    private synchronized void deleteByIds(SQLiteOpenHelper dbHelper, String tableName, List<String> ids) {
        try {

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Builds one placeholder per id. For example, ids ["5","9","12"] give "id in(?,?,?)"
            // with three bound args. A null list deletes nothing.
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

                db.delete(tableName, DbSchema.BI_ID + " in(" + args + ")", newArgs);

            }
        } catch (Exception e) {
            Log.d(TAG, "删除BI数目错误： " + e.getMessage());
            UploadErrorLogHelper.getInstance().uploadErrorLog(0, "", "delete", e.toString(), "");
        }
    }

    /**
     * The param string follows "order by id asc". With "limit 100", for example, the 100 rows with
     * the smallest ids are removed.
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
    public Object query2(SQLiteOpenHelper dbHelper, String tableName, Object criteria) {

        // Flags are checked in the order query, queryUrls, count, and the first one set wins. If
        // none is set, the result is null.
        if (criteria != null && criteria instanceof LogQuery) {
            LogQuery params = (LogQuery) criteria;
            if (params.query) {
                return queryRecords(dbHelper, tableName, params.payload);
            } else if (params.queryUrls) {
                return queryUrls(dbHelper, tableName);
            } else if (params.count) {
                return countRows(dbHelper, tableName, (String) params.payload);
            }
        }
        return null;
    }

    /**
     * A null or empty payload counts all rows; otherwise only rows with that url are counted.
     * Errors give 0, which cannot be told apart from an empty table.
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
            // COUNT(*) yields one row. If there is none, count stays 0.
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

    private synchronized List<String> queryUrls(SQLiteOpenHelper dbHelper, String tableName) {
        SQLiteDatabase db;
        Cursor cursor = null;
        List<String> urls = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            // distinct is true, so each url appears once. The empty clauses are left out, which
            // makes this a SELECT DISTINCT url over the whole table.
            cursor = db.query(true, tableName, new String[]{DbSchema.BI_URL}, "", null, "", "", "", "");
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex(DbSchema.BI_URL));
                urls.add(url);
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return urls;
    }

    private synchronized Object queryRecords(SQLiteOpenHelper dbHelper, String tableName, Object param) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<BiEntry> cachedBi = new ArrayList<>();
        try {
            db = dbHelper.getReadableDatabase();
            String[] selectionArgs = new String[]{
                    DbSchema.BI_ID,
                    DbSchema.BI_URL,
                    DbSchema.BI_JSON,
                    DbSchema.BI_STRATEGY,
                    DbSchema.BI_APPENDER,
                    DbSchema.BI_API_VERSION
            };
            // queryLimit from the config caps the rows per read; for example, 50 becomes LIMIT 50.
            // No order is given, so SQLite chooses which rows fill the limit.
            String limit = String.valueOf(BIManager.getInstance().getConfig().queryLimit);
            // A null or empty payload reads without a filter. A non-empty String restricts the
            // read to rows with that url.
            if (param == null || (param instanceof String && TextUtils.isEmpty((String) param))) {
                cursor = db.query(tableName, selectionArgs, null, null, null, null, null, limit);
            } else if (param instanceof String) {
                cursor = db.query(tableName, selectionArgs,
                        DbSchema.BI_URL + " = ?", new String[]{(String) param}, null, null, null, limit);
            }

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(DbSchema.BI_ID));
                String url = cursor.getString(cursor.getColumnIndex(DbSchema.BI_URL));
                String json = cursor.getString(cursor.getColumnIndex(DbSchema.BI_JSON));
                int strategy = cursor.getInt(cursor.getColumnIndex(DbSchema.BI_STRATEGY));
                int apiversion = cursor.getInt(cursor.getColumnIndex(DbSchema.BI_API_VERSION));
                int appender = cursor.getInt(cursor.getColumnIndex(DbSchema.BI_APPENDER));
                // The row id is kept so that entries read here can later be deleted by id.
                cachedBi.add(new BiEntry(id, url, json, strategy, appender, apiversion));
            }
        } catch (Exception e) {
            Log.d(TAG, "查询BI错误： " + e.getMessage());
            UploadErrorLogHelper.getInstance().uploadErrorLog(0, "", "get", e.toString(), "");
        } finally {
            if (cursor != null) cursor.close();
        }
        // On error, the rows read before the failure are returned and the error is reported.
        return cachedBi;
    }
}
