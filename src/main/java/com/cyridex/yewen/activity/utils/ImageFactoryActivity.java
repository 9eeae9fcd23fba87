/*
 * Crop screen that loads one image into a CropImageView, lets the user rotate it and drag a crop
 * box, and on confirmation saves the crop and returns its Uri. Callers configure it through intent
 * extras keyed by the public constants. init reads those extras, works out the output path and
 * calls initImageFactory to apply the limits and pick the image source. Cancel, the back key, an
 * illegal crop and the save path all call recycle before finishing. The header's back button only
 * sets RESULT_CANCELED and finishes.
 */
package com.cyridex.yewen.activity.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.HeaderLayout;
import com.cyridex.yewen.widget.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

public class ImageFactoryActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * These are extra keys read by init; CROP is the value PickImageDialog puts under TYPE.
	 */
	public static final String IMG_RESOURCE = "resId";
	public static final String IMG_BITMAP = "bitmap";
	public static final String IMG_PATH = "path";
	public static final String TYPE = "type";
	public static final String CROP = "crop";
	public static final String MIN_CROP_PX = "minPx";
	public static final String FIX_ASPECT_RATIO = "fix";
	public static final String FLITER = "fliter";

	private static final int ROTATE_NINETY_DEGREES = 90;

	/**
	 * Serves both as the fallback when MIN_CROP_PX is absent and as the value recycle restores.
	 */
	private static int DEFAULT_MIN_CROP_PX = 200;

	private HeaderLayout headerLayout;

	private CropImageView cropImageView;

	private Button cancel;

	private Button ok;

	/**
	 * Resource source int : default=0
	 */
	private int mResId = 0;

	/**
	 * Image source Bitmap
	 */
	private Bitmap mBmp = null;

	/**
	 * Image source Path
	 */
	private String mPath;

	/**
	 * Image Intent type
	 */
	private String mType;

	/**
	 * New Image Path
	 */
	private String mNewPath;

	/**
	 * Whether fix Aspect Ratio
	 */
	private boolean isFix = false;

	/**
	 * Min Crop limit
	 */
	private int mMinPx = DEFAULT_MIN_CROP_PX;

	Bitmap croppedImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_factory);
		initWidget();
		setupWidget();
		init();
	}

	@Override
	public void initWidget() {
		headerLayout = (HeaderLayout) findViewById(R.id.image_factory_header);
		cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
		cancel = (Button) findViewById(R.id.crop_handerbar_cancel);
		cancel.setOnClickListener(this);
		ok = (Button) findViewById(R.id.crop_handerbar_ok);
		ok.setOnClickListener(this);
	}

	@Override
	public void setupWidget() {
		headerLayout.init(HeaderLayout.HeaderStyle.TITLE_FULL);
		headerLayout.setTitleBar("裁剪照片", R.drawable.selector_yewen_back, new HeaderLayout.OnLeftBackClickListener() {

			@Override
			public void onClick() {
				setResult(RESULT_CANCELED);
				finish();
			}
		}, null, R.drawable.ic_headerbar_rotation, new HeaderLayout.OnRightImageButtonClickListener() {

			@Override
			public void onClick() {
				rotation();
			}
		});
	}

	private void init() {
		mResId = getIntent().getIntExtra(IMG_RESOURCE, 0);
		mBmp = (Bitmap) getIntent().getParcelableExtra(IMG_BITMAP);
		mPath = getIntent().getStringExtra(IMG_PATH);
		mType = getIntent().getStringExtra(TYPE);
		mMinPx = getIntent().getIntExtra(MIN_CROP_PX, DEFAULT_MIN_CROP_PX);
		isFix = getIntent().getBooleanExtra(FIX_ASPECT_RATIO, false);
		// The output keeps the source's file name under the crop directory, so a source ending in
		// photo.jpg is saved as photo.jpg there. new File needs a non-null mPath, so IMG_PATH must
		// be passed even when a resource or bitmap is supplied.
		mNewPath = FileUtils.getDcimCropPath() + (new File(mPath).getName());
		LogUtils.i("PATH:" + mPath + ";NewPath:" + mNewPath + ";Fix:" + isFix);
		initImageFactory();
	}

	private void initImageFactory() {
		cropImageView.setMinCropPx(mMinPx);
		cropImageView.setFixedAspectRatio(isFix);
		// When the view reports an illegal state, its message is shown and the screen ends as a
		// cancellation.
		cropImageView.setIllegalListener(new CropImageView.IllegalListener() {

			@Override
			public void illegal(String illegal) {
				UiHelper.show(illegal);
				setResult(RESULT_CANCELED);
				recycle();
				finish();
			}
		});
		// Sources are tried in order: a positive resource id, then a passed bitmap, then decoding
		// the file at mPath; if none is present, the view gets no image.
		if (mResId > 0) {
			cropImageView.setImageResource(mResId);
		} else if (mBmp != null) {
			cropImageView.setImageBitmap(mBmp);
		} else if (!TextUtils.isEmpty(mPath)) {
			// The decoded bitmap is kept in mBmp; if decoding returns null, that null is still
			// handed to the view.
			mBmp = ImageUtils.getBitmapFromFile(mPath);
			if (mBmp != null) {
				LogUtils.i("get Image>Width:" + mBmp.getWidth() + ";Height:" + mBmp.getHeight());
			}
			cropImageView.setImageBitmap(mBmp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_handerbar_cancel:
			setResult(RESULT_CANCELED);
			recycle();
			finish();
			break;
		case R.id.crop_handerbar_ok:
			croppedImage = cropImageView.getCroppedImage();
			try {
				// The crop is written to mNewPath and the returned Uri becomes the result Intent's
				// data; an IOException turns the outcome into RESULT_CANCELED instead.
				Uri uri = ImageUtils.saveImg(mNewPath, croppedImage);
				Intent intent = new Intent();
				intent.setData(uri);
				setResult(RESULT_OK, intent);
				recycle();
				finish();
			} catch (IOException e) {
				setResult(RESULT_CANCELED);
				recycle();
				e.printStackTrace();
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void rotation() {
		// Each tap turns the image a further 90 degrees.
		cropImageView.rotateImage(ROTATE_NINETY_DEGREES);
	}

	/**
	 * Resets the configuration fields to their initial values; mBmp and croppedImage are left as
	 * they are.
	 */
	private void recycle() {
		mNewPath = null;
		mPath = null;
		mType = null;
		mResId = 0;
		isFix = false;
		mMinPx = DEFAULT_MIN_CROP_PX;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		recycle();
		super.onBackPressed();
	}
}
