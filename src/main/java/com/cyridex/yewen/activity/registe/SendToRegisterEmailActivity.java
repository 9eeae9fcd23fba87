/*
 * Shows the string passed in the "verificationCode" extra in the email TextView of the
 * activity_findpwd layout. initWidget must run before setupWidget so that the view has been found.
 */
package com.cyridex.yewen.activity.registe;

import android.os.Bundle;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;

public class SendToRegisterEmailActivity extends BaseFragmentActivity {

	private TextView email;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_findpwd);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		email = (TextView) findViewById(R.id.email);
	}

	@Override
	public void setupWidget() {
		String emailString = getIntent().getStringExtra("verificationCode");
		email.setText(emailString);
	}

}
