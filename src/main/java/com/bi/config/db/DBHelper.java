/*
 * An SQLiteOpenHelper that hands schema creation and upgrades to a listener supplied at
 * construction, so the caller defines the tables.
 */
package com.bi.config.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private SQLiteCreateOrOnUpgradeListener mSqLiteCreateOrOnUpgradeListener;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, SQLiteCreateOrOnUpgradeListener listener) {
        super(context, name, factory, version);
        mSqLiteCreateOrOnUpgradeListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate when the database file is first created. With no
        // listener, no tables are made.
        if (mSqLiteCreateOrOnUpgradeListener != null) {
            mSqLiteCreateOrOnUpgradeListener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Called when the stored version is lower than the version passed to the constructor.
        if(mSqLiteCreateOrOnUpgradeListener != null) {
            mSqLiteCreateOrOnUpgradeListener.onUpgrade(db, oldVersion, newVersion);
        }
    }

}
