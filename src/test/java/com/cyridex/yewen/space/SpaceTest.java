/*
 * Checks the user space, the main menu's own space and the friends hub against the server's State.
 * It covers what they show, which screen each cell or button starts, and what a follow, unfollow,
 * visit or 说说 changes in the people lists. The intent types the tests read stay consistent
 * throughout: 0 fans, 1 following, 2 friends, 3 visitors. The last tests feed odd replies through
 * Commands, hold a reply back with a latch, or make a request fail. These check the counters, the
 * intimacy bar and the paging of the attention list.
 */
package com.cyridex.yewen.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cyridex.stub.server.Commands;
import com.cyridex.stub.server.Reply;
import com.cyridex.stub.server.State;
import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.gifts.GiftRankActivity;
import com.cyridex.yewen.activity.main.AlbumActivity;
import com.cyridex.yewen.activity.main.AlbumTA_activity;
import com.cyridex.yewen.activity.main.AttentionActivity;
import com.cyridex.yewen.activity.main.Medal_Activity;
import com.cyridex.yewen.activity.main.Medal_TA_Activity;
import com.cyridex.yewen.activity.main.PersonalinfoActivity;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.ui.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** A user's space and my space, 说说, follows, the people lists and the friends hub. */
public class SpaceTest extends Screens {

