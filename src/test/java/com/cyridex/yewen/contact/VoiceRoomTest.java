/*
 * Exercises the voice room screen against the app's VoIP SDK, with a Peer acting as the other
 * phone. room() opens the screen with a single extra and flushes the main looper before returning.
 * members() asks the peer's device for a room's member list and reads back the event it produced.
 * The @After hook releases the peer's device so a later test starts without it.
 */
package com.cyridex.yewen.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.activity.live.VoiceRoomActivity;
import com.cyridex.yewen.voip.CCPHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

public class VoiceRoomTest extends AppTestCase {

	/**
	 * Set only by tests that need a second account; it stays null otherwise, which signPeerOut
	 * checks before releasing.
	 */
	private Peer peer;

	@After
	public void signPeerOut() {
		if (peer != null)
			peer.device.release();
	}

	private static VoiceRoomActivity room(String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRoomActivity.class).putExtra(extra, value);
		VoiceRoomActivity room = Robolectric.buildActivity(VoiceRoomActivity.class, intent).setup().get();
		// Idling runs whatever setup posted to the main looper before the caller inspects the
		// screen.
		ShadowLooper.idleMainLooper();
		return room;
	}

	private String members(String roomNo) {
		peer.device.queryMembersWithChatroom(roomNo);
		ShadowLooper.idleMainLooper();
		return peer.last();
	}

	@Test
	public void roomIsStartedJoinedAndLeft() throws Exception {
		login("lili", "123456");
		peer = new Peer("80003");
		room("ChatRoomName", "夜聊");
		// Opening a room by name sends a broadcast; the first one with that action carries the
		// room info, whose roomName field is read by reflection.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.cyridex.yewen.INTENT_RECIVE_CHAT_ROOM".equals(i.getAction())).findFirst().get();
		assertEquals("夜聊", ReflectionHelpers.getField(started.getSerializableExtra("ChatRoomInfo"), "roomName"));

		peer.device.startChatroom("app", "闲聊", 8, null, null);
		ShadowLooper.idleMainLooper();
		// The peer's last event reads "started <roomNo>", so cutting the prefix leaves the room
		// number used to join.
		String roomNo = peer.last().substring("started ".length());
		VoiceRoomActivity joined = room("com.ccp.phone.interphone.confNo", roomNo);
		// After joining, both accounts are listed with the peer first; after leaving by back
		// press, only the peer remains.
		assertEquals("members 80003 80001", members(roomNo));

		joined.onBackPressed();
		assertTrue(joined.isFinishing());
		assertEquals("members 80003", members(roomNo));
	}

	/** The screen closes with the microphone on while the room's dismissal is on its way to it. */
	@Test
	public void aClosedRoomGetsNoMoreEvents() throws Exception {
		login("lili", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoiceRoomActivity.class).putExtra("ChatRoomName", "夜聊");
		ActivityController<VoiceRoomActivity> room = Robolectric.buildActivity(VoiceRoomActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		room.get().exitOrDismissChatroom(true);
		// Runs a single queued main-looper task and leaves later ones pending while the activity
		// goes through pause, stop and destroy.
		shadowOf(Looper.getMainLooper()).runOneTask();
		room.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		// After destroy the helper's handler field must be null, so events still arriving have
		// nothing to deliver them to the closed screen.
		assertNull(ReflectionHelpers.getField(CCPHelper.getInstance(), "mHandler"));
	}
}
