/*
 * Binds ContactInfo items to swipeable rows that reveal invite and call buttons. Each button click
 * is passed by position to an optional SwipeListViewActionListener and then closes any opened rows
 * in the SwipeListView, if one was given. Either collaborator may be null, and its step is then
 * skipped. The two-argument constructor never sets the list view.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.ContactInfo;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;
import com.cyridex.yewen.widget.swipelistview.SwipeListView;

import java.util.List;

public class ContactPhoneSwipeListViewAdapter extends BaseObjectListAdapter {

	private SwipeListView mListView;
	private SwipeListViewActionListener mListener;

	/**
	 * May be set at any time, since the click handlers read the field when clicked, not when
	 * bound.
	 */
	public void setSwipeListViewActionListener(
			SwipeListViewActionListener listener) {
		mListener = listener;
	}

	public ContactPhoneSwipeListViewAdapter(Context context,
			List<? extends EntityInfo> datas) {
		super(context, datas);
	}

	public ContactPhoneSwipeListViewAdapter(Context context,
			List<? extends EntityInfo> datas, SwipeListView listView) {
		super(context, datas);
		this.mListView = listView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.contact_phone_list_item_swipelistview, null);

			holder.back = (LinearLayout) convertView.findViewById(R.id.back);
			holder.invite = (ImageButton) convertView
					.findViewById(R.id.phone_contact_invite);
			holder.call = (ImageButton) convertView
					.findViewById(R.id.phone_contact_call);
			holder.face = (RoundedImageView) convertView
					.findViewById(R.id.phone_contact_face);
			holder.name = (TextView) convertView
					.findViewById(R.id.phone_contact_name);
			holder.phone = (TextView) convertView
					.findViewById(R.id.phone_contact_phone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactInfo cInfo = (ContactInfo) getItem(position);
		holder.name.setText(cInfo.getDisplayName());
		holder.phone.setText(cInfo.getPhoneNum());

		// New listeners are attached on each bind so a recycled row reports the position it now
		// shows, e.g. a row reused for item 5 calls invite(5).
		holder.invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.invite(position);
				}
				// Closing happens after the callback has run, and also when no listener is set.
				if (null != mListView)
					mListView.closeOpenedItems();
			}
		});

		holder.call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != mListener) {
					mListener.call(position);
				}
				if (null != mListView)
					mListView.closeOpenedItems();
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout back;
		ImageButton invite;
		ImageButton call;

		RoundedImageView face;
		TextView name;
		TextView phone;
	}

	/**
	 * Receives the adapter position of the row whose invite or call button was tapped.
	 */
	public interface SwipeListViewActionListener {
		void invite(int position);

		void call(int position);
	}
}
