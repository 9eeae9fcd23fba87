/*
 * Tests the gift screens end to end against the backend: GiveGiftsActivity for sending, and
 * GiftRankActivity with its three pager tabs for all gifts, newest gifts and top senders. Helpers
 * open each screen with its user id extra and poll with waitFor until the asynchronous loads have
 * filled the lists. shown() finds a list by its adapter type because each tab holds its own list.
 * send() seeds data by posting giftsend directly as another user, and Commands.add replaces a
 * backend command with one that fails. texts() flattens all visible text with " | " separators, so
 * one assertion can match several labels in order.
 */
package com.cyridex.yewen.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyridex.stub.server.Commands;
import com.cyridex.stub.server.Reply;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.gifts.GiftRankActivity;
import com.cyridex.yewen.activity.gifts.GiveGiftsActivity;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.activity.pay.RechargeActivity;
import com.cyridex.yewen.adapter.AllGiftsAdapter;
import com.cyridex.yewen.adapter.NewGiftsAdapter;
import com.cyridex.yewen.adapter.RankGiftsAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.gift.NewGiftFragment;
import com.cyridex.yewen.model.UserInfo;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** Sending a gift and a user's gift lists, from their screens. */
public class GiftsTest extends AppTestCase {

	@Test
	public void sendGiftPaysFromBalanceAndCreditsReceiver() throws Exception {
		login("lili", "123456");
		GiveGiftsActivity give = openGive("2");
		assertTrue(texts(give).contains("问币：300 | 问豆：120"));
		Dialog dialog = tapGift(give, "蛋糕");
		assertTrue(texts(dialog).contains("价格：10问币"));
		// One tap on plus raises the count from 1 to 2, so confirming costs 2 × 10 = 20 and the
		// balance later reads 280 instead of 300.
		dialog.findViewById(R.id.gift_plus).performClick();
		dialog.findViewById(R.id.confirm).performClick();
		waitFor(() -> give.isFinishing());
		assertEquals("礼物赠送成功", ShadowToast.getTextOfLatestToast());

		assertTrue(texts(openGive("2")).contains("问币：280 | 问豆：120"));
		GiftRankActivity gifts = openGifts("2");
		shown(gifts, AllGiftsAdapter.class, 1);
		// The receiver's cake total of 3 is the two just sent plus one held before.
		assertTrue(texts(gifts).contains("蛋糕 | 魅力+60 | 积分+30 | 3个"));
	}

	@Test
	public void giftRefusedForTooSmallBalanceInEitherUnit() throws Exception {
		login("zhouqiang", "123456");
		GiveGiftsActivity give = openGive("1");
		assertTrue(texts(give).contains("问币：600 | 问豆：0"));
		// This sender has 600 of the first unit and 0 of the second, so the rose is refused for
		// the second unit and the castle for the first, each in its own dialog.
		tapGift(give, "玫瑰").findViewById(R.id.confirm).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(texts(refused).contains("您的问豆余额不足"));

		tapGift(give, "城堡").findViewById(R.id.confirm).performClick();
		refused = ShadowDialog.getLatestDialog();
		assertTrue(texts(refused).contains("您的问币余额不足"));
		// Confirming the refusal opens the recharge screen instead of sending anything, and
		// reopening the give screen shows both balances unchanged.
		refused.findViewById(R.id.confirm).performClick();
		assertEquals(RechargeActivity.class.getName(),
				shadowOf(give).getNextStartedActivity().getComponent().getClassName());
		assertTrue(texts(openGive("1")).contains("问币：600 | 问豆：0"));
	}

