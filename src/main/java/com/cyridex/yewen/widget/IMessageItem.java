/*
 * Builds one chat message row: getInstance picks a text or image subclass from the message's
 * content type, inflates a sent or received layout by message direction, finds the shared views,
 * and then lets the subclass add its own body. Callers then run fillContent, which fills the
 * timestamp, the delivery status, the subclass body and the sender's picture in that order, and
 * take the finished view from getRootView. The base class keeps the message, the context and the
 * found views between these steps, and answers taps on the profile picture.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.model.IMessageInfo.CONTENT_TYPE;
import com.cyridex.yewen.model.IMessageInfo.MESSAGE_TYPE;
import com.cyridex.yewen.utils.DateUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

public abstract class IMessageItem implements View.OnClickListener {
	protected LayoutInflater mInflater;

	protected LinearLayout mLayoutTimeStampContainer;
	protected TextView mTimeStamp;

	protected LinearLayout chat_layout_container;

	protected RelativeLayout chat_layout_message_container;

	protected TextView mChatMessageStatus;
	protected LinearLayout mChatMessageContainer;

	/* 头像处理 */
	protected LinearLayout chat_layout_user_container;
	protected RoundedImageView mChatUserProfile;

	protected IMessageInfo mMsg;
	protected Context mContext;

	protected View mRootView;

	/**
	 * Shared loader from the library's singleton; the options below show the default header image
	 * while loading, for an empty URL and on failure.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_header)
			.showImageForEmptyUri(R.drawable.default_header)
			.showImageOnFail(R.drawable.default_header).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public IMessageItem(IMessageInfo msg, Context context) {
		mMsg = msg;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * VOICE, MAP and any other constant fall back to a text item, and a name matching no
	 * CONTENT_TYPE constant makes valueOf throw. init runs here, after the subclass constructor
	 * has finished, so subclass field initializers have already run when onInitViews is called.
	 */
	public static IMessageItem getInstance(IMessageInfo msg, Context context) {
		IMessageItem messageItem = null;
		switch (CONTENT_TYPE.valueOf(msg.getMessageType())) {
		case TEXT:
			messageItem = new TextMessageItem(msg, context);
			break;
		case IMAGE:
			messageItem = new ImageMessageItem(msg, context);
			break;
		case VOICE:
		case MAP:
		default:
			messageItem = new TextMessageItem(msg, context);
			break;
		}
		messageItem.init(msg.getType());
		return messageItem;
	}

	/**
	 * RECEIVER inflates the request layout and SEND the send layout; for any other type mRootView
	 * stays null, no views are found, and getRootView returns null.
	 */
	private void init(MESSAGE_TYPE messageType) {
		switch (messageType) {
		case RECEIVER:
			mRootView = mInflater.inflate(R.layout.chat_item_request_layout,
					null);
			break;
		case SEND:
			mRootView = mInflater.inflate(R.layout.chat_item_send_layout, null);
			break;
		}
		if (mRootView != null) {
			initViews(mRootView);
		}
	}

	/**
	 * 初始化视图点并加载定制化内容
	 * 
	 * @param view
	 */
	protected void initViews(View view) {
		mLayoutTimeStampContainer = (LinearLayout) view
				.findViewById(R.id.message_layout_timecontainer);
		mTimeStamp = (TextView) view.findViewById(R.id.message_timestamp);

		chat_layout_container = (LinearLayout) view
				.findViewById(R.id.chat_layout_container);

		chat_layout_message_container = (RelativeLayout) view
				.findViewById(R.id.chat_layout_message_container);

		mChatMessageStatus = (TextView) view
				.findViewById(R.id.chat_message_status);

		mChatMessageContainer = (LinearLayout) view
				.findViewById(R.id.chat_message_container);

		chat_layout_user_container = (LinearLayout) view
				.findViewById(R.id.chat_layout_user_container);
		mChatUserProfile = (RoundedImageView) view
				.findViewById(R.id.chat_user_profile);
		// Registering this item means a subclass that overrides onClick also receives profile
		// taps.
		mChatUserProfile.setOnClickListener(this);
		// The hook runs last, after mChatMessageContainer has been found, so a subclass can add
		// its body into it.
		onInitViews();
	}

	public void fillContent() {
		fillTimeStamp();
		fillStatus();
		fillMessage();
		fillProfile();
	}

	protected void fillTimeStamp() {
		mLayoutTimeStampContainer.setVisibility(View.VISIBLE);
		// The container is always shown, but without a creation date the text view keeps whatever
		// text the layout gives it.
		if (!TextUtils.isEmpty(mMsg.getDateCreated())) {
			mTimeStamp
					.setText(DateUtils.friendlyTime_(mMsg.getDateCreated()));
		}
	}

	protected void fillStatus() {
		mChatMessageStatus.setVisibility(View.VISIBLE);
		String status = "";
		// Received messages show 成功 for states 0 to 2 and 已读 for 3; sent ones map states 0 to 3 to
		// 发送中, 成功, 失败 and 送达, so a SEND message in state 2 shows 失败. Any other state or direction
		// leaves status empty, and the label is shown blank.
		switch (mMsg.getType()) {
		case RECEIVER:
			switch (mMsg.getImState()) {
			case 0:
				status = "成功";
				break;
			case 1:
				status = "成功";
				break;
			case 2:
				status = "成功";
				break;
			case 3:
				status = "已读";
				break;
			}
			break;
		case SEND:
			switch (mMsg.getImState()) {
			case 0:
				status = "发送中";
				break;
			case 1:
				status = "成功";
				break;
			case 2:
				status = "失败";
				break;
			case 3:
				status = "送达";
				break;
			}
			break;
		}
		mChatMessageStatus.setText(status);
	}

	protected abstract void onInitViews();

	protected void fillMessage() {
		onFillMessage();
	}

	protected abstract void onFillMessage();

	protected void fillProfile() {
		displayProfile(mChatUserProfile, mMsg.getSenderProfile());
	}

	/**
	 * If loading finishes without a bitmap, the listener puts the default header back, on top of
	 * the fallbacks already set in options.
	 */
	private void displayProfile(final RoundedImageView imageView, String url) {
		imageLoader.displayImage(url, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							imageView.setImageResource(R.drawable.default_header);
						} else {
							imageView.setImageBitmap(loadedImage);
						}
					}
				});
	}

	public View getRootView() {
		return mRootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_user_profile:
			// Only received messages with a non-empty sender uid open that user's UserSpace page;
			// taps on sent messages do nothing.
			switch (mMsg.getType()) {
			case RECEIVER:
				String uid = mMsg.getSenderUid();
				if (!TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(mContext, UserSpace.class);
					intent.putExtra(UserSpace.VALUE_USER_ID, uid);
					mContext.startActivity(intent);
				}
				break;
			case SEND:

				break;
			default:
				break;
			}
			break;
		}
	}

}
