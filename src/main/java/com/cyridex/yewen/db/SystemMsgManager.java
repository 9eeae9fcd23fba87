/*
 * Reads and clears rows of the search table for a screen, building a SystemMsgInfo from each row's
 * text and frequency columns. getItems and clearTable each open their own database through the
 * inherited getHelper and close it in a finally block with the inherited close, so no connection
 * outlives a call.
 */
package com.cyridex.yewen.db;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyridex.yewen.model.SystemMsgInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgManager extends AbstractManager
{
    private static final String TAG = SystemMsgManager.class.getSimpleName();
    /**
     * Projection for getItems; its order does not matter because each value is looked up by column
     * name.
     */
    private static final String[] COLUMNS = new String[] { DbConstants.Search.SEARCH_TYPE_COL, 
        DbConstants.Search.SEARCH_TEXT_COL, 
        DbConstants.Search.SEARCH_FREQUENCY_COL };
    
    private final Activity activity;
    
    public SystemMsgManager(Activity activity) 
    {
        this.activity = activity;
    }
    
    @Override
    public int addItem(Object... params)
    {
        return 0;
    }

    @Override
    public int delItem(Object... params)
    {
        return 0;
    }

    @Override
    public void updateItem(Object oldItem, Object newItem)
    {

    }

    @Override
    public Object getItem(Object... params)
    {
        return null;
    }

    @Override
    public List<SystemMsgInfo> getItems()
    {
        List<SystemMsgInfo> systemMsgInfos = new ArrayList<SystemMsgInfo>();
        Cursor mCursor = null;
        SQLiteDatabase mSQLiteDatabase = null;
        try
        {
            SQLiteOpenHelper mOpenHelper = getHelper(activity);
            mSQLiteDatabase = mOpenHelper.getReadableDatabase();
            
            mCursor = mSQLiteDatabase.query(DbConstants.Search.SEARCH_TABLE, COLUMNS, null, null, null, null, null);

            // moveToFirst is false for an empty table, so the result is then an empty list rather
            // than null; the do-while reads the first row before advancing.
            if (isHasCursor(mCursor) && mCursor.moveToFirst())
            {
                do
                {
                    SystemMsgInfo systemMsgInfo = new SystemMsgInfo();
                    systemMsgInfo.setText(mCursor.getString(mCursor.getColumnIndexOrThrow(DbConstants.Search.SEARCH_TEXT_COL)));
                    systemMsgInfo.setFrequency(mCursor.getInt(mCursor.getColumnIndexOrThrow(DbConstants.Search.SEARCH_FREQUENCY_COL)));
                    systemMsgInfos.add(systemMsgInfo);
                } while (mCursor.moveToNext());
            }
        } finally
        {
            // Runs even when the query throws and closes the cursor before the database; either
            // may still be null if opening failed.
            close(mCursor, mSQLiteDatabase);
        }
        return systemMsgInfos;
    }

    @Override
    public void clearTable()
    {
        SQLiteOpenHelper mOpenHelper = getHelper(activity);
        SQLiteDatabase mSQLiteDatabase = null;
        try
        {
            mSQLiteDatabase = mOpenHelper.getWritableDatabase();
            // A null where clause deletes every row in the table.
            mSQLiteDatabase.delete(DbConstants.Search.SEARCH_TABLE, null, null);
        } finally
        {
            close(null, mSQLiteDatabase);
        }
    }
}
