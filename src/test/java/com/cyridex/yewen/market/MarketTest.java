/*
 * Checks the score mall, the task list and the daily sign-in as reached from `MainActivity`'s side
 * menu or opened directly, against the server data held in `State`. Each test signs in and opens a
 * screen with `menu`, then compares the screen's joined text from `texts` with an expected string.
 * Replies arrive asynchronously, so most checks go through `waitFor`. `Commands.add` installs a
 * handler for one backend command, which lets a test hold a reply back on a `CountDownLatch` or
 * answer with an error. `post` sends a command straight through `HttpUtils` to set up what the
 * user did elsewhere.
 */
package com.cyridex.yewen.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridex.stub.server.Commands;
import com.cyridex.stub.server.Reply;
import com.cyridex.stub.server.State;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.market.MallActivity;
import com.cyridex.yewen.activity.market.MallDetailActivity;
import com.cyridex.yewen.activity.pay.RechargeActivity;
import com.cyridex.yewen.activity.task.EveryDaySignInActivity;
import com.cyridex.yewen.activity.task.TaskActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.HttpUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The score mall, the tasks and the daily sign-in, from the menu of the main screen. */
public class MarketTest extends AppTestCase {

	@Test
	public void mallShowsSlotsAndPointsAndExchangeTakesThePoints() throws Exception {
		login("lili", "123456");
		MainActivity main = menu(R.id.sliding_market);
		// The joined text reads the point balance of 650, then each mall slot's name and price in
		// order.
		waitFor(() -> texts(main).contains("我的积分： | 650 | 获取积分 | 积分说明 | 30元话费 | 2800积分 | 50问币 | 黄金会员一个月 | 电影票 | 100问豆"));

		// The `picture_third` item costs 500 points, so one exchange leaves 650 - 500 = 150.
		MallDetailActivity detail = detail(main, R.id.picture_third);
		assertTrue(texts(detail).contains("50问币 | 所需积分：500积分 | 有效兑换时间:2014-01-01 00:00:00至2015-12-31 23:59:59 | 立即到账"));
		detail.findViewById(R.id.exchange_btn).performClick();
		waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// the screen still holds the points it was opened with: the stand-in refuses the second one
		detail.findViewById(R.id.exchange_btn).performClick();
		waitFor(() -> "积分不足，请充值".equals(ShadowToast.getTextOfLatestToast()));

		MainActivity again = menu(R.id.sliding_market);
		// A fresh `MainActivity` loads the points again and shows 650 - 500 = 150.
		waitFor(() -> texts(again).contains("我的积分： | 150"));
	}