	@Test
	public void userGiftsListRefreshLoadMoreAndOpenSender() throws Exception {
		GiftRankActivity gifts = openGifts("1");
		shown(gifts, AllGiftsAdapter.class, 2);
		assertTrue(texts(gifts).contains("钻戒 | 魅力+400 | 积分+200 | 2个"));
		((TabHost) gifts.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		AbsListView newest = shown(gifts, NewGiftsAdapter.class, 2);
		assertTrue(texts(gifts).contains("刘洋"));

		// Nine more gifts from user 3 to user 1 bring the newest list to eleven: the two seen
		// above plus nine.
		for (int i = 0; i < 9; i++)
			send("5", "1", "3");
		// A pull with direction 1 refreshes to a first page of 10; a pull with -1 then loads the
		// next page, adding the 11th row.
		pull(newest, (View) newest.getParent(), 1);
		waitFor(() -> newest.getCount() == 10);
		pull(newest, (View) newest.getParent(), -1);
		waitFor(() -> newest.getCount() == 11);
		// The row is built straight from the adapter, so it can be read even when it is off
		// screen.
		View row = newest.getAdapter().getView(10, null, newest);
		assertEquals("张伟", ((TextView) row.findViewById(R.id.give_gift_username)).getText().toString());
		row.findViewById(R.id.user_head_image).performClick();
		assertSpace(gifts, "3");

		GiftRankActivity again = openGifts("1");
		((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		AbsListView senders = shown(again, RankGiftsAdapter.class, 2);
		// Senders are ranked by contribution: user 3 with 11 gifts is ahead of user 5 with 9.
		assertTrue(texts(again).contains("1 | 张伟 | 贡献：礼物11 魅力+580 | 2 | 刘洋 | 贡献：礼物9 魅力+9"));
		// Position 1 is the second sender, so the space opened must be user 5's.
		senders.performItemClick(null, 1, 1);
		assertSpace(again, "5");
	}

	@Test
	public void giftListsLeaveLoadingAfterAFailureAndAskTheFailedPageAgain() throws Exception {
		// Written by the replacement command handlers and read by the test afterwards, so access
		// is synchronized.
		List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		String[] commands = { "giftmylist", "giftnewlist", "giftuserorder" };
		for (String command : commands)
			Commands.add(command, r -> {
				asked.add(command + " " + r.get("pageindex"));
				return Reply.error("服务器忙");
			});
		GiftRankActivity gifts = openGifts("1");
		// On each tab the first load fails, then two pull-ups fail, so every command must log page
		// 1 and then page 2 twice.
		for (int tab = 0; tab < 3; tab++) {
			((TabHost) gifts.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
			settle();
			AbsListView list = (AbsListView) page(gifts, tab).getView().findViewById(R.id.rank_grid);
			// out of loading, so a pull can try again; a failed pull-up asks for its page again
			assertTrue(commands[tab], list.isShown());
			pull(list, (View) list.getParent(), -1);
			settle();
			pull(list, (View) list.getParent(), -1);
			settle();
		}
		for (String command : commands)
			assertEquals(Arrays.asList(command + " 1", command + " 2", command + " 2"),
					asked.stream().filter(a -> a.startsWith(command + " ")).collect(Collectors.toList()));
	}

	@Test
	public void giftPagesShowTheirListsAgainRefreshFromPageOneAndShowLevels() throws Exception {
		// Nine extra sends fill the newest tab's first page with 10 rows and leave an 11th for the
		// next page.
		for (int i = 0; i < 9; i++)
			send("5", "1", "3");
		GiftRankActivity gifts = openGifts("1");
		TabHost tabs = (TabHost) gifts.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		AbsListView newest = shown(gifts, NewGiftsAdapter.class, 10);
		pull(newest, (View) newest.getParent(), -1);
		waitFor(() -> newest.getCount() == 11);
		// a refresh after a pull-up starts from the first page
		((NewGiftFragment) page(gifts, 1)).refresh();
		settle();
		// Ten, not 11: the refresh replaced the list with page one instead of keeping the loaded
		// second page.
		assertEquals(10, newest.getCount());

		tabs.setCurrentTab(2);
		AbsListView senders = shown(gifts, RankGiftsAdapter.class, 2);
		// the level image shows the sender's level icon, not the avatar
		UserInfo top = (UserInfo) senders.getAdapter().getItem(0);
		ImageView level = (ImageView) senders.getAdapter().getView(0, null, senders).findViewById(R.id.rank_score);
		// The image loader keys a view's load as the url followed by "_" and a size suffix, so a
		// prefix match shows which url was bound to the level image.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(level).startsWith(top.getIconed() + "_"));
		// the first page's view was let go on the way; it comes back with its list
		tabs.setCurrentTab(0);
		shown(gifts, AllGiftsAdapter.class, 3);
	}

	/** The pager's fragment at that position. */
	private static Fragment page(GiftRankActivity gifts, int position) {
		// The tag follows the format the support FragmentPagerAdapter gives its pages, so a page
		// can be found without holding the adapter.
		return gifts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gift_pager + ":" + position);
	}

	private GiveGiftsActivity openGive(String receiverid) throws Exception {
		Intent intent = new Intent().putExtra(GiveGiftsActivity.VALUE_RECEIVERID, receiverid);
		GiveGiftsActivity give = Robolectric.buildActivity(GiveGiftsActivity.class, intent).setup().get();
		GridView grid = (GridView) give.findViewById(R.id.send_gridview);
		// Waits for the grid to fill and for the balance line to show something other than two
		// zeros, so later assertions read the loaded balances.
		waitFor(() -> grid.getCount() > 0 && !texts(give).contains("问币：0 | 问豆：0"));
		return give;
	}

	/** Taps the gift of that name in the grid; returns the dialog it opens. */
	private static Dialog tapGift(GiveGiftsActivity give, String name) {
		GridView grid = (GridView) give.findViewById(R.id.send_gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			// Builds a fresh view for each cell to read its name, because cells off screen have no
			// child view; the first matching name wins.
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) item.findViewById(R.id.gift_name)).getText().toString())) {
				grid.performItemClick(item, i, i);
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no gift " + name);
	}

	private static GiftRankActivity openGifts(String userid) {
		Intent intent = new Intent().putExtra(GiftRankActivity.VALUE_SUER_ID, userid);
		return Robolectric.buildActivity(GiftRankActivity.class, intent).setup().get();
	}

	private static void assertSpace(Activity from, String userid) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(UserSpace.class.getName(), next.getComponent().getClassName());
		assertEquals(userid, next.getStringExtra(UserSpace.VALUE_USER_ID));
		// Opening a user's space also finishes the screen it was opened from.
		assertTrue(from.isFinishing());
	}

