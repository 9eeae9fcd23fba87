/*
 * Names the YeWen database with its schema version, and the search table with its type, text and
 * frequency columns; Search implements BaseColumns, so it also inherits the standard _ID and
 * _COUNT column names.
 */
package com.cyridex.yewen.db;

import android.provider.BaseColumns;

public class DbConstants
{
    public static final class YeWenDatabase
    {
        public static final String DB_NAME = "YeWen";
        public static final int DB_VERSION = 1;
    }

    public static final class Search implements BaseColumns 
    {
        public static final String SEARCH_TABLE = "search";
        public static final String SEARCH_TYPE_COL = "type";
        public static final String SEARCH_TEXT_COL = "text";
        public static final String SEARCH_FREQUENCY_COL = "frequency";
    }
    

}
