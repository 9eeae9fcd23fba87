/*
 * Stores instant messages in one SQLite table and answers the chat screens' queries: one session's
 * messages, whether a message id is already saved, and the conversation list with each session's
 * latest message and unread count. A single process-wide instance is created lazily on the
 * application context. destroy() closes it, and the next getInstance() opens a fresh one. Writes
 * wrap Android's unchecked SQLException in the checked java.sql.SQLException, so callers must
 * catch it; reads let platform exceptions pass through.
 */
package com.cyridex.yewen.voip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.model.IMConversationInfo;
import com.cyridex.yewen.model.IMessageInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地消息库：表im_message，一行一条即时消息，会话按sessionId（"我的voip_对方voip"）归组。
 */
public class CCPSqliteManager extends SQLiteOpenHelper {

	private static final String DB_NAME = "ccp_im.db";
	private static final String TABLE = "im_message";
	/**
	 * The order must match the indices read in queryIMMessagesBySessionId, from 0 for messageId to
	 * 16 for receiverProfile. Reordering this array silently shifts values into the wrong fields.
	 */
	private static final String[] COLUMNS = { "messageId", "sessionId", "type", "messageType", "messageContent",
			"filePath", "fileUrl", "userData", "dateCreated", "readStatus", "imState", "groupSender",
			"groupReceiver", "senderUid", "senderProfile", "receiverUid", "receiverProfile" };

	private static CCPSqliteManager sInstance;

