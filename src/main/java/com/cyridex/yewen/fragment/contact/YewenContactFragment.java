/*
 * Shows the signed-in user's contacts from the service a page at a time, and calls one when its
 * row's call action fires. obtainData posts the user id, page index and page size; a reply with
 * the success code has its list added to mContactInfos, and every reply, successful or failed,
 * then runs refreshAdapter. refreshAdapter shows the content, builds the adapter once with the
 * call listener, and falls back to the empty view when there are no rows. refresh() runs
 * obtainData again, which asks for the following page.
 */
package com.cyridex.yewen.fragment.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.adapter.ContactYewenAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseProgressFragment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CallManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class YewenContactFragment extends BaseProgressFragment {
	private View mContentView;
	private ListView mContactListView;
	/**
	 * Accumulates every page received; entries are only ever appended.
	 */
	private List<UserInfo> mContactInfos = new ArrayList<UserInfo>();
	private ContactYewenAdapter mContactAdapter;
	/**
	 * Next page to ask for, starting at 1.
	 */
	private int pageIndex = 1;
	private int pageCount = 10;
	
	public static YewenContactFragment newInstance() {
		YewenContactFragment frament = new YewenContactFragment();
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.frament_yewen_contact, null);
		mContactListView = (ListView) mContentView
				.findViewById(R.id.contact_yewen_lv_list);
		return super
				.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		obtainData();
	}

	private void obtainData() {
		// Post-increment: the request carries the current index, say 1, and the field becomes 2
		// before any reply arrives.
		HttpUtils.post(
				"http://service.example/yewen4s/service/android3",
				"usercontacts",
				new ApiParams()
						.with("userid", AccountManager.getAccountManager().getUserId())
						.with("pageindex", String.valueOf(pageIndex++))
						.with("pagecount", String.valueOf(pageCount)),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int code = EntityUtils
								.getResCode(responseBody);
						// Only the success result code lets the body be parsed as a list; any
						// other code adds nothing but still refreshes.
						if (code == ResponseInfo.CODE_SUCESS) {
							List<UserInfo> userInfos = (List<UserInfo>) EntityUtils
									.analyzeDataToList(
											responseBody,
											new TypeToken<List<UserInfo>>() {}
													.getType());

							// A null or empty page leaves the list as it was.
							if (null != userInfos && !userInfos.isEmpty()) {
								mContactInfos.addAll(userInfos);
							}
						}

						// Runs on every success reply, so the loading state ends even when nothing
						// was added.
						refreshAdapter();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						refreshAdapter();
					}
				});
	}

	private void refreshAdapter() {
		setContentShown(true);
		if (mContactAdapter == null) {
			mContactAdapter = new ContactYewenAdapter(getActivity(),
					mContactInfos);
			// The call listener is attached before the adapter is set on the list.
			mContactAdapter.setCallActionListener(mActionListener);
			mContactListView.setAdapter(mContactAdapter);
		}
		mContactAdapter.notifyDataSetChanged();
		// Zero rows after any reply shows the empty view with its text.
		if (mContactAdapter.getCount() <= 0) {
			setContentEmpty(true);
			setEmptyText("还没有联系人");
		}
	}
	
	ContactYewenAdapter.CallActionListener mActionListener = new ContactYewenAdapter.CallActionListener() {
		@Override
		public void call(int position) {
			// The position indexes mContactInfos directly.
			UserInfo mInfo = mContactInfos.get(position);
			String phone = mInfo.getPhonenumber();
			// A contact with no phone number gets a message and no call; otherwise CallManager
			// receives the id, name, number, avatar URL and VoIP id.
			if (TextUtils.isEmpty(phone)) {
				UiHelper.show("没绑定手机号");
			} else {
				CallManager.startCall(getActivity(), mInfo.getUserid(), mInfo.getUsername(), mInfo.getPhonenumber(), mInfo.getAvatarsurl(), mInfo.getVoipid());
			}
		}
	};
	
	@Override
	public void refresh() {
		obtainData();
	}
}
