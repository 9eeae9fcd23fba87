/*
 * Builds the names of the built-in emoticons and gifts and loads their PNG images from assets when
 * first asked for. Each decoded bitmap is kept in a static map for the life of the process. The
 * init methods replace the name lists, and getEmoteDrawable() accepts any name.
 */
package com.cyridex.yewen.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统表情：表情名"f000".."f0NN"，礼物"gift000".."gift0NN"，图片在assets/emoticons/下，与名字同名
 */
public class EmoticonsSupport {

	public static List<String> mEmoticons_System = new ArrayList<String>();
	public static List<String> mGifts_System = new ArrayList<String>();
	/** 删除键 */
	public static String mDEL_Name = "del";

	private static Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();

	public static void initSystemEmote(Context context, int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Zero-padded to three digits: i = 7 gives "f007" and i = 42 gives "f042". A count of
			// 0 leaves an empty list.
			list.add(String.format("f%03d", i));
		}
		// The previous list is replaced rather than appended to, so a second call with a smaller
		// count shrinks it.
		mEmoticons_System = list;
	}

	public static void initSystemGift(Context context, int count) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			list.add(String.format("gift%03d", i));
		}
		mGifts_System = list;
	}

	/**
	 * 表情名对应的图片，没有时返回null
	 */
	public static Drawable getEmoteDrawable(Context context, String name) {
		Bitmap bitmap = mBitmaps.get(name);
		if (bitmap == null) {
			try {
				// The name "f007" maps to assets/emoticons/f007.png. A missing file throws
				// IOException, and the method returns null.
				InputStream in = context.getAssets().open("emoticons/" + name + ".png");
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				return null;
			}
			if (bitmap == null) {
				return null;
			}
			// Only successful decodes are cached, so a name that failed is tried again on every
			// call.
			mBitmaps.put(name, bitmap);
		}
		// Each call wraps the shared cached bitmap in a new drawable, so callers can set bounds on
		// their own copy.
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
