/*
 * Drives pull lists and wheel dialogs under Robolectric with synthetic touch gestures. drag feeds
 * a view one down event, ten evenly spaced moves and an up, and turn converts a count of wheel
 * items into a drag distance for drag. The tests check that AttentionActivity's list loads and
 * reloads on a pull down, that PullToRefreshView calls each listener once per gesture, that the
 * time wheels wrap while the rate wheel stops at its ends, and that NickNameTextView takes its
 * text from the layout attributes.
 */
package com.cyridex.yewen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyridex.stub.server.State;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.main.AttentionActivity;
import com.cyridex.yewen.widget.NickNameTextView;
import com.cyridex.yewen.widget.time_dialog.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The pull lists and wheel dialogs that screens load and read through.
 */
public class ListAndWheelTest extends AppTestCase {

	/** AttentionActivity loads only through startLoadMore -> onLoadMore, and reloads on a pull down. */
	@Test
	public void fansListLoadsFromLoadMoreAndRefreshesOnPull() throws Exception {
		Intent intent = new Intent().putExtra(AttentionActivity.VALUE_USER_ID, "1")
				.putExtra(AttentionActivity.VALUE_TYPE, 0).putExtra(AttentionActivity.VALUE_TITLE, "粉丝");
		Activity a = Robolectric.buildActivity(AttentionActivity.class, intent).setup().get();
		waitFor(() -> texts(a).contains("张伟"));
		assertTrue(texts(a), texts(a).contains("刘洋 | ") && texts(a).contains("赵磊 | "));

		// Adding to the server state before the pull means the reload has to return a row that the
		// first load could not have shown.
		State.following("8").add("1");
		XListView lv = (XListView) a.findViewById(R.id.attention_list);
		// A drag from y 10 down to 300 starts at the list's top, so it is a pull down.
		drag(lv, 10, 300);
		waitFor(() -> texts(a).contains("周强"));
	}

	@Test
	public void pullDownAndUpCallTheirListenersOnce() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.fragment_rank);
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.pullToRefreshView);
		final List<String> calls = new ArrayList<String>();
		pull.setOnHeaderRefreshListener(v -> calls.add("header"));
		pull.setOnFooterRefreshListener(v -> calls.add("footer"));

		drag(pull, 10, 300);
		// This pull arrives while the header refresh is still open, so the header listener must
		// not be called a second time.
		drag(pull, 10, 300); // still refreshing
		assertEquals("[header]", calls.toString());
		pull.onHeaderRefreshComplete();
		// Completing the refresh must scroll the header back out of view, leaving scroll 0.
		assertEquals(0, pull.getScrollY());

		// Dragging from 300 up to 10 pulls at the footer, which calls only the footer listener.
		drag(pull, 300, 10);
		assertEquals("[header, footer]", calls.toString());
		pull.onFooterRefreshComplete();

		// With header pulls disabled, the same pull down that called the header listener before
		// must add nothing to calls.
		pull.setEnablePullHeadDataStatus(false);
		drag(pull, 10, 300);
		assertEquals("[header, footer]", calls.toString());
	}

	/** The hour wheels PhoneTimeActivity reads wrap round; the rate wheel stops at its ends. */
	@Test
	public void timeWheelsWrapAndRateWheelStopsAtItsEnds() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PhoneTimeDialod.Builder time = new PhoneTimeDialod.Builder(a);
		time.create().show();
		ShadowLooper.idleMainLooper();
		// A turn of one item back must wrap round to the last hour, 23, and getItemint must give
		// that item as a number too.
		turn(time.hours, -1);
		turn(time.mins, 25);
		assertEquals("23", time.hours.getAdapter().getItem(time.hours.getCurrentItem()));
		assertEquals(23, time.hours.getAdapter().getItemint(time.hours.getCurrentItem()));
		assertEquals("2", time.mins.getAdapter().getItem(time.mins.getCurrentItem()));

		PhonemoneyDialod.Builder rate = new PhonemoneyDialod.Builder(a);
		rate.create().show();
		ShadowLooper.idleMainLooper();
		// The rate wheel does not wrap: a turn back past its first item leaves 10.0, and a turn of
		// 30 items forward stops at its last item, 200.0.
		turn(rate.money, -1);
		assertEquals("10.0问币/分钟", rate.money.getAdapter().getItem(rate.money.getCurrentItem()));
		turn(rate.money, 30);
		assertEquals("200.0问币/分钟", rate.money.getAdapter().getItem(rate.money.getCurrentItem()));
	}

	/** A nickname view whose layout sets its text inflates and shows it. */
	@Test
	public void nicknameViewTakesItsLayoutText() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The attribute set carries android:text, so the text shown can only come from the
		// constructor's attribute handling, not from a setText call.
		NickNameTextView nick = new NickNameTextView(a, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "丽丽").build());
		assertEquals("丽丽", nick.getText().toString());
	}

	/** Drags a finger over the view from y0 to y1 in small steps, as a user does. */
	private static void drag(View v, float y0, float y1) {
		// All events share the down time t, with moves 10 ms apart and the up at t+200; each move
		// covers a tenth of the way, so for y0 10 and y1 300 the moves land at 39, 68 and so on up
		// to 300.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** Turns a wheel by the given number of items (positive: to later items, the finger moving up). */
	private static void turn(WheelView wheel, int items) {
		// The step assumes five visible items per wheel height: on a 500-pixel wheel one item is
		// 100, so a turn of 2 drags from y 1000 up to 800.
		float step = wheel.getHeight() / 5f;
		drag(wheel, 1000, 1000 - items * step);
	}
}
