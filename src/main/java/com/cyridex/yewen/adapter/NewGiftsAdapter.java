/*
 * Shows each GiftRecord as a received-gift row: the sender's avatar and name, a formatted time,
 * the gift's name, icon and price with unit, and the intimacy and charm it added. The sender may
 * be null. The row then shows an empty name and the default avatar, and ignores head taps. A head
 * tap passes the sender's id as a string to the listener set with setonHeadClickListener. Each
 * empty field gets a default drawable or placeholder text.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.GiftRecord;
import com.cyridex.yewen.model.Sender;
import com.cyridex.yewen.utils.DateUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

public class NewGiftsAdapter extends BaseObjectListAdapter {

	private onHeadClickListener headClickListener;
	
	public NewGiftsAdapter(Context context, List<GiftRecord> giftRecords) {
		super(context, giftRecords);
	}

	public void setonHeadClickListener(onHeadClickListener onheadClickListener){
		this.headClickListener = onheadClickListener;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Both are final so the head click listener below can capture this bind's record and
		// sender.
		final GiftRecord giftRecord = (GiftRecord) getItem(position);
		final Sender userInfo = giftRecord.getSender();
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gift_new_list_item, null);
			holder.user_head_image = (ImageView) convertView
					.findViewById(R.id.user_head_image);
			holder.give_gift_username = (TextView) convertView
					.findViewById(R.id.give_gift_username);
			holder.give_gift_time = (TextView) convertView
					.findViewById(R.id.give_gift_time);
			holder.gift_image = (ImageView) convertView
					.findViewById(R.id.gift_image);
			holder.give_gift_name = (TextView) convertView
					.findViewById(R.id.give_gift_name);
			holder.give_gift_price = (TextView) convertView
					.findViewById(R.id.give_gift_price);
			holder.give_gift_contribution = (TextView) convertView
					.findViewById(R.id.give_gift_contribution);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name falls back to empty text when the sender is missing or has no name, so a
		// recycled row is always overwritten.
		String username = "";
		if (userInfo != null) {
			username = userInfo.getUsername();
			if (StringUtils.isEmpty(username)) {
				username = "";
			}
		}
		holder.give_gift_username.setText(username);

		String createtime = giftRecord.getCreatetime();
		// An empty time shows placeholder text; any other value is converted by
		// DateUtils.getTime_.
		if (StringUtils.isEmpty(createtime)) {
			createtime = "时间";
		} else {
			createtime = DateUtils.getTime_(createtime);
		}
		holder.give_gift_time.setText(createtime);

		String giftname = giftRecord.getGiftname();
		// An empty gift name is replaced by placeholder text.
		if (StringUtils.isEmpty(giftname)) {
			giftname = "礼物名称";
		}
		holder.give_gift_name.setText(giftname);

		// String.valueOf turns the price into text, which passes through removePointZero before
		// the unit is appended.
		holder.give_gift_price.setText(
				StringUtils.removePointZero(String.valueOf(giftRecord
						.getGiftprice())) + giftRecord.getPriceunit());
		// The gains appear as labelled text. For example, intimacy 5 and charm 3 give "亲密+5
		// ,魅力+3", with a space before the comma.
		holder.give_gift_contribution.setText("亲密+"
				+ giftRecord.getIntimacynum() + " ," + "魅力+"
				+ giftRecord.getCharmnum());
		// Without a sender or avatar URL the default header is set directly and no load is
		// started.
		if (userInfo == null || StringUtils.isEmpty(userInfo.getAvatarsurl())) {
			holder.user_head_image.setImageResource(R.drawable.default_header);
		} else {
			displayimage(holder.user_head_image, userInfo.getAvatarsurl(), getHeadOption());
		}
		
		// The listener is re-attached on each bind and does nothing when no listener is set or the
		// sender is null.
		holder.user_head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(headClickListener != null && userInfo != null){
					headClickListener.onHeadClick(String.valueOf(userInfo.getUserid()));
				}
			}
		});
		// An empty icon URL shows default_gift without a load.
		if (StringUtils.isEmpty(giftRecord.getIcon())) {
			holder.gift_image.setImageResource(R.drawable.default_gift);
		} else {
			displayimage(holder.gift_image, giftRecord.getIcon(), getGiftOption());
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView user_head_image;
		TextView give_gift_username;
		TextView give_gift_time;
		ImageView gift_image;
		TextView give_gift_name;
		TextView give_gift_price;
		TextView give_gift_contribution;
	}
	
	/**
	 * Built anew on each call, with default_header as the loading, empty-URI and failure image.
	 */
	private DisplayImageOptions getHeadOption(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_header)
		.showImageForEmptyUri(R.drawable.default_header)
		.showImageOnFail(R.drawable.default_header)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * Same settings as getHeadOption, with default_gift as the fallback.
	 */
	private DisplayImageOptions getGiftOption(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_gift)
		.showImageForEmptyUri(R.drawable.default_gift)
		.showImageOnFail(R.drawable.default_gift)
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}
	
	/**
	 * Receives the sender's id, converted with String.valueOf.
	 */
	public interface onHeadClickListener{
		void onHeadClick(String userId);
	}
}
