/*
 * Lists phone contacts in a swipe list whose rows offer invite and call actions, which here only
 * show a message naming the contact. onCreateView sets the SwipeListView's left offset and a
 * default swipe listener before returning the base view; onActivityCreated hands the layout over
 * and starts the contact query. On completion the result is stored, content is shown, and the
 * adapter is built once with the action listener, then notified.
 */
package com.cyridex.yewen.fragment.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.adapter.ContactPhoneSwipeListViewAdapter;
import com.cyridex.yewen.fragment.BaseProgressFragment;
import com.cyridex.yewen.model.ContactInfo;
import com.cyridex.yewen.support.ContactQuerySupport;
import com.cyridex.yewen.widget.swipelistview.BaseSwipeListViewListener;
import com.cyridex.yewen.widget.swipelistview.SwipeListView;

import java.util.List;

public class PhoneContactSwipeListViewFragment extends BaseProgressFragment {
	private View mContentView;
	private SwipeListView mSwipeListView;
	private List<ContactInfo> mContactInfos;
	private ContactPhoneSwipeListViewAdapter mContactAdapter;
	
	public static PhoneContactSwipeListViewFragment newInstance() {
		PhoneContactSwipeListViewFragment frament = new PhoneContactSwipeListViewFragment();
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.frament_phone_contact_swipelistview, null);
        mSwipeListView = (SwipeListView) mContentView.findViewById(R.id.contact_phone_lv_list);
        // Screen width minus twice the slidingmenu_offset dimension in pixels: with a 1080 px
        // screen and a 60 px dimension, 1080 - 120 = 960.
        mSwipeListView.setOffsetLeft(mScreenWidth - getResources().getDimension(R.dimen.slidingmenu_offset) * 2);
        // The base swipe listener is used as is, with nothing overridden.
        mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		getPhoneContact();
	}
    
    private void getPhoneContact() {
		// A new query object per call; the final local lets the callback read the result back from
		// it.
		final ContactQuerySupport support = new ContactQuerySupport();
		support.setContactQueryListener(new ContactQuerySupport.ContactQueryListener() {
			@Override
			public void queryComplete() {
				mContactInfos = support.getContactInfos();
				
				setContentShown(true);
				
				refreshAdapter();
			}
		});
		support.getContacts(getActivity().getContentResolver());
	}
    
    private void refreshAdapter() {
		if (mContactAdapter == null) {
			// Built once over the first query's list and given the swipe view; the action listener
			// is attached before the adapter reaches the list.
			mContactAdapter = new ContactPhoneSwipeListViewAdapter(getActivity(), mContactInfos, mSwipeListView);
			mContactAdapter.setSwipeListViewActionListener(mSwipeListViewActionListener);
			mSwipeListView.setAdapter(mContactAdapter);
		}
		mContactAdapter.notifyDataSetChanged();
		if (mContactAdapter.getCount() <= 0) {
			setContentEmpty(true);
			setEmptyText("No Data");
		}
	}
    
	/**
	 * Each action looks its position up in mContactInfos and only shows a message with that
	 * contact's display name; nothing is sent or dialled.
	 */
	ContactPhoneSwipeListViewAdapter.SwipeListViewActionListener mSwipeListViewActionListener = new ContactPhoneSwipeListViewAdapter.SwipeListViewActionListener() {
		@Override
		public void invite(int position) {
			ContactInfo item = mContactInfos.get(position);
			UiHelper.show("您邀请了" + item.getDisplayName());
		}
		
		@Override
		public void call(int position) {
			ContactInfo item = mContactInfos.get(position);
			UiHelper.show("您要给" + item.getDisplayName() + "打电话~~");
		}
	};
}
