/*
 * Starts gallery, camera and crop screens with fixed request codes. It turns picked URIs into file
 * paths, decodes and downsizes bitmaps, and writes JPEGs and raw resources to disk. The filters
 * read every pixel into an ARGB int array with pixelsOf, transform it, and build a new ARGB_8888
 * bitmap with toBitmap, so the input bitmap is never changed. Results of the camera and crop
 * screens come back to the caller's onActivityResult with the request codes below.
 */
package com.cyridex.yewen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.utils.ImageFactoryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 图片选择、拍照、裁剪、读写和滤镜工具类
 */
public class ImageUtils {

	/** 图库选图的 requestCode */
	private static final int REQUEST_PICK = 0;
	/** 拍照的 requestCode */
	private static final int REQUEST_CAMERA = 1;
	/** 裁剪的 requestCode */
	private static final int REQUEST_CROP = 2;

	/** 超过此宽高即视为大图 */
	private static final int LARGE_WIDTH = 480;
	/**
	 * bitmapIsLarge treats a bitmap as large when either side exceeds its limit.
	 */
	private static final int LARGE_HEIGHT = 800;

	public static void selectPic(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK);
	}

	/** 打开相机, 返回照片将保存的路径 */
	public static String takePic(Activity activity) {
		// The file name is the current time in milliseconds. The file is only created by the
		// camera app.
		File file = new File(FileUtils.getDcimPath(), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CAMERA);
		// The returned path is the only record of where the photo goes. The caller must keep it
		// until the REQUEST_CAMERA result arrives.
		return file.getAbsolutePath();
	}

	/** 用 ImageFactoryActivity 裁剪, 结果回到 activity 的 onActivityResult */
	public static void cropPhoto(Activity context, Activity activity, Bundle bundle) {
		// context is where the Intent starts from. activity is the one that receives the
		// REQUEST_CROP result, and the two may differ.
		Intent intent = new Intent(context, ImageFactoryActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/** file:// 直接取路径, content:// 查询媒体库 */
	public static String getAbsoluteImagePath(Activity activity, Uri uri) {
		if (uri == null) {
			return null;
		}
		// file URIs carry the path directly. Any other scheme is looked up through the media DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				// Only the first row is read. No row, or a null cursor, gives null.
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public static Bitmap getBitmapFromFile(String path) {
		// A missing or empty path returns null instead of calling the decoder.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 按采样率解码, 使图片不超过 width x height */
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// This finds the largest power-of-two sample that keeps both sides at or above width and
		// height. Example: 2000x1500 with a 480x360 target: sample 2 gives 1000x750 and sample 4
		// gives 500x375, both large enough. Sample 8 would give 250, so it stops at 4 and decodes
		// 500x375.
		while (opts.outWidth / (sample * 2) >= width
				&& opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static boolean bitmapIsLarge(Bitmap bitmap) {
		return bitmap != null
				&& (bitmap.getWidth() > LARGE_WIDTH || bitmap.getHeight() > LARGE_HEIGHT);
	}

	/** 大于 maxWidth x maxHeight 时按比例缩小 */
	public static Bitmap bitmapIsLargeAndCrop(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// A bitmap that already fits is returned as the same object, not a copy.
		if (w <= maxWidth && h <= maxHeight) {
			return bitmap;
		}
		// The smaller ratio makes both sides fit while keeping proportions. Example: 1000x500 with
		// a 480x800 limit gives scale min(0.48, 1.6) = 0.48, so 480x240. Each side is kept at
		// least 1.
		float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)),
				Math.max(1, (int) (h * scale)), true);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(YeWenApplication.getInstance().getResources(), bitmap);
	}

	/** 以 JPEG 保存, 返回文件的 Uri */
	public static Uri saveImg(String path, Bitmap bitmap) throws IOException {
		// Always saves at quality 100.
		return Uri.fromFile(new File(saveImage(path, bitmap, 100)));
	}

	/** 以 JPEG 按 quality 保存, 返回路径 */
	public static String saveImage(String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Parent folders are created first. An existing file is overwritten. The result of
		// compress is not checked, so the returned path can point to an incomplete file.
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/** 按 sampleSize 解码照片, 宽于 maxWidth 时再按比例缩小 */
	public static Bitmap compressionPhoto(int maxWidth, String path, int sampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The decode uses the caller's sample size as given. A bitmap no wider than maxWidth, or a
		// maxWidth of 0 or less, skips the second step.
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null && maxWidth > 0 && bitmap.getWidth() > maxWidth) {
			// Example: 1000x600 with maxWidth 480 gives height 600*480/1000 = 288.
			int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
		}
		return bitmap;
	}

	/** 把资源文件复制到 path, 已存在时不复制 */
	public static void copyToSD(Context context, int resId, String path) {
		File file = new File(path);
		// An existing file, even an outdated one, is never replaced.
		if (file.exists()) {
			return;
		}
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(resId);
			out = new FileOutputStream(file);
			FileUtils.copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileUtils.close(in);
			FileUtils.close(out);
		}
	}

	// ---------------滤镜

	private static int clamp(int v) {
		// Limits a channel value to 0..255. Color.argb does not do this itself.
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static int[] pixelsOf(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		// Stride w packs the rows back to back. Pixel (x, y) is at index y*w + x.
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	private static Bitmap toBitmap(int[] pixels, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return out;
	}

	/** 怀旧(棕褐色) */
	public static Bitmap changeToOld(Bitmap bitmap) {
		int[] p = pixelsOf(bitmap);
		for (int i = 0; i < p.length; i++) {
			int r = Color.red(p[i]), g = Color.green(p[i]), b = Color.blue(p[i]);
			// The sepia weights can sum past 255. A white pixel gives 1.351*255, about 344, for
			// red, which clamps to 255. Alpha is kept in every filter.
			p[i] = Color.argb(Color.alpha(p[i]),
					clamp((int) (0.393 * r + 0.769 * g + 0.189 * b)),
					clamp((int) (0.349 * r + 0.686 * g + 0.168 * b)),
					clamp((int) (0.272 * r + 0.534 * g + 0.131 * b)));
		}
		return toBitmap(p, bitmap.getWidth(), bitmap.getHeight());
	}

	/** 黑白 */
	public static Bitmap toGrayscale(Bitmap bitmap) {
		int[] p = pixelsOf(bitmap);
		for (int i = 0; i < p.length; i++) {
			// These weights sum to 1, so gray stays within 0..255 and needs no clamp.
			int gray = (int) (0.299 * Color.red(p[i]) + 0.587 * Color.green(p[i])
					+ 0.114 * Color.blue(p[i]));
			p[i] = Color.argb(Color.alpha(p[i]), gray, gray, gray);
		}
		return toBitmap(p, bitmap.getWidth(), bitmap.getHeight());
	}

	/** 光照: 以中心为光源, 越近越亮 */
	public static Bitmap changeToLight(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = pixelsOf(bitmap);
		int cx = w / 2, cy = h / 2;
		// The lit circle reaches the nearer edge from the center. It is at least 1 so tiny bitmaps
		// do not divide by 0.
		int radius = Math.max(1, Math.min(cx, cy));
		final float strength = 150f;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dist = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
				if (dist < radius) {
					// Brightness falls off linearly. At the center 150 is added, at half the
					// radius 75, and pixels at or beyond the radius are unchanged.
					int add = (int) (strength * (1.0 - dist / radius));
					int i = y * w + x;
					p[i] = Color.argb(Color.alpha(p[i]), clamp(Color.red(p[i]) + add),
							clamp(Color.green(p[i]) + add), clamp(Color.blue(p[i]) + add));
				}
			}
		}
		return toBitmap(p, w, h);
	}

	/** 连环画 */
	public static Bitmap lianhuanhua(Bitmap bitmap) {
		int[] p = pixelsOf(bitmap);
		for (int i = 0; i < p.length; i++) {
			int r = Color.red(p[i]), g = Color.green(p[i]), b = Color.blue(p[i]);
			// Each channel can exceed 255, for example when r is high. The values are clamped
			// before being averaged into one gray level.
			int nr = Math.abs(g - b + g + r) * r / 256;
			int ng = Math.abs(b - g + b + r) * r / 256;
			int nb = Math.abs(b - g + b + r) * g / 256;
			int gray = (clamp(nr) + clamp(ng) + clamp(nb)) / 3;
			p[i] = Color.argb(Color.alpha(p[i]), gray, gray, gray);
		}
		return toBitmap(p, bitmap.getWidth(), bitmap.getHeight());
	}

	/** 羽化: 边缘渐变为白色 */
	public static Bitmap yuhua(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = pixelsOf(bitmap);
		double cx = w / 2.0, cy = h / 2.0;
		// max is the distance from the center to a corner. Pixels closer than half of it are
		// unchanged.
		double max = Math.sqrt(cx * cx + cy * cy);
		double inner = max * 0.5;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dist = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
				if (dist > inner) {
					// t rises from 0 at the inner circle to 1 at the corners. Each channel moves
					// that fraction of the way toward 255, so corners end pure white.
					double t = Math.min(1.0, (dist - inner) / (max - inner));
					int i = y * w + x;
					p[i] = Color.argb(Color.alpha(p[i]),
							(int) (Color.red(p[i]) + (255 - Color.red(p[i])) * t),
							(int) (Color.green(p[i]) + (255 - Color.green(p[i])) * t),
							(int) (Color.blue(p[i]) + (255 - Color.blue(p[i])) * t));
				}
			}
		}
		return toBitmap(p, w, h);
	}

	/** 锐化(拉普拉斯) */
	public static Bitmap changeToSharpen(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = pixelsOf(bitmap);
		// The output starts as a copy. The one-pixel border then keeps its original colors, and
		// the kernel always reads unmodified source pixels.
		int[] out = p.clone();
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int r = 0, g = 0, b = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int c = p[(y + dy) * w + x + dx];
						// Center weight 9 minus eight neighbors of weight 1 sums to 1. Flat areas
						// keep their color while edges are boosted, then clamped.
						int k = (dx == 0 && dy == 0) ? 9 : -1;
						r += Color.red(c) * k;
						g += Color.green(c) * k;
						b += Color.blue(c) * k;
					}
				}
				int i = y * w + x;
				out[i] = Color.argb(Color.alpha(p[i]), clamp(r), clamp(g), clamp(b));
			}
		}
		return toBitmap(out, w, h);
	}

	/** 油画: 取邻域内最多的亮度等级的平均颜色 */
	public static Bitmap toYouHua(Bitmap bitmap) {
		// A radius of 2 gives a 5x5 window, clipped at the image edges. Brightness is split into
		// 20 buckets.
		final int radius = 2, levels = 20;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] p = pixelsOf(bitmap);
		int[] out = new int[p.length];
		int[] count = new int[levels];
		int[] sumR = new int[levels], sumG = new int[levels], sumB = new int[levels];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The buckets are cleared for every pixel because the arrays are shared across the
				// loop.
				Arrays.fill(count, 0);
				Arrays.fill(sumR, 0);
				Arrays.fill(sumG, 0);
				Arrays.fill(sumB, 0);
				for (int yy = Math.max(0, y - radius); yy <= Math.min(h - 1, y + radius); yy++) {
					for (int xx = Math.max(0, x - radius); xx <= Math.min(w - 1, x + radius); xx++) {
						int c = p[yy * w + xx];
						int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
						// The sum of the channels, 0..765, maps to bucket 0..19. Black gives 0 and
						// white gives 765*19/765 = 19.
						int level = (r + g + b) * (levels - 1) / 765;
						count[level]++;
						sumR[level] += r;
						sumG[level] += g;
						sumB[level] += b;
					}
				}
				// Ties go to the lowest bucket. count[best] is at least 1 because the window
				// always holds the pixel itself, so the divisions below are safe.
				int best = 0;
				for (int l = 1; l < levels; l++) {
					if (count[l] > count[best]) {
						best = l;
					}
				}
				int i = y * w + x;
				out[i] = Color.argb(Color.alpha(p[i]), sumR[best] / count[best],
						sumG[best] / count[best], sumB[best] / count[best]);
			}
		}
		return toBitmap(out, w, h);
	}
}
