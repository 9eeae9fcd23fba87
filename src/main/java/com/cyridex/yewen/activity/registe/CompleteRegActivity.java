/*
 * Final sign-up screen: the back button and the sign-in button share one onClick, and any click
 * closes this screen.
 */
package com.cyridex.yewen.activity.registe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;

/**
 * 注册完成, 去登录
 */
public class CompleteRegActivity extends BaseFragmentActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_complete_reg);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		((TextView) findViewById(R.id.title)).setText("帐户注册");
	}

	@Override
	public void setupWidget() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.complete_signin).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the sign-in button opens SignInActivity; back falls through straight to finish.
		if (v.getId() == R.id.complete_signin) {
			startActivity(new Intent(this, SignInActivity.class));
		}
		finish();
	}
}
