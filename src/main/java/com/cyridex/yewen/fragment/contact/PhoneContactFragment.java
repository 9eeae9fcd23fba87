/*
 * Lists the device's phone contacts and starts a call to the one tapped. onActivityCreated hands
 * the inflated layout to the base class, wires the item click, then starts a contact query whose
 * completion callback stores the result, shows the content and builds or refreshes the adapter. A
 * tap reads the contact from the adapter and either shows a message when it has no number or
 * passes a bundle of caller details to CallManager.
 */
package com.cyridex.yewen.fragment.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.adapter.ContactPhoneAdapter;
import com.cyridex.yewen.fragment.BaseProgressFragment;
import com.cyridex.yewen.model.ContactInfo;
import com.cyridex.yewen.support.ContactQuerySupport;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CallManager;

import java.util.List;

public class PhoneContactFragment extends BaseProgressFragment {
	private View mContentView;
	private ListView mListView;
	/**
	 * Null until the query completes; assigned from the query result, not filled in place.
	 */
	private List<ContactInfo> mContactInfos;
	private ContactPhoneAdapter mContactAdapter;

	public static PhoneContactFragment newInstance() {
		PhoneContactFragment frament = new PhoneContactFragment();
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.frament_phone_contact, null);
		mListView = (ListView) mContentView
				.findViewById(R.id.contact_phone_lv_list);
		return super
				.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Clicks only reach rows the adapter supplied, so mContactAdapter is set by the
				// time this runs.
				ContactInfo contactInfo = (ContactInfo) mContactAdapter.getItem(arg2);
				startCall(contactInfo);
			}});
		getPhoneContact();
	}
	
	private void startCall(ContactInfo contactInfo) {
		String phoneNum = contactInfo.getPhoneNum();
		String userName = contactInfo.getDisplayName();

		// An empty number stops here with a message; only a non-empty number reaches CallManager.
		if (TextUtils.isEmpty(phoneNum)) {
			UiHelper.show("请输入正确的手机号!");
		} else {
			// Carries the contact's name and its number as returned by StringUtils.checkPhoneNum;
			// the id, profile URL and VoIP entries are sent as empty strings.
			Bundle extras = new Bundle();
			extras.putString("userId", "");
			extras.putString("userNickName", userName);
			extras.putString("userPhone", StringUtils.checkPhoneNum(phoneNum));
			extras.putString("userProfileUrl", "");
			extras.putString("userVoIP", "");
			CallManager.startCallAuto(getActivity(),
					"contact", extras);
		}
	}

	private void getPhoneContact() {
		// A new query object per call; the listener reads the result back from this same object,
		// so the local is final for the anonymous class to capture.
		final ContactQuerySupport support = new ContactQuerySupport();
		support.setContactQueryListener(new ContactQuerySupport.ContactQueryListener() {
			@Override
			public void queryComplete() {
				mContactInfos = support.getContactInfos();

				setContentShown(true);

				refreshAdapter();
			}
		});
		// The listener is set before this call, so a completion reported during it still reaches
		// the callback.
		support.getContacts(getActivity().getContentResolver());
	}
	
	private void refreshAdapter() {
		// The adapter is created once, over the list from the first completed query.
		if (mContactAdapter == null) {
			mContactAdapter = new ContactPhoneAdapter(getActivity(), mContactInfos);
			mListView.setAdapter(mContactAdapter);
		}
		mContactAdapter.notifyDataSetChanged();
		// No rows brings up the empty view with its text but, unlike the app list, no refresh
		// action.
		if (mContactAdapter.getCount() <= 0) {
			setContentEmpty(true);
			setEmptyText("无联系人");
		}
	}
}
