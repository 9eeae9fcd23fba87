/*
 * Exercises CCPHelper and the CCPSqliteManager message store. One test signs a second CCPHelper
 * in, as another phone, sends a text to the app's user and checks the stored row, the sender's
 * send status and the notification. The other fills the store directly and checks the per-session
 * conversation summary, unread counts, marking read and deleting. Session ids are written as the
 * signed-in user's voip number, an underscore and the peer's number.
 */
package com.cyridex.yewen.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.model.IMConversationInfo;
import com.cyridex.yewen.model.IMessageInfo;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Instant messages between two signed-in users through CCPHelper, and the message store the chat screens read.
 */
public class CCPMessageTest extends AppTestCase {

	/** wangfang (voip 80002) is the app's user; lili (80001) is signed in on a second CCPHelper, as on another phone. */
	@Test
	public void textFromOtherUserReachesListenerAndIsStoredUnderMySession() throws Exception {
		login("wangfang", "123456");
		CCPHelper lili = new CCPHelper();
		// This helper signs in to the same in-process service as the app's own, so its message to
		// 80002 reaches the app's listener directly.
		lili.login("80001", "pwd", null, null);
		final List<Integer> sent = new ArrayList<Integer>();
		lili.setListener(new IMManager.IMMListener() {
			@Override
			public void onSendMessage(int status, InstanceMsg msg) {
				sent.add(status);
			}

			@Override
			public void onReceiveMessage(InstanceMsg msg) {
			}
		});
		try {
			String id = lili.getDevice().sendInstanceMessage("80002", "你好f001", null, "userData");
			// Delivery happens on the main looper after the send returns, so the test polls until
			// the receiving side has stored the row under 80002_80001.
			waitFor(() -> !CCPSqliteManager.getInstance().queryIMMessagesBySessionId("80002_80001").isEmpty());
			IMessageInfo m = CCPSqliteManager.getInstance().queryIMMessagesBySessionId("80002_80001").get(0);
			assertEquals(id, m.getMessageId());
			assertEquals("你好f001", m.getMessageContent());
			assertEquals(IMessageInfo.MESSAGE_TYPE.RECEIVER, m.getType());
			// A received message is stored unread, with read status 0.
			assertEquals(0, m.getReadStatus());
			assertEquals("[1]", sent.toString());
			NotificationManager nm = (NotificationManager) YeWenApplication.getInstance()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = shadowOf(nm).getAllNotifications().get(0);
			assertEquals("新消息：你好f001", shadowOf(n).getContentText().toString());
		} finally {
			// Releasing signs the second account out, so no device for 80001 stays on the shared
			// service into later tests.
			lili.release();
		}
	}

	@Test
	public void conversationsGiveLastMessageAndUnreadCountPerSession() throws Exception {
		login("lili", "123456");
		CCPSqliteManager db = CCPSqliteManager.getInstance();
		db.insertIMMessage(IMessageInfo.getIMItemMessageByReceived("a1", "80001_80003", "80003", "在吗"));
		db.insertIMMessage(IMessageInfo.getIMItemMessageByReceived("a2", "80001_80003", "80003", "晚上见"));
		db.insertIMMessage(IMessageInfo.getIMItemMessageByReceived("b1", "80001_80005", "80005", "hi"));
		// b2 is a media message sent by the user; the list shows it as [图片], and it is not counted
		// as unread, which leaves the 80005 session at 1 unread for b1.
		IMessageInfo photo = IMessageInfo.getIMItemMediaMessageBySend(0, "80001_80005");
		photo.setMessageId("b2");
		db.insertIMMessage(photo);
		// another account's conversation on this phone
		db.insertIMMessage(IMessageInfo.getIMItemMessageByReceived("c1", "80002_80001", "80001", "x"));
		// a message handed over twice is kept once
		db.insertIMMessage(IMessageInfo.getIMItemMessageByReceived("a2", "80001_80003", "80003", "晚上见"));

		List<IMConversationInfo> list = db.queryIMConversation();
		// Only the signed-in user's two sessions are listed, with 80005, whose message was
		// inserted last, first; the 80002_80001 row is left out.
		assertEquals(2, list.size());
		assertEquals("80001_80005", list.get(0).getId());
		assertEquals("[图片]", list.get(0).getRecentMessage());
		assertEquals("1", list.get(0).getUnReadNum());
		assertEquals("80001_80003", list.get(1).getId());
		assertEquals("晚上见", list.get(1).getRecentMessage());
		// The second insert of a2 must not count twice, so 80003 has 2 unread, a1 and a2.
		assertEquals("2", list.get(1).getUnReadNum());

		// opening the chat marks its messages read
		db.updateIMMessageUnreadStatusToRead(db.queryIMMessagesBySessionId("80001_80003"), 1);
		// Index 1 is read again as 80003's row, which relies on marking read keeping the list
		// order.
		assertEquals("0", db.queryIMConversation().get(1).getUnReadNum());
		db.deleteIMMessageBySessionId("80001_80005");
		assertEquals(1, db.queryIMConversation().size());
		assertTrue(db.queryIMMessagesBySessionId("80001_80005").isEmpty());
	}
}
