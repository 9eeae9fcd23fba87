/*
 * Binds each item, cast to UserInfo, to a contact row showing avatar, name, member icon, asking
 * price and call time, reusing recycled rows through a tagged ViewHolder. A tap on a row's call
 * area passes that row's position to the CallActionListener set with setCallActionListener. The
 * tap is ignored while no listener is set.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.DateUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.EmoticonsTextView;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class ContactYewenAdapter extends BaseObjectListAdapter{

	/**
	 * Read only when a tap happens, so a listener set after rows are bound still receives taps.
	 */
	private CallActionListener mCallActionListener;

	public void setCallActionListener(CallActionListener l) {
		this.mCallActionListener = l;
	}

	public ContactYewenAdapter(Context context,
			List<? extends EntityInfo> datas) {
		super(context, datas);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// children are looked up once; recycled rows get the same holder back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.contact_yewen_list_item,
					null);
			holder.call = (LinearLayout) convertView
					.findViewById(R.id.yewen_contact_call);
			holder.face = (RoundedImageView) convertView
					.findViewById(R.id.yewen_contact_face);
			holder.name = (EmoticonsTextView) convertView
					.findViewById(R.id.yewen_contact_name);
			holder.lv = (ImageView) convertView.findViewById(R.id.yewen_contact_lv);
			holder.beg = (TextView) convertView
					.findViewById(R.id.yewen_contact_beg);
			holder.quantum = (TextView) convertView
					.findViewById(R.id.yewen_contact_quantum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UserInfo uInfo = (UserInfo) getItem(position);
		// A new listener is attached on every bind, so a recycled row reports the position it now
		// shows, not the one it was built for.
		holder.call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallActionListener != null)
					mCallActionListener.call(position);
			}
		});
		displayFace(holder.face, uInfo.getAvatarsurl());
		displayName(holder.name, uInfo.getUsername());
		displayLv(holder.lv, uInfo.getMembericon());
		
		
		// The price passes through StringUtils.subZeroAndDot before it is placed inside the fixed
		// asking-price text.
		holder.beg.setText("讨要" +StringUtils.subZeroAndDot(uInfo.getPrice()) + "问币");
		holder.quantum.setText(DateUtils.getCallTime(uInfo.getCalltime()));
		return convertView;
	}

	private void displayFace(RoundedImageView imageView, String url) {
		imageLoader.displayImage(url, imageView);
	}

	private void displayName(EmoticonsTextView tv, CharSequence text) {
		tv.setText(text);
	}
	
	/**
	 * The icon is loaded through the inherited displayimage only when lv is non-empty; an empty or
	 * null value clears the view instead.
	 */
	private void displayLv(ImageView iv,String lv){
		if(!TextUtils.isEmpty(lv))
			displayimage(iv,lv);
		else {
			// a recycled row may still show, or be loading, the previous user's icon
			imageLoader.cancelDisplayTask(iv);
			iv.setImageDrawable(null);
		}
	}

	/**
	 * Stored as the row's tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		LinearLayout call;
		RoundedImageView face;
		EmoticonsTextView name;
		ImageView lv;
		TextView beg;
		TextView quantum;
	}

	/**
	 * Receives the adapter position of the tapped call area.
	 */
	public interface CallActionListener {
		void call(int position);
	}
	

}
