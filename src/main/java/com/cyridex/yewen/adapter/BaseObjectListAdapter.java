/*
 * Implements the count, item and id methods of BaseAdapter over a list of EntityInfo held by
 * reference. It also offers helpers that bind text and load images through the shared loader, for
 * use by each subclass's getView.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyridex.yewen.model.EntityInfo;

import java.util.List;

/**
 * 实体列表适配器的基类，子类只需实现getView
 */
public abstract class BaseObjectListAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Held, not copied, so changes the caller makes to the same list show after
	 * notifyDataSetChanged.
	 */
	private List<? extends EntityInfo> mDatas;

	public BaseObjectListAdapter(Context context, List<? extends EntityInfo> datas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever its position in the
		// list changes.
		return position;
	}

	public List<? extends EntityInfo> getDatas() {
		return mDatas;
	}

	protected void displayimage(ImageView imageView, String url) {
		imageLoader.displayImage(url, imageView);
	}

	/**
	 * Takes explicit display options for placeholders or caching; the two-argument version above
	 * uses the loader's defaults.
	 */
	protected void displayimage(ImageView imageView, String url, DisplayImageOptions options) {
		imageLoader.displayImage(url, imageView, options);
	}

	protected void displayText(TextView textView, String text) {
		textView.setText(text);
	}

}
