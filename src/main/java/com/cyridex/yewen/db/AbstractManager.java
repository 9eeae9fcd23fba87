/*
 * Base for table managers: subclasses implement the item operations, while the shared helpers
 * build a DbHelper from a Context, test whether a Cursor is still usable, and close a cursor and a
 * database together, where either may be null.
 */
package com.cyridex.yewen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public abstract class AbstractManager
{
    protected static final boolean DEBUG = false;

    private Context mContext;

    public abstract int addItem(Object... params);

    public abstract int delItem(Object... params);

    public abstract void updateItem(Object oldItem, Object newItem);

    public abstract Object getItem(Object... params);

    public abstract List<?> getItems();
    
    public abstract void clearTable();

    /**
     * Keeps the given context and builds a new DbHelper on every call, so each caller owns and
     * must close the database it opens.
     */
    public SQLiteOpenHelper getHelper(Context context)
    {
        mContext = context;
        return new DbHelper(mContext);
    }

    public boolean isHasCursor(Cursor mCursor)
    {
        if (mCursor != null && !mCursor.isClosed())
        {
            return true;
        }
        return false;
    }

    public static void close(Cursor c, SQLiteDatabase d)
    {
        if (c != null)
        {
            c.close();
        }
        if (d != null)
        {
            d.close();
        }
    }
}
