/*
 * Registration step for an SMS code. It shows the phone number passed in the "phone" extra and,
 * once any code has been typed, opens BasicInfoActivity. A runnable tied to the Handler counts
 * seconds down on use_time and reposts itself every second.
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
import com.cyridex.yewen.activity.BaseActivity;
import com.cyridex.yewen.activity.registe.upload.BasicInfoActivity;
import com.cyridex.yewen.utils.StringUtils;

public class VerificationCodeActivity extends BaseActivity implements OnClickListener {
	private TextView user_phone, use_time;
	private String userPhoneString = null;
	private EditText verificationCode;
	private String verificationCodeString;
	private Button next;
	/**
	 * Countdown seconds for runnable. Each tick decrements it before display, and it resets to 60
	 * after reaching 0.
	 */
	private int recLen = 60;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_verification_code);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		user_phone = (TextView) findViewById(R.id.user_phone);
		verificationCode = (EditText) findViewById(R.id.verification_code);
		use_time = (TextView) findViewById(R.id.use_time);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
	}

	@Override
	public void setupWidget() {
		userPhoneString = getIntent().getStringExtra("phone");
		user_phone.setText(userPhoneString);
		((TextView) findViewById(R.id.title)).setText("账户注册");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		verificationCodeString = verificationCode.getText().toString();
		// Only empty input is refused. Any other text moves on to BasicInfoActivity.
		if (StringUtils.isEmpty(verificationCodeString)) {
			Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, BasicInfoActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Each run shows the remaining seconds and reposts itself one second later, with no stop
	 * condition of its own. Starting from 60, it shows 59 down to 0, then 59 again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			recLen--;
			use_time.setText("接收短信大约需要" + recLen + "秒");
			if (recLen == 0) {
				recLen = 60;
			}
			handler.postDelayed(this, 1000);
		}
	};

}
