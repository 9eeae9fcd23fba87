/*
 * Changes the signed-in user's password. onClick checks the three fields in order and hashes the
 * old and new passwords with MD5. updatepassword then posts both hashes with the user's login
 * name. The hashes travel through the old and xin fields, which the callback reads after the
 * request returns. When the server answers with ResponseInfo.CODE_SUCESS, the new hash is handed
 * to AccountManager for the current user.
 */
package com.cyridex.yewen.activity.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.MD5;

import org.apache.http.Header;

public class PasswordSet extends BaseFragmentActivity implements
		View.OnClickListener {
	TextView title;
	Button update;
	EditText old_passwords;
	EditText new_passwords;
	EditText confrim_passwords;
	ImageView back;
	private ProgressDialog mDialog;
	/**
	 * Set only after the login check passes; updatepassword reads the login name from it.
	 */
	UserInfo info;

	String old;
	String xin;
	String confrim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(this);
		} else {
			info = AccountManager.getAccountManager().getUserInfo();
			initWidget();
			setupWidget();
		}

	}

	@Override
	public void initWidget() {
		title = (TextView) findViewById(R.id.title);
		update = (Button) findViewById(R.id.update);
		old_passwords = (EditText) findViewById(R.id.old_passwords);
		new_passwords = (EditText) findViewById(R.id.new_passwords);
		confrim_passwords = (EditText) findViewById(R.id.confrim_passwords);
		back = (ImageView) findViewById(R.id.back);
	}

	@Override
	public void setupWidget() {
		title.setText("修改密码");
		update.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.update:
			// Each failed check shows its message and leaves the switch, so no request is sent.
			// The checks run in this order: empty old password, empty new password, empty
			// confirmation, then mismatch. Only the first failure is reported.
			if (old_passwords.getText().toString().equals("")) {
				// 原始密码没填
				Toast.makeText(
						PasswordSet.this,
						getString(R.string.changepsw_alert_oldpswnull),
						Toast.LENGTH_LONG).show();
				old_passwords.setFocusable(true);
				break;
			}
			if (new_passwords.getText().toString().equals("")) {
				Toast.makeText(
						PasswordSet.this,
						getString(R.string.changepsw_alert_oldnewpswnull),
						Toast.LENGTH_LONG).show();
				new_passwords.setFocusable(true);
				break;
			}
			if (confrim_passwords.getText().toString().equals("")) {
				Toast.makeText(
						PasswordSet.this,
						getString(R.string.changepsw_alert_oldnewpswrepeatnull),
						Toast.LENGTH_LONG).show();
				confrim_passwords.setFocusable(true);
				break;
			}
			// Compares the raw text, so differences in whitespace count as a mismatch.
			if (!confrim_passwords.getText().toString()
					.equals(new_passwords.getText().toString())) {
				Toast.makeText(
						PasswordSet.this,
						getString(R.string.changepsw_alert_pswnotsame),
						Toast.LENGTH_LONG).show();
				confrim_passwords.setFocusable(true);
				break;
			}
			//修改密码
			xin = MD5.toMd5(new_passwords.getText().toString()
					.getBytes());
			old = MD5.toMd5(old_passwords.getText().toString()
					.getBytes());
			
			// Both passwords were hashed from String.getBytes using the platform default charset,
			// so the request carries only hashes along with the login name.
			updatepassword();
			break;
		default:
			break;
		}

	}
	/**修改密码*/
	private void updatepassword(){
		HttpUtils.post("https://app.example/service/android", "userchangepsw", new ApiParams()
				.with("phone",info.getLoginname())
				.with("oldPsw", old)
				.with("newPsw", xin), new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The result code decides only whether the stored password is updated; the
					// fields are cleared and the message is shown for every code.
					final int what = EntityUtils.getResCode(responseBody);
					LogUtils.i("Success"+ what);
					if (what == ResponseInfo.CODE_SUCESS)
						AccountManager.getAccountManager().setPassword(info, xin);
					old_passwords.setText("");
					new_passwords.setText("");
					confrim_passwords.setText("");
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Failure leaves stored credentials untouched; it only logs the code and shows
					// the server message parsed from the body.
					final int what=EntityUtils.getResCode(responseBody);
					LogUtils.i("Failure"+ what);
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}});
	}

}
