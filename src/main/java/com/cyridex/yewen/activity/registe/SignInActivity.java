/*
 * Sign-in screen. It validates the login name and password, posts the MD5 of the password to the
 * "userlogin" action, and on success stores the returned user, announces the sign-in by broadcast
 * and opens MainActivity. Views are filled by annotation injection in initWidget, which must
 * therefore run before setupWidget attaches listeners. A SignInReceiver for the same broadcast
 * action is registered in onResume and unregistered in onPause. The question link opens a dialog
 * leading to phone recovery or a help page, and the registration link opens RegisterActivity.
 */
package com.cyridex.yewen.activity.registe;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.utils.WebViewActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.receiver.SignInReceiver;
import com.cyridex.yewen.ui.QuestionDialog;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.MD5;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.SaveHelpUtil;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import org.apache.http.Header;

public class SignInActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Java leaves these fields null until AnnotationUtils.inject in initWidget fills them from the
	 * given ids.
	 */
	@ViewInject(R.id.signin_edit_loginname)
	private EditText loginname;
	@ViewInject(R.id.signin_edit_psw)
	private EditText mPwd;
	@ViewInject(R.id.signin_btn_submit)
	private Button mSigninBtn;
	@ViewInject(R.id.sign_in_question)
	private TextView msignInQuestion;
	@ViewInject(R.id.progressbar)
	private ProgressBar m_progressBar;
	@ViewInject(R.id.sign_in_registration)
	private TextView msignInRegistration;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signin);
		initWidget();
		setupWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cyridex.yewen.signin");
		// A new receiver is created on each resume. onPause unregisters that same instance, so the
		// two calls must stay paired, or unregisterReceiver throws.
		signInReceiver = new SignInReceiver();
		registerReceiver(signInReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(signInReceiver);
	}

	@Override
	public void initWidget() {
		AnnotationUtils.inject(this);
	}

	@Override
	public void setupWidget() {
		((TextView) findViewById(R.id.title)).setText("账户登录");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SignInActivity.this.finish();
			}
		});
		// 添加点击监听
		mSigninBtn.setOnClickListener(this);
		msignInQuestion.setOnClickListener(this);
		msignInRegistration.setOnClickListener(this);
		// 字体变色
		SpannableStringBuilder style = new SpannableStringBuilder(msignInRegistration.getText());
		// Colours the text before 立即注册 black and leaves that phrase as laid out. The phrase must
		// be present, or indexOf gives -1 and setSpan fails.
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, msignInRegistration.getText().toString().indexOf("立即注册"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		msignInRegistration.setText(style);
	}

	private SignInReceiver signInReceiver;

	/**
	 * 登录到自己的服务
	 */
	private void loginMyServce() {
		// The fields are read only after checkSignIn has confirmed that both are non-blank.
		if (checkSignIn()) {
			String name = loginname.getText().toString();
			final String pwd = mPwd.getText().toString();
			login(name, pwd);
		}
	}

	/**
	 * 登录
	 * 
	 * @param loginName
	 * @param loginPwd
	 */
	private void login(String loginName, String loginPwd) {

		// Shown here and hidden again in both callbacks, so every outcome of the request turns it
		// off.
		m_progressBar.setVisibility(View.VISIBLE);

		// Called before the request is sent, whatever its outcome turns out to be.
		YeWenApplication.getInstance().exit();

		// Only the MD5 of the password bytes is sent and later stored in UserInfo. The plain text
		// stays local.
		final String encodePwd = MD5.toMd5(loginPwd.getBytes());
		final String loginname = loginName;
		HttpUtils.post("https://service.example/yewen4s/service/android", "userlogin", new ApiParams().with("loginname", loginname).with("password", encodePwd), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				m_progressBar.setVisibility(View.GONE);

				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					// The body is turned into a string and mapped to UserInfo. The entered name
					// and hashed password are then set on it, replacing whatever the response held
					// for them.
					UserInfo userInfo = (UserInfo) EntityUtils.analyzeDataToEntity(StringUtils.bytes2String(responseBody), UserInfo.class);
					userInfo.setLoginname(loginname);
					userInfo.setPassword(encodePwd);
					String userid = userInfo.getUserid();
					// The user id is written to preferences only when non-empty; otherwise any
					// earlier stored value stays in place.
					if (!TextUtils.isEmpty(userid)) {
						PreferencesUtils.putString(SignInActivity.this, "userid", userid);
					}
					// Only the first character of each privacy setting is kept. The emptiness
					// check comes before substring(0, 1), which needs at least one character.
					if (!TextUtils.isEmpty(userInfo.getPrivacyinfo())) {
						userInfo.getPrivacyinfo().substring(0, 1);
						SaveHelpUtil.setdata(SignInActivity.this, userInfo.getPrivacyinfo().substring(0, 1));
						LogUtils.i(userInfo.getPrivacyinfo().substring(0, 1) + "");
					}
					if (!TextUtils.isEmpty(userInfo.getPrivacyalbum())) {
						SaveHelpUtil.setalbum(SignInActivity.this, userInfo.getPrivacyalbum().substring(0, 1));
						LogUtils.i(userInfo.getPrivacyalbum().substring(0, 1) + "");
					}
					// The account manager receives the user both as the current user and in its
					// store before the broadcast goes out.
					AccountManager accountManager = AccountManager.getAccountManager();
					accountManager.setUserInfo(userInfo);
					accountManager.insertOrUpdate(userInfo);

					// While this activity is resumed, its own receiver is registered for this
					// action, so it receives this broadcast as well.
					sendBroadcast(new Intent("com.cyridex.yewen.signin"));

					startActivity(new Intent(SignInActivity.this, MainActivity.class));
					// finish() takes the sign-in screen off the stack once MainActivity has been
					// started.
					finish();
				} else {
					// A rejection keeps the form open and shows the server's message.
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				m_progressBar.setVisibility(View.GONE);
				EntityUtils.exceptionCatch(error);
			}
		});
	}

	private void loginVoip() {

	}

	/**
	 * 验证输入
	 * 
	 * @return 用户名和密码均不为空时返回 true
	 */
	private boolean checkSignIn() {
		// Returns true only when both fields are non-blank. The first blank field gets focus, and
		// no message is shown.
		boolean flag = false;
		String mLoginName = loginname.getText().toString();
		if (TextUtils.isBlank(mLoginName)) {
			loginname.requestFocus();
		} else {
			String mPwdstr = mPwd.getText().toString();
			if (TextUtils.isBlank(mPwdstr))
				mPwd.requestFocus();
			else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three clicks wired in setupWidget by view id. Other ids fall through and
		// do nothing.
		switch (v.getId()) {
		case R.id.sign_in_question:
			showMyDialog();
			break;
		case R.id.signin_btn_submit:
			loginMyServce();
			break;
		case R.id.sign_in_registration:
			Intent intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void showMyDialog() {

		// The forgotten-account and SMS-verification options both lead to the same recovery
		// screen. Each listener dismisses the dialog after starting its activity.
		QuestionDialog.Builder builder = new QuestionDialog.Builder(this);
		builder.setForgetAccountonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Intent intent = new Intent();
				intent.setClass(SignInActivity.this, FindPwdByPhoneOneActivity.class);
				startActivity(intent);

				arg0.dismiss();
			}
		});

		builder.setMessageVerificationonClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				Intent intent = new Intent();
				intent.setClass(SignInActivity.this, FindPwdByPhoneOneActivity.class);
				startActivity(intent);

				arg0.dismiss();
			}
		});

		builder.setHelpCenterononClickListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				// WebViewActivity gets its title and page address in a bundle under the keys
				// "title" and "url".
				Intent intent = new Intent(SignInActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", "常见问题");
				bundle.putString("url", "http://files.example/cloudfile/yewenedit/sysMsg/201404/changjian.html");
				intent.putExtras(bundle);
				startActivity(intent);

				arg0.dismiss();
			}
		});
		QuestionDialog dialog = builder.create();

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The width is the inherited mScreenWidth minus 200 px; for example, 1080 gives 880. An
		// alpha of 1.0 keeps the dialog fully opaque.
		lp.width = mScreenWidth - 200;
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);

		dialog.show();
	}
}
