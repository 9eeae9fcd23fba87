/*
 * Shows each UserInfo as a grid tile with an avatar, a name and a level icon. Each avatar is a
 * square one third the size of the screen's shorter side. Images load through the inherited
 * displayimage with DisplayImageOptions built on each call, which fall back to default drawables.
 * An empty URL sets the default drawable directly and starts no load. Tapping a tile sends the
 * user's id to the listener set with setOnImageClickListener. The tap is ignored when the id is
 * empty or no listener is set.
 */
package com.cyridex.yewen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.cyridex.yewen.R;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.StringUtils;

import java.util.List;

public class FansContributionAdapter extends BaseObjectListAdapter {

	private onImageClickListener clickListener;

	public FansContributionAdapter(Context context,
			List<UserInfo> userInfos) {
		super(context, userInfos);
	}

	public void setOnImageClickListener(onImageClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final UserInfo info = (UserInfo) getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.rank_grid_item, null);
			holder.rank_new_head = (ImageView) convertView.findViewById(R.id.rank_new_head);
			holder.rank_new_name = (TextView) convertView.findViewById(R.id.rank_new_name);
			holder.rank_new_level = (ImageView) convertView.findViewById(R.id.level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Sizing runs on every bind and edits the layout params in place. For example, on a
		// 1080x1920 display getbitmapSetting gives 1080, so both sides become 360 pixels.
		holder.rank_new_head.getLayoutParams().height = getbitmapSetting() / 3;
		holder.rank_new_head.getLayoutParams().width = getbitmapSetting() / 3;

		// An empty name is set explicitly, so a recycled tile never keeps the previous user's
		// name.
		if (StringUtils.isEmpty(info.getUsername())) {
			holder.rank_new_name.setText("");
		} else {
			holder.rank_new_name.setText(info.getUsername());
		}
		if (StringUtils.isEmpty(info.getAvatarsurl())) {
			holder.rank_new_head.setImageResource(R.drawable.default_header);
		} else {
			displayimage(holder.rank_new_head, info.getAvatarsurl(),
					getHeadOptions());
		}

		if (StringUtils.isEmpty(info.getIconed())) {
			holder.rank_new_level
					.setImageResource(R.drawable.default_star_level);
		} else {
			displayimage(holder.rank_new_level, info.getIconed(), getLevelOptions());
		}

		// The listener captures this bind's info, so a recycled tile reports the user it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info == null
						|| StringUtils.isEmpty(info.getUserid())
						|| clickListener == null)
					return;
				clickListener.onClick(info.getUserid());
			}
		});

		return convertView;
	}


	public class ViewHolder {
		ImageView rank_new_head;
		ImageView rank_new_level;
		TextView rank_new_name;
	}
	
	/**
	 * Returns the shorter of the display's width and height in pixels, so the result is the same
	 * in portrait and landscape; for example 720x1280 gives 720.
	 */
	public int getbitmapSetting() {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		return width > height ? height : width;
	}
	
	/**
	 * 头像设置
	 */
	private DisplayImageOptions getHeadOptions() {
		// Built anew on each call. default_header is shown while loading, for an empty URI and on
		// failure. Images are cached in memory and on disk and decoded as RGB_565, which has no
		// alpha and uses two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_header)
				.showImageForEmptyUri(R.drawable.default_header)
				.showImageOnFail(R.drawable.default_header).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Matches getHeadOptions except that default_star_level stands in for the level icon.
	 */
	private DisplayImageOptions getLevelOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_star_level)
				.showImageForEmptyUri(R.drawable.default_star_level)
				.showImageOnFail(R.drawable.default_star_level).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * Receives the non-empty user id of the tapped tile.
	 */
	public interface onImageClickListener {
		void onClick(String userId);
	}

}
