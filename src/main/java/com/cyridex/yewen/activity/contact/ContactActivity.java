/*
 * Two-tab contacts screen built on RadioTabsFragment that starts on the app's own contacts. It
 * also nests a TabsAdapter that only forwards its constructor to the shared adapter.
 */
package com.cyridex.yewen.activity.contact;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.RadioTabsFragment;
import com.cyridex.yewen.fragment.contact.PhoneContactFragment;
import com.cyridex.yewen.fragment.contact.YewenContactFragment;

/**
 * 我的联系人: 夜问联系人和手机联系人
 */
public class ContactActivity extends RadioTabsFragment {

	public ContactActivity() {
		super(R.layout.fragment_contact_tabs, R.id.contact_radiogroup, R.id.contact_yewen_radiobtn, R.id.contact_fragment_container);
	}

	@Override
	protected Fragment newPage(int checkedId) {
		// Only the phone button selects phone contacts; every other id falls back to the app's
		// contacts page.
		return checkedId == R.id.contact_phone_radiobtn ? new PhoneContactFragment() : new YewenContactFragment();
	}

	/**
	 * 标签和ViewPager联动的适配器, 相册页使用
	 */
	public static class TabsAdapter extends com.cyridex.yewen.adapter.TabsAdapter {

		/**
		 * Adds nothing of its own; all behaviour comes from the shared adapter.
		 */
		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity, tabHost, pager);
		}
	}
}
