/*
 * Drives the stacked and single-card encounter screens and ComeAcrossActivity with synthetic touch
 * gestures, then checks which ids `State` lists as followed by user 1. Each test signs in, builds
 * a screen with `open`, reads the top card's name with `top` and swipes it with `fling`. `fling`
 * sends one down, four move and one up event, then runs the main looper so that the card's
 * animation and the follow request can finish before the next read. The stacked screen shows three
 * cards at once and the single-card screens show one. A switch in `EncounterActivity` decides
 * whether the help dialog appears and whether `again` brings the cards back.
 */
package com.cyridex.yewen.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyridex.stub.server.State;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.rank.ComeAcrossActivity;
import com.cyridex.yewen.activity.registe.DeleteOrLikeActivity;
import com.cyridex.yewen.activity.registe.DeleteOrLikeActivity2;
import com.cyridex.yewen.activity.registe.SignInActivity;
import com.cyridex.yewen.activity.settings.EncounterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/** The encounter cards: men other than the user, a right fling follows, a left one skips. */
public class EncounterTest extends AppTestCase {

	@Test
	public void stackedCardsFollowSkipAndReloadAsTheSwitchSays() throws Exception {
		login("lili", "123456");
		DeleteOrLikeActivity a = open(DeleteOrLikeActivity.class);
		// The screen opens with a help dialog over the cards, and tapping `help_rl1` dismisses it.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.help_rl1).performClick();
		assertFalse(help.isShowing());
		waitFor(() -> cards(a).getChildCount() == 3);
		assertEquals("张伟", top(a));
		// A left fling (-1) skips the top card and a right fling (1) follows it, and each fling
		// brings the next user to the top.
		fling(a, -1);
		assertEquals("刘洋", top(a));
		fling(a, 1);
		assertEquals("赵磊", top(a));
		fling(a, -1);
		fling(a, -1);
		// Four flings clear a container that held three cards, so a fourth card came in after an
		// earlier fling.
		assertEquals(0, cards(a).getChildCount());
		// The check compares the list as a string, so it also depends on the order in which
		// `State.following` returns the ids.
		waitFor(() -> State.following("1").toString().equals("[3, 5]"));

		a.findViewById(R.id.again).performClick();
		waitFor(() -> cards(a).getChildCount() == 3);
		assertEquals("张伟", top(a));

		// Tapping `encounter_receive` in the settings screen flips the switch. The count of shown
		// dialogs is taken first, so that the next opening can be shown to add no help dialog.
		EncounterActivity settings = Robolectric.buildActivity(EncounterActivity.class).setup().get();
		settings.findViewById(R.id.encounter_receive).performClick();
		int shown = ShadowDialog.getShownDialogs().size();
		DeleteOrLikeActivity b = open(DeleteOrLikeActivity.class);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		waitFor(() -> cards(b).getChildCount() == 3);
		// Four users exist and the screen holds three of them at a time, so four left flings skip
		// every user.
		for (int i = 0; i < 4; i++)
			fling(b, -1);
		// With the switch flipped, `again` no longer reloads: the empty view shows and no card is
		// added.
		b.findViewById(R.id.again).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.empty).getVisibility());
		assertEquals(0, cards(b).getChildCount());
	}

	@Test
	public void singleCardsFollowAndGoOn() throws Exception {
		login("lili", "123456");
		DeleteOrLikeActivity2 a = open(DeleteOrLikeActivity2.class);
		waitFor(() -> cards(a).getChildCount() == 1);
		assertEquals("张伟", top(a));
		fling(a, -1);
		assertEquals("刘洋", top(a));
		fling(a, 1);
		assertEquals("赵磊", top(a));
		fling(a, -1);
		fling(a, 1);
		// The ids pass through a `TreeSet` here, so the order that `State.following` returns does
		// not matter.
		waitFor(() -> new TreeSet<String>(State.following("1")).toString().equals("[3, 5, 8]"));
		a.findViewById(R.id.again).performClick();
		waitFor(() -> cards(a).getChildCount() == 1);
		assertEquals("张伟", top(a));

		// `ComeAcrossActivity` also shows one card at a time. Two skips bring the third user to
		// the top, and following that user adds id 6.
		ComeAcrossActivity c = open(ComeAcrossActivity.class);
		waitFor(() -> cards(c).getChildCount() == 1);
		fling(c, -1);
		fling(c, -1);
		assertEquals("赵磊", top(c));
		fling(c, 1);
		waitFor(() -> new TreeSet<String>(State.following("1")).toString().equals("[3, 5, 6, 8]"));
		// On this screen `again` starts `SignInActivity` and finishes the screen instead of
		// reloading the cards.
		c.findViewById(R.id.again).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertTrue(c.isFinishing());
	}

	private static <T extends Activity> T open(Class<T> screen) {
		// `setup` takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static FrameLayout cards(Activity a) {
		// The last child of this `FrameLayout` is the card drawn on top.
		return (FrameLayout) a.findViewById(R.id.ff);
	}

	/** The name on the card on top. */
	private static String top(Activity a) {
		FrameLayout ff = cards(a);
		// If the container is empty, `getChildAt(-1)` returns null and this line throws.
		return ((TextView) ff.getChildAt(ff.getChildCount() - 1).findViewById(R.id.name)).getText().toString();
	}

	/** A quick swipe across the top card: 1 to the right, -1 to the left; then the cards settle. */
	private static void fling(Activity a, int direction) {
		FrameLayout ff = cards(a);
		View card = ff.getChildAt(ff.getChildCount() - 1);
		// A right fling runs from x 20 to 20 + 200 = 220, and a left one runs from 220 to 220 -
		// 200 = 20, in steps of 50.
		float from = direction > 0 ? 20 : 220, y = 100;
		long t = SystemClock.uptimeMillis();
		// Every event shares the down time `t`, which ties them into one gesture. The event times
		// step 10 ms apart, so 200 px are covered in 50 ms.
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 4; i++)
			card.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + direction * 50 * i, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, from + direction * 200, y, 0));
		// Two seconds of main-looper time let the card's animation end before the top card is read
		// again.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}
}