	/**
	 * Each click is followed by next, which takes the intent just started, so every assertion
	 * checks the screen that click opened. The medal cell also passes user 1's id on.
	 */
	@Test
	public void userSpaceShowsTheUserAndOpensEachScreen() throws Exception {
		login("zhangwei", "123456");
		UserSpace a = space("1");
		String t = texts(a);
		assertTrue(t, t.contains("丽丽 | 喜欢听故事的人") && t.contains("你还需要800就和Ta达到亲密") && t.contains("取消关注"));
		a.findViewById(R.id.user_fans).performClick();
		assertEquals(AlbumTA_activity.class.getName(), next(a).getComponent().getClassName());
		clickCell(a, R.id.gift_gv);
		assertEquals(GiftRankActivity.class.getName(), next(a).getComponent().getClassName());
		clickCell(a, R.id.medal_gv);
		Intent medal = next(a);
		assertEquals(Medal_TA_Activity.class.getName(), medal.getComponent().getClassName());
		assertEquals("1", medal.getStringExtra(Medal_TA_Activity.VALUE_USER_ID));
		clickCell(a, R.id.fans_gv);
		assertEquals(0, next(a).getIntExtra(AttentionActivity.VALUE_TYPE, -1));
		a.findViewById(R.id.user_visit).performClick();
		assertEquals(3, next(a).getIntExtra(AttentionActivity.VALUE_TYPE, -1));
		a.findViewById(R.id.user_attention).performClick();
		assertEquals(1, next(a).getIntExtra(AttentionActivity.VALUE_TYPE, -1));
		a.findViewById(R.id.function).performClick();
		assertEquals(PersonalinfoActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/**
	 * A 说说 of only spaces is refused with a toast, so whitespace alone counts as empty. A real one
	 * shows in the menu's space, and in user 1's space, once the success toast is up.
	 */
	@Test
	public void mySpaceFromTheMenuAndPostingShuoshuo() throws Exception {
		login("lili", "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.sliding_main).performClick();
		waitFor(() -> texts(m).contains("我的相册"));
		assertTrue(texts(m).contains("喜欢听故事的人"));
		clickCell(m, R.id.album_gv);
		assertEquals(AlbumActivity.class.getName(), next(m).getComponent().getClassName());
		clickCell(m, R.id.medal_gv);
		assertEquals(Medal_Activity.class.getName(), next(m).getComponent().getClassName());
		m.findViewById(R.id.user_gift).performClick();
		assertEquals(GiftRankActivity.class.getName(), next(m).getComponent().getClassName());

		m.findViewById(R.id.shuoshuo).performClick();
		type("   ");
		assertEquals("说说不能为空", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.shuoshuo).performClick();
		type("周末去爬山");
		waitFor(() -> "说说发布成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(m).contains("周末去爬山"));
		assertTrue(texts(space("1")).contains("周末去爬山"));
	}

	/**
	 * The button text flips to 取消关注 right after the click, before the server answers, so the test
	 * waits on State before reading the lists. Unfollowing from the profile must then clear both
	 * lists and the space's button.
	 */
	@Test
	public void followAndUnfollowShowInTheLists() throws Exception {
		login("lili", "123456");
		UserSpace a = space("2");
		assertFalse(texts(a).contains("取消关注"));
		a.findViewById(R.id.attention).performClick();
		assertTrue(texts(a).contains("取消关注"));
		waitFor(() -> State.following("1").contains("2"));
		String following = texts(list("1", 1));
		assertTrue(following, following.contains("芳芳") && following.contains("张伟"));
		assertTrue(texts(list("2", 0)).contains("丽丽"));

		PersonalinfoActivity p = profile("2");
		assertTrue(texts(p).contains("取消关注"));
		p.findViewById(R.id.attention).performClick();
		waitFor(() -> !State.following("1").contains("2"));
		assertFalse(texts(list("1", 1)).contains("芳芳"));
		assertFalse(texts(list("2", 0)).contains("丽丽"));
		assertFalse(texts(space("2")).contains("取消关注"));
	}

	/**
	 * First user 3's account visits user 1's space and is signed out, so user 1's visitor list
	 * shows it. Position 1 in the friends list is the first row after the header, and clicking it
	 * opens that user's space, id 3.
	 */
	@Test
	public void friendsHubCountsOpenTheListsAndVisitsReachTheVisitorList() throws Exception {
		login("zhangwei", "123456");
		space("1");
		YeWenApplication.getInstance().release();
		login("lili", "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.sliding_friend).performClick();
		waitFor(() -> texts(m).contains("我的粉丝(3)"));
		assertTrue(texts(m), texts(m).contains("我的好友(1)") && texts(m).contains("我的关注(1)"));
		m.findViewById(R.id.attention).performClick();
		assertEquals(1, next(m).getIntExtra(AttentionActivity.VALUE_TYPE, -1));
		m.findViewById(R.id.fans).performClick();
		assertEquals(0, next(m).getIntExtra(AttentionActivity.VALUE_TYPE, -1));
		m.findViewById(R.id.friends).performClick();
		Intent friends = next(m);
		assertEquals(2, friends.getIntExtra(AttentionActivity.VALUE_TYPE, -1));
		AttentionActivity l = Robolectric.buildActivity(AttentionActivity.class, friends).setup().get();
		waitFor(() -> texts(l).contains("张伟"));
		((ListView) l.findViewById(R.id.attention_list)).performItemClick(null, 1, 0);
		assertEquals("3", next(l).getStringExtra(UserSpace.VALUE_USER_ID));
		assertTrue(texts(list("1", 3)).contains("张伟"));
	}

	/**
	 * User 99 does not exist, so the gift button starts nothing and next returns null. A reply
	 * with an empty userinfo still fills the intimacy bar from difference and nextname: 800 and 吸引
	 * give 你还需要800就和Ta达到吸引.
	 */
	@Test
	public void spaceCountersAndIntimacyBarTakeOddReplies() throws Exception {
		UserSpace none = space("99"); // "用户不存在"
		none.findViewById(R.id.user_gift).performClick();
		assertNull(next(none));
		Map<String, Object> space = new HashMap<String, Object>();
		space.put("userinfo", new HashMap<String, Object>());
		space.put("difference", "800");
		space.put("nextname", "吸引");
		Commands.add("viewuserhome", r -> Reply.ok("", space));
		assertEquals("你还需要800就和Ta达到吸引", text(space("1"), R.id.bar_text));
	}

	@Test
	public void mySpaceLeftBeforeItsReplyComesLetsItGo() throws Exception {
		login("lili", "123456");
		CountDownLatch left = new CountDownLatch(1);
		Commands.add("viewuserhome", r -> {
			left.await();
			return Reply.ok("", Collections.singletonMap("userinfo", new HashMap<String, Object>()));
		});
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.sliding_main).performClick();
		ShadowLooper.idleMainLooper();
		m.findViewById(R.id.sliding_friend).performClick();
		ShadowLooper.idleMainLooper();
		left.countDown();
		waitFor(() -> texts(m).contains("我的粉丝(3)"));
		settle();
	}

	@Test
	public void attentionListOffersMoreOnlyAfterAFullPage() throws Exception {
		// With 3 fans the first page is short, so the footer is hidden. Ten more fans make 13:
		// page 1 is full with 10 rows, so the footer shows. Page 2 adds 3 rows for 15 items
		// counting header and footer, and the short page hides the footer again.
		AttentionActivity a = laidOut(list("1", 0)); // 3 fans
		XListView rows = (XListView) a.findViewById(R.id.attention_list);
		assertEquals(View.GONE, rows.getmFooterView().getVisibility());
		for (int i = 0; i < 10; i++)
			State.following(State.addUser("fan" + i, "x", "1380000000" + i).id()).add("1");
		pullDown(rows);
		settle();
		assertEquals(View.VISIBLE, rows.getmFooterView().getVisibility());
		rows.getmFooterView().performClick();
		settle();
		assertEquals(15, rows.getCount());
		assertEquals(View.GONE, rows.getmFooterView().getVisibility());
		// 20 follows: a failed page 2 is asked for again, and the empty page 3 ends the list.
		for (int i = 10; i < 17; i++)
			State.following(State.addUser("fan" + i, "x", "138000000" + i).id()).add("1");
		pullDown(rows);
		settle();
		// The next userattentions request is made to fail, so the first footer click fails and the
		// second fetches page 2. That gives 20 rows plus header and footer, 22 items, and the full
		// page keeps the footer until the empty page 3 hides it.
		dropNext("userattentions");
		rows.getmFooterView().performClick();
		settle();
		rows.getmFooterView().performClick();
		settle();
		assertEquals(22, rows.getCount());
		assertEquals(View.VISIBLE, rows.getmFooterView().getVisibility());
		rows.getmFooterView().performClick();
		settle();
		assertEquals(View.GONE, rows.getmFooterView().getVisibility());
	}

	/**
	 * Clicks the grid's first cell by position, passing no view.
	 */
	private static void clickCell(Activity a, int grid) {
		((GridView) a.findViewById(grid)).performItemClick(null, 0, 0);
	}
}
