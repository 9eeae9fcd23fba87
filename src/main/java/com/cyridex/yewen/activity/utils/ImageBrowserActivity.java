/*
 * Full-screen viewer for one image: remote paths load through the shared image loader, and local
 * files are decoded using the screen size from BaseFragmentActivity.
 */
package com.cyridex.yewen.activity.utils;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.utils.ImageUtils;

/**
 * 全屏查看图片, extras: path_type 为 path_remote 时 file_path 是网络地址, 为 path_local 时是本地文件
 */
public class ImageBrowserActivity extends BaseFragmentActivity {

	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The full-screen flag and the no-title request are both set before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_browser);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		image = (ImageView) findViewById(R.id.image_browser);
	}

	@Override
	public void setupWidget() {
		String path = getIntent().getStringExtra("file_path");
		// Any other path_type, or a missing one, leaves the image view empty.
		if ("path_remote".equals(getIntent().getStringExtra("path_type"))) {
			imageLoader.displayImage(path, image);
		} else if ("path_local".equals(getIntent().getStringExtra("path_type"))) {
			// mScreenWidth and mScreenHeight were set by the base onCreate, which has already run,
			// and are passed as the target size for decoding.
			image.setImageBitmap(ImageUtils.decodeFile(path, mScreenWidth, mScreenHeight));
		}
	}
}
