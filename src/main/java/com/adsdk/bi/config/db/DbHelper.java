/*
 * Opens a named, versioned SQLite database and delegates table creation and upgrades to the
 * supplied DbCallback. With a null callback both hooks do nothing, so no tables are created.
 */
package com.adsdk.bi.config.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private DbCallback callback;

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DbCallback callback) {
        super(context, name, factory, version);
        this.callback = callback;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (callback != null) {
            callback.onCreateTables(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (callback != null) {
            callback.onUpgradeTables(db, oldVersion, newVersion);
        }
    }
}
