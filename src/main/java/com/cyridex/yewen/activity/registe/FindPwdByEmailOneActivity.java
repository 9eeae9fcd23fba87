/*
 * First step of email password recovery. It checks the typed address with StringUtils.isEmail and,
 * if the check passes, opens FindPwdByEmailTwoActivity with the address in the "email" extra.
 * Otherwise it shows a toast and puts focus back on the field.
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

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.utils.StringUtils;

public class FindPwdByEmailOneActivity extends BaseFragmentActivity implements OnClickListener {

	private EditText relationEmail;
	private Button next;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpwd_by_email_one);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		relationEmail = (EditText) findViewById(R.id.relation_email);
		next = (Button) findViewById(R.id.next);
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
		next.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Only the next button uses this activity as its click listener, so every call here is a
		// submit; the back button has its own listener.
		email = relationEmail.getText().toString();
		if (StringUtils.isEmail(email)) {
			Intent intent = new Intent(this,FindPwdByEmailTwoActivity.class);
			intent.putExtra("email", email);
			startActivity(intent);
		}else {
			// Stays on this screen and keeps the typed text, so the user can correct it.
			Toast.makeText(this, "电子邮箱不正确,请重新填写", Toast.LENGTH_SHORT).show();
			relationEmail.requestFocus();
		}
	}
	
}
