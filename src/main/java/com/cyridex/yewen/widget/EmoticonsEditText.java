/*
 * An EditText whose setText passes the text through EmoticonsTextView.replace, so emoticon names
 * appear as images sized to the text while the names stay in the underlying characters.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 表情输入框：setText的表情名显示为表情图片，getText仍返回表情名
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context) {
		super(context);
	}

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Only setText is intercepted, so characters the user types are not converted into images.
		super.setText(EmoticonsTextView.replace(getContext(), text, getTextSize()), type);
	}
}
