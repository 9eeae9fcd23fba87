/*
 * Robolectric tests that drive the settings screens from the main menu and check what each screen
 * saves, shows again and sends to the stub server. Every test first logs in with the AppTestCase
 * login helper, then `open` goes from the main activity's settings fragment to one row's screen.
 * `waitFor` polls until background work has reached the UI. `YeWenApplication.release()` followed
 * by a fresh login proves that a value reached the server, not only the local screen. The update
 * tests share `downloadSignedWith`, which makes the package manager report a chosen signature for
 * the file the update writes to `downloaded()`.
 */
package com.cyridex.yewen.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyridex.stub.server.State;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.WelcomeActivity;
import com.cyridex.yewen.activity.approach.ApproachActivity;
import com.cyridex.yewen.activity.registe.DeleteOrLikeActivity;
import com.cyridex.yewen.activity.registe.SignInActivity;
import com.cyridex.yewen.common.Common;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.widget.time_dialog.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SettingsTest extends AppTestCase {

	@Test
	public void changedPasswordSignsInOnNextStart() throws Exception {
		// Logs in with the current password, so the change below has a known old value to match.
		login("lili", "123456");
		PasswordSet set = open(R.id.password, PasswordSet.class);
		fill(set, "123456", "654321", "654321");
		// The success toast is posted only after the request returns, so the test polls instead of
		// asserting at once.
		waitFor(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// A new start of the app must get past the welcome screen with the new password. A finish
		// followed by the approach screen is the sign that this worked.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the main looper by one second so the welcome screen's delayed step runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> welcome.isFinishing());
		assertEquals(ApproachActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		// Checks through the inherited helper that the userchangepsw request was among those sent
		// over TLS.
		sentOverTls("userchangepsw");
	}

	@Test
	public void passwordChecksNameTheEmptyOrMismatchedField() throws Exception {
		login("lili", "123456");
		PasswordSet set = open(R.id.password, PasswordSet.class);
		// Each call empties one field in turn, and the asserted toast names that field. The last
		// call fills all three but ends the confirmation in 0 instead of 1, which gives the
		// mismatch message.
		fill(set, "", "654321", "654321");
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		fill(set, "123456", "", "654321");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		fill(set, "123456", "654321", "");
		assertEquals("请再次输入新密码", ShadowToast.getTextOfLatestToast());
		fill(set, "123456", "654321", "654320");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		login("lili", "123456");
		PasswordSet set = open(R.id.password, PasswordSet.class);
		fill(set, "111111", "654321", "654321");
		// The refusal toast comes from the server's answer, so it is awaited.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		YeWenApplication.getInstance().release();
		// After the session is released, the old password still logs in as user 1, so the refused
		// change had no effect.
		assertEquals("1", login("lili", "123456").getUserid());
	}

	@Test
	public void privacyLevelsAreKeptAndSent() throws Exception {
		login("lili", "123456");
		PrivacyActivity privacy = open(R.id.privacy, PrivacyActivity.class);
		// Tapping a row opens a chooser dialog, and tapping one level in it saves that level at
		// once.
		privacy.findViewById(R.id.data).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.qinmi).performClick();
		waitFor(() -> "隐私设置成功".equals(ShadowToast.getTextOfLatestToast()));
		privacy.findViewById(R.id.album).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.aimei).performClick();
		// Waits for a second toast, which belongs to the album save, because the first toast
		// already has the same text.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// A freshly built screen shows the chosen levels, so they were kept across instances.
		Activity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		assertEquals("亲密", ((TextView) again.findViewById(R.id.data_relation)).getText().toString());
		assertEquals("暧昧", ((TextView) again.findViewById(R.id.album_relation)).getText().toString());
		YeWenApplication.getInstance().release();
		UserInfo back = login("lili", "123456");
		// The server-side values for the two levels are 4 and 3, as returned by a new login after
		// release.
		assertEquals("4", back.getPrivacyinfo());
		assertEquals("3", back.getPrivacyalbum());
	}

	@Test
	public void letterAndEncounterSwitchesStayAndGateEncounters() throws Exception {
		login("lili", "123456");
		Privateletter_activity letter = open(R.id.letter, Privateletter_activity.class);
		// One tap flips the sound switch off, while the receive switch is left on.
		letter.findViewById(R.id.letter_sound).performClick();
		Activity letterAgain = Robolectric.buildActivity(Privateletter_activity.class).setup().get();
		// The switch state is read back from the right-hand picture of the row in a new instance.
		assertEquals(R.drawable.off, shown(letterAgain, R.id.letter_sound));
		assertEquals(R.drawable.open, shown(letterAgain, R.id.letter_receive));

		EncounterActivity encounter = open(R.id.encounter, EncounterActivity.class);
		encounter.findViewById(R.id.encounter_receive).performClick();
		Activity encounterAgain = Robolectric.buildActivity(EncounterActivity.class).setup().get();
		assertEquals(R.drawable.off, shown(encounterAgain, R.id.encounter_receive));
		// With encounters off, the card screen finishes loading, and a retry shows the empty view
		// and adds no cards.
		DeleteOrLikeActivity cards = Robolectric.buildActivity(DeleteOrLikeActivity.class).setup().get();
		// The progress bar hides once loading is done, so the assertions below see the final
		// state.
		waitFor(() -> cards.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		cards.findViewById(R.id.again).performClick();
		assertEquals(View.VISIBLE, cards.findViewById(R.id.empty).getVisibility());
		assertEquals(0, ((ViewGroup) cards.findViewById(R.id.ff)).getChildCount());
	}

	@Test
	public void whoMayCallIsSentWhenLeaving() throws Exception {
		login("lili", "123456");
		CallSet_activity call = open(R.id.call_object, CallSet_activity.class);
		call.findViewById(R.id.phone_woman).performClick();
		// The choice is sent only on back, so the toast and finish are awaited after this tap, not
		// after the tap on the option.
		call.findViewById(R.id.back).performClick();
		waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(call.isFinishing());
		// The stub server now holds calltag 4 for user 1.
		assertEquals("4", State.user("1").get("calltag"));
		Activity again = Robolectric.buildActivity(CallSet_activity.class).setup().get();
		assertEquals(R.drawable.open, shown(again, R.id.phone_woman));
		assertEquals(R.drawable.off, shown(again, R.id.phone_all));
	}

	@Test
	public void callHoursAndPriceAreSavedAndShownAgain() throws Exception {
		login("lili", "123456");
		PhoneTimeActivity time = open(R.id.call_time, PhoneTimeActivity.class);
		// The default price shown before any change is 1.0 per minute.
		assertTrue(texts(time).contains("1.0问币/分钟"));
		time.findViewById(R.id.monday).performClick();
		Dialog hours = ShadowDialog.getLatestDialog();
		// The hour wheel's item 8 stays 8, but the end wheel's item 19 is saved as 20, as the next
		// assertion shows: "8,20".
		spin(hours.findViewById(R.id.hour), 8);
		spin(hours.findViewById(R.id.mins), 19);
		hours.findViewById(R.id.confirm).performClick();
		waitFor(() -> "通话时间设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8,20", State.user("1").get("monday"));
		time.findViewById(R.id.money).performClick();
		Dialog money = ShadowDialog.getLatestDialog();
		// Item 4 of the price wheel is saved and shown again as 50.0 per minute.
		spin(money.findViewById(R.id.money), 4);
		money.findViewById(R.id.confirm).performClick();
		waitFor(() -> "价格设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Releases and logs in again, so the reopened screen reads the hours and price back from
		// the server.
		YeWenApplication.getInstance().release();
		login("lili", "123456");
		Activity again = Robolectric.buildActivity(PhoneTimeActivity.class).setup().get();
		// The stored "8,20" is shown with a dash as "8-20".
		assertEquals("8-20", ((TextView) again.findViewById(R.id.time_monday)).getText().toString());
		assertEquals("50.0问币/分钟", ((TextView) again.findViewById(R.id.set_money)).getText().toString());
	}

	@Test
	public void allDayCallHoursReadSoInAFollowersContacts() throws Exception {
		login("zhangwei", "123456");
		PhoneTimeActivity time = open(R.id.call_time, PhoneTimeActivity.class);
		// Indexed from Sunday because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
		// For example, Wednesday is 4, and 4 - 1 picks days[3], the Wednesday row.
		int[] days = { R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday };
		// Today's row is set, because the contact line below describes today's hours.
		time.findViewById(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]).performClick();
		Dialog hours = ShadowDialog.getLatestDialog();
		// The hour wheel stays at 0, and end item 23 is saved as 24. This gives the 0 to 24 span
		// that the contact list calls reachable all day.
		spin(hours.findViewById(R.id.mins), 23); // 0 to 24
		hours.findViewById(R.id.confirm).performClick();
		waitFor(() -> "通话时间设置成功".equals(ShadowToast.getTextOfLatestToast()));
		YeWenApplication.getInstance().release();

		login("lili", "123456"); // she follows 张伟
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sliding_contact).performClick();
		ListView[] list = new ListView[1];
		// The list view and its adapter appear only after the contacts fragment has loaded. The
		// one-element array lets the lambda keep the view it found.
		waitFor(() -> (list[0] = main.findViewById(R.id.contact_yewen_lv_list)) != null && list[0].getAdapter() != null);
		// Makes the ListView build its rows, so their texts can be searched.
		shadowOf(list[0]).populateItems();
		// The failure message prints all screen texts, which shows what the row read instead.
		assertTrue(texts(main), texts(main).contains("张伟 | 讨要0问币 | 全天能接通"));
	}

	@Test
	public void updateOffersNewerVersionAndDownloadsIt() throws Exception {
		login("lili", "123456");
		UpdateActivity update = open(R.id.update, UpdateActivity.class);
		// The version check runs in the background, and the test waits until the offered 1.1 and
		// its notes are shown.
		waitFor(() -> texts(update).contains("检测到最新版本:1.1"));
		assertTrue(texts(update).contains("新增每日签到"));
		update.findViewById(R.id.button_updata).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The download dialog is shown as soon as the button is tapped and closes when the
		// download ends.
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
		// The progress bar inside the dialog reaches 100 before the dialog closes.
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar_updatepak)).getProgress());
		// No package signature was set up here. The completed download is not kept, and no
		// installer is started.
		assertFalse(downloaded().exists());
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void updateSaysUpToDateForTheNewestVersion() throws Exception {
		login("lili", "123456");
		// Makes the installed version equal to the offered 1.1, so no newer version exists.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.1";
		UpdateActivity update = open(R.id.update, UpdateActivity.class);
		waitFor(() -> update.findViewById(R.id.new_version).getVisibility() == View.VISIBLE);
		// The "update now" button text is absent when the versions match.
		assertFalse(texts(update).contains("立即更新"));
	}

	@Test
	public void updateRefusesAPackageSignedOtherwise() throws Exception {
		// The app is signed 0a0b and the download 0c0d. With this mismatch the file is removed,
		// and nothing is started.
		UpdateActivity update = downloadSignedWith("0c0d");
		assertFalse(downloaded().exists());
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	/** The checked package stays in the app's own files, and the installer reads it from there. */
	@Test
	public void updateInstallsAPackageSignedLikeTheApp() throws Exception {
		Intent install = shadowOf(downloadSignedWith("0a0b")).getNextStartedActivity();
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reads the package through the content URI, as the installer would, and compares it byte
		// for byte with the kept file. It must also be non-empty.
		byte[] apk = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData()).readAllBytes();
		assertTrue(apk.length > 0 && Arrays.equals(Files.readAllBytes(downloaded().toPath()), apk));
	}

	/** The app is signed 0a0b; downloads the offered update, a package signed with the given key. */
	private static UpdateActivity downloadSignedWith(String key) throws Exception {
		login("lili", "123456");
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Sets the installed app's own signature, which the downloaded package is compared
		// against.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(pkg).signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = pkg;
		archive.signatures = new Signature[] { new Signature(key) };
		// Registers the archive info at the download path. The package manager then reports the
		// given key for whatever file the update writes there.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setPackageArchiveInfo(downloaded().getAbsolutePath(), archive);
		UpdateActivity update = open(R.id.update, UpdateActivity.class);
		// Waits until the update button text is shown, which means a newer version was offered and
		// the button will download.
		waitFor(() -> texts(update).contains("立即更新"));
		update.findViewById(R.id.button_updata).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Returns only after the download dialog has closed, so callers see the final file and
		// started activity.
		waitFor(() -> !progress.isShowing());
		return update;
	}

	@Test
	public void aboutOpensIntroductionAndAgreement() throws Exception {
		login("lili", "123456");
		AboutActivity about = open(R.id.about, AboutActivity.class);
		int[] rows = { R.id.about_introduction, R.id.about_agreement };
		String[] pages = { "<h1>使用帮助</h1>", "<h1>用户服务协议</h1>" };
		// The two arrays are paired by index: each row must open a FunActivity whose web view
		// loads a page containing the matching heading.
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent fun = shadowOf(about).getNextStartedActivity();
			assertEquals(FunActivity.class.getName(), fun.getComponent().getClassName());
			// Builds the web screen from the intent the row started, so it gets the row's extras.
			FunActivity web = Robolectric.buildActivity(FunActivity.class, fun).setup().get();
			String url = shadowOf((WebView) web.findViewById(R.id.web_page)).getLastLoadedUrl();
			// The inherited page helper gives the content at the loaded URL. The URL is the
			// failure message.
			assertTrue(url, page(url).contains(pages[i]));
		}
	}

	@Test
	public void helpAndClearCacheFromTheMenu() throws Exception {
		// No login happens before this point. The settings row therefore leads to sign-in instead
		// of the settings fragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sliding_setting).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.sliding_help).performClick();
		// Idles the looper so the fragment that the help tap started is committed before its view
		// is read.
		ShadowLooper.idleMainLooper();
		// The help fragment's root view group holds the WebView as its first child.
		WebView help = (WebView) ((ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.content).getView()).getChildAt(0);
		assertEquals(Common.Support.COMPANY_HELP, shadowOf(help).getLastLoadedUrl());
		assertTrue(page(Common.Support.COMPANY_HELP).contains("<h1>使用帮助</h1>"));
		assertTrue(texts(main).contains("玩转夜问"));

		login("lili", "123456");
		main.findViewById(R.id.sliding_setting).performClick();
		ShadowLooper.idleMainLooper();
		// After login, the same menu row shows the settings fragment, and its clear-cache row
		// reports success with a toast right away.
		main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.clear_cache).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
	}

	/** Opens 设置 from the menu of Main and taps a row; returns the screen the row starts. */
	private static <T extends Activity> T open(int row, Class<T> screen) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sliding_setting).performClick();
		// The fragment transaction started by the menu tap runs only when the main looper idles.
		// Without this step, the content fragment has no view yet.
		ShadowLooper.idleMainLooper();
		main.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(row).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		// Fails at once if the row starts a different screen than expected, before that screen is
		// built.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The intent is passed on, so the screen gets whatever extras the row set.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Fills the old, new and confirmation fields, then taps the save button, leaving the
	 * validation to the screen.
	 */
	private static void fill(PasswordSet set, String old, String xin, String confirm) {
		((EditText) set.findViewById(R.id.old_passwords)).setText(old);
		((EditText) set.findViewById(R.id.new_passwords)).setText(xin);
		((EditText) set.findViewById(R.id.confrim_passwords)).setText(confirm);
		set.findViewById(R.id.update).performClick();
	}

	/** The switch picture a row shows at its right. */
	private static int shown(Activity a, int row) {
		// Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom).
		// The shadow gives the resource id it was loaded from.
		return shadowOf(((TextView) a.findViewById(row)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/** Drags a wheel upwards until the given item is in the middle. */
	private static void spin(View wheel, int item) {
		// All events share one timestamp, so the wheel sees a drag and no fling.
		long t = SystemClock.uptimeMillis();
		// Starting low at y 2000 leaves room to drag upwards by 4 pixels per move until the wheel
		// reports the wanted item.
		float y = 2000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		while (((WheelView) wheel).getCurrentItem() != item)
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y -= 4, 0));
		// Lifting at the last position lets the wheel settle on the item it has reached.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static File downloaded() {
		// The same path is used for the package-manager archive info and for the checks that the
		// file was kept or removed.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "yewen.apk");
	}
}
