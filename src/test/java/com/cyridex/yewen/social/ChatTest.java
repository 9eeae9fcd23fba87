/*
 * Drives the chat screen, the message centre and the conversation list through Robolectric while
 * other voip accounts, each signed in on its own CCPHelper by phone(), send to or receive from the
 * app user's account 80001. Whatever those phones receive collects in the shared inbox list, and
 * the @After hook releases every phone a test made. Screens are read back as text: rows() renders
 * each chat row, conversationRows() renders badge and name, and conversations() reads session ids
 * and unread counts straight from CCPSqliteManager. Each test logs in first, and because messages
 * arrive asynchronously nearly every check is wrapped in waitFor.
 */
package com.cyridex.yewen.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyridex.stub.server.Commands;
import com.cyridex.stub.server.Reply;
import com.cyridex.stub.server.State;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.contact.CallActivity;
import com.cyridex.yewen.activity.gifts.GiveGiftsActivity;
import com.cyridex.yewen.activity.social.ChatActivity;
import com.cyridex.yewen.activity.social.ChatGuideActivity;
import com.cyridex.yewen.activity.social.IMConversationListActivity;
import com.cyridex.yewen.activity.social.MsgActivity;
import com.cyridex.yewen.activity.social.SystemMsgActivity;
import com.cyridex.yewen.activity.utils.ImageFactoryActivity;
import com.cyridex.yewen.model.IMConversationInfo;
import com.cyridex.yewen.model.IMessageInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.voip.CCPHelper;
import com.cyridex.yewen.voip.CCPSqliteManager;
import com.cyridex.yewen.voip.IMManager;
import com.cyridex.yewen.voip.RegistVoipHelper;
import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Chat and messages between lili (80001, the app's user) and other users' phones: wangfang (80002) and zhangwei
 * (80003), whose voip accounts are signed in on CCPHelpers of their own.
 */
public class ChatTest extends AppTestCase {

	/**
	 * Every phone made by phone(), kept so signPhonesOut can release each one after the test.
	 */
	private final List<CCPHelper> phones = new ArrayList<CCPHelper>();
	/**
	 * JUnit builds a new test instance per method, so this list starts empty in every test; it
	 * fills in arrival order across all of that test's phones, which the index checks rely on.
	 */
	private final List<InstanceMsg> inbox = new ArrayList<InstanceMsg>();

	/** Another user's phone, signed in through the app's voip layer; what it receives goes to inbox. */
	private CCPHelper phone(String voip) {
		// A new helper rather than CCPHelper.getInstance(), so this account's login is kept apart
		// from the app's own voip session.
		CCPHelper phone = new CCPHelper();
		// Send-status callbacks are ignored; only what the phone receives is recorded.
		phone.setListener(new IMManager.IMMListener() {
			@Override
			public void onSendMessage(int status, InstanceMsg msg) {
			}

			@Override
			public void onReceiveMessage(InstanceMsg msg) {
				inbox.add(msg);
			}
		});
		phone.login(voip, "pwd", null, null);
		phones.add(phone);
		return phone;
	}

	/**
	 * Always addresses 80001, the logged-in app user, so the message is stored under the session
	 * named after both voip accounts, e.g. 80001_80002 for the 80002 phone.
	 */
	private void send(CCPHelper phone, String text) {
		phone.getDevice().sendInstanceMessage("80001", text, null, "");
	}

	/**
	 * Runs after every test, whether it passed or not, so no extra account stays signed in for the
	 * next test.
	 */
	@After
	public void signPhonesOut() {
		for (CCPHelper phone : phones)
			phone.release();
	}

	@Test
	public void chatFromASpaceSendsTextEmoticonPictureAndGiftRequest() throws Exception {
		login("lili", "123456");
		phone("80002");
		Intent toChat = fromSpace("2", "芳芳", "80002");
		// setup() takes the chat through create, start and resume; on this first open the chat
		// starts the guide screen, checked next.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		Intent guide = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The guide is built and tapped on its own; nothing from it is fed back into the chat.
		Robolectric.buildActivity(ChatGuideActivity.class, guide).setup().get().findViewById(R.id.chat_guide).performClick();

		type(chat, "你好");
		chat.findViewById(R.id.chat_input_send).performClick();
		chat.findViewById(R.id.chat_input_emote).performClick();
		// The emoticon grid appears under the input view asynchronously, so the test waits for an
		// AdapterView there before picking position 1.
		waitFor(() -> find(chat.findViewById(R.id.chat_eiv_inputview), AdapterView.class) != null);
		// The partner receives this pick as the text "f001" (inbox item 1), so an emoticon travels
		// as a code string, not as an image.
		find(chat.findViewById(R.id.chat_eiv_inputview), AdapterView.class).performItemClick(null, 1, 1);
		chat.findViewById(R.id.chat_input_send).performClick();
		chat.findViewById(R.id.chat_input_plus).performClick();
		chat.findViewById(R.id.chat_plus_request_gift).performClick();
		// The gift request above goes out as "gift000"; the picture button then asks for a result
		// with ACTION_PICK.
		chat.findViewById(R.id.chat_plus_picture).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answering the pick with a 600x900 JPEG makes the chat start the crop screen for a
		// result, read on the next line.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(600, 900))));
		ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
		ImageFactoryActivity cropper = Robolectric.buildActivity(ImageFactoryActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.crop_handerbar_ok).performClick();
		// The crop screen's own result code and intent are handed back to the chat, which then
		// sends the picture; it arrives as an IMAttachedMsg, the fourth inbox item.
		shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		waitFor(() -> inbox.size() == 4);
		assertEquals("你好", ((IMTextMsg) inbox.get(0)).getMessage());
		// The first message's user data carries the sender's display name from the MY_NAME extra.
		assertEquals("丽丽", inbox.get(0).getUserData());
		assertEquals("f001", ((IMTextMsg) inbox.get(1)).getMessage());
		assertEquals("gift000", ((IMTextMsg) inbox.get(2)).getMessage());
		assertTrue(inbox.get(3) instanceof IMAttachedMsg);
		List<String> backedUp = new ArrayList<String>();
		// The server's deeds for user 1 are polled until exactly three "message" entries exist;
		// the list is cleared on each poll so counts never pile up, and the picture is not among
		// the three.
		waitFor(() -> {
			backedUp.clear();
			for (State.Deed d : State.deeds("1"))
				if (d.action.equals("message"))
					backedUp.add(d.content);
			return backedUp.size() == 3;
		});
		assertTrue(backedUp.containsAll(Arrays.asList("你好", "f001", "gift000")));
		sentOverTls("msgback");

		// reopened: the session's history, each row with its sent state, and no guide
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		// The reopened chat loads its history asynchronously: four rows, the text first, each
		// showing the 成功 marker.
		waitFor(() -> rows(again).size() == 4);
		List<String> rows = rows(again);
		assertTrue(rows.get(0).contains("你好"));
		for (String row : rows)
			assertTrue(row, row.contains("成功"));
		assertNull(shadowOf(again).getNextStartedActivity());

		// The call button starts CallActivity directly; the gift button inside the plus panel
		// starts GiveGiftsActivity with receiverid set to the partner's USER_ID.
		again.findViewById(R.id.chat_input_call).performClick();
		assertEquals(CallActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		again.findViewById(R.id.chat_input_plus).performClick();
		again.findViewById(R.id.chat_plus_send_gift).performClick();
		Intent gift = shadowOf(again).getNextStartedActivity();
		assertEquals(GiveGiftsActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals("2", gift.getStringExtra("receiverid"));
	}

	/** Sent and received, "gift000" shows as the gift's picture; a name past the gifts stays text. */
	@Test
	public void aGiftRequestShowsAsTheGiftPicture() throws Exception {
		login("lili", "123456");
		CCPHelper fang = phone("80002");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, fromSpace("2", "芳芳", "80002")).setup().get();
		chat.findViewById(R.id.chat_input_plus).performClick();
		chat.findViewById(R.id.chat_plus_request_gift).performClick();
		// The test user's own request is row 0 and this received text row 1; in "gift001gift000"
		// the one span must cover characters 7 to 14, so "gift001" stays plain text.
		send(fang, "gift001gift000");
		waitFor(() -> rows(chat).size() == 2);
		ListView list = (ListView) chat.findViewById(R.id.chat_list_veiw);
		for (int i = 0; i < 2; i++) {
			// A null convertView makes the adapter build a fresh row, so the spans are read
			// exactly as drawn.
			Spanned text = (Spanned) ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message_msg_text)).getText();
			ImageSpan[] gift = text.getSpans(0, text.length(), ImageSpan.class);
			assertEquals(1, gift.length);
			assertEquals("gift000", text.subSequence(text.getSpanStart(gift[0]), text.getSpanEnd(gift[0])).toString());
		}
	}

	@Test
	public void messagesReachTheOpenChatOrTheirOwnSessionWithANotification() throws Exception {
		login("lili", "123456");
		CCPHelper fang = phone("80002");
		CCPHelper wei = phone("80003");
		// The controller is kept so this chat can be destroyed later in the test.
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, fromSpace("2", "芳芳", "80002")).setup();
		send(fang, "在吗");
		// A picture with no text, the second row of the open chat.
		fang.getDevice().sendInstanceMessage("80001", null, picture(60, 60).getPath(), "");
		send(wei, "我是张伟");
		CCPSqliteManager db = CCPSqliteManager.getInstance();
		// The 80003 message lands in its own session; the test waits on that one, sent last.
		waitFor(() -> db.queryIMMessagesBySessionId("80001_80003").size() == 1);
		List<String> rows = rows(open.get());
		// Only the two 80002 messages show in the open chat; the 80003 one stays out of it.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).contains("在吗"));
		IMessageInfo other = db.queryIMMessagesBySessionId("80001_80003").get(0);
		// The stored 80003 message has that voip as group sender and a sender uid other than the
		// open chat partner's "2".
		assertEquals("80003", other.getGroupSender());
		assertFalse("2".equals(other.getSenderUid()));
		// Only the message from the session not on screen raises a notification.
		assertEquals("新消息：我是张伟", latestNotification());
		// the open chat's messages are read, the other session's one is not
		assertEquals("[80001_80003 1, 80001_80002 0]", conversations());

		// Once the chat is destroyed, a new 80002 message is no longer read in place: it notifies,
		// counts as unread, and the session then holds 3 messages.
		open.pause().stop().destroy();
		send(fang, "再见");
		waitFor(() -> db.queryIMMessagesBySessionId("80001_80002").size() == 3);
		assertEquals("新消息：再见", latestNotification());
		// The assertions expect the most recently active session first: 80002 now leads after its
		// latest message.
		assertEquals("[80001_80002 1, 80001_80003 1]", conversations());
	}

	@Test
	public void theNotificationOpensTheMessageCentreWithConversationsAndSystemMessages() throws Exception {
		login("lili", "123456");
		// Eleven notices are recorded for user 1 on the stub server; the system tab later shows
		// ten of them, newest first.
		for (int i = 1; i <= 11; i++)
			State.did("1", "notice", "通知" + i, "内容" + i);
		CCPHelper fang = phone("80002");
		send(fang, "你好");
		waitFor(() -> conversations().equals("[80001_80002 1]"));
		// The notification's saved intent builds MsgActivity as a tap on the notification would.
		Intent toCentre = shadowOf(lastNotification().contentIntent).getSavedIntent();
		MsgActivity centre = Robolectric.buildActivity(MsgActivity.class, toCentre).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.im_conversation_lv_list);
		waitFor(() -> list.getAdapter() != null);
		// texts() appends a space after every TextView's text, so this pattern reads unread count,
		// name, time and last message, bounded by spaces so "1" cannot match inside another
		// number.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(" 1 芳芳 刚刚 你好 "));
		// a picture while the centre is open
		fang.getDevice().sendInstanceMessage("80001", null, picture(60, 60).getPath(), "");
		// A picture arriving while the centre is open raises the count to 2 and shows the picture
		// label as the last message.
		waitFor(() -> texts(list.getAdapter().getView(0, null, list)).contains(" 2 芳芳 刚刚 [图片] "));
		// Tapping the row starts the chat with the partner's UserInfo under VALUE_USER_INFO
		// instead of the space extras fromSpace() sets.
		list.performItemClick(null, 0, 0);
		Intent toChat = shadowOf(centre).getNextStartedActivity();
		assertEquals("2", ((UserInfo) toChat.getSerializableExtra(ChatActivity.VALUE_USER_INFO)).getUserid());
		List<String> rows = rows(Robolectric.buildActivity(ChatActivity.class, toChat).setup().get());
		assertEquals(2, rows.size());
		assertTrue(rows.get(0).contains("你好"));

		// Robolectric's TabHost has no clickable indicators: the tab is chosen as a tap on it does
		((TabHost) centre.findViewById(android.R.id.tabhost)).setCurrentTabByTag("SYSTEM");
		// The static delete button of the centre is hidden while the system tab is current.
		assertEquals(View.GONE, MsgActivity.mDel.getVisibility());
		ListView sys = (ListView) centre.findViewById(R.id.sys_msg_listview);
		waitFor(() -> sys.getAdapter() != null);
		// Of the eleven notices only ten are on the first page, headed by the newest, 通知11.
		assertEquals(10, sys.getAdapter().getCount());
		View first = sys.getAdapter().getView(0, null, sys);
		assertEquals("通知11", ((TextView) first.findViewById(R.id.sys_msg_title)).getText().toString());
		assertEquals("刚刚", ((TextView) first.findViewById(R.id.sys_msg_time)).getText().toString());
		assertEquals("内容11", ((TextView) first.findViewById(R.id.sys_msg_content)).getText().toString());
	}

	@Test
	public void theConversationAndSystemMessageScreensWorkOnTheirOwn() throws Exception {
		login("lili", "123456");
		State.did("1", "notice", "新的粉丝", "芳芳关注了你");
		// With no stored session the screen shows its empty text and hides the edit button.
		IMConversationListActivity none = Robolectric.buildActivity(IMConversationListActivity.class).setup().get();
		assertTrue(texts(none).contains("没有人联系您"));
		assertEquals(View.GONE, none.findViewById(R.id.header_function).getVisibility());
		send(phone("80002"), "你好");
		send(phone("80003"), "我是张伟");
		waitFor(() -> conversations().equals("[80001_80003 1, 80001_80002 1]"));
		ActivityController<IMConversationListActivity> screen = Robolectric.buildActivity(IMConversationListActivity.class).setup();
		ListView list = (ListView) screen.get().findViewById(R.id.im_conversation_lv_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("[1 张伟, 1 芳芳]", conversationRows(list));
		// Position 1 is the 80002 session; after its chat opens and closes, that row loses its
		// badge.
		list.performItemClick(null, 1, 1);
		readChat(screen);
		waitFor(() -> conversationRows(list).equals("[1 张伟, 芳芳]"));

		Button edit = (Button) screen.get().findViewById(R.id.header_function);
		// The first click enters selection mode, the item click selects row 1, and the second
		// click deletes it from the list and from the store.
		edit.performClick();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		edit.performClick();
		assertEquals("[1 张伟]", conversationRows(list));
		assertEquals("[80001_80003 1]", conversations());

		SystemMsgActivity sys = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		// The standalone system screen draws each row as title, time and content joined by " | ".
		waitFor(() -> texts(sys).contains("新的粉丝 | 刚刚 | 芳芳关注了你"));
	}

	/** Without the network each list ends its loading with a toast: conversations as stored, no system messages. */
	@Test
	public void theMessageListsEndTheirLoadingWithoutTheNetwork() throws Exception {
		login("lili", "123456");
		send(phone("80002"), "你好");
		waitFor(() -> conversations().equals("[80001_80002 1]"));
		// From here server calls fail, while the conversation stored on the device stays.
		networkDown();
		MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.im_conversation_lv_list);
		waitFor(() -> list.getAdapter() != null && texts(centre).contains("没有系统消息"));
		// The row keeps its unread badge but shows an empty name.
		assertEquals("[1 ]", conversationRows(list));
		assertTrue(MsgActivity.mDel.isEnabled());
		// Two toasts by now: the conversation list's and the system list's.
		assertEquals(2, ShadowToast.shownToastCount());
		// the system page's view made anew shows the list kept
		FragmentManager fm = centre.getSupportFragmentManager();
		// ViewPager fragment tags take the form android:switcher:<pager id>:<position>, so
		// position 1 is the system page; detaching and attaching it destroys and rebuilds its
		// view, and the new ListView must get an adapter again.
		Fragment sys = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		fm.beginTransaction().detach(sys).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(sys).commit();
		fm.executePendingTransactions();
		waitFor(() -> ((ListView) sys.getView().findViewById(R.id.sys_msg_listview)).getAdapter() != null);

		// Only create() runs first, so the edit button's starting GONE state is seen before
		// loading begins; it turns visible once the rest of the lifecycle runs and loading ends.
		ActivityController<IMConversationListActivity> screen = Robolectric.buildActivity(IMConversationListActivity.class).create();
		View edit = screen.get().findViewById(R.id.header_function);
		assertEquals(View.GONE, edit.getVisibility());
		screen.start().postCreate(null).resume().visible();
		waitFor(() -> edit.getVisibility() == View.VISIBLE);
		SystemMsgActivity sysScreen = Robolectric.buildActivity(SystemMsgActivity.class).setup().get();
		waitFor(() -> sysScreen.findViewById(R.id.base_empty_refresh).getVisibility() == View.VISIBLE);
		// Three more toasts by now, from the two standalone screens.
		assertEquals(5, ShadowToast.shownToastCount());
	}

	/**
	 * While the user lookup has not replied, a new conversation reaches a shown list at once (as the list view counts
	 * it), and a reply after the message centre has closed changes nothing.
	 */
	@Test
	public void theConversationListsKeepStepWithTheUserLookup() throws Exception {
		login("lili", "123456");
		send(phone("80002"), "你好");
		waitFor(() -> conversations().equals("[80001_80002 1]"));
		// With no permits, each userfindbyvoips request on the stub server waits until the test
		// releases one, or 10 seconds pass, and then replies with an error.
		Semaphore lookup = new Semaphore(0);
		Commands.add("userfindbyvoips", r -> {
			lookup.tryAcquire(10, TimeUnit.SECONDS);
			return Reply.error("用户不存在");
		});
		try {
			// This first centre closes while its lookup is held; releasing one permit lets that
			// reply come after the close.
			Robolectric.buildActivity(MsgActivity.class).setup().pause().stop().destroy();
			lookup.release();
			settle();
			MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().get();
			ActivityController<IMConversationListActivity> screen = Robolectric.buildActivity(IMConversationListActivity.class).setup();
			ListView list = (ListView) centre.findViewById(R.id.im_conversation_lv_list);
			ListView list2 = (ListView) screen.get().findViewById(R.id.im_conversation_lv_list);
			// Two permits, one for the lookup of each open list.
			lookup.release(2);
			waitFor(() -> list.getAdapter() != null && list2.getAdapter() != null);
			// The list screen is paused while the 80003 conversation arrives; after resume both
			// lists count two rows.
			screen.pause();
			send(phone("80003"), "我是张伟");
			waitFor(() -> conversations().equals("[80001_80003 1, 80001_80002 1]"));
			screen.resume();
			assertEquals(2, list.getCount());
			assertEquals(2, list2.getCount());
		} finally {
			// Extra permits in finally, so no held stub request waits out its 10 seconds after a
			// failed assertion.
			lookup.release(10);
		}
	}

	@Test
	public void aMessageSentWhileOfflineDoesNotStopTheNextOne() throws Exception {
		login("lili", "123456");
		phone("80002");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, fromSpace("2", "芳芳", "80002")).setup().get();
		// Releasing the app's own helper signs the app user out of voip before the first send.
		CCPHelper.getInstance().release();
		type(chat, "在吗");
		chat.findViewById(R.id.chat_input_send).performClick();
		// A new RegistVoipHelper's init() brings the voip link back before the second send.
		new RegistVoipHelper().init();
		type(chat, "你好");
		chat.findViewById(R.id.chat_input_send).performClick();
		waitFor(() -> inbox.size() == 1);
		// Only the second message reaches the phone, and its row shows the 成功 marker: the failed
		// first send does not hold it back.
		waitFor(() -> rows(chat).get(1).contains("你好 成功"));
	}

	/** Without the network the history shows; a text the voip link takes no id for shows and stays as failed. */
	@Test
	public void aChatWorksWithoutTheNetworkAndKeepsAFailedText() throws Exception {
		login("lili", "123456");
		send(phone("80002"), "在吗");
		CCPSqliteManager db = CCPSqliteManager.getInstance();
		waitFor(() -> db.queryIMMessagesBySessionId("80001_80002").size() == 1);
		networkDown();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, fromSpace("2", "芳芳", "80002")).setup().get();
		waitFor(() -> rows(chat).size() == 1);

		// Only the device of the app's helper is released, so this send gets no message id from
		// the voip link.
		CCPHelper.getInstance().getDevice().release();
		type(chat, "你好");
		chat.findViewById(R.id.chat_input_send).performClick();
		// The row is added at click time, so the count is 2 without waiting.
		assertEquals(2, ((ListView) chat.findViewById(R.id.chat_list_veiw)).getCount());
		assertTrue(rows(chat).get(1).contains("你好 失败"));
		// The failure is stored too: the session's second message carries the state value this
		// test expects for a failed text.
		assertEquals(2, db.queryIMMessagesBySessionId("80001_80002").get(1).getImState());

		// Back closes the plus panel first, then the chat
		chat.findViewById(R.id.chat_input_plus).performClick();
		chat.onBackPressed();
		assertFalse(chat.isFinishing());
		assertEquals(View.GONE, chat.findViewById(R.id.chat_editor_plus_view).getVisibility());
		chat.onBackPressed();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void aMessageHandedOverTwiceIsStoredAndShownOnce() throws Exception {
		login("lili", "123456");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, fromSpace("2", "芳芳", "80002")).setup().get();
		// The same message object is passed twice to the app helper's receive callback.
		IMTextMsg msg = new IMTextMsg("m1", "80002", "80001", "在吗", "2014-05-01 10:00:00", "");
		CCPHelper.getInstance().onReceiveInstanceMessage(msg);
		CCPHelper.getInstance().onReceiveInstanceMessage(msg);
		waitFor(() -> rows(chat).toString().contains("在吗"));
		assertEquals(1, rows(chat).size());
		assertEquals(1, CCPSqliteManager.getInstance().queryIMMessagesBySessionId("80001_80002").size());
	}

	@Test
	public void unreadCountsClearWhenTheChatOpens() throws Exception {
		login("lili", "123456");
		send(phone("80002"), "你好");
		send(phone("80003"), "我是张伟");
		waitFor(() -> conversations().equals("[80001_80003 1, 80001_80002 1]"));
		// The same read-clearing as on the standalone list, here through the message centre's
		// conversation tab.
		ActivityController<MsgActivity> centre = Robolectric.buildActivity(MsgActivity.class).setup();
		ListView list = (ListView) centre.get().findViewById(R.id.im_conversation_lv_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("[1 张伟, 1 芳芳]", conversationRows(list));
		list.performItemClick(null, 1, 1);
		readChat(centre);
		waitFor(() -> conversationRows(list).equals("[1 张伟, 芳芳]"));
	}

	@Test
	public void aDeletedSessionIsGone() throws Exception {
		login("lili", "123456");
		send(phone("80002"), "你好");
		send(phone("80003"), "我是张伟");
		waitFor(() -> conversations().equals("[80001_80003 1, 80001_80002 1]"));
		MsgActivity centre = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list = (ListView) centre.findViewById(R.id.im_conversation_lv_list);
		waitFor(() -> list.getAdapter() != null);
		// The centre's static delete button: the first click switches to edit mode and changes its
		// label; a click with nothing selected only toasts.
		Button edit = MsgActivity.mDel;
		edit.performClick();
		assertEquals("删除", edit.getText().toString());
		edit.performClick();
		assertEquals("未选中任何项", ShadowToast.getTextOfLatestToast());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals("[1 张伟]", conversationRows(list));

		// A new centre reads the store again, so the deletion is shown to persist.
		MsgActivity again = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.im_conversation_lv_list);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals("[1 张伟]", conversationRows(list2));
	}

	/** The chat as a user's space opens it (UserSpace.startChat): the partner's and lili's details. */
	private static Intent fromSpace(String userId, String name, String voip) {
		// The partner's phone number is built from the id, e.g. "2" gives "13800000002"; the test
		// user's own details are fixed to user 1 on voip 80001.
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("USER_ID", userId)
				.putExtra("USER_NAME", name).putExtra("USER_VOIP", voip).putExtra("USER_PHONE", "1380000000" + userId)
				.putExtra("USER_PROFILE", "http://files.example/seed/red.png").putExtra("MY_ID", "1")
				.putExtra("MY_NAME", "丽丽").putExtra("MY_VOIP", "80001").putExtra("MY_PHONE", "13800000001")
				.putExtra("MY_PROFILE", "http://files.example/seed/pink.png");
	}

	/** The list screen started a chat: it opens, the list pauses, the chat closes and the list comes back. */
	private static void readChat(ActivityController<? extends Activity> list) {
		Intent toChat = shadowOf(list.get()).getNextStartedActivity();
		list.pause();
		// setup() resumes the chat, which marks its messages read; it is paused and stopped, not
		// destroyed.
		Robolectric.buildActivity(ChatActivity.class, toChat).setup().pause().stop();
		list.resume();
	}

	private static void type(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_input_editer)).setText(text);
	}

	private static File picture(int w, int h) throws Exception {
		// A w by h JPEG of unset pixels in a temp file, enough for the pick, crop and attachment
		// paths.
		File f = File.createTempFile("pic", ".jpg");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** Each row of the chat as it draws it. */
	private static List<String> rows(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list_veiw);
		List<String> rows = new ArrayList<String>();
		// The adapter check in the loop condition gives an empty list until the chat has an
		// adapter, so this can be polled before the history loads.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** The conversation list's rows as it draws them: unread badge (when shown) and name. */
	private static String conversationRows(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView badge = (TextView) row.findViewById(R.id.imc_item_iv_unread);
			// The badge text comes first only when visible, e.g. "1 张伟" for an unread session and
			// "芳芳" for a read one.
			l.add((badge.getVisibility() == View.VISIBLE ? badge.getText() + " " : "")
					+ ((TextView) row.findViewById(R.id.imc_item_tv_name)).getText());
		}
		return l.toString();
	}

	/** The store's conversations: session and unread count. */
	private static String conversations() {
		List<String> l = new ArrayList<String>();
		// In the order the store returns them, which the tests expect to be the most recently
		// active first.
		for (IMConversationInfo c : CCPSqliteManager.getInstance().queryIMConversation())
			l.add(c.getId() + " " + c.getUnReadNum());
		return l.toString();
	}

	private static Notification lastNotification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The most recent of every notification posted; with none it throws an index error.
		return all.get(all.size() - 1);
	}

	/** The latest notification's text; a tap on it opens the message centre. */
	private static String latestNotification() {
		Notification n = lastNotification();
		// Also checks that tapping the notification targets MsgActivity.
		assertEquals(MsgActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return shadowOf(n).getContentText().toString();
	}

	/**
	 * Depth-first; buttons and edit boxes are TextViews too, so their text is included.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append(" ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}
}
