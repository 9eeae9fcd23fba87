/*
 * Account sign-up form. It checks that a user name and a matching password pair were entered, then
 * asks the server whether the login name can be used. Only a success code from the server moves on
 * to BindPhoneActivity, which gets the name and the plain password, and then this form closes. The
 * activity adds itself to the application's activity list in initWidget and removes itself in
 * onDestroy. setupWidget also turns the tail of the agreement text into a tappable, coloured span.
 */
package com.cyridex.yewen.activity.registe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.utils.StringUtils;

import org.apache.http.Header;

public class RegisterActivity extends BaseFragmentActivity implements OnClickListener {

	private EditText userName, userPwd, userpswAgain;

	/**
	 * Copied from the inputs in onClick and read later by the asynchronous callback in userSignup.
	 */
	private String name, pwdString;
	private Button next;

	private String infoString;
	private TextView text;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		// Paired with removeActivity in onDestroy, so the application's list does not keep this
		// instance after it is gone.
		YeWenApplication.getInstance().addActivity(this);

		userName = (EditText) findViewById(R.id.user_name);
		userPwd = (EditText) findViewById(R.id.login_userpsw);
		userpswAgain = (EditText) findViewById(R.id.login_userpsw_again);
		next = (Button) findViewById(R.id.next);
		text = (TextView) findViewById(R.id.text);
		next.setOnClickListener(this);
	}

	@Override
	public void setupWidget() {

		((TextView) findViewById(R.id.title)).setText("帐户注册");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((ImageView) findViewById(R.id.function)).setVisibility(View.GONE);

		// Must run after initWidget has found text, because getClickableSpan reads its current
		// content.
		text.setText(getClickableSpan());
		// Link movement handling lets taps on the spans in this TextView be passed on to them.
		text.setMovementMethod(LinkMovementMethod.getInstance());

	}

	@Override
	protected void onDestroy() {
		YeWenApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		name = userName.getText().toString();
		pwdString = userPwd.getText().toString();
		String pwdAgainString = userpswAgain.getText().toString();

		// Checks run in order and stop at the first failure: empty name, then empty password, then
		// mismatch. An empty confirmation with a non-empty password fails the equality test.
		if (StringUtils.isEmpty(name)) {
			UiHelper.show("请输入用户名");
		} else if (StringUtils.isEmpty(pwdString)) {
			UiHelper.show("请输入密码");
		} else if (!pwdString.equals(pwdAgainString)) {
			UiHelper.show("两次密码不一致");
		} else {
			userSignup();
		}
	}

	private void userSignup() {
		// Posts the "userexistLoginName" action with only the login name. The password stays local
		// until it is handed to the next screen.
		HttpUtils.post("http://service.example/yewen4s/service/android", "userexistLoginName", new ApiParams().with("loginName", name), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				// The success code is the go-ahead. Any other code shows the server's message and
				// keeps the form open.
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					Intent intent = new Intent(RegisterActivity.this, BindPhoneActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("pwd", pwdString);
					startActivity(intent);
					// Calling finish() after startActivity drops the form from the back stack, so
					// Back from the next screen skips it.
					finish();
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport errors go to EntityUtils.exceptionCatch rather than being shown here.
				EntityUtils.exceptionCatch(error);
			}
		});
	}

	/**
	 * Builds the agreement text with everything from the first 《 to the end made clickable and
	 * coloured. The layout text must contain 《; otherwise indexOf returns -1 and setSpan rejects
	 * the negative start. Example: for a 10-character text with 《 at index 6, both spans cover
	 * indices 6 to 10.
	 */
	private SpannableString getClickableSpan() {
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast.makeText(RegisterActivity.this, "Click Success", Toast.LENGTH_SHORT)
						.show();
			}
		};

		infoString = text.getText().toString();
		SpannableString spanableInfo = new SpannableString(infoString);
		int start = infoString.indexOf("《");
		int end = infoString.length();
		spanableInfo.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The colour span is EXCLUSIVE_INCLUSIVE, so text added at its end would take the colour.
		// The click span is EXCLUSIVE_EXCLUSIVE and would not grow.
		spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ffef538d")), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return spanableInfo;
	}
}
