/*
 * Checks the recharge centre, the Alipay and game-card paths of `PayActivity`, and VIP membership,
 * against the balances kept in `State`. Payments always come back unpaid here, so the payment
 * tests end with the balance still at 300 coins and 120 beans, read from a fresh
 * `RechargeActivity` through `recharge`. Only a VIP purchase from the balance changes it. `buy`
 * taps a rule's price and builds `PayActivity` from the `Intent` that tap started. `payFor` builds
 * that `Intent` by hand to test the amount and phone checks. `pick` chooses an entry in a chooser
 * dialog.
 */
package com.cyridex.yewen.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cyridex.stub.server.State;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.registe.SignInActivity;
import com.cyridex.yewen.activity.pay.CardsPayActivity;
import com.cyridex.yewen.activity.pay.PayActivity;
import com.cyridex.yewen.activity.pay.RechargeActivity;
import com.cyridex.yewen.fragment.pay.RechargeFragmet;
import com.cyridex.yewen.fragment.pay.StickRechargeFragmet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The recharge centre, paying (through the billing stand-in, which answers unpaid) and VIP membership. */
public class PayTest extends AppTestCase {

	@Test
	public void rechargeCentreFromMenuShowsBalancesAndRulesAndOpensPay() throws Exception {
		// A guest who has not signed in is sent to `SignInActivity` by the recharge row.
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		guest.findViewById(R.id.sliding_recharge).performClick();
		assertEquals(SignInActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		login("lili", "123456");
		MainActivity main = menu(R.id.sliding_recharge);
		// Rule row 0 is 100 coins for 10 yuan, and the pay screen shows the same row.
		waitFor(() -> texts(main).contains("1200问币") && texts(main).contains("问币：300 | 问豆：120 | 100问币 | 数量：100 | ￥10"));
		PayActivity pay = buy(main, 0);
		assertTrue(texts(pay).contains("100问币(数量：100) | ￥10"));
	}

	@Test
	public void alipayAnswersUnpaidAndGrantsNothing() throws Exception {
		login("lili", "123456");
		PayActivity pay = buy(recharge(), 1);
		pay.findViewById(R.id.pay_order_Alipay).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("支付宝支付未完成，未扣款", ShadowToast.getTextOfLatestToast());
		// After the unpaid reply, a fresh recharge screen still shows the balance of 300 coins and
		// 120 beans.
		assertTrue(texts(recharge()).contains("问币：300 | 问豆：120"));
	}

	@Test
	public void alipayNeedsABoundPhoneAndAnAmount() throws Exception {
		login("lili", "123456");
		// An amount of "0" is refused on the screen itself, so the toast is checked without
		// waiting.
		payFor("0").findViewById(R.id.pay_order_Alipay).performClick();
		assertEquals("支付金额为0金额不正确!", ShadowToast.getTextOfLatestToast());

		// The application's `release` is called before signing in as user 2, whose phone number is
		// blanked in `State`.
		YeWenApplication.getInstance().release();
		State.user("2").set("phonenumber", "");
		login("wangfang", "123456");
		payFor("10").findViewById(R.id.pay_order_Alipay).performClick();
		assertEquals("手机号未绑定!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameCardPayChecksNumberAndPasswordAndAnswersUnpaid() throws Exception {
		login("lili", "123456");
		PayActivity pay = buy(recharge(), 0);
		// The game-card button starts `CardsPayActivity` with `MODE_PAY_TYPE` set to
		// `VALUE_PAY_GAMES`.
		pay.findViewById(R.id.pay_order_Games).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals(CardsPayActivity.VALUE_PAY_GAMES, next.getStringExtra(CardsPayActivity.MODE_PAY_TYPE));
		CardsPayActivity cards = Robolectric.buildActivity(CardsPayActivity.class, next).setup().get();
		View submit = cards.findViewById(R.id.pay_submit);
		// Each submit is refused for the first missing field, in this order: card number,
		// password, card type, then amount. Filling one field moves the refusal on to the next.
		submit.performClick();
		assertEquals("请输入卡序列号!", ShadowToast.getTextOfLatestToast());
		((EditText) cards.findViewById(R.id.card_no)).setText("1302110000001");
		submit.performClick();
		assertEquals("请输入卡密码!", ShadowToast.getTextOfLatestToast());
		((EditText) cards.findViewById(R.id.card_pwd)).setText("8866");
		submit.performClick();
		assertEquals("请选择充值卡类型!", ShadowToast.getTextOfLatestToast());
		pick(cards, R.id.pay_type, "盛大卡");
		submit.performClick();
		assertEquals("请选择充值金额!", ShadowToast.getTextOfLatestToast());
		pick(cards, R.id.pay_money, "50");
		// The summary reads back the chosen card type and amount.
		assertTrue(texts(cards).contains("盛大卡 | 充值金额 | 50元"));
		submit.performClick();
		waitFor(() -> "充值卡支付未完成，未扣款".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(recharge()).contains("问币：300 | 问豆：120"));
	}

	@Test
	public void vipFromMenuBuysGoldFromTheBalance() throws Exception {
		login("lili", "123456");
		MainActivity main = menu(R.id.sliding_vip);
		// Plan row 0 costs 30 coins from the balance, which leaves 300 - 30 = 270 afterwards.
		waitFor(() -> texts(main).contains("已有0人开通黄金会员"));
		assertTrue(texts(main).contains("你当前是：普通用户"));
		assertTrue(texts(main).contains("30问币 | 平均每月30问币，节省0%"));
		buyVip(main, 0);
		waitFor(() -> "开通黄金会员成功".equals(ShadowToast.getTextOfLatestToast()));

		MainActivity again = menu(R.id.sliding_vip);
		waitFor(() -> texts(again).contains("已有1人开通黄金会员"));
		assertTrue(texts(again).contains("你当前是：黄金会员"));
		// The platinum tab keeps a count of its own, still 0 after the gold purchase.
		again.findViewById(R.id.vip_platium_radiobtn).performClick();
		waitFor(() -> texts(again).contains("已有0人开通白金会员"));
		assertTrue(texts(recharge()).contains("问币：270 | 问豆：120"));
	}

	@Test
	public void vipRefusedForTooSmallBalanceOpensRecharge() throws Exception {
		login("sunmei", "123456");
		MainActivity main = menu(R.id.sliding_vip);
		waitFor(() -> texts(main).contains("已有0人开通黄金会员"));
		// The refusal toast is matched only on its shortage word, and the screen then starts
		// `RechargeActivity`.
		buyVip(main, 0);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("不足"));
		assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		MainActivity again = menu(R.id.sliding_vip);
		waitFor(() -> texts(again).contains("已有0人开通黄金会员"));
		// A fresh screen still shows an ordinary user, so the refused purchase changed nothing.
		assertTrue(texts(again).contains("你当前是：普通用户"));
	}

	@Test
	public void rechargeListsShowOnceWhenTheirViewIsMadeAgainAndAfterTheScreenHasGone() throws Exception {
		login("lili", "123456");
		MainActivity main = menu(R.id.sliding_recharge);
		settle();
		FragmentManager fm = main.getSupportFragmentManager();
		// `recharge` is the fragment that the menu row put into `R.id.content`, and `stick` is
		// added next to it.
		Fragment recharge = fm.findFragmentById(R.id.content), stick = new StickRechargeFragmet();
		fm.beginTransaction().add(R.id.content, stick).commit();
		settle();
		// each fragment kept while its view is made again
		for (Fragment f : new Fragment[] { recharge, stick }) {
			// Detaching and then attaching a fragment makes its view again while the instance is
			// kept. The count must stay at 4 rules, so the rules are shown once rather than added
			// to the earlier rows.
			fm.beginTransaction().detach(f).commit();
			ShadowLooper.idleMainLooper();
			fm.beginTransaction().attach(f).commit();
			settle();
			assertEquals(4, ((ListView) f.getView().findViewById(R.id.recharge_list)).getAdapter().getCount());
		}
		// the replies come after the screen has gone
		for (Fragment gone : new Fragment[] { new RechargeFragmet(), new StickRechargeFragmet() }) {
			// `executePendingTransactions` adds each fragment at once so that its request starts.
			// Its removal is then only committed, so the replies come after the fragment has gone.
			fm.beginTransaction().add(R.id.content, gone).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().remove(gone).commit();
		}
		settle();
	}

	/** Taps 购买 on the VIP plan row at that index. */
	private static void buyVip(Activity main, int row) {
		// `vip_sell_ly` holds one child per plan, and the buy button is looked up inside that
		// child.
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.vip_sell_ly);
		rows.getChildAt(row).findViewById(R.id.vip_sell_buy).performClick();
	}