	@Test
	public void exchangeRefusedForTooFewPoints() throws Exception {
		login("lili", "123456");
		MainActivity main = menu(R.id.sliding_market);
		waitFor(() -> texts(main).contains("我的积分： | 650") && texts(main).contains("30元话费"));
		// This item needs 1000 points against the 650 held, so the exchange is refused.
		MallDetailActivity detail = detail(main, R.id.picture_first);
		assertTrue(texts(detail).contains("所需积分：1000积分"));
		detail.findViewById(R.id.exchange_btn).performClick();
		// refused on the screen, before any request
		assertEquals("积分不足，请充值", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mallScreenPassesThePointsAndLeavesPicturesWithoutAnItem() throws Exception {
		login("lili", "123456");
		CountDownLatch tapped = new CountDownLatch(1);
		// The list reply waits on the latch until the first tap has been made; the 10-second limit
		// stops the handler from blocking forever. Only three items are returned, so the later
		// slots stay empty.
		Commands.add("scorestorelist", r -> {
			tapped.await(10, TimeUnit.SECONDS);
			return Reply.ok("", State.list("store").subList(0, 3));
		});
		MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
		// a tap before the items have come, then one on a picture with no item
		mall.findViewById(R.id.picture_first).performClick();
		tapped.countDown();
		waitFor(() -> texts(mall).contains("我的积分： | 650") && texts(mall).contains("50问币"));
		// With three items, the sixth picture has no item behind it and starts no activity.
		mall.findViewById(R.id.picture_sixth).performClick();
		assertNull(shadowOf(mall).getNextStartedActivity());
		// the detail screen gets the points the mall shows
		detail(mall, R.id.picture_third).findViewById(R.id.exchange_btn).performClick();
		// The exchange succeeds, so the 650 points the mall showed reached the detail screen.
		waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tasksShowTheUsersProgress() throws Exception {
		login("lili", "123456");
		// These two follows are made before the task list loads, which gives the "2/10" progress
		// in row 3.
		post("addattention", new ApiParams().with("fanid", "1").with("attentionid", "2"));
		post("addattention", new ApiParams().with("fanid", "1").with("attentionid", "4"));
		MainActivity main = menu(R.id.sliding_task);
		ListView list = (ListView) main.findViewById(R.id.task_list);
		// The adapter stays null until the task reply has come, and five tasks are expected.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("发表心情 | 发表一条说说 | 奖励：10问豆 | 0/1", row(list, 0));
		assertEquals("结识新朋友 | 关注10位用户 | 奖励：10问豆 | 2/10", row(list, 3));
	}

	@Test
	public void taskAndSignInScreensActForTheSignedInUser() throws Exception {
		login("lili", "123456");
		// `TaskActivity` and `EveryDaySignInActivity` are opened directly here rather than through
		// the menu.
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
		ListView list = (ListView) tasks.findViewById(R.id.task_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		EveryDaySignInActivity sign = Robolectric.buildActivity(EveryDaySignInActivity.class).setup().get();
		sign.findViewById(R.id.sign_in_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("签到成功"));
	}

	@Test
	public void signInOnceADayAndUpgradeTheLevel() throws Exception {
		login("lili", "123456");
		MainActivity main = menu(R.id.sliding_sign);
		// Before signing in, the count is 0 and the button shows the sign-in label. After signing
		// in, the count is 1 and the label changes to "already signed in".
		waitFor(() -> texts(main).contains("立即签到次数：0 | 今日签到：问豆+5,签到次数+1 | 签到"));
		assertTrue(texts(main).contains("签到等级1级，每次签到+1签到数,升级后每次签到+2 | 升级需要： | 50问币"));
		main.findViewById(R.id.sign_in_ok).performClick();
		waitFor(() -> texts(main).contains("立即签到次数：1 | 今日签到：问豆+5,签到次数+1 | 已签到"));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());

		// Confirming the upgrade moves the level from 1 to 2 and the next cost from 50 to 100
		// coins.
		tapUpgrade(main);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> texts(main).contains("签到等级2级，每次签到+2签到数,升级后每次签到+3 | 升级需要： | 100问币"));
		assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondSignInTheSameDayRefused() throws Exception {
		login("lili", "123456");
		// User 1 signs in through the backend first. Resetting the toasts then keeps this earlier
		// activity out of the toast counts below.
		post("signin", new ApiParams().with("userid", "1"));
		ShadowToast.reset();
		MainActivity main = menu(R.id.sliding_sign);
		// a tap as the screen opens: the check and the sign-in both refuse
		main.findViewById(R.id.sign_in_ok).performClick();
		waitFor(() -> ShadowToast.shownToastCount() >= 2);
		assertFalse(ShadowToast.showedToast("签到成功"));
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		waitFor(() -> texts(main).contains("立即签到次数：1 | 今日签到：问豆+5,签到次数+1 | 已签到"));
		// Once the screen knows today's sign-in is done, the button is left unclickable.
		assertFalse(main.findViewById(R.id.sign_in_ok).isClickable());
	}

	@Test
	public void upgradeTappedWithoutTheSignInInfoDoesNothing() throws Exception {
		login("lili", "123456");
		List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		// Every `signininfo` request fails, so neither screen gets the balance. `asked` records
		// the userid of each request, and the later `HashSet` comparison folds the repeated ids
		// from both screens into one.
		Commands.add("signininfo", r -> {
			asked.add(r.get("userid"));
			return Reply.error("服务器忙");
		});
		MainActivity main = menu(R.id.sliding_sign);
		EveryDaySignInActivity sign = Robolectric.buildActivity(EveryDaySignInActivity.class).setup().get();
		settle();
		// While the info is missing, taps on the upgrade button of either screen must open no
		// dialog.
		main.findViewById(R.id.sign_in_update).performClick();
		sign.findViewById(R.id.sign_in_update).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// both screens ask for the signed-in user's info
		assertEquals(Collections.singleton("1"), new HashSet<String>(asked));
	}

	@Test
	public void upgradeRefusedForTooSmallBalance() throws Exception {
		// This user's balance is too small for the 50-coin upgrade.
		login("sunmei", "123456");
		MainActivity main = menu(R.id.sliding_sign);
		waitFor(() -> texts(main).contains("升级需要： | 50问币"));
		tapUpgrade(main);
		// Confirming with too few coins opens a second dialog, and its confirm button starts
		// `RechargeActivity`.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) refused.findViewById(R.id.balance_message)).getText().toString().contains("您的问币余额不足"));
		refused.findViewById(R.id.confirm).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RechargeActivity.class.getName(), next.getComponent().getClassName());

		// A fresh screen still shows level 1, so the refused upgrade changed nothing.
		MainActivity again = menu(R.id.sliding_sign);
		waitFor(() -> texts(again).contains("签到等级1级"));
	}

	/** The main screen with the menu row's screen shown. */
	static MainActivity menu(int row) {
		// `header_iv_back` opens the side menu, and the row click then switches the shown content.
		// Idling the looper runs whatever those clicks posted.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.header_iv_back).performClick();
		main.findViewById(row).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The balance comes by a request of its own; a tap before it has come does nothing. */
	private static void tapUpgrade(MainActivity main) throws Exception {
		// The condition clicks again on every check, so a tap made before the balance came is
		// simply repeated. The first dialog ends the loop.
		waitFor(() -> {
			main.findViewById(R.id.sign_in_update).performClick();
			return ShadowDialog.getLatestDialog() != null;
		});
	}

	/** Taps a slot of the mall; returns the detail screen it starts. */
	private static MallDetailActivity detail(Activity main, int slot) {
		main.findViewById(slot).performClick();
		// The slot's `Intent` is handed unchanged to the detail screen, so the screen gets
		// whatever extras the mall put in it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MallDetailActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MallDetailActivity.class, next).setup().get();
	}

	private static String row(ListView list, int position) {
		// `getView` without a convertView inflates a fresh row each time, so any position can be
		// read.
		View v = list.getAdapter().getView(position, null, list);
		// The separator is added only once `sb` has text, so an empty first field would let the
		// second one start without it. A full row looks like title | description | reward | 2/10.
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.task_title, R.id.task_des, R.id.task_score, R.id.bar_text })
			sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v.findViewById(id)).getText());
		return sb.toString();
	}

	/** What the user did elsewhere in the app, as the backend hears it. */
	private static void post(String command, ApiParams params) throws Exception {
		// `done` stays 0 until the request ends, then becomes 1 on success and 2 on failure. Only
		// 1 satisfies the wait.
		AtomicInteger done = new AtomicInteger();
		HttpUtils.post("http://api.example/app/service/android", command, params, new AsyncHttpResponseHandler() {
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
}
