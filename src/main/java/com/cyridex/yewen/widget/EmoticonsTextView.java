/*
 * A TextView that covers emoticon and gift names in its text with image spans, leaving the
 * characters themselves unchanged. The static replace method is shared with EmoticonsEditText, so
 * both views render names the same way.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyridex.yewen.support.EmoticonsSupport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示表情的TextView：文本中的表情名"f000".."f071"和礼物名（"gift000"起）显示为图片，文本本身不变
 */
public class EmoticonsTextView extends TextView {

	/**
	 * There are no word boundaries, so names are also found inside longer text: "xf005y" shows
	 * f005. "f072" does not match, and "gift" must be followed by exactly three digits.
	 */
	private static final Pattern EMOTE = Pattern.compile("f0[0-6][0-9]|f07[0-1]|gift\\d{3}");

	public EmoticonsTextView(Context context) {
		super(context);
	}

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(replace(getContext(), text, getTextSize()), type);
	}

	/**
	 * Covers each emoticon name with an ImageSpan of the text's height.
	 */
	static CharSequence replace(Context context, CharSequence text, float textSize) {
		if (text == null || text.length() == 0) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Image spans left from an earlier call are removed first, so setting already-spanned text
		// again does not stack images.
		for (ImageSpan span : builder.getSpans(0, builder.length(), ImageSpan.class)) {
			builder.removeSpan(span);
		}
		// Example: a text size of 40px gives 52px square images.
		int size = (int) (textSize * 1.3f);
		Matcher matcher = EMOTE.matcher(text);
		while (matcher.find()) {
			String name = matcher.group();
			// A gift name gets an image only if it is listed in mGifts_System. Otherwise, or when
			// no drawable is found, the name stays as plain text.
			Drawable drawable = name.startsWith("gift") && !EmoticonsSupport.mGifts_System.contains(name) ? null
					: EmoticonsSupport.getEmoteDrawable(context, name);
			if (drawable != null) {
				drawable.setBounds(0, 0, size, size);
				builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
