/*
 * Keeps the signed-in user in memory and mirrors user records into a content-provider table, where
 * each row is found by its user_id column and addressed by its local _id. Lookups by user id first
 * run a user_id selection to find the _id, then act on CONTENT_URI with that _id appended; an
 * empty _id targets the whole table instead. Sign-in posts stored or given credentials to the
 * login service, and on a success code sets the in-memory user, upserts it through insertOrUpdate
 * and broadcasts a signin intent. The static context must be set, through getAccountManager or
 * init, before any database call.
 */
package com.cyridex.yewen;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.provider.AccountConstants;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Account management.
 */
public class AccountManager {

	/**
	 * These fields are static, so every instance and both init methods share the same context,
	 * handler and signed-in user.
	 */
	private static AccountManager mInstance;
	private static Context mContext;
	private static Handler mMainHandler;
	private static UserInfo mAccountInfo;
	/**
	 * Empty string that getUserId returns when no user is held in memory; isValideUser compares
	 * against it.
	 */
	private String mDefaultUserId = "";

	/**
	 * Return the default instance of the account manager.
	 * 
	 * @return The account manager.
	 */
	public static AccountManager getAccountManager() {
		// Creates the single instance lazily, checking again under the class lock so two threads
		// cannot both construct it.
		if (mInstance == null) {
			synchronized (AccountManager.class) {
				if (mInstance == null) {
					mInstance = new AccountManager();
				}
			}
		}
		// Runs on every call, not only on first creation, so the context is reset to the
		// application and a new main-looper Handler replaces any handler passed to init(Context,
		// Handler).
		init(YeWenApplication.getInstance());
		return mInstance;
	}

	/**
	 * Replaces the shared context and builds a Handler on that context's main looper.
	 */
	public static void init(Context context) {
		mContext = context;
		mMainHandler = new Handler(mContext.getMainLooper());
	}

	/**
	 * Initializes the account manager with the given context and handler.
	 * 
	 * @param context
	 *            Application context.
	 * @param handler
	 *            Handle message.
	 */
	public void init(Context context, Handler handler) {
		// Writes the static fields, so this affects every caller until the next getAccountManager
		// call resets them.
		mContext = context;
		mMainHandler = handler;
	}
	
	/**
	 * Null is rejected, so getUserInfo returns null only before a sign-in or after unlogin clears
	 * it.
	 */
	public void setUserInfo(UserInfo account){
		if (account == null) {
			throw new IllegalArgumentException("account is null");
		}
		mAccountInfo = account;
	}
	
	public UserInfo getUserInfo(){
		return mAccountInfo;
	}
	
	/**
	 * Builds a full row from the account and writes it with the content resolver, returning the
	 * row count it reports, or -1 when a required field is missing.
	 */
	public int update(String _id, UserInfo account) {
		ContentValues values = new ContentValues();
		int result = -1;
		String user_id = account.getUserid();
		// user_id and loginname are required; if either is empty the method returns -1 without
		// touching the table, while the remaining fields fall back to empty strings.
		if (TextUtils.isEmpty(user_id)) {
			return result;
		}
		values.put("user_id", user_id);
		String user_loginname = account.getLoginname();
		if (TextUtils.isEmpty(user_loginname)) {
			return result;
		}
		values.put("user_loginname",
				user_loginname);
		String user_nick = account.getUsername();
		if (TextUtils.isEmpty(user_nick)) {
			user_nick = "";
		}
		values.put("user_nick", user_nick);
		String user_pwd = account.getPassword();
		if (TextUtils.isEmpty(user_pwd)) {
			user_pwd = "";
		}
		// The password is stored as a byte array, and query turns it back into a string with
		// StringUtils.bytes2String.
		values.put("user_pwd", user_pwd.getBytes());
		String user_phone = account.getPhonenumber();
		if (TextUtils.isEmpty(user_phone)) {
			user_phone = "";
		}
		values.put("user_phone", user_phone);
		String user_header = account.getAvatarsurl();
		if (TextUtils.isEmpty(user_header)) {
			user_header = "";
		}
		values.put("user_header",
				user_header);
		String voip_id = account.getVoipid();
		if (TextUtils.isEmpty(voip_id)) {
			voip_id = "";
		}
		values.put("voip_id", voip_id);
		String channel_id = account.getChannelid();
		if (TextUtils.isEmpty(channel_id)) {
			channel_id = "";
		}
		values.put("channel_id", channel_id);
		// The modified column gets the current time in milliseconds on every write.
		values.put("modified",
				System.currentTimeMillis());
		// An empty _id updates every row of the table; an _id of "7" targets only CONTENT_URI with
		// "7" appended.
		if(TextUtils.isEmpty(_id)){
			result = mContext.getContentResolver().update(
					AccountConstants.Account.CONTENT_URI, values,
					null, null);
		}else{
			result = mContext.getContentResolver().update(
					Uri.withAppendedPath(
							com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI,
							_id), values,
					null, null);
		}
		LogUtils.i("update id =" + result);
		return result;
	}

