/*
 * Supplies one page of the emote panel. Each cell is an ImageView showing the drawable that
 * EmoticonsSupport returns for the emote name at that position, and getItem hands back that same
 * name.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyridex.yewen.support.EmoticonsSupport;

import java.util.List;

/**
 * 表情面板一页的适配器，getItem返回表情名
 */
public class EmoteAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mEmotes;
	private int mSize;

	public EmoteAdapter(Context context, List<String> emotes) {
		mContext = context;
		mEmotes = emotes;
		// Cell height is 36 dp converted to pixels and truncated. At density 2.0 that is 72
		// pixels; at 1.5 it is 54.
		mSize = (int) (36 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return mEmotes.size();
	}

	@Override
	public Object getItem(int position) {
		return mEmotes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused with its layout and scale type unchanged, so only the drawable
		// is set for each position.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mSize));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageDrawable(EmoticonsSupport.getEmoteDrawable(mContext, mEmotes.get(position)));
		return imageView;
	}

}