	private CCPSqliteManager(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Synchronized so that two threads cannot each build an instance. The application context is
	 * used so the helper never holds on to an Activity.
	 */
	public static synchronized CCPSqliteManager getInstance() {
		if (sInstance == null) {
			sInstance = new CCPSqliteManager(YeWenApplication.getInstance());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint on messageId is what lets insertIMMessage drop duplicates. The
		// AUTOINCREMENT _id records save order, which is used for sorting and for picking each
		// session's latest row.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " messageId TEXT UNIQUE, sessionId TEXT, type TEXT, messageType TEXT, messageContent TEXT,"
				+ " filePath TEXT, fileUrl TEXT, userData TEXT, dateCreated TEXT,"
				+ " readStatus INTEGER DEFAULT 0, imState INTEGER DEFAULT 0, groupSender TEXT, groupReceiver TEXT,"
				+ " senderUid TEXT, senderProfile TEXT, receiverUid TEXT, receiverProfile TEXT)");
		// This index serves the per-session query, the per-session delete and the unread-count
		// subquery.
		db.execSQL("CREATE INDEX im_message_session ON " + TABLE + " (sessionId)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The singleton is cleared only if it is this instance, so destroying an older instance cannot
	 * drop a newer one.
	 */
	public synchronized void destroy() {
		close();
		if (sInstance == this) {
			sInstance = null;
		}
	}

	/**
	 * 保存一条消息；同一messageId只存一次
	 */
	public void insertIMMessage(IMessageInfo info) throws SQLException {
		ContentValues values = new ContentValues();
		values.put("messageId", info.getMessageId());
		values.put("sessionId", info.getSessionId());
		// The enum is stored by name and read back with valueOf. Renaming a MESSAGE_TYPE constant
		// therefore makes older rows fail to load.
		values.put("type", info.getType() == null ? null : info.getType().name());
		values.put("messageType", info.getMessageType());
		values.put("messageContent", info.getMessageContent());
		values.put("filePath", info.getFilePath());
		values.put("fileUrl", info.getFileUrl());
		values.put("userData", info.getUserData());
		values.put("dateCreated", info.getDateCreated());
		values.put("readStatus", info.getReadStatus());
		values.put("imState", info.getImState());
		values.put("groupSender", info.getGroupSender());
		values.put("groupReceiver", info.getGroupReceiver());
		values.put("senderUid", info.getSenderUid());
		values.put("senderProfile", info.getSenderProfile());
		values.put("receiverUid", info.getReceiverUid());
		values.put("receiverProfile", info.getReceiverProfile());
		try {
			// With CONFLICT_IGNORE, a second insert with the same messageId leaves the first row
			// unchanged and does not throw. SQLite's UNIQUE treats nulls as distinct, so rows with
			// a null messageId are all stored.
			getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * @return 已保存时为该messageId，否则为null
	 */
	public String isExistsIMmessageId(String messageId) {
		// A null id returns null without running a query.
		if (messageId == null) {
			return null;
		}
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "messageId" }, "messageId = ?",
				new String[] { messageId }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * 一个会话的消息，按保存顺序
	 */
	public List<IMessageInfo> queryIMMessagesBySessionId(String sessionId) {
		List<IMessageInfo> list = new ArrayList<IMessageInfo>();
		// Sorting by _id gives the order in which messages were saved, not the order of
		// dateCreated.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, "sessionId = ?", new String[] { sessionId }, null,
				null, "_id");
		try {
			while (c.moveToNext()) {
				IMessageInfo info = new IMessageInfo();
				info.setMessageId(c.getString(0));
				info.setSessionId(c.getString(1));
				// A null type stays null. A stored name that no longer exists in MESSAGE_TYPE
				// makes valueOf throw IllegalArgumentException and aborts the whole query.
				info.setType(c.isNull(2) ? null : IMessageInfo.MESSAGE_TYPE.valueOf(c.getString(2)));
				info.setMessageType(c.getString(3));
				info.setMessageContent(c.getString(4));
				info.setFilePath(c.getString(5));
				info.setFileUrl(c.getString(6));
				info.setUserData(c.getString(7));
				info.setDateCreated(c.getString(8));
				info.setReadStatus(c.getInt(9));
				info.setImState(c.getInt(10));
				info.setGroupSender(c.getString(11));
				info.setGroupReceiver(c.getString(12));
				info.setSenderUid(c.getString(13));
				info.setSenderProfile(c.getString(14));
				info.setReceiverUid(c.getString(15));
				info.setReceiverProfile(c.getString(16));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 把列表中未读的消息标为status（1已读）
	 */
	public void updateIMMessageUnreadStatusToRead(List<IMessageInfo> list, int status) throws SQLException {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// The transaction makes all the row updates commit together. updateIMMessageStatus
			// gets the same cached database from this helper, so its updates join this
			// transaction.
			db.beginTransaction();
			try {
				for (IMessageInfo info : list) {
					// Only messages still unread (status 0) and having an id are written. The
					// objects in the list are updated as well, so the caller's list matches the
					// table without a new query.
					if (info.getReadStatus() == 0 && info.getMessageId() != null) {
						updateIMMessageStatus(info.getMessageId(), status);
						info.setReadStatus(status);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * 把一个会话的消息的阅读状态设为status（1已读）
	 */
	public void updateIMMessageStatusBySessionId(String sessionId, int status) throws SQLException {
		update("sessionId = ?", sessionId, "readStatus", status);
	}

	/**
	 * 把一条消息的阅读状态设为status（1已读）
	 */
	public void updateIMMessageStatus(String messageId, int status) throws SQLException {
		update("messageId = ?", messageId, "readStatus", status);
	}

	/**
	 * 把一条发出的消息的发送状态设为imState（1成功、2失败）
	 */
	public void updateIMMessageImState(String messageId, int imState) throws SQLException {
		update("messageId = ?", messageId, "imState", imState);
	}

	/**
	 * Shared single-column update. The where clause must contain exactly one placeholder, which is
	 * bound to arg.
	 */
	private void update(String where, String arg, String column, int value) throws SQLException {
		ContentValues values = new ContentValues();
		values.put(column, value);
		try {
			getWritableDatabase().update(TABLE, values, where, new String[] { arg });
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	public void deleteIMMessageBySessionId(String sessionId) throws SQLException {
		try {
			getWritableDatabase().delete(TABLE, "sessionId = ?", new String[] { sessionId });
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * 当前VoIP账号的会话，最近的在前：每个会话的最后一条消息、时间和未读数
	 */
	public List<IMConversationInfo> queryIMConversation() {
		List<IMConversationInfo> list = new ArrayList<IMConversationInfo>();
		// Sessions belong to the current account when their id starts with "<myVoIP>_". For
		// example, VoIP id "8001" gives the prefix "8001_", so substr(sessionId, 1, 5) is compared
		// with "8001_". Using substr instead of LIKE avoids LIKE's wildcard meaning of "_".
		String prefix = CCPConfig.getVoIP_ID() + "_";
		// The inner MAX(_id) ... GROUP BY keeps only each session's latest saved row. The
		// correlated COUNT gives that session's unread rows. ORDER BY _id DESC puts the session
		// with the most recent message first.
		Cursor c = getReadableDatabase().rawQuery("SELECT m.sessionId, m.messageType, m.messageContent, m.dateCreated,"
				+ " (SELECT COUNT(*) FROM " + TABLE + " u WHERE u.sessionId = m.sessionId AND u.readStatus = 0)"
				+ " FROM " + TABLE + " m WHERE m._id IN (SELECT MAX(_id) FROM " + TABLE + " GROUP BY sessionId)"
				+ " AND substr(m.sessionId, 1, ?) = ? ORDER BY m._id DESC",
				new String[] { String.valueOf(prefix.length()), prefix });
		try {
			while (c.moveToNext()) {
				// Image messages show a placeholder, null content becomes an empty string, and the
				// unread count is passed on as a string.
				String recent = IMessageInfo.CONTENT_TYPE.IMAGE.name().equals(c.getString(1)) ? "[图片]"
						: c.getString(2);
				list.add(new IMConversationInfo(c.getString(0), recent == null ? "" : recent, c.getString(3),
						String.valueOf(c.getInt(4))));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
