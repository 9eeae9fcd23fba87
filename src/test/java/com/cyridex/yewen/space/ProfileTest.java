/*
 * Drives the profile screen in Robolectric through the helpers it inherits from Screens. Each test
 * signs in, or stays a guest, opens a profile by user id and waits for its first reply. It then
 * reads the screen text or clicks through the screen's dialogs. Edits made through the dialogs are
 * checked twice: first in the server's State, then on a freshly opened profile, so a value the
 * server never stored fails the test. The private block and the privacy album are checked before
 * and after a gift changes the intimacy between two users.
 */
package com.cyridex.yewen.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.cyridex.stub.server.State;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.main.AlbumTA_activity;
import com.cyridex.yewen.activity.main.PersonalinfoActivity;
import com.cyridex.yewen.activity.registe.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Profile details with the private block behind the intimacy rule, and editing my own profile. */
public class ProfileTest extends Screens {

	/**
	 * Another signed-in account opens user 1's profile. Waiting for a topic name first makes sure
	 * the topics reply has been shown before the whole text is read. The show block being visible
	 * means the private details are open to this viewer.
	 */
	@Test
	public void profileShowsDetailsTopicsAndOpenPrivateBlock() throws Exception {
		login("zhangwei", "123456");
		PersonalinfoActivity p = profile("1");
		waitFor(() -> texts(p).contains("电影"));
		String t = texts(p);
		assertTrue(t, t.contains("丽丽") && t.contains("注册时间：2014-03-02") && t.contains("广东 深圳"));
		assertTrue(t, t.contains("电影") && t.contains("旅行"));
		assertEquals(View.VISIBLE, p.findViewById(R.id.show).getVisibility());
		assertTrue(t, t.contains("单身，等一个懂我的人") && t.contains("10000001") && t.contains("165"));
	}

	/**
	 * The edit screen is reached the way the menu reaches it: the intent MainActivity starts is
	 * replayed into a new PersonalinfoActivity. Dialog values turn into the expected text in two
	 * ways: the month passed to updateDate is zero-based, so (2000, 0, 5) is shown as 2000-1-5,
	 * and the three size picks 90, 60 and 95 appear joined as 906095.
	 */
	@Test
	public void editMyProfileThroughEachDialog() throws Exception {
		login("lili", "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.sliding_edit).performClick();
		PersonalinfoActivity p = Robolectric.buildActivity(PersonalinfoActivity.class, next(m)).setup().get();
		waitFor(() -> texts(p).contains("丽丽") && texts(p).contains("电影"));

		click(p, R.id.name);
		type("小丽");
		click(p, R.id.say);
		type("新的签名");
		click(p, R.id.birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2000, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(p, R.id.area);
		pick("浙江");
		pick("宁波");
		click(p, R.id.education);
		pick("硕士");
		click(p, R.id.height);
		pick("170");
		click(p, R.id.size);
		pick("90");
		pick("60");
		pick("95");
		click(p, R.id.qq);
		type("12345");
		click(p, R.id.title_toptic);
		pick("音乐");
		pick("读书");
		// Confirming the topic dialog sends the two picked topics. The wait on State for "2,6,"
		// holds the test until the server has stored them, before the profile is reopened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor(() -> "2,6,".equals(State.user("1").get("topics")));
		settle();

		PersonalinfoActivity again = profile("1");
		waitFor(() -> texts(again).contains("音乐"));
		String t = texts(again);
		for (String s : new String[] { "小丽", "新的签名", "2000-1-5", "浙江 宁波", "硕士", "170", "906095", "12345", "读书" })
			assertTrue(s + " in " + t, t.contains(s));
		// The old topic must be gone, so picking topics replaces the list rather than adding to
		// it.
		assertFalse(t, t.contains("电影"));
	}

	/**
	 * The other user first uploads one ordinary and one privacy picture. While intimacy is low,
	 * the hide block and its notice are shown, the private line is absent, and the album carries
	 * its own notice with the progress 80/500. After the gift the same screens open, and the
	 * privacy grid, the second one grids returns, holds the single uploaded picture.
	 */
	@Test
	public void privateBlockAndPrivacyAlbumOpenOnceAGiftRaisesTheIntimacy() throws Exception {
		picturesOf("wangfang", "2");
		login("zhangwei", "123456");
		PersonalinfoActivity locked = profile("2");
		assertEquals(View.VISIBLE, locked.findViewById(R.id.hide).getVisibility());
		assertTrue(texts(locked).contains("TA设置了关系达到青睐后可以查看TA隐私的信息"));
		assertFalse(texts(locked).contains("谈过一次恋爱"));
		String album = texts(albumsOf("2"));
		assertTrue(album, album.contains("TA设置了关系达到吸引后可以查看TA隐私的信息") && album.contains("80/500"));

		gift("3", "2", "8");
		PersonalinfoActivity open = profile("2");
		assertEquals(View.VISIBLE, open.findViewById(R.id.show).getVisibility());
		assertTrue(texts(open).contains("谈过一次恋爱"));
		AlbumTA_activity albums = albumsOf("2");
		assertFalse(texts(albums).contains("TA设置了关系"));
		assertEquals(1, grids(albums)[1].getAdapter().getCount());
	}

	/**
	 * With nobody signed in, opening a profile starts SignInActivity, yet the profile still loads
	 * its details behind it.
	 */
	@Test
	public void aGuestIsAskedToSignInAndStillSeesTheProfile() throws Exception {
		PersonalinfoActivity p = profile("1");
		assertEquals(SignInActivity.class.getName(), next(p).getComponent().getClassName());
		waitFor(() -> texts(p).contains("电影"));
	}

	/**
	 * Idling the main looper after the click lets the dialog the click posts appear before type or
	 * pick looks for it.
	 */
	private static void click(PersonalinfoActivity p, int id) {
		p.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the entry of the latest list dialog. */
	private static void pick(String item) {
		// Items are matched by their full text, so a label that is only a prefix is not taken. If
		// none matches, the AssertionError names the missing item instead of clicking a wrong one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(d).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().equals(item)) {
				shadowOf(d).clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		throw new AssertionError(item + " not offered");
	}
}
