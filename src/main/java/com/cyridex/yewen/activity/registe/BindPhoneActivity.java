/*
 * Second sign-up step: takes the user name and password from the previous screen, asks for a phone
 * number, confirms it in a dialog and then posts the sign-up request. On a success reply the new
 * user id is stored in preferences, and the verification-code screen opens with the phone number
 * and replaces this one. Any other reply code shows the server's message as a toast. phoneString
 * is set in onClick and read again in the network callback, so it is state shared between the
 * click and the reply.
 */
package com.cyridex.yewen.activity.registe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.RegisteSendDialog;
import com.cyridex.yewen.utils.MD5;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.StringUtils;

import org.apache.http.Header;

/**
 * 注册第二步: 绑定手机号并创建帐户, extras: name 用户名, pwd 密码
 */
public class BindPhoneActivity extends BaseFragmentActivity implements OnClickListener {

	private EditText phone;
	private Button next;
	/**
	 * name and pwd come from the launch extras; phoneString holds the trimmed number from the last
	 * tap on next.
	 */
	private String name, pwd, phoneString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_phone);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		phone = (EditText) findViewById(R.id.bind_phone);
		next = (Button) findViewById(R.id.next);
		name = getIntent().getStringExtra("name");
		pwd = getIntent().getStringExtra("pwd");
	}

	@Override
	public void setupWidget() {
		((TextView) findViewById(R.id.title)).setText("帐户注册");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so a number made only of spaces counts as empty and is rejected.
		phoneString = phone.getText().toString().trim();
		if (StringUtils.isEmpty(phoneString)) {
			UiHelper.show("请输入手机号码");
			return;
		}
		// The request is sent only from the dialog's positive button; the negative button just
		// closes the dialog.
		RegisteSendDialog.Builder builder = new RegisteSendDialog.Builder(this);
		builder.setPhone(phoneString);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				signup();
			}
		});
		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void signup() {
		// The password goes out as MD5.toMd5 over its bytes in the platform default charset,
		// alongside the name and the phone number.
		HttpUtils.post("https://service.example/yewen4s/service/android", "usersignup", new ApiParams().with("loginname", name)
				.with("password", MD5.toMd5(pwd.getBytes())).with("phone", phoneString), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only the success code counts; any other code, even in an HTTP success reply,
				// falls to the message branch.
				if (EntityUtils.getResCode(responseBody) == ResponseInfo.CODE_SUCESS) {
					UserInfo userInfo = (UserInfo) EntityUtils.analyzeDataToEntity(responseBody, UserInfo.class);
					// Stored under the key userid, so later steps can read the new account's id
					// from preferences.
					PreferencesUtils.putString(BindPhoneActivity.this, "userid", userInfo.getUserid());
					Intent intent = new Intent(BindPhoneActivity.this, VerificationCodeActivity.class);
					intent.putExtra("phone", phoneString);
					startActivity(intent);
					// Finishing removes this step, so going back from the verification screen does
					// not return here.
					finish();
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network and HTTP errors go to the shared exception handler, and the user stays
				// on this screen to try again.
				EntityUtils.exceptionCatch(error);
			}
		});
	}
}
