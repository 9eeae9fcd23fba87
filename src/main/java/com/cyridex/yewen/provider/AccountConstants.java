/*
 * Defines the content URI, MIME types, default sort order and column names that describe the
 * single account table served by the account content provider. Callers build queries and
 * ContentValues from these names, and the provider's CREATE TABLE statement and projection map use
 * the same strings, so a column renamed here must be renamed in both places.
 */
package com.cyridex.yewen.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class AccountConstants {
	public static final String AUTHORITY = "com.cyridex.provider.account";

	private static final String ACCOUNT_TABLE_NAME = "account";

	/**
	 * @category 账户表属性
	 */
	public static final class Account implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://" + AUTHORITY + "/" + ACCOUNT_TABLE_NAME);
		/**
		 * Returned by the provider's getType for the table URI, while the item type below is
		 * returned for a URI ending in a row id.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cyridex.account";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cyridex.account";

		/**
		 * Qualified with the table name so it stays unambiguous inside the query builder, and
		 * applied by the provider whenever a caller passes a null or empty sort order.
		 */
		public static final String DEFAULT_SORT_ORDER = "account.modified DESC";

		/**
		 * Each value is the literal SQLite column name, so it must match the provider's CREATE
		 * TABLE text exactly.
		 */
		public static final String USER_ID = "user_id"; // 用户Id
		public static final String USER_EMAIL = "user_email"; // 用户邮箱
		public static final String USER_NAME = "user_loginname"; // 用户登录名称
		public static final String USER_NICK = "user_nick"; // 用户名
		public static final String USER_VOIP_ID = "voip_id"; // 用户voip
		public static final String USER_HEADER = "user_header"; // 用户头像
		public static final String USER_PHONE = "user_phone"; // 用户手机

		public static final String CONSUMER_KEY = "consumer_key";
		public static final String CONSUMER_SECRET = "consumer_secret";// 密钥
		
		public static final String REQUEST_TOKEN_URL = "request_token_url";
		public static final String ACCESS_TOKEN_URL = "access_token_url";
		public static final String AUTHORIZE_URL = "authorize_url";
		public static final String CREATED_DATE = "created";
		public static final String MODIFIED_DATE = "modified";
		public static final String ACCESS_TOKEN = "access_token";
		public static final String ACCESS_SECRET = "access_secret";
		public static final String USER_CHANNEL_ID = "channel_id";
		public static final String USER_PWD = "user_pwd";
	}
}
