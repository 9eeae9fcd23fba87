/*
 * Lets the user pick a gallery image or take a photo, copies the chosen file to a fixed path built
 * from the userid and flags extras, and returns RESULT_OK. A click starts the gallery or the
 * camera, and the answer arrives in onActivityResult with request code 0 for the gallery and 1 for
 * the camera. cameraPath is kept between those two calls because the camera result is read from
 * the path saved when the camera was launched.
 */
package com.cyridex.yewen.activity.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseActivity;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.TextUtils;

/**
 * 上传图片前选图: 本地图片或拍照, 选中的图片存为 SD 卡根目录下的 userid + flags + ".jpg",
 * 成功返回 RESULT_OK, 取消返回 RESULT_CANCELED
 */
public class UploadeImageActivity extends BaseActivity implements View.OnClickListener {

	private String cameraPath;
	private String imagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploade_image);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		String userid = getIntent().getStringExtra("userid");
		String flags = getIntent().getStringExtra("flags");
		// Missing extras become empty strings, so with neither extra present the target is just
		// .jpg in the external storage root.
		imagePath = Environment.getExternalStorageDirectory() + "/"
				+ (userid == null ? "" : userid) + (flags == null ? "" : flags) + ".jpg";
	}

	@Override
	public void setupWidget() {
		findViewById(R.id.bendi).setOnClickListener(this);
		findViewById(R.id.xiangji).setOnClickListener(this);
		findViewById(R.id.quxiao).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bendi:
			ImageUtils.selectPic(this);
			break;
		case R.id.xiangji:
			cameraPath = ImageUtils.takePic(this);
			break;
		case R.id.quxiao:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled gallery or camera returns quietly, and this screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		// data is checked only for the gallery case; the camera case uses cameraPath instead.
		if (requestCode == 0 && data != null) {
			path = ImageUtils.getAbsoluteImagePath(this, data.getData());
		} else if (requestCode == 1) {
			path = cameraPath;
		}
		// With no path, e.g. a gallery URI that cannot be resolved, the screen stays open and
		// shows no message.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// The result carries no data, so the caller finds the image at the path it passed in.
		if (FileUtils.copyFile(path, imagePath)) {
			setResult(RESULT_OK);
			finish();
		} else {
			UiHelper.show("图片保存失败");
		}
	}
}
