/*
 * Binds GiftInfo items to gift_all_list_item rows, reusing each row's views through a ViewHolder
 * kept in the view's tag. Each row shows the gift's name, its charm and integral bonuses, and its
 * total with a unit. The icon is loaded through the base adapter's displayimage using
 * gift-specific placeholder images.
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
import com.cyridex.yewen.model.GiftInfo;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

public class AllGiftsAdapter extends BaseObjectListAdapter {

	public AllGiftsAdapter(Context context, List<GiftInfo> myGifts) {
		super(context, myGifts);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gift_all_list_item, null);
			holder.gift_image = (ImageView) convertView
					.findViewById(R.id.gift_image);
			holder.gift_name = (TextView) convertView
					.findViewById(R.id.gift_name);
			holder.gift_charm = (TextView) convertView
					.findViewById(R.id.gift_charm);
			holder.gift_integral_value = (TextView) convertView
					.findViewById(R.id.gift_integral_value);
			holder.give_gift_num = (TextView) convertView
					.findViewById(R.id.give_gift_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GiftInfo giftInfo = (GiftInfo) getItem(position);
		// Concatenating with an empty string turns the name into text, so a null name appears as
		// the text null.
		holder.gift_name.setText("" + giftInfo.getName());
		holder.gift_charm.setText("魅力+" + giftInfo.getCharmnum());
		holder.gift_integral_value.setText("积分+" + giftInfo.getIntegral());
		String unit = giftInfo.getUnit();
		// A missing unit falls back to 个, so a total of 3 with no unit reads 3个.
		if (StringUtils.isEmpty(unit)) {
			unit = "个";
		}
		holder.give_gift_num.setText(giftInfo.getTotal() + unit);
		// An empty icon URL shows default_star_level directly; otherwise default_gift stands in
		// while loading or on failure.
		if (StringUtils.isEmpty(giftInfo.getIcon())) {
			holder.gift_image.setImageResource(R.drawable.default_star_level);
		} else {
			displayimage(holder.gift_image, giftInfo.getIcon(),
					getGiftOptions());
		}
		return convertView;
	}

	/**
	 * Builds new options on each call: default_gift for loading, empty URI and failure, memory and
	 * disc caching, and RGB_565 bitmaps.
	 */
	private DisplayImageOptions getGiftOptions() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.default_gift).// 设置图片Uri为空或是错误的时候显示的图片
				showImageForEmptyUri(R.drawable.default_gift).// 设置图片加载或解码过程中发生错误显示的图片
				showImageOnFail(R.drawable.default_gift)// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true).considerExifParams(true).
				bitmapConfig(Bitmap.Config.RGB_565)// 设置图片类型
				.build();
		return options;
	}

	public class ViewHolder {
		public ImageView gift_image;
		public TextView gift_name;
		public TextView gift_charm;
		public TextView gift_integral_value;
		public TextView give_gift_num;
	}

}
