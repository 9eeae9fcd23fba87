/*
 * Second step of email password recovery: shows the address that FindPwdByEmailOneActivity passed
 * in the "email" extra, with a back button that closes the screen.
 */
package com.cyridex.yewen.activity.registe;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;

public class FindPwdByEmailTwoActivity extends BaseFragmentActivity {

	private String email;
	private TextView relationEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpwd_by_email_two);
		initWidget();
		setupWidget();
	}
	
	@Override
	public void initWidget() {
		relationEmail = (TextView) findViewById(R.id.email);
		// Read in initWidget so that setupWidget, which runs after it, can display it; a missing
		// extra yields null, which TextView shows as empty text.
		email = getIntent().getStringExtra("email");
	}

	@Override
	public void setupWidget() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("找回密码");
		this.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		relationEmail.setText(email);
		
	}
}
