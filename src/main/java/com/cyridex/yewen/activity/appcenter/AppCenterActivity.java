/*
 * Two-page radio-tab screen. The constructor hands its layout, radio group, initially checked pick
 * button and container ids to RadioTabsFragment.
 */
package com.cyridex.yewen.activity.appcenter;

import android.support.v4.app.Fragment;

import com.cyridex.yewen.R;
import com.cyridex.yewen.fragment.RadioTabsFragment;
import com.cyridex.yewen.fragment.appcenter.HotAppFragment;
import com.cyridex.yewen.fragment.appcenter.PickAppFragment;

/**
 * 应用中心: 精选和热门应用
 */
public class AppCenterActivity extends RadioTabsFragment {

	public AppCenterActivity() {
		super(R.layout.fragment_app_center, R.id.app_radiogroup, R.id.app_pick_radiobtn, R.id.app_fragment_container);
	}

	@Override
	protected Fragment newPage(int checkedId) {
		// Any id other than the hot button, including the initially checked pick button, gives the
		// pick page.
		return checkedId == R.id.app_hot_radiobtn ? new HotAppFragment() : new PickAppFragment();
	}
}
