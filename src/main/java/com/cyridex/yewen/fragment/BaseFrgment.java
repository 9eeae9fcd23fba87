/*
 * Keeps the activity passed to onAttach for subclasses to use; the field is null before the first
 * attach.
 */
package com.cyridex.yewen.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; mActivity is the activity it is attached to.
 */
public class BaseFrgment extends Fragment {

	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
}