	/**
	 * Upserts by user_id: a matching row is updated in place through its _id, otherwise a new row
	 * is inserted; an empty user id does nothing.
	 */
	public void insertOrUpdate(UserInfo userInfo) {
		String user_id = userInfo.getUserid();
		if (TextUtils.isEmpty(user_id)) {
			return;
		}

		Cursor cursor = mContext.getContentResolver()
				.query(com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI,
						null,
						"user_id=?",
						new String[] { user_id }, null);
		// A null cursor, zero rows or a failed move all count as no match; with several matches
		// only the first row's _id is updated.
		if (cursor == null || cursor.getCount() <= 0
				|| !cursor.moveToFirst()) {
			insert(userInfo);
			LogUtils.i("Insert data!");
		} else {
			int _id = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("_id"));
			update(String.valueOf(_id), userInfo);
			LogUtils.i("Update data!");
		}
	}

	/**
	 * Builds the same columns and required-field checks as update, so a column added to one must
	 * be added to the other.
	 */
	public int insert(UserInfo account) {
		ContentValues values = new ContentValues();
		int result = -1;
		String user_id = account.getUserid();
		if (TextUtils.isEmpty(user_id)) {
			return result;
		}
		values.put("user_id", user_id);
		String user_loginname = account.getLoginname();
		if (TextUtils.isEmpty(user_loginname)) {
			return result;
		}
		values.put("user_loginname",
				user_loginname);
		String user_nick = account.getUsername();
		if (TextUtils.isEmpty(user_nick)) {
			user_nick = "";
		}
		values.put("user_nick", user_nick);
		String user_pwd = account.getPassword();
		if (TextUtils.isEmpty(user_pwd)) {
			user_pwd = "";
		}
		values.put("user_pwd", user_pwd.getBytes());
		String user_phone = account.getPhonenumber();
		if (TextUtils.isEmpty(user_phone)) {
			user_phone = "";
		}
		values.put("user_phone", user_phone);
		String user_header = account.getAvatarsurl();
		if (TextUtils.isEmpty(user_header)) {
			user_header = "";
		}
		values.put("user_header",
				user_header);
		String voip_id = account.getVoipid();
		if (TextUtils.isEmpty(voip_id)) {
			voip_id = "";
		}
		values.put("voip_id", voip_id);
		String channel_id = account.getChannelid();
		if (TextUtils.isEmpty(channel_id)) {
			channel_id = "";
		}
		values.put("channel_id", channel_id);
		values.put("modified",
				System.currentTimeMillis());
		Uri uri = mContext.getContentResolver().insert(
				com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI, values);
		// The new row id is read from the last path segment of the returned URI, so a URI ending
		// in 12 makes the method return 12.
		String id = uri.getLastPathSegment();
		if (TextUtils.isEmpty(id)) {
			LogUtils.i("insert failure!");
		} else {
			LogUtils.i("insert success! the id is " + id);
		}
		result = Integer.parseInt(id);
		return result;
	}

	/**
	 * Needs two queries: one with a user_id selection to find the row's _id, then queryUserInfo to
	 * read that row; an empty id or no match returns null.
	 */
	public UserInfo queryUserInfoByUserId(String userId) {
		UserInfo uInfo = null;
		if (!TextUtils.isEmpty(userId)) {
			Cursor cursor = mContext.getContentResolver().query(
					com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI,
					null,
					"user_id=?",
					new String[] { userId }, null);
			if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
				return uInfo;
			}else{				
				int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				uInfo = queryUserInfo(String.valueOf(_id));
			}
		}
		return uInfo;
	}
	
	public UserInfo queryUserInfo(String _id) {
		return query(_id);
	}

	/**
	 * With an empty or null _id this reads the first row of the whole table, which is how
	 * isLogined and signin find the stored account.
	 */
	private UserInfo query(String _id) {
		Cursor c = null;
		if(TextUtils.isEmpty(_id)){
			c = mContext.getContentResolver().query(
					com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI,
					null, null, null, null);
		}else{
			c = mContext.getContentResolver().query(
					Uri.withAppendedPath(
							com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI, _id),
					null, null, null, null);
		}
		UserInfo info = null;
		// No cursor or no row makes the result null.
		if (c == null || !c.moveToFirst()) {
			LogUtils.i("query failure!");
		} else {
			String user_id = c
					.getString(c.getColumnIndexOrThrow("user_id"));
			String user_loginname = c
					.getString(c.getColumnIndexOrThrow("user_loginname"));
			String user_nick = c
					.getString(c.getColumnIndexOrThrow("user_nick"));
			String user_pwd = StringUtils
					.bytes2String(c.getBlob(c
							.getColumnIndexOrThrow("user_pwd")));
			String user_voip = c
					.getString(c.getColumnIndexOrThrow("voip_id"));
			LogUtils.i("UserId:" + user_id + ";userLoginName:" + user_loginname
					+ ";userNick:" + user_nick
					+ ";userVoip:" + user_voip);
			String user_phone = c
					.getString(c.getColumnIndexOrThrow("user_phone"));
			// user_header and channel_id are not read back, so those fields stay unset on the
			// returned object.
			info = new UserInfo();
			info.setUserid(user_id);
			info.setLoginname(user_loginname);
			info.setUsername(user_nick);
			info.setPassword(user_pwd);
			info.setVoipid(user_voip);
			info.setPhonenumber(user_phone);

		}
		return info;
	}

	/**
	 * Reads every row in cursor order into a new list; an empty table or a null cursor gives an
	 * empty list, never null.
	 */
	private List<UserInfo> query() {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		Cursor c = mContext.getContentResolver().query(
				com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI,
				null, null, null, null);
		if (c == null || !c.moveToFirst()) {
			LogUtils.i("query failure!");
		} else {
			do {
				String user_id = c
						.getString(c.getColumnIndexOrThrow("user_id"));
				String user_loginname = c
						.getString(c.getColumnIndexOrThrow("user_loginname"));
				String user_nick = c.getString(c
						.getColumnIndexOrThrow("user_nick"));
				String user_pwd = StringUtils.bytes2String(c
						.getBlob(c
								.getColumnIndexOrThrow("user_pwd")));
				String user_voip = c
						.getString(c.getColumnIndexOrThrow("voip_id"));
				String user_phone = c
						.getString(c.getColumnIndexOrThrow("user_phone"));
				UserInfo info = new UserInfo();
				info.setUserid(user_id);
				info.setLoginname(user_loginname);
				info.setUsername(user_nick);
				info.setPassword(user_pwd);
				info.setVoipid(user_voip);
				info.setPhonenumber(user_phone);
				infos.add(info);
			} while (c.moveToNext());
		}
		return infos;
	}

	/**
	 * Deletes only the first row whose user_id matches; an empty id or no match leaves the table
	 * unchanged.
	 */
	public void delUserInfo(String userId){
		if (!TextUtils.isEmpty(userId)) {
			Cursor cursor = mContext.getContentResolver()
					.query(com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI,
							null,
							"user_id=?",
							new String[] { userId }, null);
			if (cursor != null && cursor.getCount() > 0
					&& cursor.moveToFirst()) {
				int _id = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("_id"));
				delete(String.valueOf(_id));
			} 
		}
	}
	
	/**
	 * An empty _id deletes every row; otherwise only the row at CONTENT_URI with the _id appended.
	 * Returns the count the resolver reports.
	 */
	public int delete(String _id) {
		int reslut = -1;
		if(TextUtils.isEmpty(_id)){
			reslut = mContext.getContentResolver().delete(
					com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI, null, null);
		}else{
			reslut = mContext.getContentResolver().delete(
					Uri.withAppendedPath(
							com.cyridex.yewen.provider.AccountConstants.Account.CONTENT_URI, _id), null,
					null);
		}
		return reslut;
	}

	/**
	 * Gets the accounts.
	 * 
	 * @return The accounts.
	 */
	public List<UserInfo> getAccounts() {
		// Any exception from the query is rethrown unchecked, so callers need no throws clause.
		try {
			return query();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the account password.
	 * 
	 * @param account
	 *            The account.
	 * @param password
	 *            The password.
	 */
	public void setPassword(UserInfo account, String password) {
		if (account == null) {
			throw new IllegalArgumentException("account is null");
		}
		try {
			account.setPassword(password);
			// The new password is saved at once, inserting the account if no row has its user_id
			// yet.
			insertOrUpdate(account);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Yields the in-memory user's id, or the empty default when no user is held or its id is
	 * empty.
	 */
	public String getUserId() {
		String sResult = mDefaultUserId;
		if (getUserInfo() != null
				&& !TextUtils.isEmpty(getUserInfo().getUserid())) {
			sResult = getUserInfo().getUserid();
			LogUtils.i("UserId>" + sResult);
		}
		return sResult;
	}

	/**
	 * userId itself is only checked for being non-empty; the result also needs a signed-in user in
	 * memory, so "abc" with no in-memory user gives false.
	 */
	public boolean isValideUser(String userId) {
		boolean result = false;
		if (!TextUtils.isEmpty(userId)
				&& !getUserId().equals(mDefaultUserId)) {
			result = true;
		}
		return result;
	}

	public boolean isValideUserAndShowLogin(UserInfo user) {
		if (user == null)
			return false;
		return isValideUserAndShowLogin(user.getUserid());
	}

	/**
	 * Only delegates to isValideUser; nothing is shown here.
	 */
	public boolean isValideUserAndShowLogin(String userId) {
		return isValideUser(userId);
	}
	
	/**
	 * Gets the account user id.
	 * 
	 * @param account
	 *            The account.
	 * @return The account user id.
	 */
	public String getUserId(UserInfo account) {
		if (account == null) {
			throw new IllegalArgumentException("account is null");
		}
		try {
			return account.getUserid();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Gets the account password.
	 * 
	 * @param account
	 *            The account.
	 * @return The password.
	 */
	public String getPassword(UserInfo account) {
		if (account == null) {
			throw new IllegalArgumentException("account is null");
		}
		try {
			return account.getPassword();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clears the account password.
	 * 
	 * @param account
	 *            The account.
	 */
	public void clearPassword(UserInfo account) {
		if (account == null) {
			throw new IllegalArgumentException("account is null");
		}
		try {
			// Stores an empty password, which makes a later signin() skip the network call because
			// its password check fails.
			account.setPassword("");
			insertOrUpdate(account);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The stored row must be deleted before mAccountInfo is cleared, because getUserId reads the
	 * in-memory user; with no user, the empty id makes delUserInfo do nothing.
	 */
	public void unlogin(){
		delUserInfo(getUserId());
		mAccountInfo = null;
	}
	
	/**
	 * Checks only the in-memory user, while isLogined checks whether any row is stored in the
	 * table.
	 */
	public static boolean checkLogin(){
		return mAccountInfo != null;
	}
	
	public static boolean isLogined(){
		return getAccountManager().queryUserInfo(null) == null ? false : true;
	}

	/**
	 * Re-signs in with the login name and password of the first stored row; an empty table does
	 * nothing.
	 */
	public static void signin() {
		UserInfo uInfo = getAccountManager().queryUserInfo(null);
		if (uInfo != null) {
			final String name = uInfo.getLoginname();
			final String pwd = uInfo.getPassword();
			signin(name, pwd);
		}
	}

	public static void signin(final String name, final String pwd) {

		// Both values must be non-empty, otherwise no request is sent.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
			HttpUtils.post("https://api.example/yewen4s/service/android",
					"userlogin",
					new ApiParams().with("loginname", name).with("password",
							pwd), new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							int msgCode = EntityUtils.getResCode(responseBody);
							// On the success code the body is mapped to a UserInfo, and the
							// submitted name and password are set on it so the stored row can
							// serve a later signin().
							if (msgCode == ResponseInfo.CODE_SUCESS) {
								UserInfo userInfo = (UserInfo) EntityUtils
										.analyzeDataToEntity(
												StringUtils.bytes2String(responseBody),
												UserInfo.class);
								userInfo.setLoginname(name);
								userInfo.setPassword(pwd);
								AccountManager mAccountManager = getAccountManager();								
								mAccountManager.setUserInfo(userInfo);
								mAccountManager.insertOrUpdate(userInfo);
								// Broadcast is sent after the row is written, so receivers can
								// already read the stored account.
								mContext.sendBroadcast(new Intent("com.cyridex.yewen.signin"));
								
							} else {
								// Any other code shows the server's message and changes no state.
								UiHelper.show(EntityUtils.getMsg(responseBody));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}
	}
}
