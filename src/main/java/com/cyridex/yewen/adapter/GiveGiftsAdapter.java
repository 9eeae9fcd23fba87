/*
 * Shows each GiftInfo as a gift cell with an icon, a name and a price label. The icon is a square,
 * and both it and the price label's width are a quarter of the screen's shorter side. Only the
 * numeric part of the price is tinted. One options instance, shared by every cell, uses
 * default_gift as the loading, empty-URI and failure image.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.GiftInfo;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

public class GiveGiftsAdapter extends BaseObjectListAdapter {
	
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_gift)
			.showImageForEmptyUri(R.drawable.default_gift)
			.showImageOnFail(R.drawable.default_gift)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	public GiveGiftsAdapter(Context context, List<GiftInfo> giftInfos) {
		super(context, giftInfos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GiftInfo info = (GiftInfo)getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gift_give_list_item, null);
			holder.gift_image = (ImageView)convertView.findViewById(R.id.gift_image);
			holder.gift_name = (TextView)convertView.findViewById(R.id.gift_name);
			holder.gift_price = (TextView)convertView.findViewById(R.id.gift_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// len is the shorter screen side. For example, 1080 pixels gives 270 pixels for the icon's
		// sides and for the price label's width.
		int len = getbitmapSetting();
		holder.gift_image.getLayoutParams().height = len / 4;
		holder.gift_image.getLayoutParams().width = len / 4;
	
		String priceString;
		// An empty price is shown as zero followed by the unit.
		if(StringUtils.isEmpty(info.getPrice())){
			priceString = "0" + info.getPriceunit();
		}else{
			priceString = StringUtils.removePointZero(info.getPrice()) + info.getPriceunit();
		}
		
		holder.gift_name.setText(info.getName());
		SpannableStringBuilder style = new SpannableStringBuilder(priceString);  
		// The tint runs from index 0 up to the first occurrence of the unit. For example, price
		// "5" with unit "问币" gives "5问币", indexOf returns 1 and only "5" is colored. An empty unit
		// gives index 0 and nothing is colored.
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffef538d")), 0, priceString.indexOf(info.getPriceunit()), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		holder.gift_price.getLayoutParams().width = len / 4;
		holder.gift_price.setText(style);
		displayimage(holder.gift_image, info.getIcon(),options);

		return convertView;
	}
	
	/**
	 * Shorter of the display's width and height in pixels, the base for every size set in getView.
	 */
	public int getbitmapSetting(){
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return width > height ? height : width;
	}

	public class ViewHolder {
		ImageView gift_image;
		TextView gift_name;
		TextView gift_price;		
	}

}
