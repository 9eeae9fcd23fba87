package com.cyridex.yewen.activity.appcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.fragment.appcenter.HotAppFragment;
import com.cyridex.yewen.fragment.appcenter.PickAppFragment;

/**
 * 应用中心: 精选和热门应用
 */
public class AppCenterActivity extends BaseFrgment implements RadioGroup.OnCheckedChangeListener {

	private View mContentView;
	private RadioGroup app_radiogroup;
	private RadioButton app_pick_radiobtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_app_center, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		setupWidget();
	}

	public void initWidget() {
		app_radiogroup = (RadioGroup) mContentView.findViewById(R.id.app_radiogroup);
		app_pick_radiobtn = (RadioButton) mContentView.findViewById(R.id.app_pick_radiobtn);
	}

	public void setupWidget() {
		app_radiogroup.setOnCheckedChangeListener(this);
		app_pick_radiobtn.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.app_pick_radiobtn:
			changeFragment(new PickAppFragment());
			break;
		case R.id.app_hot_radiobtn:
			changeFragment(new HotAppFragment());
			break;
		}
	}

	private void changeFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.app_fragment_container, fragment);
		fragmentTransaction.commit();
	}
}
