/*
 * Lets the user choose a picture from the gallery or the camera, sends it to ImageFactoryActivity
 * for cropping, and returns the cropped result to its caller. Each button click starts another
 * activity. onActivityResult then dispatches on the request code: gallery and camera results go to
 * crop, while codes 2 and 3 forward the returned Intent as this activity's own OK result.
 */
package com.cyridex.yewen.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cyridex.yewen.R;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;

public class PickImageDialog extends Activity implements View.OnClickListener {

	public static final int RESULT_CODE = 0;
	/**
	 * Set by tack, then saved in onSaveInstanceState and restored in onCreate, because this
	 * activity can be recreated while the camera app is in front and the camera branch reads only
	 * this field, not the returned data.
	 */
	private String cameraPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			cameraPath = savedInstanceState.getString("cameraPath");
		setContentView(R.layout.activity_uploade_image);
		findViewById(R.id.bendi).setOnClickListener(this);
		findViewById(R.id.xiangji).setOnClickListener(this);
		findViewById(R.id.quxiao).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xiangji:
			tack();
			break;
		case R.id.bendi:
			pick();
			break;
		case R.id.quxiao:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// picked from gallery
		case 0:
			if (data != null && resultCode == RESULT_OK && data.getData() != null) {
				Uri uri = data.getData();
				// The content Uri is resolved to a file path because the crop screen reads its
				// image from IMG_PATH.
				String filePath = ImageUtils.getAbsoluteImagePath(this, uri);
				LogUtils.i("Gallery File Path:" + filePath);
				crop(filePath);
			}
			break;
		// taken with camera
		case 1:
			// An empty cameraPath, such as when tack has not run, means the camera result is
			// ignored.
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(cameraPath)) {
				LogUtils.i("Camera File Path:" + cameraPath);
				crop(cameraPath);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK && data != null) {
				LogUtils.i(data.getDataString());
				setResult(RESULT_OK, data);
				this.finish();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK && data != null) {
				setResult(RESULT_OK, data);
				this.finish();
			}
			break;
		}
	}

	private void pick() {
		ImageUtils.selectPic(this);
	}

	private void tack() {
		cameraPath = ImageUtils.takePic(this);
	}

	private void crop(String filePath) {
		Bundle bundle = new Bundle();
		bundle.putString(ImageFactoryActivity.IMG_PATH, filePath);
		bundle.putString(ImageFactoryActivity.TYPE, ImageFactoryActivity.CROP);
		// Crop settings for this flow: a 200-pixel minimum crop size and a fixed aspect ratio.
		bundle.putInt(ImageFactoryActivity.MIN_CROP_PX, 200);
		bundle.putBoolean(ImageFactoryActivity.FIX_ASPECT_RATIO, true);
		ImageUtils.cropPhoto(this, this, bundle);
	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before the activity finishes, so a back press reports
		// RESULT_CANCELED just like the cancel button.
		setResult(RESULT_CANCELED);
		this.finish();
		super.onBackPressed();
	}
}
