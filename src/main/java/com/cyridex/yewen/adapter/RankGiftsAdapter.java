/*
 * Builds the rows of a gift ranking list from UserInfo items held by BaseObjectListAdapter.
 * getView inflates gift_rank_list_item once per new row and caches its five child views in a
 * ViewHolder on the row's tag. It then fills the rank number, name, gift and charm counts, avatar
 * and level icon. Images go through the inherited displayimage with one of two option sets, whose
 * placeholders match the default drawable used when a URL is empty.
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
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

public class RankGiftsAdapter extends BaseObjectListAdapter{

	public RankGiftsAdapter(Context context, List<UserInfo> userInfos) {
		super(context,userInfos);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo userInfo = (UserInfo) getItem(position);
		
		ViewHolder iViewHolder = null;
		if (convertView == null) {
			iViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gift_rank_list_item,null);
			iViewHolder.rank_order= (TextView) convertView.findViewById(R.id.rank_order);
			iViewHolder.user_head_image = (ImageView) convertView.findViewById(R.id.user_head_image);
			iViewHolder.user_name= (TextView) convertView.findViewById(R.id.user_name);
			iViewHolder.rank_charm = (TextView) convertView.findViewById(R.id.rank_charm);
			iViewHolder.rank_score= (ImageView) convertView.findViewById(R.id.rank_score);
			
			convertView.setTag(iViewHolder);
		}
		else {
			iViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Ranks are one-based: position 0 shows "1", position 9 shows "10".
		iViewHolder.rank_order.setText(String.valueOf(position+1));
		if(StringUtils.isEmpty(userInfo.getUsername())){
			// Text is cleared explicitly because a recycled row would otherwise still show the
			// previous user's name.
			iViewHolder.user_name.setText("");
		}
		else {
			iViewHolder.user_name.setText(userInfo.getUsername());
		}
		
		
		iViewHolder.rank_charm.setText("贡献：礼物"+userInfo.getGiftnum()+" 魅力+"+userInfo.getCharmnum());
		
		if(StringUtils.isEmpty(userInfo.getAvatarsurl()))
		{
			// Each image branch sets something on both paths, so a reused row does not keep the
			// last user's avatar or level icon.
			iViewHolder.user_head_image.setImageResource(R.drawable.default_header);
		}
		else {
			displayimage(iViewHolder.user_head_image, userInfo.getAvatarsurl(),getHeadOptions());
		}
		
		if(StringUtils.isEmpty(userInfo.getIconed()))
		{
			iViewHolder.rank_score.setImageResource(R.drawable.default_star_level);
		}
		else {
			
			displayimage(iViewHolder.rank_score, userInfo.getIconed(),getLevelOptions());
		}
		
		return convertView;
	}
	/**
	 * A new options object is built on every call. It uses the default header as the loading,
	 * empty-URI and failure image, turns on memory and disk caching, honours EXIF orientation, and
	 * decodes as RGB_565, which uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions getHeadOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_header)  // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_header)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_header)  // 设置图片加载或解码过程中发生错误显示的图片		
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		return options;
	}
	
	private DisplayImageOptions getLevelOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_star_level)  // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_star_level)  // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_star_level)  // 设置图片加载或解码过程中发生错误显示的图片		
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		return options;
	}

	
	public class ViewHolder {
		TextView rank_order;
		ImageView user_head_image;
		TextView user_name;
		TextView rank_charm;
		ImageView rank_score;
	}
}
