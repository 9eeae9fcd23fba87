/*
 * Second step of password recovery. It takes the code the user typed and passes it to
 * SendToRegisterEmailActivity under the "verificationCode" extra. A Handler drives a countdown
 * text that repeats every second, from setupWidget until onDestroy removes the callback. The phone
 * number from the first step is read into a field when the screen is set up.
 */
package com.cyridex.yewen.activity.registe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;

public class FindPwdByPhoneTwoActivity extends BaseFragmentActivity implements OnClickListener {

	private TextView time;
	private EditText verification_code;
	private String verificationCode;
	private Button next;

	private String phone;

	/**
	 * Seconds shown in the countdown. runnable decrements it before display, so the first tick
	 * shows 59.
	 */
	private int recLen = 60;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_pwd_by_phone_two);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		((TextView) findViewById(R.id.title)).setText("找回密码");
		verification_code = (EditText) findViewById(R.id.verification_code);
		next = (Button) findViewById(R.id.next);
		time = (TextView) findViewById(R.id.time);
	}

	@Override
	public void setupWidget() {
		phone = getIntent().getStringExtra("phone");
		next.setOnClickListener(this);
		handler.postDelayed(runnable, 1000);// 启动1秒倒计时
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Without this removal, the self-reposting runnable would keep running and keep a
		// reference to this activity after it is destroyed.
		handler.removeCallbacks(runnable);// 停止倒计时
		super.onDestroy();
	}

	/**
	 * Reposts itself every second with no end of its own. It counts 59, 58 … 0, resets to 60 right
	 * after showing 0, and so the next tick shows 59 again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recLen--;
			time.setText("没有收到验证码？" + recLen + "秒后再次发送");
			if (recLen == 0) {
				recLen = 60;
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onClick(View v) {

		verificationCode = verification_code.getText().toString();
		// Only empty input is rejected. Any other text goes straight to the next screen.
		if (verificationCode == null || "".equals(verificationCode)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, SendToRegisterEmailActivity.class);
			intent.putExtra("verificationCode", verificationCode);
			startActivity(intent);
		}
	}

}
