/*
 * Lets the signed-in user pick, for each weekday, the hours they accept calls, and set their
 * per-minute price. It shows the saved values and pushes changes to the server. Each weekday row
 * opens a two-wheel time dialog. The confirmed choice is written into that day's TextView, then
 * all seven TextViews are read back and uploaded together, and the day's text is stored locally
 * through SaveHelpUtil under the view's tag. The price row opens a separate dialog whose choice is
 * uploaded on its own and, on success, copied into the cached UserInfo. The TextViews are the
 * shared state, so an upload always carries whatever they currently show.
 */
package com.cyridex.yewen.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.PhoneTimeDialod;
import com.cyridex.yewen.ui.PhonemoneyDialod;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.SaveHelpUtil;

import org.apache.http.Header;

public class PhoneTimeActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	LinearLayout monday;
	LinearLayout tuesday;
	LinearLayout wednesday;
	LinearLayout thursday;
	LinearLayout friday;
	LinearLayout saturday;
	LinearLayout sunday;
	ImageView back;
	TextView title;
	TextView time_monday;
	TextView time_tuesday;
	TextView time_wednesday;
	TextView time_thursday;
	TextView time_friday;
	TextView time_saturday;
	TextView time_sunday;
	/**
	 * Comma-separated forms of each day's label. gettextdata refills them right before every
	 * upload, so these empty starting values are never what gets sent.
	 */
	String mondays = "";
	String tuesdays = "";
	String wednesdays = "";
	String thursdays = "";
	String fridays = "";
	String saturdays = "";
	String sundays = "";
	/**
	 * Set in onCreate from the cached UserInfo and sent with both the schedule upload and the
	 * price upload.
	 */
	String userid = "";
	Context context = this;

	/**
	 * Per-minute price taken from UserInfo when the screen opens; it is only used to build the
	 * initial price label.
	 */
	double price;
	TextView set_money;
	LinearLayout money;
	/**
	 * Cached account object; setprice changes its price and hands it back to AccountManager only
	 * after a successful update.
	 */
	UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_phone_time);

		// Without a valid user the login screen is shown and onCreate returns before any view is
		// bound or listener set, so the rows stay inert.
		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(this);
			return;
		}
		info = AccountManager.getAccountManager().getUserInfo();
		userid = info.getUserid();
		price = info.getPrice();
		// initWidget must run before setupWidget, because setupWidget dereferences every view that
		// initWidget looks up.
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		monday = (LinearLayout) findViewById(R.id.monday);
		tuesday = (LinearLayout) findViewById(R.id.tuesday);
		wednesday = (LinearLayout) findViewById(R.id.wednesday);
		thursday = (LinearLayout) findViewById(R.id.thursday);
		friday = (LinearLayout) findViewById(R.id.friday);
		saturday = (LinearLayout) findViewById(R.id.saturday);
		sunday = (LinearLayout) findViewById(R.id.sunday);
		money = (LinearLayout) findViewById(R.id.money);

		// 内容文本
		time_monday = (TextView) findViewById(R.id.time_monday);
		time_tuesday = (TextView) findViewById(R.id.time_tuesday);
		time_wednesday = (TextView) findViewById(R.id.time_wednesday);
		time_thursday = (TextView) findViewById(R.id.time_thursday);
		time_friday = (TextView) findViewById(R.id.time_friday);
		time_saturday = (TextView) findViewById(R.id.time_saturday);
		time_sunday = (TextView) findViewById(R.id.time_sunday);
		set_money = (TextView) findViewById(R.id.set_money);
	}

	@Override
	public void setupWidget() {
		title.setText("通话时段设置");
		monday.setOnClickListener(this);
		tuesday.setOnClickListener(this);
		wednesday.setOnClickListener(this);
		thursday.setOnClickListener(this);
		friday.setOnClickListener(this);
		saturday.setOnClickListener(this);
		sunday.setOnClickListener(this);
		back.setOnClickListener(this);
		money.setOnClickListener(this);

		// Saved labels are restored as they are, so a later upload resends the stored text for any
		// day the user did not touch.
		time_monday.setText(SaveHelpUtil.getmonday(context));
		time_tuesday.setText(SaveHelpUtil.gettuesday(context));
		time_wednesday.setText(SaveHelpUtil.getwednesday(context));
		time_thursday.setText(SaveHelpUtil.getthursday(context));
		time_friday.setText(SaveHelpUtil.getfriday(context));
		time_saturday.setText(SaveHelpUtil.getsaturday(context));
		time_sunday.setText(SaveHelpUtil.getsunday(context));

		if (TextUtils.isEmpty(price + "")) {
			set_money.setText("10.0" + "问币/分钟");
		} else {
			// String concatenation prints the double in Java's default form, for example 10.0
			// becomes "10.0", and that text goes into the label.
			String jiage = price + "";
			jiage.substring(0, jiage.indexOf("."));
			LogUtils.i(jiage);
			set_money.setText(jiage + "问币/分钟");
		}

	}

	@Override
	public void onClick(View v) {
		// Each weekday row passes its own label view to the dialog, so the confirm callback knows
		// which day to rewrite and which tag to store under.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.monday:
			showMyDialog(time_monday);
			break;
		case R.id.tuesday:
			showMyDialog(time_tuesday);
			break;
		case R.id.wednesday:
			showMyDialog(time_wednesday);
			break;
		case R.id.thursday:
			showMyDialog(time_thursday);
			break;
		case R.id.friday:
			showMyDialog(time_friday);
			break;
		case R.id.saturday:
			showMyDialog(time_saturday);
			break;
		case R.id.sunday:
			showMyDialog(time_sunday);
			break;
		case R.id.money:
			showmoneyDialog(set_money);
			break;

		}
	}

	/**
	 * Builds a time-range dialog bound to one day's label. Cancelling only dismisses it;
	 * confirming rewrites the label, uploads all seven days and stores this day locally.
	 */
	private void showMyDialog(final TextView textview) {
		final PhoneTimeDialod.Builder builder = new PhoneTimeDialod.Builder(
				this);

		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The mins wheel supplies the end of the range and the hours wheel the start, each
				// read both as display text and as an integer.
				String end = builder.mins.getAdapter().getItem(
						builder.mins.getCurrentItem());
				String start = builder.hours.getAdapter().getItem(
						builder.hours.getCurrentItem());

				int hour = builder.hours.getAdapter().getItemint(
						builder.hours.getCurrentItem());
				int mins = builder.mins.getAdapter().getItemint(
						builder.mins.getCurrentItem());

				// The integer difference picks the case. Start 9 and end 18 give 9, shown as a
				// start-end range. Start 0 and end 24 give 24, meaning all day. An end not after
				// the start gives 0 or less and marks the day unavailable.
				int value = mins - hour;
				Log.i("mins", mins + "" + hour);
				if (value <= 0) {
					textview.setText("不可通话");
					// setdata reads the labels, so it must come after setText; the upload is sent
					// before the local save on the next line.
					setdata();
					// The day TextView's tag is the storage key, so every day label needs a tag in
					// the layout or getTag() would return null here.
					SaveHelpUtil.Saveday(context, textview.getTag().toString(),"不可通话");
				} else if (value == 24) {
					textview.setText("全天可通话");
					setdata();
					SaveHelpUtil.Saveday(context, textview.getTag().toString(),"全天可通话");
				} else {
					if (value > 0) {
						textview.setText(start + "-" + end);
						setdata();

						SaveHelpUtil.Saveday(context, textview.getTag().toString(),start + "-" + end);
					} else {
						Toast.makeText(PhoneTimeActivity.this, "请设置正确的时间点", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				dialog.dismiss();
			}

		});

		builder.create().show();
	}

	/**
	 * Lets the user pick a new price. The chosen item's full text goes straight into the price
	 * label, and only its numeric part is uploaded.
	 */
	private void showmoneyDialog(final TextView textview) {
		final PhonemoneyDialod.Builder builder = new PhonemoneyDialod.Builder(
				this);

		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String price = builder.money.getAdapter().getItem(
						builder.money.getCurrentItem());
				set_money.setText(price);
				// Keeps the text before the first 问, so "20问币/分钟" becomes "20". An item without
				// that character would make indexOf return -1 and substring throw.
				price = price.substring(0, price.indexOf("问"));
				setprice(price);
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	/**
	 * Uploads the whole week at once from the current labels, with every userid and day key in one
	 * request. The server's message is shown through UiHelper on both success and failure, and no
	 * local state depends on the outcome.
	 */
	private void setdata() {
		gettextdata();
		HttpUtils.post("http://api.example/service/android", "usercalledtime", new ApiParams().with("userid", userid)
						.with("sunday", sundays).with("monday", mondays)
						.with("tuesday", tuesdays).with("wednesday", wednesdays)
						.with("thursday", thursdays)
						.with("friday", fridays).with("saturday", saturdays),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
								   byte[] responseBody) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
								   byte[] responseBody, Throwable error) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});
	}

	/**
	 * Sends the numeric price string. Only after success is it parsed with Double.valueOf, for
	 * example "20" to 20.0, and written into the cached UserInfo. A failed request leaves the
	 * cached price as it was, while the label already shows the new choice.
	 */
	private void setprice(final String price) {
		HttpUtils.post("http://api.example/service/android", "usercustupdate",
				new ApiParams().with("userid", userid).with("price", price),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
								   byte[] responseBody) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
						info.setPrice(Double.valueOf(price));
						AccountManager.getAccountManager().setUserInfo(info);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
								   byte[] responseBody, Throwable error) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});



	}

	/**
	 * Snapshots all seven labels and turns "start-end" into "start,end". Labels without a dash,
	 * such as the unavailable or all-day phrases, pass through unchanged.
	 */
	private void gettextdata() {
		mondays = time_monday.getText().toString();
		mondays = mondays.replace("-", ",");
		tuesdays = time_tuesday.getText().toString();
		tuesdays = tuesdays.replace("-", ",");
		wednesdays = time_wednesday.getText().toString();
		wednesdays = wednesdays.replace("-", ",");
		thursdays = time_thursday.getText().toString();
		thursdays = thursdays.replace("-", ",");
		fridays = time_friday.getText().toString();
		fridays = fridays.replace("-", ",");
		saturdays = time_saturday.getText().toString();
		saturdays = saturdays.replace("-", ",");
		sundays = time_sunday.getText().toString();
		sundays = sundays.replace("-", ",");
	}

}
