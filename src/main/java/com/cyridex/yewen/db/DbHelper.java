/*
 * Keeps one table of saved searches, each row holding a type number, the text and a use count that
 * starts at 0. Any version change throws the old table away and builds it again.
 */
package com.cyridex.yewen.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's own database (DbConstants.YeWenDatabase) and creates its search table.
 */
public class DbHelper extends SQLiteOpenHelper
{
    public DbHelper(Context context)
    {
        super(context, DbConstants.YeWenDatabase.DB_NAME, null, DbConstants.YeWenDatabase.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DbConstants.Search.SEARCH_TABLE + " ("
                + DbConstants.Search._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DbConstants.Search.SEARCH_TYPE_COL + " INTEGER, "
                + DbConstants.Search.SEARCH_TEXT_COL + " TEXT, "
                + DbConstants.Search.SEARCH_FREQUENCY_COL + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Upgrading keeps no rows: every saved search is lost whenever DB_VERSION changes.
        db.execSQL("DROP TABLE IF EXISTS " + DbConstants.Search.SEARCH_TABLE);
        onCreate(db);
    }
}
