/*
 * Shows a picture inside a chat message: onInitViews adds an image view to the shared body
 * container, onFillMessage loads a remote URL through the image loader or else decodes a local
 * file, and onClick opens the image browser with the source kind and path recorded by the last
 * fill. Because this onClick replaces the base one, and the base registers this item on the
 * profile picture, taps on the profile picture also open the image browser.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.utils.ImageBrowserActivity;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageMessageItem extends IMessageItem implements View.OnClickListener {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageMessageItem(IMessageInfo msg, Context context) {
		super(msg, context);
	}

	private ImageView mImage;

	private String filePath;
	private String type;

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_image_layout, null);
		mChatMessageContainer.addView(view);
		mImage = (ImageView) view.findViewById(R.id.message_msg_image);
		mImage.setOnClickListener(this);
	}

	/**
	 * Soft-reference cache keyed by local path; it belongs to this item, so hits come only from
	 * repeated fills of the same item.
	 */
	protected HashMap<String, SoftReference<Bitmap>> bmps = new HashMap<String, SoftReference<Bitmap>>();

	@Override
	protected void onFillMessage() {
		// The remote URL wins, and the local path is read only when the URL is empty; type and
		// filePath keep the chosen source for onClick.
		filePath = mMsg.getFileUrl();
		if (!TextUtils.isEmpty(filePath)) {
			type = "path_remote";
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(filePath, mImage, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mImage.setImageBitmap(loadedImage);
						}
					});
		} else {
			filePath = mMsg.getFilePath();
			Bitmap bmp = null;
			if (!TextUtils.isEmpty(filePath)) {
				type = "path_local";
				// If the soft reference has been cleared, bmp comes back null and the image view
				// is left as it is.
				if (bmps.containsKey(filePath)) {
					SoftReference<Bitmap> reference = bmps.get(filePath);
					bmp = reference.get();
				} else {
					bmp = ImageUtils.getBitmapFromFile(filePath);
					bmps.put(filePath, new SoftReference<Bitmap>(bmp));
				}
			}
			if (bmp != null) {
				mImage.setImageBitmap(bmp);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mContext, ImageBrowserActivity.class);
		intent.putExtra("image_type", "image_photo");
		intent.putExtra("path_type", type);
		intent.putExtra("file_path", filePath);
		mContext.startActivity(intent);
	}
}
