/*
 * Posts one status-bar notification for an incoming instant message, and tapping it opens
 * MsgActivity. On API 26 and later the builder must name an existing channel, so the channel is
 * created on every call before the builder is made. Every message reuses NOTIFICATION_ID, so a
 * newer message replaces the previous notification instead of adding another.
 */
package com.cyridex.yewen.voip;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.social.MsgActivity;
import com.cyridex.yewen.model.IMessageInfo;

import java.io.IOException;

/**
 * 新消息通知，点击打开消息中心
 */
public class CCPNotificationManager {

	private static final String CHANNEL_ID = "im_message";
	private static final int NOTIFICATION_ID = 0x1E;

	public static void showNewMessageNoti(Context context, IMessageInfo info) throws IOException {
		// A null context or message posts nothing.
		if (context == null || info == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel again with an id that already exists is allowed, so repeating
			// this on every call does no harm.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "私信",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		String text = info.getMessageContent();
		// Image messages show a placeholder instead of their content. A message whose content is
		// exactly "gift000" shows the gift label instead.
		if (IMessageInfo.CONTENT_TYPE.IMAGE.name().equals(info.getMessageType())) {
			text = "[图片]";
		} else if ("gift000".equals(text)) {
			text = "礼物";
		}
		Intent intent = new Intent(context, MsgActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
		// PendingIntent. FLAG_IMMUTABLE stops the receiver from changing the intent.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name))
				.setContentText("新消息：" + text).setTicker(text).setAutoCancel(true).setContentIntent(pending);
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
