/*
 * Robolectric tests of start-up and the main screen, built on AppTestCase's server, waiting and
 * screen-text helpers. splash() runs WelcomeActivity until it finishes and returns the screen it
 * launched. main() builds that screen and waits for its rank grid, and openMenu() opens the
 * sliding menu through the header button; each prints the screen's text. The tests cover the route
 * through the intro pager, sign-in from a stored account with a right or wrong password hash, the
 * guest menu, the Back key, a network change with no mobile radio, and the crash report round
 * trip.
 */
package com.cyridex.yewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.WelcomeActivity;
import com.cyridex.yewen.activity.approach.ApproachActivity;
import com.cyridex.yewen.activity.registe.SignInActivity;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.MD5;
import com.cyridex.yewen.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The start as Android runs it: the launcher's splash, the first-run intro, the main screen with its
 * menu and home ranks; the auto-login of a stored account; and what YeWenApplication starts.
 * The README's start command runs this class; each screen prints what it shows.
 */
public class StartTest extends AppTestCase {

	@Test
	public void guestStartGoesThroughIntroToMainWithRanks() throws Exception {
		Intent next = splash();
		// With no first_run preference stored, the splash goes to the intro pager.
		assertEquals(ApproachActivity.class.getName(), next.getComponent().getClassName());

		ApproachActivity intro = Robolectric.buildActivity(ApproachActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.approach_viewpager);
		// Each fling turns one page; the fling on the last page leaves the intro for the main
		// screen.
		for (int page = 1; page <= 4; page++) {
			assertEquals(page - 1, pager.getCurrentItem());
			System.out.println("intro, page " + page + " of 4" + (page == 4 ? " (a left fling goes on)" : ""));
			flingLeft(intro);
			// A second of looper time lets the page scroll finish before the next fling.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		next = shadowOf(intro).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		MainActivity main = main(next);
		// The screen opens with the header title, the three rank tabs and then the first ranked
		// name from the server's seed.
		assertTrue(texts(main).startsWith("首页 | 魅力榜 | 财富榜 | 新人榜 | 丽丽 | "));
		openMenu(main);
		// A guest's menu begins with the sign-in entry.
		assertTrue(texts(main).startsWith("登录 | 我的空间 | "));
	}

	@Test
	public void storedAccountSignsInOrGoesToSignIn() throws Exception {
		// Marks the first run as done for this app version, so the splash skips the intro.
		PreferencesUtils.putInt(YeWenApplication.getInstance(), "first_run", AndroidUtils.getVersionCode());
		// A stored account with the right password hash makes the splash sign in by itself, over
		// TLS.
		AccountManager.getAccountManager().insertOrUpdate(stored("123456"));
		Intent next = splash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", AccountManager.getAccountManager().getUserId());
		sentOverTls("userlogin");
		MainActivity main = main(next);
		openMenu(main);
		// A signed-in menu starts at the space entry and has no sign-in entry.
		assertTrue(texts(main).startsWith("我的空间 | "));

		// Drops the signed-in state so the next splash starts over, then overwrites the stored
		// account with a wrong hash.
		YeWenApplication.getInstance().release();
		AccountManager.getAccountManager().insertOrUpdate(stored("654321"));
		next = splash();
		// A stored password the server rejects sends the user to sign in, with the server's
		// message shown as a toast.
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(AccountManager.checkLogin());
	}

	@Test
	public void menuSendsAGuestToSignInForItsAccountEntries() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = (TextView) main.findViewById(R.id.header_tv_title);
		// Each account-only entry sends a guest to sign in and leaves the main screen on its home
		// page.
		for (int entry : new int[] { R.id.sliding_contact, R.id.sliding_setting }) {
			main.findViewById(R.id.header_iv_back).performClick();
			main.findViewById(entry).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("首页", title.getText().toString());
			main.findViewById(R.id.header_iv_back).performClick();
		}
		// The VIP entry needs no account: it switches the main screen's page in place and starts
		// nothing.
		main.findViewById(R.id.header_iv_back).performClick();
		main.findViewById(R.id.sliding_vip).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("会员服务", title.getText().toString());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backOpensTheMenuAndASecondBackWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first Back opens the menu; the second shows the exit prompt and starts the
		// two-second window.
		main.onBackPressed();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.onBackPressed();
		assertEquals("再次按返回键退出!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // MainActivity times Back with the wall clock
		// The third Back comes after the window and leaves the screen open; the fourth follows
		// within two seconds and finishes it.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** A device with no mobile radio, connected but not over Wi-Fi: the app's network notice passes quietly. */
	@Test
	public void networkChangeWithoutAMobileRadioShowsNothing() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) YeWenApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null mobile entry makes a device without that radio.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
		YeWenApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// No toast was shown at any point in this test.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCrashIsKeptAndSentAtTheNextStart() throws Exception {
		// The exception escapes the thread and reaches the default handler the app installed,
		// which writes exactly one report file.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("crash for the report");
		});
		t.start();
		t.join();
		File[] reports = new File(FileUtils.getErrorLogPath()).listFiles();
		assertEquals(1, reports.length);
		assertTrue(new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), "UTF-8")
				.contains("crash for the report"));

		// Calling onCreate again acts as a new start; the test passes once the report file is gone
		// after sending.
		YeWenApplication.getInstance().onCreate(); // the next start
		waitFor(() -> !reports[0].exists());
	}

	/** Runs the launcher's splash and returns the screen it starts. */
	private static Intent splash() throws Exception {
		final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("splash: " + texts(welcome));
		// Advances the looper a second for the splash's delayed step; waitFor then covers any
		// sign-in reply.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> welcome.isFinishing());
		return shadowOf(welcome).getNextStartedActivity();
	}

	/** Starts the main screen and waits for the home ranks from the stand-in. */
	private static MainActivity main(Intent intent) throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The grid fills only after the server's rank reply reaches the main looper.
		waitFor(() -> ((GridView) main.findViewById(R.id.rank_grid)).getChildCount() > 0);
		System.out.println("main: " + texts(main));
		return main;
	}

	/** Opens the menu with the header's button, as a user does. */
	private static void openMenu(MainActivity main) {
		main.findViewById(R.id.header_iv_back).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("main, menu open: " + texts(main));
	}

	private static UserInfo stored(String password) {
		UserInfo u = new UserInfo();
		u.setUserid("1");
		u.setLoginname("lili");
		// The password is stored hashed, as the app keeps it; only "123456" matches the server's
		// seed account.
		u.setPassword(MD5.toMd5(password.getBytes()));
		return u;
	}

	/** A quick leftward swipe across most of the screen. */
	private static void flingLeft(Activity a) {
		// Swipes across the middle of the window from 90% to 10% of its width in 50 ms, in moves
		// of 20% each.
		int w = a.getWindow().getDecorView().getWidth();
		int y = a.getWindow().getDecorView().getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 4; i++)
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.2f), y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}
}
