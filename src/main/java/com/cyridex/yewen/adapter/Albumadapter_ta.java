/*
 * Grid adapter over a list of Pictrue items that shows each item's surl as a square thumbnail one
 * third as wide as the screen's short side. Rows are recycled through the ImageView stored as the
 * view tag. Every bind attaches a fresh click listener that reports the position to the optional
 * onImageClickListener. The list is held by reference, so changes to it show after
 * notifyDataSetChanged.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.utils.TextUtils;

import java.util.List;

/**
 * 他人相册的图片网格，只浏览，没有上传和删除
 */
public class Albumadapter_ta extends BaseAdapter {

	private Context context;
	/**
	 * Held, not copied; getCount and getView read it directly.
	 */
	private List<Pictrue> list;
	private LayoutInflater inflater;
	private onImageClickListener clickListener;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One options object for every cell: the default album picture shows while loading, for empty
	 * urls and on failure, and RGB_565 uses half the memory per pixel of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_album)
			.showImageForEmptyUri(R.drawable.default_album)
			.showImageOnFail(R.drawable.default_album)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public Albumadapter_ta(Context context, List<Pictrue> pictrue) {
		this.context = context;
		this.list = pictrue;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnImageClickListener(onImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pictrue_list, null);
			// The shared cell layout has a delete button, which this read-only grid hides.
			convertView.findViewById(R.id.detele).setVisibility(View.GONE);
			image = (ImageView) convertView.findViewById(R.id.image);
			// Three columns share the short side minus 35 pixels, e.g. a 720-pixel short side
			// gives (720 - 35) / 3 = 228 pixels per cell after integer division.
			int size = (getbitmapSetting() - 35) / 3;
			image.getLayoutParams().height = size;
			image.getLayoutParams().width = size;
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Size and scale type are set only when the cell is created; recycled cells keep them.
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		String surl = list.get(position).getSurl();
		// An empty url gets the default picture directly and is not passed to the loader.
		if (!TextUtils.isEmpty(surl)) {
			imageLoader.displayImage(surl, image, options);
		} else {
			image.setImageResource(R.drawable.default_album);
		}
		// The listener is replaced on every bind, so a recycled cell reports its new position.
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When no listener is set, taps are ignored.
				if (clickListener != null)
					clickListener.onClick(position);
			}
		});
		return convertView;
	}

	/**
	 * 屏幕短边的像素数
	 */
	private int getbitmapSetting() {
		// Display width and height follow the current orientation; taking the smaller one gives
		// the same cell size in portrait and landscape.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return width > height ? height : width;
	}

	public interface onImageClickListener {

		public void onClick(int position);

	}

}
