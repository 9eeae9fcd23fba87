package com.cyridex.yewen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.utils.TextUtils;

/**
 * 昵称显示的TextView
 */
public class NickNameTextView extends TextView {

	private VipType mType = VipType.Default;

	public static enum VipType {
		Default, Gold, Platinum
	}

	public NickNameTextView(Context context) {
		super(context);
	}

	public NickNameTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NickNameTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVipType(VipType type) {
		mType = type;
	}

	public VipType getVipType() {
		return mType;
	}

	/**
	 * Only non-empty text passes through replace. Empty text, and the layout's text that the
	 * superclass constructor sets before mType has its value, leave the color untouched.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text) && mType != null) {
			super.setText(replace(text), type);
		} else {
			super.setText(text, type);
		}
	}

	/**
	 * Returns the text unchanged and only recolors for Gold and Platinum. Default sets no color,
	 * so an earlier tier color stays.
	 */
	private CharSequence replace(CharSequence text) {
		switch (mType) {
		case Gold:
			setTextColor(getResources().getColor(R.color.nickname_gold));
			break;
		case Platinum:
			setTextColor(getResources().getColor(R.color.nickname_platinum));
			break;
		}
		return text;
	}
}