	/** MainActivity with the menu row of that id tapped. */
	private static MainActivity menu(int row) {
		// Unlike `MarketTest`'s `menu`, no header tap comes first and the looper is not idled.
		// This also works for a guest.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(row).performClick();
		return main;
	}

	private static RechargeActivity recharge() throws Exception {
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		// The wait ends once the rule list with its 1200-coin entry shows and the balance no
		// longer reads 0, so callers always read loaded balances.
		waitFor(() -> texts(recharge).contains("1200问币") && !texts(recharge).contains("问币：0"));
		return recharge;
	}

	/** Taps the price of the recharge rule at that row; returns the pay screen it opens. */
	private static PayActivity buy(Activity from, int row) {
		ListView rules = (ListView) from.findViewById(R.id.recharge_list);
		// The row comes from a fresh `getView`, yet its buy button starts the pay screen from the
		// activity, and that `Intent` is then handed to `PayActivity`.
		rules.getAdapter().getView(row, null, rules).findViewById(R.id.recharge_buy).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(PayActivity.class, next).setup().get();
	}

	private static PayActivity payFor(String value) {
		// `VALUE_VALUE` carries the amount as a string, such as "0" or "10".
		Intent intent = new Intent().putExtra(PayActivity.VALUE_TITLE, "问币").putExtra(PayActivity.VALUE_VALUE, value);
		return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
	}

	/** Opens the chooser of that button and picks the entry with that text. */
	private static void pick(Activity a, int button, String text) {
		a.findViewById(button).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		// Each entry is matched on its `toString` against the text. If nothing matches, the test
		// fails with an `AssertionError` that names the text.
		for (int i = 0; i < list.getCount(); i++)
			if (text.equals(list.getItemAtPosition(i).toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no " + text);
	}
}
