package com.adsdk.bi.config.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Description: 数据库回调
 */

public interface DbCallback {
    /**
     * Called once, when the database file is first created. Create tables here.
     */
    void onCreateTables(SQLiteDatabase db);

    void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);
}
