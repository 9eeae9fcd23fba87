/*
 * First step of password recovery by phone. onClick reads the entered account or phone number,
 * asks the server to send an SMS code for it, and at once opens the second step with the trimmed
 * number in the "phone" extra. The phone field is set in onClick before getVerificationCode reads
 * it, so that order must be kept. The request's result is reported only through toasts and does
 * not hold back the navigation.
 */
package com.cyridex.yewen.activity.registe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.utils.Base64;
import com.cyridex.yewen.utils.MD5;
import com.cyridex.yewen.utils.StringUtils;

import org.apache.http.Header;

public class FindPwdByPhoneOneActivity extends BaseFragmentActivity implements OnClickListener {

	private EditText relationPhone;
	private Button next;

	/**
	 * Set from the input in onClick. getVerificationCode and its callback read this field rather
	 * than taking a parameter.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpwd_by_phone_one);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		relationPhone = (EditText) findViewById(R.id.relation_phone);
		next = (Button) findViewById(R.id.next);
	}

	@Override
	public void setupWidget() {
		((TextView) findViewById(R.id.title)).setText("找回密码");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		phone = relationPhone.getText().toString();
		// An empty entry stops here with a message. Any other text both sends the request and
		// moves on.
		if (StringUtils.isEmpty(phone)) {
			UiHelper.show("帐号或手机号不能为空");
		} else {
			// The HTTP call is asynchronous, so the next screen starts without waiting for its
			// outcome.
			getVerificationCode();
			Intent intent = new Intent(this, FindPwdByPhoneTwoActivity.class);
			intent.putExtra("phone", phone.trim());
			startActivity(intent);
		}
	}

	private void getVerificationCode() {

		// This toast shows before the request is sent. The toasts in onSuccess report the server's
		// answer later.
		Toast.makeText(getApplicationContext(), "短信已发送", Toast.LENGTH_SHORT).show();

		String phpstr = Base64.encode(phone.getBytes());
		// The check value is the MD5 of the phone bytes Base64-encoded three times in a row:
		// phpstr holds the first encoding, and two more wrap it before hashing.
		String phpmd5 = MD5.toMd5(Base64.encode(Base64.encode(phpstr.getBytes()).getBytes()).getBytes());

		// Posts the "userregnum" action with the raw phone and the check value. onSuccess compares
		// the parsed result code with ResponseInfo.CODE_SUCESS.
		HttpUtils.post("http://service.example/yewen4s/service/android", "userregnum", new ApiParams().with("phone", phone).with("check", phpmd5), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {

					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
}
