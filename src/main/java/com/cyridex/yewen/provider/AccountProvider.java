/*
 * Serves the account table in a private SQLite database through the ContentResolver API. onCreate
 * builds the open helper, and every later call takes a readable or writable database from it. A
 * static UriMatcher sorts URIs into the whole table or a single row by id, and every method throws
 * IllegalArgumentException for any other URI. Writes notify observers on the URI they were given,
 * and query registers its cursor on the same URI, so open cursors learn about changes. A static
 * projection map limits which columns a query may request and qualifies each one with the table
 * name.
 */
package com.cyridex.yewen.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class AccountProvider extends ContentProvider {
	private static final String DATABASE_NAME = "account.db";
	private static final int DATABASE_VERSION = 1;
	private static final String ACCOUNT_TABLE_NAME = "account";

	/**
	 * Filled once in the static block and shared by all instances. It maps each public column name
	 * to its table-qualified form, so a query that names a column not in the map is rejected by
	 * the query builder.
	 */
	private static HashMap<String, String> sAccountProjectionMap;

	/**
	 * Match codes returned by sUriMatcher: ACCOUNT for the table URI, ACCOUNT_ID for a URI ending
	 * in a numeric row id.
	 */
	private static final int ACCOUNT = 0;
	private static final int ACCOUNT_ID = 1;

	private static UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * consumer_key is UNIQUE, so inserting a second row with the same key makes db.insert
		 * fail, and insert then throws SQLException.
		 */
		private static final String CREATE_TABLE_ACCOUNT = "CREATE TABLE account ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT,"
				+ "user_loginname TEXT,"
				+ "user_nick TEXT,"
				+ "user_phone TEXT,"
				+ "user_email TEXT,"
				+ "voip_id TEXT,"
				+ "channel_id TEXT,"
				+ "user_pwd BLOD,"
				+ "user_header TEXT,"
				+ "consumer_key TEXT UNIQUE,"
				+ "consumer_secret TEXT,"
				+ "access_secret TEXT,"
				+ "access_token TEXT,"
				+ "access_token_url TEXT,"
				+ "authorize_url TEXT,"
				+ "request_token_url TEXT,"
				+ "created INTEGER,"
				+ "modified INTEGER);";

		/**
		 * The file name is passed in rather than read from DATABASE_NAME, but onCreate below
		 * always passes DATABASE_NAME.
		 */
		public DatabaseHelper(Context context, String fileName) {
			super(context, fileName, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_ACCOUNT);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table and rebuilds it empty, so every stored account is lost
			// whenever DATABASE_VERSION is raised.
			db.execSQL("DROP TABLE IF EXISTS " + ACCOUNT_TABLE_NAME);
			onCreate(db);
		}
	}

	static {

		// "account" matches the whole table, and "account/#" matches one row whose last segment is
		// a number, such as account/5.
		sUriMatcher.addURI(AccountConstants.AUTHORITY, ACCOUNT_TABLE_NAME,
				ACCOUNT);
		sUriMatcher.addURI(AccountConstants.AUTHORITY, ACCOUNT_TABLE_NAME + "/#",
				ACCOUNT_ID);

		sAccountProjectionMap = new HashMap<String, String>();
		// Each entry maps a bare column to its qualified form; for example, _id maps to
		// account._id, which join builds below.
		sAccountProjectionMap.put(AccountConstants.Account._ID, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account._ID));
		sAccountProjectionMap.put(AccountConstants.Account.ACCESS_SECRET, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.ACCESS_SECRET));
		sAccountProjectionMap.put(AccountConstants.Account.ACCESS_TOKEN, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.ACCESS_TOKEN));
		sAccountProjectionMap.put(AccountConstants.Account.ACCESS_TOKEN_URL, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.ACCESS_TOKEN_URL));
		sAccountProjectionMap.put(AccountConstants.Account.AUTHORIZE_URL, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.AUTHORIZE_URL));
		sAccountProjectionMap.put(AccountConstants.Account.CONSUMER_KEY, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.CONSUMER_KEY));
		sAccountProjectionMap.put(AccountConstants.Account.CONSUMER_SECRET, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.CONSUMER_SECRET));
		sAccountProjectionMap.put(AccountConstants.Account.REQUEST_TOKEN_URL, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.REQUEST_TOKEN_URL));

		sAccountProjectionMap.put(AccountConstants.Account.USER_ID, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_ID));
		sAccountProjectionMap.put(AccountConstants.Account.USER_NAME, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_NAME));
		sAccountProjectionMap.put(AccountConstants.Account.USER_NICK, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_NICK));
		sAccountProjectionMap.put(AccountConstants.Account.USER_PHONE, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_PHONE));
		sAccountProjectionMap.put(AccountConstants.Account.USER_EMAIL, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_EMAIL));
		sAccountProjectionMap.put(AccountConstants.Account.USER_VOIP_ID, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_VOIP_ID));
		sAccountProjectionMap.put(AccountConstants.Account.USER_CHANNEL_ID, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_CHANNEL_ID));
		sAccountProjectionMap.put(AccountConstants.Account.USER_PWD, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_PWD));
		sAccountProjectionMap.put(AccountConstants.Account.USER_HEADER, join('.',
				ACCOUNT_TABLE_NAME, AccountConstants.Account.USER_HEADER));

		sAccountProjectionMap.put(AccountConstants.Account.CREATED_DATE, join('.',
				ACCOUNT_TABLE_NAME,
				AccountConstants.Account.CREATED_DATE));
		sAccountProjectionMap.put(AccountConstants.Account.MODIFIED_DATE, join(
				'.', ACCOUNT_TABLE_NAME,
				AccountConstants.Account.MODIFIED_DATE));

	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case ACCOUNT:
			count = db.delete(ACCOUNT_TABLE_NAME, where, whereArgs);
			break;
		case ACCOUNT_ID:
			String idStr = uri.getPathSegments().get(1);
			String whereStr = "_id" + '=' + idStr;

			// The id clause always applies, and the caller's clause is added in parentheses only
			// when present: with where "user_id=?" the SQL becomes _id=5 AND (user_id=?), and the
			// whereArgs bind only to the caller's placeholders.
			count = db.delete(
					ACCOUNT_TABLE_NAME,
					whereStr
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (sUriMatcher.match(uri)) {
		case ACCOUNT:
			type = AccountConstants.Account.CONTENT_TYPE;
			break;

		case ACCOUNT_ID:
			type = AccountConstants.Account.CONTENT_ITEM_TYPE;
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		Uri resultUri = null;
		// Rows can be inserted only through the table URI; a URI that names a row id is rejected.
		if (sUriMatcher.match(uri) != ACCOUNT) {
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		if (initialValues != null) {
			// The caller's values are copied so that the insert never changes the object the
			// caller passed in.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// USER_ID is the null-column hack, so an empty ContentValues still inserts a row with
			// user_id set to NULL instead of failing.
			long rowId = db.insert(ACCOUNT_TABLE_NAME,
					AccountConstants.Account.USER_ID, values);
			// db.insert returns -1 on failure, such as a duplicate consumer_key. In that case
			// resultUri stays null, no notification is sent, and the SQLException below is thrown
			// after the transaction ends.
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(
						AccountConstants.Account.CONTENT_URI, rowId);
				// Observers are notified on the new row's URI, for example .../account/7, rather
				// than on the table URI that was passed in.
				getContext().getContentResolver().notifyChange(resultUri, null);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (resultUri == null) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// Opening is deferred: the helper creates or upgrades the database only on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext(), DATABASE_NAME);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case ACCOUNT:
			qb.setTables(ACCOUNT_TABLE_NAME);
			qb.setProjectionMap(sAccountProjectionMap);
			break;

		case ACCOUNT_ID:
			qb.setTables(ACCOUNT_TABLE_NAME);
			qb.setProjectionMap(sAccountProjectionMap);
			// The row restriction is added as account._id=<id> through the projection map. The
			// builder combines it with any caller selection using AND.
			qb.appendWhere(sAccountProjectionMap
					.get(AccountConstants.Account._ID)
					+ '='
					+ uri.getPathSegments().get(1));
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String orderBy;

		// A null or empty sortOrder falls back to "account.modified DESC", so the most recently
		// modified rows come first.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = AccountConstants.Account.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = qb.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		// The cursor watches the URI it was queried with, so a notifyChange from insert, update or
		// delete on that URI tells the cursor's observers that its data changed.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case ACCOUNT:
			// The table URI updates every row that matches the caller's where clause; a null where
			// updates every row.
			count = db.update(ACCOUNT_TABLE_NAME, values, where, whereArgs);
			break;

		case ACCOUNT_ID:
			String regId = uri.getPathSegments().get(1);
			// As in delete, the row id from the URI is always applied and the caller's where is
			// added with AND.
			String whereStr = "_id" + '=' + regId;
			count = db.update(
					ACCOUNT_TABLE_NAME,
					values,
					whereStr
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Appends each part followed by the separator and then removes the last separator: join('.',
	 * "account", "_id") builds "account._id." and returns "account._id". Every call in this class
	 * passes two parts.
	 */
	private static String join(char ch, String... columns) {
		StringBuffer buf = new StringBuffer();
		for (String column : columns) {
			buf.append(column).append(ch);
		}
		return buf.deleteCharAt(buf.length() - 1).toString();
	}
}
