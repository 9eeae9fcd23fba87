/*
 * Shows the system settings screen as a fragment whose layout holds a title, a back button and one
 * clickable row per setting. Once the host activity exists, initWidget finds the rows in the
 * inflated view and setupWidget sends all their clicks to onClick, which opens the matching screen
 * through jump. Most rows first require a valid signed-in user and open the login screen instead;
 * back closes the host activity.
 */
package com.cyridex.yewen.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.fragment.BaseFrgment;

public class SettingsActivity extends BaseFrgment implements View.OnClickListener{
	ImageView back = null;
	TextView title = null;
	//密码设置
	TextView password = null;
	//谁可以看我
	TextView privacy = null;
	//私信设置
	TextView letter = null;
	//不想遇见
	TextView encounter = null;
	//接电话设置
	TextView call_object,  call_time;
	//版本更新
	TextView update = null;
	//清除缓存
	TextView clear_cache = null;
	//关于我们
	TextView about = null;
	
	
	/**
	 * Root view inflated in onCreateView; initWidget searches it, so it must be set before
	 * onActivityCreated runs, which the fragment lifecycle ensures.
	 */
	private View mContentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
		mContentView =  inflater.inflate(R.layout.activity_set_system, null);
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// initWidget must run before setupWidget, because setupWidget dereferences every field
		// initWidget fills; swapping them would throw a NullPointerException.
		initWidget();
		setupWidget();
	}
	
	
	public void initWidget(){
		back=(ImageView) mContentView.findViewById(R.id.back);
		title=(TextView)mContentView.findViewById(R.id.title);
		password = (TextView) mContentView.findViewById(R.id.password);
		privacy = (TextView) mContentView.findViewById(R.id.privacy);
		letter = (TextView) mContentView.findViewById(R.id.letter);
		encounter = (TextView) mContentView.findViewById(R.id.encounter);
		call_object = (TextView) mContentView.findViewById(R.id.call_object);
		call_time = (TextView) mContentView.findViewById(R.id.call_time);
		update = (TextView) mContentView.findViewById(R.id.update);
		clear_cache = (TextView) mContentView.findViewById(R.id.clear_cache);
		about = (TextView) mContentView.findViewById(R.id.about);
	}
	
	public void setupWidget(){
		title.setText("系统设置");
		back.setOnClickListener(this);
		password.setOnClickListener(this);
		privacy.setOnClickListener(this);
		letter.setOnClickListener(this);
		encounter.setOnClickListener(this);
		call_object.setOnClickListener(this);
		call_time.setOnClickListener(this);
		update.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		about.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through to default and do nothing.
		switch (v.getId()) {
		
		case R.id.call_time:
			// Gated entry: when the current user id fails the account check, the login screen
			// opens instead of the target. Password, privacy, letter, encounter and call_object
			// repeat this pattern.
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
				jump(PhoneTimeActivity.class);
			}
			break;
		// Closes the whole host activity, not just this fragment.
		case R.id.back:
			getActivity().finish();
			break;
		// Not gated here; UpdateActivity runs its own login check in onCreate.
		case R.id.update:
			jump(UpdateActivity.class);
			break;
		case R.id.password:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
				jump(PasswordSet.class);
			}
			break;
		case R.id.privacy:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
				jump(PrivacyActivity.class);
			}
			break;
		case R.id.letter:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
				jump(Privateletter_activity.class);
			}
			break;
		case R.id.encounter:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
				jump(EncounterActivity.class);
			}
			break;
		case R.id.call_object:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(getActivity());
			} else {
				jump(CallSet_activity.class);
			}
			break;
		case R.id.clear_cache:
			Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.about:jump(AboutActivity.class);break;
		default:break;
		}
	}
	

	/**
	 * Builds an explicit intent from the host activity, so it works only while the fragment is
	 * attached.
	 */
	private void jump(Class<?>  classname) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), classname);
		startActivity(intent);
	}

	
}
