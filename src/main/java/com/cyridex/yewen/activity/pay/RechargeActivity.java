/*
 * Shows the signed-in user's two balances and a server-supplied list of recharge options, and
 * opens PayActivity when an option is paid. Every onResume calls getCoin and getList, which post
 * asynchronous requests. Their callbacks write the balance fields and the shared payRecharges
 * list. buildCoin and refreshAdapter then push those values into the views. Views must be bound by
 * initWidget in onCreate before any callback arrives, because the callbacks write straight into
 * them.
 */
package com.cyridex.yewen.activity.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.PayRechargeAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.PayRecharge;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.widget.HeaderLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 充值中心
 * 
 * 
 */
public class RechargeActivity extends BaseFragmentActivity {

	private HeaderLayout mHeaderLayout;
	private TextView recharge_surplus_wenbi,recharge_surplus_wendou;
	private ListView recharge_list;
	/**
	 * Handed by reference to the adapter, so it is only changed in place with clear and addAll,
	 * never reassigned; a new list object would leave the adapter showing the old one.
	 */
	private List<PayRecharge> payRecharges = new ArrayList<PayRecharge>();
	private PayRechargeAdapter adapter;
	/**
	 * Balances from the last successful userScore response; both stay 0 until one arrives.
	 */
	private double yewenCoin;
	private double yewenDou;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_new);

		initWidget();
		setupWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes balances and options after returning from
		// PayActivity or the login screen.
		initData();
	}

	@Override
	public void initWidget() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.recharge_header);
		recharge_surplus_wenbi = (TextView) findViewById(R.id.yewen_wenbi);
		recharge_surplus_wendou = (TextView) findViewById(R.id.yewen_wendou);
		recharge_list = (ListView) findViewById(R.id.recharge_list);
	}

	@Override
	public void setupWidget() {
		mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_BACK);
		mHeaderLayout.setTitleBackButton("充值中心", new HeaderLayout.OnLeftBackClickListener() {

			@Override
			public void onClick() {
				finish();
			}
		});

	}

	private void initData() {
		getCoin();
		getList();
	}

	/**
	 * If the user check fails, the login screen is shown and no request is made. Otherwise, a
	 * success code stores and renders the balances, and any other code shows the server's message.
	 */
	private void getCoin() {
		if (!AccountManager.getAccountManager()
				.isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId()))
			UiHelper.showLogin(RechargeActivity.this);
		else {
			HttpUtils.post("http://api.example/yewen4s/service/android",
					"userScore",
					new ApiParams().with(
							"userid",
							AccountManager.getAccountManager()
									.getUserId()), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int httpCode, Header[] headers, byte[] content) {
							int msgCode = EntityUtils.getResCode(content);
							if (msgCode == ResponseInfo.CODE_SUCESS) {
								UserInfo uInfo = (UserInfo) EntityUtils
										.analyzeDataToEntity(
												content,
												UserInfo.class);
								yewenCoin = uInfo.getBasescore();
								yewenDou = uInfo.getGivescore();
								buildCoin();
							} else {
								UiHelper.show(EntityUtils
										.getMsg(content));
							}
						}

						// Network failures are ignored, which leaves the previous balances on
						// screen.
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
						}
					});
		}
	}

	/**
	 * Renders each balance as a label with only the number in red. Example: if subZeroAndDot
	 * yields "12", coin is "问币：12", indexOf returns 3, and the span covers characters 3 to 5. The
	 * three-character prefix cannot contain the number, so indexOf lands on it.
	 */
	private void buildCoin() {
		String wenbi = StringUtils.subZeroAndDot(yewenCoin);
		String coin = String.format("问币：%1$s",wenbi);
		int[] index = new int[] {coin.indexOf(wenbi)};
		SpannableStringBuilder style = new SpannableStringBuilder(coin);
		style.setSpan(new ForegroundColorSpan(Color.RED), index[0], index[0]
				+ wenbi.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		recharge_surplus_wenbi.setText(style);

		String wendou = StringUtils.subZeroAndDot(yewenDou);
		String wendou_ = String.format("问豆：%1$s",wendou);
		int[] index_ = new int[] {wendou_.indexOf(wendou)};
		SpannableStringBuilder style_ = new SpannableStringBuilder(wendou_);
		style_.setSpan(new ForegroundColorSpan(Color.RED), index_[0], index_[0]
				+ wendou.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		recharge_surplus_wendou.setText(style_);
	}

	private void getList() {

		HttpUtils.post("http://api.example/yewen4s/service/android",
				"rulerecharge", new ApiParams()
						.with("", ""), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int httpCode, Header[] headers, byte[] content) {
						List<PayRecharge> payRecharge = (List<PayRecharge>) EntityUtils.analyzeDataToList(content,
								new TypeToken<List<PayRecharge>>() {
								}
										.getType());
						// A null parse result keeps the current options, but the adapter is still
						// refreshed.
						if (payRecharge != null) {
							// replace the list so repeated resumes don't duplicate entries
							payRecharges.clear();
							payRecharges.addAll(payRecharge);
						}
						refreshAdapter();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}

				});

	}

	/**
	 * Creates the adapter once over the same payRecharges list and wires its pay action; later
	 * calls only notify it that the list changed.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new PayRechargeAdapter(RechargeActivity.this, payRecharges);
			adapter.setPayAction(new PayRechargeAdapter.PayAction() {
				@Override
				public void pay(PayRecharge payRecharge) {
					Intent order = new Intent(RechargeActivity.this, PayActivity.class);
					// The chosen option reaches PayActivity as the "pay_pay" extra, so PayActivity
					// must read it under that key.
					order.putExtra("pay_pay", payRecharge);
					startActivity(order);
				}
			});

			recharge_list.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}
}
