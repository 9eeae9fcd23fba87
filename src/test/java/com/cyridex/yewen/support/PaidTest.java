/*
 * Signs a test account in, waits until the sign-in's own HTTP traffic has settled and the balance
 * reads 300, posts a gift through the backend, then turns on PaySupport's paid answer and taps the
 * Alipay button of a PayActivity built for a 10-unit order. The test passes only when the balance
 * read back from the backend becomes 290 and the success toast is the latest one shown.
 */
package com.cyridex.yewen.support;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.pay.PayActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.HttpUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

/** A payment the billing stand-in answers paid (only a test may switch that on). */
public class PaidTest extends AppTestCase {

	@Test
	public void paidAlipayRefreshesTheBalanceFromTheBackend() throws Exception {
		login("lili", "123456");
		// no request in flight for several rounds: the sign-in's own balance refresh is done
		ThreadPoolExecutor requests = (ThreadPoolExecutor) HttpUtils.client.getThreadPool();
		// quiet[0] counts consecutive polls with no active request and drops to 0 whenever one is
		// running, so waitFor ends only after five idle polls in a row; a single idle gap between
		// two requests is not taken as done.
		int[] quiet = new int[1];
		waitFor(() -> (quiet[0] = requests.getActiveCount() == 0 ? quiet[0] + 1 : 0) >= 5);
		assertEquals(300, AccountManager.getAccountManager().getUserInfo().getBasescore(), 0);
		final boolean[] sent = new boolean[1];
		// Only a success response sets sent, so a failed gift post leaves waitFor polling rather
		// than letting the payment step start early.
		HttpUtils.post("http://api.example/app/service/android3", "giftsend", new ApiParams().with("giftid", "5")
				.with("senderid", "1").with("receiverid", "2").with("num", "1"), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int status, Header[] headers, byte[] body) {
						sent[0] = true;
					}

					@Override
					public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
					}
				});
		waitFor(() -> sent[0]);

		// The flag is package-visible, which is why this test sits in the support package; the
		// finally block resets it even when an assertion fails, so later tests still get unpaid
		// answers.
		PaySupport.answerPaidForTest = true;
		try {
			Intent order = new Intent().putExtra(PayActivity.VALUE_TITLE, "100问币").putExtra(PayActivity.VALUE_VALUE, "10");
			Robolectric.buildActivity(PayActivity.class, order).setup().get().findViewById(R.id.pay_order_Alipay).performClick();
			waitFor(() -> AccountManager.getAccountManager().getUserInfo().getBasescore() == 290);
			assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		} finally {
			PaySupport.answerPaidForTest = false;
		}
	}
}
