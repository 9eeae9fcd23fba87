/*
 * Binds ContactInfo items to contact_phone_list_item rows, showing each contact's display name and
 * phone number and reusing views through a ViewHolder kept in the row's tag.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.ContactInfo;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class ContactPhoneAdapter extends BaseObjectListAdapter {

	public ContactPhoneAdapter(Context context,
			List<? extends EntityInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_phone_list_item,
					null);

			// The face view is kept in the holder, but getView sets no image on it, so it shows
			// whatever the layout gives it.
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

		// The cast requires every item in the list to be a ContactInfo; getItem comes from
		// BaseObjectListAdapter.
		ContactInfo cInfo = (ContactInfo) getItem(position);
		holder.name.setText(cInfo.getDisplayName());
		holder.phone.setText(cInfo.getPhoneNum());
		return convertView;
	}

	class ViewHolder {
		RoundedImageView face;
		TextView name;
		TextView phone;
	}
}
