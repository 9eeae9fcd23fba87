/*
 * Text chat message: onInitViews adds a text layout to the shared body container, and
 * onFillMessage writes the message content into its EmoticonsTextView.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.view.View;

import com.cyridex.yewen.R;
import com.cyridex.yewen.model.IMessageInfo;

public class TextMessageItem extends IMessageItem {

	public TextMessageItem(IMessageInfo msg, Context context) {
		super(msg, context);
	}

	private EmoticonsTextView mContent;

	@Override
	protected void onInitViews() {
		View view = mInflater.inflate(R.layout.message_text_layout, null);
		mChatMessageContainer.addView(view);
		mContent = (EmoticonsTextView) view.findViewById(R.id.message_msg_text);
	}

	@Override
	protected void onFillMessage() {
		mContent.setText(mMsg.getMessageContent());
	}

}