	/** Waits until the list with an adapter of that type (each tab has its own) holds count rows. */
	private static AbsListView shown(Activity a, Class<? extends Adapter> type, int count) throws Exception {
		// The list is looked up again after the wait instead of being cached, so the returned view
		// is the one attached at that moment.
		waitFor(() -> find(a.getWindow().getDecorView(), type) != null
				&& find(a.getWindow().getDecorView(), type).getCount() == count);
		return find(a.getWindow().getDecorView(), type);
	}

	private static AbsListView find(View v, Class<? extends Adapter> type) {
		// Searches the view tree depth first and returns the first list whose adapter is of that
		// type; a list with no adapter never matches, because isInstance(null) is false.
		if (v instanceof AbsListView && type.isInstance(((AbsListView) v).getAdapter()))
			return (AbsListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbsListView l = find(((ViewGroup) v).getChildAt(i), type);
				if (l != null)
					return l;
			}
		return null;
	}

	/** A gift sent by another user, through the backend. */
	private static void send(String giftid, String receiverid, String senderid) throws Exception {
		AtomicInteger done = new AtomicInteger();
		// Records 1 on success and 2 on failure, and only 1 ends the wait, so a failed send never
		// lets the test continue.
		HttpUtils.post("http://api.example/app/service/android3", "giftsend", new ApiParams().with("giftid", giftid)
				.with("senderid", senderid).with("receiverid", receiverid).with("num", "1"), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int status, Header[] headers, byte[] body) {
						done.set(1);
					}

					@Override
					public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
						done.set(2);
					}
				});
		waitFor(() -> done.get() == 1);
	}

	static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Empty text views are skipped so no empty labels appear; every label, the last one
		// included, is followed by " | ".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}
}
