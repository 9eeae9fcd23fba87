/*
 * Lists each IMConversationInfo as a row with the partner's avatar, an unread badge, the name, a
 * friendly time and the latest message. A multiple-selection flag set with setIsMultipleMode shows
 * or hides each row's checkbox, and each checkbox's state comes from the item's isSelected. The
 * flag is read only in getView, so visible rows change when they are next bound. Avatars load
 * through this class's ImageLoader field with header options. Tapping an avatar that has a user id
 * opens UserSpace for that user.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.model.EntityInfo;
import com.cyridex.yewen.model.IMConversationInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.DateUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.EmoticonsTextView;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

import java.util.List;

public class IMConversationAdapter extends BaseObjectListAdapter {

	private boolean isMultipleMode = false;

	/**
	 * The default header covers loading, an empty URI and a failed load; images are cached in
	 * memory and on disk as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_header)
			.showImageForEmptyUri(R.drawable.default_header)
			.showImageOnFail(R.drawable.default_header).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * The singleton loader used by displayFace.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public IMConversationAdapter(Context context,
			List<? extends EntityInfo> imcs) {
		super(context, imcs);
	}

	public void setIsMultipleMode(boolean isMultiple) {
		this.isMultipleMode = isMultiple;
	}

	public boolean getIsMultipleMode() {
		return isMultipleMode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_im_conversation_item,
					null);
			holder.face = (RoundedImageView) convertView
					.findViewById(R.id.imc_item_iv_face);
			holder.unread = (TextView) convertView
					.findViewById(R.id.imc_item_iv_unread);
			holder.name = (EmoticonsTextView) convertView
					.findViewById(R.id.imc_item_tv_name);
			holder.vip = (ImageView) convertView
					.findViewById(R.id.imc_item_iv_vip);
			holder.time = (TextView) convertView
					.findViewById(R.id.imc_item_tv_time);
			holder.msg = (EmoticonsTextView) convertView
					.findViewById(R.id.imc_item_tv_msg);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.imc_multiple_arrow);
			holder.chBox = (CheckBox) convertView
					.findViewById(R.id.imc_multiple_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both branches set visibility on every bind, so a recycled row always follows the current
		// mode.
		if (isMultipleMode) {
			holder.chBox.setVisibility(View.VISIBLE);
		} else {
			holder.chBox.setVisibility(View.GONE);

		}

		IMConversationInfo imc = (IMConversationInfo) getItem(position);
		UserInfo userInfo = imc.getUser();
		// A missing user is replaced by an empty UserInfo so the getters below can still be called
		// on it.
		if (userInfo == null)
			userInfo = new UserInfo();

		displayFace(holder.face, userInfo.getAvatarsurl());
		// A click listener is attached only when the user id is non-empty.
		handlerFace(holder.face, userInfo.getUserid());
		// Parsed with 0 as the fallback; any count of zero or less hides the badge.
		int unread = StringUtils.toInt(imc.getUnReadNum(), 0);
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(String.valueOf(unread));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		holder.name.setText(userInfo.getUsername());
		String msg = imc.getRecentMessage();
		// a gift message is shown as plain "gift" text
		if (msg.equals("gift000")) {
			msg = "礼物";
		}
		String time = imc.getDateCreated();
		// When the conversation has no creation time, DateUtils.getIMDateCreate supplies one
		// before friendlyTime_ formats it.
		if (TextUtils.isEmpty(time))
			time = DateUtils.getIMDateCreate();
		holder.time.setText(DateUtils.friendlyTime_(time));
		holder.msg.setText(msg);

		// Restored from the model on each bind, so a recycled row does not keep another
		// conversation's tick.
		holder.chBox.setChecked(imc.isSelected());

		return convertView;
	}

	/**
	 * Besides the options' fallbacks, a load that completes without a bitmap puts the default
	 * header back on the view captured here.
	 */
	private void displayFace(final ImageView iv, String url) {
		imageLoader.displayImage(url, iv, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							iv.setImageResource(R.drawable.default_header);
						}
					}
				});
	}

	/**
	 * Opens UserSpace from mContext with the id under UserSpace.VALUE_USER_ID.
	 */
	private void handlerFace(View view, final String userId) {
		if (!TextUtils.isEmpty(userId)) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, UserSpace.class);
					intent.putExtra(UserSpace.VALUE_USER_ID, userId);
					mContext.startActivity(intent);
				}
			});
		}
	}

	private void displayLv(ImageView iv, int value) {
		iv.setImageResource(value);
	}

	public class ViewHolder {
		RoundedImageView face;
		TextView unread;
		EmoticonsTextView name;
		ImageView vip;
		TextView time;
		EmoticonsTextView msg;
		public CheckBox chBox;
		ImageView arrow;
	}
}
