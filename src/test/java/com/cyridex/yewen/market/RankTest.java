/*
 * Checks the three rank grids on `MainActivity`'s home screen: their order, their paging by 18,
 * and that tapping a cell opens `UserSpace` with that user's id. Twelve users are added to `State`
 * first, which makes 20 in all and so needs a second page. `tab` taps a rank's radio button and
 * waits for a different `GridView` with rows. `pull` is given the grid, its parent and a
 * direction: -1 adds the next page and 1 refreshes.
 */
package com.cyridex.yewen.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyridex.stub.server.Commands;
import com.cyridex.stub.server.Reply;
import com.cyridex.stub.server.State;
import com.cyridex.stub.server.StubServer;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.main.UserSpace;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The home ranks of the main screen: charm, wealth and newcomers, 18 a page. */
public class RankTest extends AppTestCase {

	@Test
	public void ranksAreOrderedPagedAndOpenASpace() throws Exception {
		for (int i = 0; i < 12; i++)
			State.addUser("new" + i, "x", "1390000000" + i);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first page holds 18 of the 20 users, the eight existing ones first and then `new0`.
		waitFor(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 18);
		assertEquals("丽丽,芳芳,美美,静静,张伟,赵磊,刘洋,周强,new0", names(grid(main), 9));
		// A -1 pull grows the adapter to all 20 users, and a 1 pull refreshes it back to the first
		// 18.
		pull(grid(main), (View) grid(main).getParent(), -1);
		waitFor(() -> grid(main).getAdapter().getCount() == 20);
		pull(grid(main), (View) grid(main).getParent(), 1);
		waitFor(() -> grid(main).getAdapter().getCount() == 18);

		tab(main, R.id.rank_wealth_radiobtn);
		assertEquals("张伟,刘洋,周强,赵磊,丽丽,芳芳,静静,美美", names(grid(main), 8));
		tab(main, R.id.rank_rookie_radiobtn);
		assertEquals("new0,new1", names(grid(main), 2));
		// Position 12 of the rookie rank belongs to the user whose id, as the extra below shows,
		// is "8".
		assertEquals("周强", name(grid(main), 12));
		grid(main).performItemClick(null, 12, 12);
		Intent space = shadowOf(main).getNextStartedActivity();
		assertEquals(UserSpace.class.getName(), space.getComponent().getClassName());
		assertEquals("8", space.getStringExtra(UserSpace.VALUE_USER_ID));
	}

	@Test
	public void aPageKeepsTheGridWhereItIsAndARefreshKeepsTheRowsTillItsReply() throws Exception {
		for (int i = 0; i < 12; i++)
			State.addUser("new" + i, "x", "1390000000" + i);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> grid(main).getAdapter() != null && grid(main).getAdapter().getCount() == 18);
		pull(grid(main), (View) grid(main).getParent(), -1);
		waitFor(() -> grid(main).getAdapter().getCount() == 20);
		// After a page is added, the grid keeps its scroll, so the first visible position is past
		// 0.
		assertTrue(grid(main).getFirstVisiblePosition() > 0);

		for (int button : new int[] { R.id.rank_wealth_radiobtn, R.id.rank_rookie_radiobtn, R.id.rank_charm_radiobtn }) {
			StubServer.reset(); // the stand-in's own userorder
			tab(main, button);
			CountDownLatch tapped = new CountDownLatch(1);
			// Each rank's refresh is held on the latch and then answered with an error. The tap at
			// position 0 happens while the refresh is still pending, so it must open a space from
			// the rows already shown.
			Commands.add("userorder", r -> {
				tapped.await(10, TimeUnit.SECONDS);
				return Reply.error("网络繁忙");
			});
			pull(grid(main), (View) grid(main).getParent(), 1);
			ShadowLooper.idleMainLooper();
			grid(main).performItemClick(null, 0, 0);
			assertEquals(UserSpace.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			tapped.countDown();
			// The latch is released only after the tap, so the error reply arrives once the rows
			// have been used.
			settle();
		}
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.rank_grid);
	}

	private static void tab(MainActivity main, int button) throws Exception {
		GridView old = grid(main);
		main.findViewById(button).performClick();
		// The `!=` check compares identity, because each rank brings its own `GridView`. The new
		// grid's adapter must also hold at least one row.
		waitFor(() -> grid(main) != old && grid(main).getAdapter() != null && grid(main).getAdapter().getCount() > 0);
	}

	private static String name(GridView grid, int position) {
		// Without a convertView, each call inflates a fresh cell, so even positions off screen can
		// be read.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.rank_new_name)).getText().toString();
	}

	private static String names(GridView grid, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(i == 0 ? "" : ",").append(name(grid, i));
		return sb.toString();
	}
}
