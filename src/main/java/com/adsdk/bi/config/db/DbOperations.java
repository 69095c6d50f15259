package com.adsdk.bi.config.db;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Description: 表数据接口类
 */

public interface DbOperations {

    /**
     * Implementations get the shared helper and the table name, and cast data or key to the type
     * their table expects.
     */
    boolean insert(SQLiteOpenHelper helper, String tableName, Object data);

    boolean update(SQLiteOpenHelper helper, String tableName, Object data);

    boolean delete(SQLiteOpenHelper helper, String tableName, Object data);

    Object query(SQLiteOpenHelper helper, String tableName, Object key);
}
