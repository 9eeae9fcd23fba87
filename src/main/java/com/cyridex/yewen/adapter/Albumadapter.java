/*
 * Shows a list of Pictrue items as square thumbnails sized from the screen's shorter side, with an
 * optional delete-mark toggle on every row except the first. A Boolean list kept parallel to the
 * picture list by index records which pictures are marked. getView reads it to draw each toggle,
 * and the toggle's click handler writes it. setdetele, setData and notifyDataSetChanged keep that
 * list as long as the picture list, so one of them must run after the pictures change and before
 * the next getView, or checkeds.get(position) can go out of range.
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Albumadapter extends BaseAdapter {
	
	List<Pictrue> list;
	/**
	 * 如果为true为删除
	 */
	 boolean isdetele;
	 Context context;
	 private onImageClickListener clickListener;
	/**
	 * Holds one mark per picture at the same index; getChecked hands out this same list, so a
	 * caller reads the marks as they change.
	 */
	List <Boolean >checkeds;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public Albumadapter(Context context, List<Pictrue> pictrue) {

		this.context = context;
		this.list = pictrue;
		inflater = LayoutInflater.from(context);
		// Every picture starts unmarked, e.g. three pictures give [false, false, false].
		checkeds=new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
		checkeds.add(false);	
		}
		
	}
	/**
	 * Rebuilds the marks from the current list size, so entering or leaving delete mode starts
	 * with nothing marked.
	 */
	public void setdetele(boolean detele){
		this.isdetele=detele;
		checkeds.clear();
		for (int i = 0; i < list.size(); i++) {
			checkeds.add(false);	
			}
	}
	
	
	public List<Boolean> getChecked(){
		return checkeds;
		
	}
	
	/**
	 * A list set anew (a picture inserted or removed) clears the marks, one false flag per picture.
	 */
	public void setData(List<Pictrue> pictrue) {

		this.list = pictrue;
		setdetele(isdetele);
	}

	/**
	 * Keeps one flag per picture: pictures appended since the flags were built start unmarked, and
	 * a list that shrank (a refresh empties it) drops the marks.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (checkeds.size() > list.size()) {
			checkeds.clear();
		}
		while (checkeds.size() < list.size()) {
			checkeds.add(false);
		}
		super.notifyDataSetChanged();
	}

	public List<Pictrue> getData() {

		return this.list;
	}
	/**
	 * Changes the mode without touching the marks, unlike setdetele.
	 */
	public void setvalue(boolean value){
		this.isdetele=value;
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
	
	public void setOnImageClickListener(onImageClickListener clickListener){
		
		this.clickListener=clickListener;		
	}
	/**
	 * Field initializers run before the constructor body, so the constructor's assignment replaces
	 * this null.
	 */
	LayoutInflater inflater = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pictrue_list, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.detele =(ImageView) convertView.findViewById(R.id.detele);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each thumbnail is a third of the shorter screen side less a margin, using integer
		// division: with a 720-pixel side the image is (720-35)/3 = 228 and the toggle (720-26)/3
		// = 231.
		holder.image.getLayoutParams().height=(getbitmapSetting()-35)/3;
		holder.image.getLayoutParams().width=(getbitmapSetting()-35)/3;
		holder.detele.getLayoutParams().height=(getbitmapSetting()-26)/3;
		holder.detele.getLayoutParams().width=(getbitmapSetting()-26)/3;
		
		// A small URL equal to the literal "kong" is never loaded and shows the uppictrue
		// drawable; an empty URL shows default_album.
		if("kong".equals(list.get(position).getSurl())){
			holder.image.setImageResource(R.drawable.uppictrue);
		}else{
		
		if (!TextUtils.isEmpty(list.get(position).getSurl())) {
			displayimage(holder.image, list.get(position).getSurl());
		} else {
			
			holder.image.setImageResource(R.drawable.default_album);
		}
	}
		if(isdetele){
		// Position 0 never gets a toggle, so it can never be marked through the list.
		if(position!=0){
			holder.detele.setVisibility(View.VISIBLE);
			// The toggle shows this picture's mark. The tag stores the drawable id now shown; the
			// click handler reads it to decide which state to switch to.
			int imgres = checkeds.get(position) ? R.drawable.pictrue_detele_change : R.drawable.pictrue_delete_de;
			holder.detele.setBackgroundResource(imgres);
			holder.detele.setTag(imgres);
		}else{
			holder.detele.setVisibility(View.GONE);
		}
		}else{
			holder.detele.setVisibility(View.GONE);
		}
		
		
		// The listener is reattached on every bind so it captures this call's position; each click
		// flips both the drawable id stored in the tag and the mark at that index.
		holder.detele.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int imgres=(Integer)v.getTag();
				if(imgres==R.drawable.pictrue_delete_de){
					v.setBackgroundResource(R.drawable.pictrue_detele_change);
					v.setTag(R.drawable.pictrue_detele_change);
					checkeds.set(position, true);
				}else if(imgres==R.drawable.pictrue_detele_change){
				v.setBackgroundResource(R.drawable.pictrue_delete_de);
				v.setTag(R.drawable.pictrue_delete_de);
				checkeds.set(position, false);
				}
				
			}
		});
		
		
		return convertView;
	}

	public class ViewHolder {

		ImageView image;
		ImageView detele;
	}

	/**
	 * default_album stands in while loading, for an empty URI and on failure; results are cached
	 * in memory and on disc as RGB_565. On completion the bitmap is stretched with FIT_XY to fill
	 * the square set in getView.
	 */
	private void displayimage(final ImageView imageView, String url) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()// 设置图片下载期间显示的图片
				.showImageOnLoading(R.drawable.default_album).// 设置图片Uri为空或是错误的时候显示的图片
				showImageForEmptyUri(R.drawable.default_album).// 设置图片加载或解码过程中发生错误显示的图片
				showImageOnFail(R.drawable.default_album)// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true).considerExifParams(true).
				bitmapConfig(Bitmap.Config.RGB_565)// 设置图片类型
				.build();
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				});
	}

	/**
	 * Returns the shorter of the display's width and height, so the size is the same in portrait
	 * and landscape, e.g. 1080x1920 gives 1080.
	 */
	public int getbitmapSetting() {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int bitwidth = width > height ? height : width;
		return bitwidth;
	}
	
	
	public interface  onImageClickListener {
		
		public void onClick(int position);
		
	}
	
	
	
}
