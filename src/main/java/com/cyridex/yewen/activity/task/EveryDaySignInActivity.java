/*
 * Shows the daily sign-in screen: it loads the sign-in rule, then the user's sign-in status, and
 * lets the user sign in or buy a higher sign-in level. onCreate runs initWidget, which finds the
 * views and the user id, and then setupWidget, which wires the clicks and starts the first
 * request. Every request posts to one endpoint with an action name. signInRule, signIn and
 * signInUpdate each call signInInfo on success, and signInInfo is the only place that fills
 * signinInfo and the status texts.
 */
package com.cyridex.yewen.activity.task;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.SigninInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import org.apache.http.Header;

public class EveryDaySignInActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView sign_in_num, sign_in_today, sign_in_update, need_wenbi,
			sign_in_des;
	private int signInNum;
	private Button sign_in_ok;
	/**
	 * Null until the first successful signininfo response; onClick checks it before an upgrade,
	 * and signInUpdate reads its current level.
	 */
	private SigninInfo signinInfo;
	/**
	 * Stays empty when no valid user is logged in, and requests then go out with an empty userid.
	 */
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_everyday_sign_in);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		sign_in_num = (TextView) findViewById(R.id.sign_in_num);
		sign_in_today = (TextView) findViewById(R.id.sign_in_today);
		sign_in_ok = (Button) findViewById(R.id.sign_in_ok);
		sign_in_update = (TextView) findViewById(R.id.sign_in_update);
		need_wenbi = (TextView) findViewById(R.id.need_wenbi);
		sign_in_des = (TextView) findViewById(R.id.sign_in_des);
		// If the stored id is not a valid user, the login screen opens and userId keeps its empty
		// default; otherwise the id is cached for all later requests.
		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
				AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(this);
		} else {
			userId = AccountManager.getAccountManager().getUserId();
		}
	}

	@Override
	public void setupWidget() {
		// Its success callback calls signInInfo, so the status texts appear only after both the
		// rule request and the info request succeed.
		signInRule();
		sign_in_ok.setOnClickListener(this);
		sign_in_update.setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText("每日签到");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		// Colors two parts of the layout's initial text: from 问豆 up to the full-width comma, and
		// from 签到次数 to the end. Both bounds come from indexOf, so the text must contain these
		// markers with 问豆 before the comma. The styling lasts only until signInInfo sets plain
		// text.
		SpannableStringBuilder style = new SpannableStringBuilder(
				sign_in_today.getText().toString());
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ffef538d")),
				sign_in_today.getText().toString().indexOf("问豆"), sign_in_today
						.getText().toString().indexOf("，"),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#ffef538d")),
				sign_in_today.getText().toString().indexOf("签到次数"), sign_in_today
						.getText().toString().length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		sign_in_today.setText(style);

		// Nothing in this class assigns signInNum, so it keeps its default 0 and this appends "0".
		sign_in_num.append(String.valueOf(signInNum));

	}

	@Override
	public void onClick(View v) {
		// Views are matched by id. The upgrade branch is skipped while signinInfo is still null,
		// since signInUpdate needs its level.
		if (v.getId() == sign_in_ok.getId()) {
			signIn();

		} else if (v.getId() == sign_in_update.getId() && signinInfo != null) {
			signInUpdate();
		}

	}

	private void signIn() {
		// The handler is created on the main thread, so its callbacks run there and may update
		// views.
		HttpUtils.post("http://api.example/service/android", "signin", new ApiParams().with("userid",
				userId), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Shows the raw response body as a toast before the code is checked, so it appears
				// in both branches.
				Toast.makeText(EveryDaySignInActivity.this,
						new String(responseBody), Toast.LENGTH_SHORT).show();
				int msgCode = EntityUtils.getResCode(responseBody);
				LogUtils.i("msgCode:" + msgCode);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					UiHelper.show("签到成功");
					signInInfo();

				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A transport failure goes to EntityUtils.exceptionCatch and changes no view.
				EntityUtils.exceptionCatch(error);

			}
		});

	}


	private void signInUpdate() {
		// Sends the current level, or an empty string when it is empty.
		HttpUtils.post("http://api.example/service/android", "signinbuy", new ApiParams().with("userid",
				userId).with("level", TextUtils.isEmpty(signinInfo.getCurlevel()) ? "" : signinInfo
				.getCurlevel()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("msgCode:" + msgCode);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							UiHelper.show("升级成功");
							signInInfo();

						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						EntityUtils.exceptionCatch(error);

					}
				});

	}

	private void signInRule() {
		// Only the response code is used; the rule body is not parsed, and a success just chains
		// to signInInfo.
		HttpUtils.post("http://api.example/service/android", "signinrule", new ApiParams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("msgCode:" + msgCode);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							signInInfo();
						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						EntityUtils.exceptionCatch(error);

					}
				});

	}

	private void signInInfo() {
		HttpUtils.post("http://api.example/service/android", "signininfo", new ApiParams().with("userid", userId),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							signinInfo = (SigninInfo) EntityUtils.analyzeDataToEntity(
									StringUtils.bytes2String(responseBody),SigninInfo.class);
							sign_in_num.setText("立即签到次数："
									+ signinInfo.getSigndays());
							// The sign-in count increment is always shown as +1, whatever the
							// level.
							sign_in_today.setText("今日签到：问豆+"
									+ signinInfo.getCurwendou() + ",签到次数+"
									+ 1);
							need_wenbi.setText(signinInfo.getBuymoney());
							// The next-level increment is curnum plus one, so curnum must parse as
							// an integer. For example, level 1 and curnum 3 give
							// 签到等级1级，每次签到+3签到数升级后每次签到+4，以此类推.
							sign_in_des.setText("签到等级"+signinInfo.getCurlevel()+"级，每次签到+"+signinInfo.getCurnum()+"签到数升级后每次签到+"+String.valueOf(Integer.valueOf(signinInfo.getCurnum())+1
									)+"，以此类推");
						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						EntityUtils.exceptionCatch(error);
					}
				});

	}

}
