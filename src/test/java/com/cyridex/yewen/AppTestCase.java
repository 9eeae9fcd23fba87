/*
 * Shared JUnit base for Robolectric tests of the app. It starts the StubServer once per class,
 * resets it and the recorded traffic before each test, and releases the application afterwards. A
 * request interceptor on the app's HTTP client records every posted form body with its scheme and
 * can fail chosen requests. All requests run on one worker thread, so settle() can tell when they
 * are done. Tests drive the app on the main looper and use waitFor to idle it until replies land,
 * plus helpers for sign-in, page fetches, drag gestures and reading screen text.
 */
package com.cyridex.yewen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyridex.stub.server.StubServer;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.MD5;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base of the app's tests: the stand-in backend runs in this JVM, each test starts from its seed, and
 * waitFor lets the backend's replies reach the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/**
	 * One request at a time: android-async-http 1.4.5 keeps one HttpContext for all its requests, so two at once can
	 * take each other's connection and fail with "Connection has been shut down".
	 */
	private static final ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/** What the app posted in this test through HttpUtils: "scheme body" per request. */
	protected static final List<String> sent = new CopyOnWriteArrayList<String>();

	/** Set by dropNext and networkDown: the command whose next request fails, "" while every request fails. */
	private static volatile String dropping;

	static {
		((DefaultHttpClient) HttpUtils.client.getHttpClient()).addRequestInterceptor((request, context) -> {
			// The interceptor sees the client's wrapper; getOriginal gives the request the app
			// built, whose entity holds the form.
			HttpRequest posted = ((RequestWrapper) request).getOriginal();
			HttpEntity body = posted instanceof HttpEntityEnclosingRequest ? ((HttpEntityEnclosingRequest) posted).getEntity() : null;
			// Only byte-array bodies are recorded or failed; GETs and other entity types pass
			// through untouched.
			if (!(body instanceof ByteArrayEntity))
				return;
			// A byte-array entity is repeatable, so reading it here leaves it whole for sending.
			String form = EntityUtils.toString(body);
			sent.add(((HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).getSchemeName() + " " + form);
			String drop = dropping;
			// The form is URL-decoded first so the quoted command key can be found in its JSON
			// text; an empty dropping matches every request.
			if (drop != null && (drop.isEmpty() || URLDecoder.decode(form, "UTF-8").contains("\"command\":\"" + drop + "\""))) {
				// A named command fails only once, because the first match clears dropping, while
				// the empty string stays set until networkUp.
				if (!drop.isEmpty())
					dropping = null;
				// Thrown from the interceptor, this reaches the app the way a real connect timeout
				// would.
				throw new ConnectTimeoutException("no network");
			}
		});
	}

	/** The app's next request of this command fails as a lost connection does. */
	protected static void dropNext(String command) {
		dropping = command;
	}

	/** The network goes down: each of the app's requests fails, until networkUp or the next test. */
	protected static void networkDown() {
		dropping = "";
	}

	protected static void networkUp() {
		dropping = null;
	}

	/** Asserts that the app sent the command, and only over TLS. */
	protected static void sentOverTls(String command) {
		// Fails if the command was never sent, or if any request carrying it went over plain http;
		// the message lists every recorded request.
		assertTrue(sent.toString(), sent.stream().anyMatch(s -> s.contains(command))
				&& sent.stream().filter(s -> s.contains(command)).allMatch(s -> s.startsWith("https ")));
	}

	@Before
	public void resetServer() {
		// Runs before every test, so each one starts from the server's seed data, an empty record
		// and a working network, whatever the last test left behind.
		StubServer.reset();
		sent.clear();
		dropping = null;
		// Puts the app's shared client on the one-thread pool that settle() watches.
		HttpUtils.client.setThreadPool(requests);
	}

	@After
	public void releaseApp() throws Exception {
		// Drains the outstanding requests first, so their callbacks do not reach a released app.
		settle();
		YeWenApplication.getInstance().release();
		// the JVM outlives the test's app: the next app installs its crash handler as a new process does
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Lets the requests still running reply to this test's app (and none land in the next test). */
	protected static void settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Polls until the pool has nothing running or queued, idling the main looper each round so
		// finished requests deliver their callbacks; after 10 s it stops without failing.
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		} while ((requests.getActiveCount() > 0 || !requests.getQueue().isEmpty()) && System.currentTimeMillis() < end);
		// A last idle delivers the callback posted by the last request to finish.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call())
				return;
			// The deadline is checked only after the condition, so a condition that is already
			// true never times out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Signs a user of the stand-in in the way the app restores a session (AccountManager.signin,
	 * which stores the account and sends the sign-in broadcast), and waits until it is in memory.
	 */
	protected static UserInfo login(String loginname, String password) throws Exception {
		// The password is passed hashed, in the form the app keeps it.
		AccountManager.signin(loginname, MD5.toMd5(password.getBytes()));
		waitFor(() -> AccountManager.checkLogin());
		return AccountManager.getAccountManager().getUserInfo();
	}

	/** The page a WebView given this address shows: the reply must be 200 and text/html. */
	protected static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		assertTrue(c.getContentType(), c.getContentType().startsWith("text/html"));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A finger drag on a list, or on the pull view around it: 1 pulls down at the top (refresh), -1 up at the end (load more). */
	protected static void pull(AbsListView list, View on, int direction) {
		// Scrolls to the edge the pull starts from, and lets the list settle before the first
		// touch.
		list.setSelection(direction > 0 ? 0 : list.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Down pulls go from y 50 to 550 and up pulls from 600 to 100, all at x 100.
		float from = direction > 0 ? 50 : 600, to = from + direction * 500;
		long t = SystemClock.uptimeMillis();
		on.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Ten evenly spaced moves of 50 px, 10 ms apart, with the release 20 ms after the last
		// one.
		for (int i = 1; i <= 10; i++)
			on.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		on.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** The texts a screen shows, in layout order. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden or gone view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Each non-empty text ends with " | ", which tests match as prefixes and substrings.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
