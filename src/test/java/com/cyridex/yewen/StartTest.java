package com.cyridex.yewen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyridex.yewen.activity.WelcomeActivity;
import com.cyridex.yewen.activity.approach.ApproachActivity;
import com.cyridex.yewen.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

public class StartTest extends AppTestCase {

	@Test
	public void guestStartGoesThroughIntroToMain() throws Exception {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		System.out.println("splash: " + texts(welcome.get()));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(welcome.get()).getNextStartedActivity();
		assertEquals(ApproachActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void loginHelperSignsIn() throws Exception {
		UserInfo u = login("lili", "123456");
		assertEquals("1", u.getUserid());
	}
}
