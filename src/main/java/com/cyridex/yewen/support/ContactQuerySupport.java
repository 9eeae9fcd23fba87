/*
 * Reads every phone-number row from the device contacts on a background thread and hands the
 * result to the main thread. getContacts() starts a thread that runs query(), then posts a
 * Runnable to the main looper that swaps the finished list into mContactInfos and only then calls
 * the listener. This order means getContactInfos() called from queryComplete() already returns the
 * new list. Before the first query completes the list is empty, never null.
 */
package com.cyridex.yewen.support;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.cyridex.yewen.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询手机通讯录：后台线程读取姓名和号码，完成后在主线程回调
 */
public class ContactQuerySupport {

	public interface ContactQueryListener {
		void queryComplete();
	}

	/**
	 * Column order fixes the cursor indexes used in query(): 0 is the display name and 1 is the
	 * number.
	 */
	private static final String[] PROJECTION = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER };

	private ContactQueryListener mListener;
	private List<ContactInfo> mContactInfos = new ArrayList<ContactInfo>();

	public void setContactQueryListener(ContactQueryListener listener) {
		mListener = listener;
	}

	public List<ContactInfo> getContactInfos() {
		return mContactInfos;
	}

	public void getContacts(final ContentResolver resolver) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ContactInfo> contacts = query(resolver);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The list is fully built on the worker thread before this assignment, and
						// the assignment runs on the main thread.
						mContactInfos = contacts;
						if (mListener != null) {
							mListener.queryComplete();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns one ContactInfo per phone row, sorted by display name, so a contact with two numbers
	 * gives two entries. Returns an empty list when permission is missing or the provider returns
	 * no cursor.
	 */
	private static List<ContactInfo> query(ContentResolver resolver) {
		List<ContactInfo> contacts = new ArrayList<ContactInfo>();
		Cursor cursor;
		try {
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		} catch (SecurityException e) {
			// 未获通讯录权限：按无联系人处理
			cursor = null;
		}
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				ContactInfo info = new ContactInfo();
				info.setDisplayName(cursor.getString(0));
				info.setPhoneNum(cursor.getString(1));
				contacts.add(info);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return contacts;
	}
}
