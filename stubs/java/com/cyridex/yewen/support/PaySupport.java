// Stand-in for the billing SDK (Alipay and prepaid/game card payment), an outside service. It takes
// no money and grants nothing: every payment answers PayStatus.Failed with a message computed from
// the request. Only a test may make it answer paid, through the package-visible answerPaidForTest.
package com.cyridex.yewen.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PaySupport {

	public enum PayStatus {
		Sucess, Failed
	}

	public interface PayListener {
		void payResult(PayStatus payStatus, String msg);
	}

	public static String[] Pay_Games_Text = { "骏网一卡通", "盛大卡", "网易卡", "搜狐卡", "完美卡", "征途卡", "久游卡", "Q币卡" };
	public static String[] Pay_Games_Type = { "GAME_JUNWANG", "GAME_SHENGDA", "GAME_WANGYI", "GAME_SOHU", "GAME_WANMEI",
			"GAME_ZHENGTU", "GAME_JIUYOU", "GAME_QB" };
	public static String[] Pay_Cards_Text = { "移动充值卡", "联通充值卡", "电信充值卡" };
	public static String[] Pay_Cards_Type = { "CARD_MOBILE", "CARD_UNICOM", "CARD_TELECOM" };
	public static String[] Pay_Value = { "10", "20", "30", "50", "100", "200", "300", "500" };

	/** Set only by a test's own call; nothing in the app changes it. */
	static boolean answerPaidForTest = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PayListener mPayListener;

	public void setPayListener(PayListener listener) {
		mPayListener = listener;
	}

	/**
	 * No payment screen opens here: the activity, subject and body are ignored and only order and
	 * value are checked, while Alipay's SDK needs the activity to show its own payment screen.
	 */
	public void payByAlipay(Activity activity, String subject, String body, String value, String order) {
		if (order == null || order.length() == 0) {
			answer(false, "订单号为空，支付未完成");
		} else if (!isAmount(value)) {
			answer(false, "支付金额为" + value + "，支付未完成");
		} else {
			answer(true, "支付宝支付未完成，未扣款");
		}
	}

	public void pay(String value, String payType, String cardNo, String pwd) {
		if (payType == null || payType.length() == 0) {
			answer(false, "请选择卡类型，支付未完成");
		} else if (!isAmount(value)) {
			answer(false, "请选择金额，支付未完成");
		} else if (cardNo == null || cardNo.trim().length() == 0 || pwd == null || pwd.trim().length() == 0) {
			answer(false, "卡号或密码为空，支付未完成");
		} else {
			answer(true, "充值卡支付未完成，未扣款");
		}
	}

	private static boolean isAmount(String value) {
		try {
			return Double.parseDouble(value) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/** A complete request is still unpaid, unless a test switched answerPaidForTest on. */
	private void answer(boolean complete, String msg) {
		final PayStatus result = complete && answerPaidForTest ? PayStatus.Sucess : PayStatus.Failed;
		final String text = result == PayStatus.Sucess ? "支付成功" : msg;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPayListener != null)
					mPayListener.payResult(result, text);
			}
		});
	}
}
