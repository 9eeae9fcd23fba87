package com.cyridex.yewen.activity.contact;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.fragment.contact.PhoneContactFragment;
import com.cyridex.yewen.fragment.contact.YewenContactFragment;

/**
 * 我的联系人: 夜问联系人和手机联系人
 */
public class ContactActivity extends BaseFrgment implements RadioGroup.OnCheckedChangeListener {

	private View mContentView;
	private RadioGroup contact_radiogroup;
	private RadioButton contact_yewen_radiobtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_contact_tabs, null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		setupWidget();
	}

	public void initWidget() {
		contact_radiogroup = (RadioGroup) mContentView.findViewById(R.id.contact_radiogroup);
		contact_yewen_radiobtn = (RadioButton) mContentView.findViewById(R.id.contact_yewen_radiobtn);
	}

	public void setupWidget() {
		contact_radiogroup.setOnCheckedChangeListener(this);
		contact_yewen_radiobtn.setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.contact_yewen_radiobtn:
			changeFragment(new YewenContactFragment());
			break;
		case R.id.contact_phone_radiobtn:
			changeFragment(new PhoneContactFragment());
			break;
		}
	}

	private void changeFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.contact_fragment_container, fragment);
		fragmentTransaction.commit();
	}

	/**
	 * 标签和ViewPager联动的适配器, 相册页使用
	 */
	public static class TabsAdapter extends com.cyridex.yewen.adapter.TabsAdapter {

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity, tabHost, pager);
		}
	}
}
