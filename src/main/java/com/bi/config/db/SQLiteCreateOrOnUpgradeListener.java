/*
 * Lets table owners create and migrate their tables when the database is first made or its version
 * goes up.
 */
package com.bi.config.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Description: 数据库回调
 */

public interface SQLiteCreateOrOnUpgradeListener {
    /**
     * Called once, when the database file is first created. Create tables here.
     */
    void onCreate(SQLiteDatabase db);

    /**
     * Receives both versions, so a migration can run only the steps between them.
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
