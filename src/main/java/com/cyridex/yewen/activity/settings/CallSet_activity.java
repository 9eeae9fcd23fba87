/*
 * Lets a signed-in user pick exactly one of four call modes. The chosen row shows the open icon
 * and the other three show the off icon. The choice is kept locally through SaveHelpUtil as the
 * mode number in text form, and it is written every time check runs. It reaches the server only
 * when the screen is left by the on-screen back image or the hardware back key. onCreate wires up
 * the views only after the login check passes; otherwise it asks the user to log in.
 */
package com.cyridex.yewen.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.utils.SaveHelpUtil;
import com.cyridex.yewen.utils.StringUtils;

import org.apache.http.Header;

public class CallSet_activity extends BaseFragmentActivity implements
		View.OnClickListener {

	ImageView back;
	TextView title;
	TextView phone_woman,phone_all,phone_man,phone_yewen;

	private Context context = this;
	/**
	 * Assigned only when the login check passes; otherwise it stays empty, and the empty value is
	 * what senddata posts.
	 */
	String userid = "";
	String tag="";
	/**
	 * Mode codes that are stored locally and posted as the tag; CALL_FIREND is the mode bound to
	 * the phone_yewen row.
	 */
	public static final int CALL_ALL=1;
	public static final int CALL_FIREND=2;
	public static final int CALL_MAN=3;
	public static final int CALL_WOMAN=4;
	/**
	 * Mode currently shown; onClick compares against it, so tapping the row that is already
	 * selected does nothing.
	 */
	private int call_tag=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_phone);
		
		
		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(this);
		} else {
			userid = AccountManager.getAccountManager().getUserId();
			initWidget();
			setupWidget();
		}
	}

	@Override
	public void initWidget() {

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		phone_woman=(TextView) findViewById(R.id.phone_woman);
		phone_all=(TextView) findViewById(R.id.phone_all);
		phone_man=(TextView) findViewById(R.id.phone_man);
		phone_yewen=(TextView) findViewById(R.id.phone_yewen);
	}

	@Override
	public void setupWidget() {
		title.setText("通话设置");
		phone_woman.setOnClickListener(this);
		phone_all.setOnClickListener(this);
		phone_man.setOnClickListener(this);
		phone_yewen.setOnClickListener(this);
		back.setOnClickListener(this);
		String temp=SaveHelpUtil.getphone_all(context);
		// A missing stored value selects CALL_ALL. Otherwise the text is parsed with CALL_ALL
		// passed as the fallback. check then writes the result straight back, so the first visit
		// stores "1".
		if(temp!=null){
			call_tag=StringUtils.toInt(temp,CALL_ALL);
		}else{
			call_tag=CALL_ALL;
		}
		check(call_tag);
		
	}
	
	/**
	 * Turns on the icon for type, turns off the icons for the rest, then saves type. A code
	 * outside 1 to 4, such as a stored 7, matches no branch and leaves the icons as they were, but
	 * it is still saved as "7".
	 */
	private void check(int type){
		if(type==CALL_ALL){
			phone_all.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			phone_woman.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_man.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_yewen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
		}else if(type==CALL_FIREND){
			phone_yewen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			phone_all.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_woman.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_man.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
		}else if(type==CALL_MAN){
			phone_man.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
			phone_all.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_woman.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_yewen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
		}else if(type==CALL_WOMAN){
			phone_all.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_yewen.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_man.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.off, 0);
			phone_woman.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.open, 0);
		}
		SaveHelpUtil.setphone_all(context, type+"");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			senddata();
			finish();
			break;
		case R.id.phone_all:
			if(call_tag!=CALL_ALL){
				call_tag=CALL_ALL;
				check(call_tag);
			}
			break;
		case R.id.phone_man:
			if(call_tag!=CALL_MAN){
				call_tag=CALL_MAN;
				check(call_tag);
			}
			break;
		case R.id.phone_woman:
			if(call_tag!=CALL_WOMAN){
				call_tag=CALL_WOMAN;
				check(call_tag);
			}
			break;
		case R.id.phone_yewen:
			if(call_tag!=CALL_FIREND){
				call_tag=CALL_FIREND;
				check(call_tag);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back takes the same send-then-finish path as the back image and consumes the
		// event, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			senddata();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void senddata() {
		// Reads the mode back from storage rather than using call_tag, so the value posted is
		// whatever check last saved.
		tag=SaveHelpUtil.getphone_all(context);
		HttpUtils.post("http://app.example/service/android", "usersetcalled", new ApiParams()
				.with("userid", userid)
				.with("tag", tag)
				,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Both outcomes only show the server's message parsed from the response
						// body; nothing saved locally is rolled back when the request fails.
						UiHelper.show(EntityUtils.getMsg(responseBody));

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UiHelper.show(EntityUtils.getMsg(responseBody));
					}
				});

	}
}
