/*
 * Per-table data operations. Add, update and delete report success as a boolean, and query returns
 * an untyped Object that the caller casts, so both sides must agree on each table's types.
 */
package com.bi.config.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description: 表数据接口类
 */

public interface SqLiteCallback {

    /**
     * Implementations get the shared helper and the table name, and cast data or key to the type
     * their table expects.
     */
    boolean onAdd(SQLiteOpenHelper helper, String tableName, Object data);

    boolean onUpdate(SQLiteOpenHelper helper, String tableName, Object data);

    boolean onDelete(SQLiteOpenHelper helper, String tableName, Object data);

    Object onQuery(SQLiteOpenHelper helper, String tableName, Object key);
}
