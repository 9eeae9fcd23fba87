/*
 * Robolectric tests of the app's call flow. They cover outgoing VoIP and direct calls, incoming
 * calls from another device, and the failure toasts. Calls start through `CallManager` or a
 * `Peer`'s device, and `opened` picks up the `CallActivity` the app launched and makes its window
 * visible. Tests then drive the screen with `click` and move time with `ShadowLooper`. Assertions
 * read the screen, the SDK `Device`, and `peer.events` or `peer.last()`. A test that creates a
 * peer keeps it in the field, so `signPeerOut` can release its device after the test.
 */
package com.cyridex.yewen.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.contact.CallActivity;
import com.cyridex.yewen.activity.contact.DialActivity;
import com.cyridex.yewen.activity.gifts.GiveGiftsActivity;
import com.cyridex.yewen.voip.CCPHelper;
import com.cyridex.yewen.voip.CallManager;
import com.hisun.phone.core.voice.Device;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CallTest extends AppTestCase {

	/**
	 * Set only by tests that need a second party. It stays null otherwise, and the cleanup skips
	 * it then.
	 */
	private Peer peer;

	@After
	public void signPeerOut() {
		// Releases the peer's device, so the next test does not start with this account still
		// signed in.
		if (peer != null)
			peer.device.release();
	}

	/**
	 * Opens the call screen the app has just asked for and lets the SDK's events reach it. Its window
	 * is made visible as on a phone (Robolectric leaves it hidden, which stops the call timer).
	 */
	private static CallActivity opened(Activity from) {
		// With no activity given, the screen was launched from the application context, so it is
		// read from the application's shadow.
		Intent intent = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				: shadowOf(from).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
		CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
		ReflectionHelpers.callInstanceMethod(call.getWindow().getDecorView().getViewRootImpl(),
				"dispatchAppVisibility", ClassParameter.from(boolean.class, true));
		// Lets the SDK events that were already posted reach the opened screen.
		ShadowLooper.idleMainLooper();
		return call;
	}

	private static void click(Activity a, int... ids) {
		// Taps each id in the given order, so a key sequence builds up in order.
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	@Test
	public void voipCallIsAnsweredAndHungUp() throws Exception {
		login("lili", "123456");
		peer = new Peer("80003");
		CallManager.startCall(RuntimeEnvironment.getApplication(), "3", "张伟", "13800000003", "", "80003");
		CallActivity call = opened(null);
		// The peer with account 80003 sees lili's account 80001 calling and then answering, in
		// that order.
		assertEquals(Arrays.asList("incoming 80001", "answered"), peer.events);
		assertTrue(texts(call).contains("正在与张伟通话"));
		TextView timer = call.findViewById(R.id.call_time);
		// After 2.5 seconds the timer shows only whole seconds: 00:02.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("00:02", timer.getText().toString());

		click(call, R.id.call_mute, R.id.call_handfree);
		Device device = CCPHelper.getInstance().getDevice();
		// One tap each on mute and hands-free turns on both states in the SDK device.
		assertTrue(device.getMuteStatus() && device.getLoudsSpeakerStatus());
		click(call, R.id.call_diaerpad, R.id.diaerpad_one, R.id.diaerpad_two, R.id.diaerpad_pound);
		// The dial pad appends keys in tap order: 1, 2, # gives "12#".
		assertEquals("12#", ((TextView) call.findViewById(R.id.diaerpad_phone_input)).getText().toString());
		click(call, R.id.call_sendgift);
		Intent gift = shadowOf(call).getNextStartedActivity();
		assertEquals(GiveGiftsActivity.class.getName(), gift.getComponent().getClassName());
		// The gift screen is opened for the callee's user id, 3.
		assertEquals("3", gift.getStringExtra("receiverid"));

		click(call, R.id.call_hangup);
		ShadowLooper.idleMainLooper();
		assertEquals("released", peer.last());
		// Hanging up releases the call at the peer and hides the timer at once. The screen closes
		// only after a delay of up to three seconds.
		assertEquals(View.GONE, timer.getVisibility());
		assertFalse(call.isFinishing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(call.isFinishing());
	}

	@Test
	public void dialledNumberIsCalledDirect() throws Exception {
		login("lili", "123456");
		CallManager.startCall(RuntimeEnvironment.getApplication(), "3", "张伟", "13800000003", "", "80003");
		CallActivity call = opened(null);
		click(call, R.id.call_diaerpad, R.id.call_handler_call);
		Intent intent = shadowOf(call).getNextStartedActivity();
		DialActivity dial = Robolectric.buildActivity(DialActivity.class, intent).setup().get();

		// With an empty number, the call key shows a toast and starts nothing.
		click(dial, R.id.call_handler_call);
		assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(dial).getNextStartedActivity());
		// 1, 3, 9, 9, then delete removes the last 9, and 0 gives "1390". The seven 1s below then
		// make the 11 digits 13901111111.
		click(dial, R.id.diaerpad_one, R.id.diaerpad_three, R.id.diaerpad_nine, R.id.diaerpad_nine,
				R.id.call_handler_del, R.id.diaerpad_zero);
		for (int i = 0; i < 7; i++)
			click(dial, R.id.diaerpad_one);
		assertTrue(texts(dial).contains("13901111111"));
		click(dial, R.id.call_handler_call);

		CallActivity direct = opened(dial);
		// A dialled number opens the call screen in direct_talk mode, which keeps the timer and
		// hides the gift button.
		assertEquals("direct_talk", direct.getIntent().getStringExtra("mode"));
		assertTrue(texts(direct).contains("正在与13901111111通话"));
		assertEquals(View.VISIBLE, direct.findViewById(R.id.call_time).getVisibility());
		assertEquals(View.GONE, direct.findViewById(R.id.call_sendgift).getVisibility());
	}

	@Test
	public void incomingCallShowsCallerAndClosesWhenReleased() throws Exception {
		login("lili", "123456");
		peer = new Peer("80003");
		// The peer calls lili's account 80001. The app then starts the call screen by itself,
		// which the next line waits for.
		String callId = peer.device.makeCall(Device.CallType.VOICEP2P, "80001");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CallActivity call = opened(null);
		assertTrue(call.getIntent().getBooleanExtra("incoming_type", false));
		// The incoming VoIP account is matched to user 3, whose name the screen shows.
		assertEquals("3", call.getIntent().getStringExtra("userId"));
		assertTrue(texts(call), texts(call).contains("正在与张伟通话"));

		// When the caller releases the call, the screen finishes without waiting for the delay.
		peer.device.releaseCall(callId);
		ShadowLooper.idleMainLooper();
		assertTrue(call.isFinishing());
	}

	@Test
	public void answeredIncomingCallIsReleasedOnHangUp() throws Exception {
		login("lili", "123456");
		peer = new Peer("80003");
		String callId = peer.device.makeCall(Device.CallType.VOICEP2P, "80001");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		CallActivity call = opened(null);
		// Reports the answer straight to the helper, as the SDK would when the call is picked up.
		CCPHelper.getInstance().onCallAnswered(callId);
		ShadowLooper.idleMainLooper();
		click(call, R.id.call_hangup);
		ShadowLooper.idleMainLooper();
		assertEquals("released", peer.last());
		assertFalse(call.isFinishing());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(call.isFinishing());
	}

	@Test
	public void voipModeWithoutVoipEndsWithoutACall() throws Exception {
		login("lili", "123456");
		peer = new Peer("80003");
		Bundle extras = new Bundle();
		extras.putString("mode", "voip_talk");
		extras.putString("userVoIP", "");
		extras.putString("userPhone", "13800000003");
		// The voip_talk mode with an empty VoIP account ends the screen at once, with no toast and
		// nothing sent to the peer.
		CallManager.startCallAuto(RuntimeEnvironment.getApplication(), "yewen", extras);
		CallActivity call = opened(null);
		assertTrue(call.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(peer.events.isEmpty());

		// Passing an empty phone argument to startCall also ends the screen at once, without
		// reaching the peer.
		CallManager.startCall(RuntimeEnvironment.getApplication(), "3", "张伟", "", "", "80003");
		assertTrue(opened(null).isFinishing());
		assertTrue(peer.events.isEmpty());
	}

	@Test
	public void failureReasonsShowTheirMessages() throws Exception {
		login("lili", "123456");
		peer = new Peer("80003");
		// The peer is put into a call of its own first, so lili's call to it fails. The declined
		// toast shows, and the screen stays open past three seconds.
		peer.device.makeCall(Device.CallType.VOICEP2L, "13800000009");
		CallManager.startCall(RuntimeEnvironment.getApplication(), "3", "张伟", "13800000003", "", "80003");
		CallActivity busy = opened(null);
		assertEquals("对方拒接，请稍后再试", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(busy.isFinishing());

		Bundle extras = new Bundle();
		extras.putString("userPhone", "12");
		// A second call started from the first screen to the two-digit number 12 fails with the
		// general toast, and this screen closes within three seconds.
		CallManager.startCallAuto(busy, "contact", extras);
		CallActivity noAnswer = opened(busy);
		assertEquals("呼叫失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(noAnswer.isFinishing());
	}
}
