/*
 * Shows users from a UserInfo list as rows with avatar, name and signature, reusing views through
 * a ViewHolder in the row's tag. Avatars load through the shared ImageLoader singleton, with
 * list_head as every fallback. setData only swaps the list, so the caller has to call
 * notifyDataSetChanged afterwards for the rows to redraw.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;

import java.util.List;

public class AttentionAdapter extends BaseAdapter {

	Context context;
	/**
	 * The field is named List and shadows the type name inside instance code; getCount, getItem
	 * and getView all read it by position.
	 */
	List<UserInfo> List;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public AttentionAdapter(Context context, List<UserInfo> userList) {

		List = userList;
		this.context = context;
	}

	public void setData(List<UserInfo> userList) {

		this.List = userList;
	}

	public List<UserInfo> getData() {

		return this.List;
	}

	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public Object getItem(int position) {
		return List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.attention_list_item, null);

			holder.bean_icon = (ImageView) convertView
					.findViewById(R.id.bean_icon);
			holder.bean_vip = (ImageView) convertView
					.findViewById(R.id.bean_vip);
			holder.bean_name = (TextView) convertView
					.findViewById(R.id.bean_name);
			holder.bean_des = (TextView) convertView
					.findViewById(R.id.bean_des);
			holder.bean_firendattention = (ImageView) convertView
					.findViewById(R.id.bean_firendattention);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Android's TextUtils treats null and zero length as empty, so either case shows list_head
		// without starting a load; each branch logs the position.
		if (TextUtils.isEmpty(List.get(position).getAvatarsurl())) {
			holder.bean_icon.setImageResource(R.drawable.list_head);
			LogUtils.i("默认的" + position);
		} else {
			displayimage(holder.bean_icon, List.get(position).getAvatarsurl());
			LogUtils.i("加载的" + position + List.get(position).getAvatarsurl());
		}
		holder.bean_name.setText(List.get(position).getUsername());
		// Without a signature the row shows the shuoshuo string resource, so a recycled row never
		// keeps the previous user's text.
		if (!TextUtils.isEmpty(List.get(position).getSignature())) {
			holder.bean_des.setText(List.get(position).getSignature());
		} else {
			holder.bean_des.setText(R.string.shuoshuo);
		}

		return convertView;
	}

	/**
	 * Options are built per call with list_head for loading, empty URI and failure, plus memory
	 * and disc caching and RGB_565. The completion callback sets the loaded bitmap on the view
	 * captured here.
	 */
	private void displayimage(final ImageView imageView, String url) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.list_head)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.list_head)
				// 设置图片加载或解码过程中发生错误显示的图片
				.showImageOnFail(R.drawable.list_head)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.considerExifParams(true)
				// 设置图片类型
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
					}
				});
	}

	/**
	 * getView fills only bean_icon, bean_vip, bean_name, bean_des and bean_firendattention.
	 */
	class ViewHolder {
		public ImageView bean_icon;
		public ImageView bean_vip;
		public TextView bean_name;
		public TextView bean_sex;
		public TextView bean_des;
		public ImageView bean_firendattention;
		public Button bean_attention_cancle;

	}

}
