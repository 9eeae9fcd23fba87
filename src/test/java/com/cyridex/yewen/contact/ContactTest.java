/*
 * Drives the contacts screen of MainActivity under Robolectric. It covers the app-user list loaded
 * from the backend, the phone list read through a content provider registered at the contacts
 * authority, and how the row adapter reuses views. Each test logs in where the screen needs a
 * user, builds the activity, taps the contacts entry of the sliding menu and waits for a list
 * adapter before reading rows. Calls are checked through the next intent the activity started, not
 * through anything the call screen does.
 */
package com.cyridex.yewen.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.contact.CallActivity;
import com.cyridex.yewen.adapter.ContactYewenAdapter;
import com.cyridex.yewen.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class ContactTest extends AppTestCase {

	/** The phone's address book, holding one contact. */
	public static class AddressBook extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the Uri, selection and order and returns a single row shaped by the caller's
		 * projection; the row holds two values, so the projection must name exactly two columns,
		 * name then number, or addRow throws.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "王医生", "+86 139-0000-1234" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Polls until the view with that id exists and has an adapter, keeping it in a one-slot array
	 * because the lambda cannot assign a local; populateItems then lays out the rows so getChildAt
	 * returns real item views.
	 */
	private static ListView listed(MainActivity main, int id) throws Exception {
		ListView[] list = new ListView[1];
		waitFor(() -> (list[0] = main.findViewById(id)) != null && list[0].getAdapter() != null);
		shadowOf(list[0]).populateItems();
		return list[0];
	}

	@Test
	public void contactsAreListedAndCalled() throws Exception {
		login("lili", "123456");
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sliding_contact).performClick();

		ListView yewen = listed(main, R.id.contact_yewen_lv_list);
		assertTrue(texts(main), texts(main).contains("张伟 | 讨要0问币 | 全天能接通"));
		// The first row's call button must start a VoIP call to that user's voip id, not a phone
		// call.
		yewen.getChildAt(0).findViewById(R.id.yewen_contact_call).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("80003", call.getStringExtra("userVoIP"));
		assertEquals("voip_talk", call.getStringExtra("mode"));

		// Switches to the phone tab, whose list is filled from the AddressBook provider registered
		// above.
		main.findViewById(R.id.contact_phone_radiobtn).performClick();
		ListView phone = listed(main, R.id.contact_phone_lv_list);
		assertTrue(texts(main).contains("王医生 | +86 139-0000-1234"));
		shadowOf(phone).performItemClick(0);
		call = shadowOf(main).getNextStartedActivity();
		// The number reaches the call screen with its country code, spaces and dashes removed:
		// "+86 139-0000-1234" becomes "13900001234".
		assertEquals("13900001234", call.getStringExtra("userPhone"));
		assertEquals("direct_talk", call.getStringExtra("mode"));
		assertEquals("contact", call.getStringExtra("from"));
	}

	@Test
	public void aFailedContactsRequestEndsTheLoading() throws Exception {
		login("lili", "123456");
		networkDown();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sliding_contact).performClick();
		// With the backend unreachable, the empty-list text only appears if the failure path also
		// ends the loading state.
		waitFor(() -> texts(main).contains("还没有联系人"));
	}

	@Test
	public void aRecycledRowDropsTheLastUsersLevelIcon() throws Exception {
		UserInfo member = new UserInfo();
		member.setMembericon("http://files.example/seed/gray.png");
		// Row 0 has a member icon and row 1 has none, so binding row 1 into row 0's recycled view
		// must clear the drawable that row 0 loaded rather than keep it.
		ContactYewenAdapter adapter = new ContactYewenAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(member, new UserInfo()));
		View row = adapter.getView(0, null, null);
		ImageView lv = row.findViewById(R.id.yewen_contact_lv);
		waitFor(() -> lv.getDrawable() != null);
		adapter.getView(1, row, null);
		assertNull(lv.getDrawable());
	}
}
