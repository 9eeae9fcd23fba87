/*
 * Robolectric tests of the account screens, driven through their views as a user would: each test
 * clicks buttons, types into fields and follows each started activity by building it from the
 * recorded intent. start() checks and builds the next screen, type() fills a field, and
 * pickAndCrop() plays the whole round trip through the picture picker, gallery and crop.
 * AppTestCase supplies the server, waitFor and the TLS check. Results are judged by what the
 * server replies lead to: toasts, stored accounts, broadcasts and what each screen shows.
 */
package com.cyridex.yewen.activity.registe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.WelcomeActivity;
import com.cyridex.yewen.activity.approach.ApproachActivity;
import com.cyridex.yewen.activity.registe.upload.BasicInfoActivity;
import com.cyridex.yewen.activity.utils.ImageFactoryActivity;
import com.cyridex.yewen.activity.utils.PickImageDialog;
import com.cyridex.yewen.activity.utils.WebViewActivity;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.MD5;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The account jobs of issue 6 from their screens: sign in, register, find a password, change the
 * avatar, sign out and restore the session.
 */
public class AccountTest extends AppTestCase {

	@Test
	public void signInFromMenuGateStoresAccountAndOpensMain() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A guest tapping the menu header is sent to sign in first.
		main.findViewById(R.id.sliding_profile).performClick();
		SignInActivity signIn = start(main, SignInActivity.class);
		type(signIn, R.id.signin_edit_loginname, "lili");
		type(signIn, R.id.signin_edit_psw, "123456");
		signIn.findViewById(R.id.signin_btn_submit).performClick();
		// Sign-in finishes its screen only after the server accepts, so waiting for that covers
		// the round trip.
		waitFor(() -> signIn.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", AccountManager.getAccountManager().queryUserInfo(null).getUserid());
		// The app must announce the sign-in with a broadcast of this action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.cyridex.yewen.signin".equals(i.getAction())));
		sentOverTls("userlogin");
	}

	@Test
	public void questionLinkOffersPhoneRecoveryAndHelpPage() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		int[] rows = { R.id.forget_account, R.id.message_verification };
		for (int row : rows) {
			// The question link opens a new dialog each time; both the forgot-account row and the
			// SMS row lead to phone recovery.
			signIn.findViewById(R.id.sign_in_question).performClick();
			ShadowDialog.getLatestDialog().findViewById(row).performClick();
			assertEquals(FindPwdByPhoneOneActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
		}
		signIn.findViewById(R.id.sign_in_question).performClick();
		// The help row opens the web screen on the FAQ address, and that address must really serve
		// the FAQ page.
		ShadowDialog.getLatestDialog().findViewById(R.id.help_center).performClick();
		WebViewActivity web = start(signIn, WebViewActivity.class);
		assertTrue(texts(web).contains("常见问题"));
		String url = shadowOf((WebView) web.findViewById(R.id.web_page)).getLastLoadedUrl();
		assertEquals("http://files.example/cloudfile/yewenedit/sysMsg/201404/changjian.html", url);
		assertTrue(page(url).contains("<h1>常见问题</h1>"));
	}

	@Test
	public void signInRejectsWrongPasswordAndEmptyFields() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		// Empty fields are caught on the device: focus moves to the first empty one in turn.
		signIn.findViewById(R.id.signin_btn_submit).performClick();
		assertTrue(signIn.findViewById(R.id.signin_edit_loginname).hasFocus());
		type(signIn, R.id.signin_edit_loginname, "lili");
		signIn.findViewById(R.id.signin_btn_submit).performClick();
		assertTrue(signIn.findViewById(R.id.signin_edit_psw).hasFocus());
		type(signIn, R.id.signin_edit_psw, "654321");
		signIn.findViewById(R.id.signin_btn_submit).performClick();
		// A wrong password is refused by the server, so the toast shows up only after its reply,
		// through waitFor.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(signIn).getNextStartedActivity());
		assertFalse(AccountManager.isLogined());
	}

	@Test
	public void registerThenSignInWithTheNewAccount() throws Exception {
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn.findViewById(R.id.sign_in_registration).performClick();
		RegisterActivity register = start(signIn, RegisterActivity.class);
		type(register, R.id.user_name, "xiaoming");
		type(register, R.id.login_userpsw, "abc123");
		type(register, R.id.login_userpsw_again, "abc123");
		register.findViewById(R.id.next).performClick();
		// Register finishes only once its name check has come back, so the wait covers a server
		// reply.
		waitFor(() -> register.isFinishing());

		BindPhoneActivity bind = start(register, BindPhoneActivity.class);
		type(bind, R.id.bind_phone, "13800138000");
		bind.findViewById(R.id.next).performClick();
		// The number is confirmed in a dialog, and confirming sends the sign-up request, which
		// must go over TLS.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("13800138000", ((TextView) confirm.findViewById(R.id.registe_phone)).getText().toString());
		confirm.findViewById(R.id.confirm).performClick();
		waitFor(() -> bind.isFinishing());
		sentOverTls("usersignup");

		VerificationCodeActivity code = start(bind, VerificationCodeActivity.class);
		assertTrue(texts(code).contains("13800138000"));
		// The code screen goes on at once, with no wait before the next screen is checked.
		type(code, R.id.verification_code, "123456");
		code.findViewById(R.id.next).performClick();

		BasicInfoActivity info = start(code, BasicInfoActivity.class);
		type(info, R.id.nickname, "小明");
		info.findViewById(R.id.birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so 4 is the fifth month.
		date.updateDate(1995, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		info.findViewById(R.id.female).performClick();
		// The avatar tap starts the picker for a result, which pickAndCrop answers.
		info.findViewById(R.id.user_head).performClick();
		pickAndCrop(info);
		info.findViewById(R.id.complete_registration).performClick();
		// The screen finishes after its server reply, so registration is complete before the
		// summary screen.
		waitFor(() -> info.isFinishing());

		CompleteRegActivity done = start(info, CompleteRegActivity.class);
		done.findViewById(R.id.complete_signin).performClick();
		SignInActivity again = start(done, SignInActivity.class);
		type(again, R.id.signin_edit_loginname, "xiaoming");
		type(again, R.id.signin_edit_psw, "abc123");
		again.findViewById(R.id.signin_btn_submit).performClick();
		waitFor(() -> again.isFinishing());
		// Signing in again brings back the nickname given at registration and an avatar address on
		// the file server.
		UserInfo user = AccountManager.getAccountManager().getUserInfo();
		assertEquals("小明", user.getUsername());
		assertTrue(user.getAvatarsurl().startsWith("http://files.example/"));
	}

	@Test
	public void registerRejectsMismatchedPasswordsAndATakenName() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.user_name, "lili");
		type(register, R.id.login_userpsw, "abc123");
		type(register, R.id.login_userpsw_again, "abc124");
		// The mismatch is caught before any request, while the taken name is known only after the
		// server answers.
		register.findViewById(R.id.next).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.login_userpsw_again, "abc123");
		register.findViewById(R.id.next).performClick();
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void findPasswordByPhoneSendsTheCodeAndShowsIt() throws Exception {
		FindPwdByPhoneOneActivity one = Robolectric.buildActivity(FindPwdByPhoneOneActivity.class).setup().get();
		// Empty input is rejected on the device with a toast.
		one.findViewById(R.id.next).performClick();
		assertEquals("帐号或手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(one, R.id.relation_phone, "13800000001");
		one.findViewById(R.id.next).performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		Intent next = shadowOf(one).getNextStartedActivity();
		assertEquals(FindPwdByPhoneTwoActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<FindPwdByPhoneTwoActivity> screen = Robolectric.buildActivity(FindPwdByPhoneTwoActivity.class, next).setup();
		FindPwdByPhoneTwoActivity two = screen.get();
		// Three looper seconds of the countdown leave 57 on the resend text.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(texts(two).contains("没有收到验证码？57秒后再次发送"));
		type(two, R.id.verification_code, "246810");
		two.findViewById(R.id.next).performClick();
		// The entered code is carried to the next screen and shown there.
		SendToRegisterEmailActivity sent = start(two, SendToRegisterEmailActivity.class);
		assertTrue(texts(sent).contains("246810"));
		// Destroying the screen must stop the countdown: three more seconds leave the text at 57.
		screen.pause().stop().destroy(); // the countdown stops with the screen
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(texts(two).contains("没有收到验证码？57秒后再次发送"));
	}

	/** The camera's photo is cropped even when the picker was recreated while the camera was in front. */
	@Test
	public void cameraPhotoIsCroppedAfterThePickerIsRecreated() throws Exception {
		ActivityController<PickImageDialog> pick = Robolectric.buildActivity(PickImageDialog.class).setup();
		pick.get().findViewById(R.id.xiangji).performClick();
		// The photo's file address is chosen before the camera starts and passed in its output
		// extra.
		Uri photo = shadowOf(pick.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Recreating models the system killing the picker while the camera is in front; the chosen
		// path must survive in saved state.
		pick.recreate();
		// Request code 1 answers the camera request started above; with a null result intent, the
		// kept path is the only record of the photo.
		pick.get().onActivityResult(1, Activity.RESULT_OK, null);
		Intent crop = shadowOf(pick.get()).getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), crop.getStringExtra(ImageFactoryActivity.IMG_PATH));
	}

	@Test
	public void emptyCodesAreRejected() throws Exception {
		// Both code screens refuse an empty code on the device and start nothing.
		VerificationCodeActivity code = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
		code.findViewById(R.id.next).performClick();
		assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());
		FindPwdByPhoneTwoActivity two = Robolectric.buildActivity(FindPwdByPhoneTwoActivity.class).setup().get();
		two.findViewById(R.id.next).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(two).getNextStartedActivity());
	}

	@Test
	public void findPasswordByEmailChecksTheAddressAndShowsIt() throws Exception {
		FindPwdByEmailOneActivity one = Robolectric.buildActivity(FindPwdByEmailOneActivity.class).setup().get();
		// An address with nothing after the @ is refused before any request.
		type(one, R.id.relation_email, "lili@");
		one.findViewById(R.id.next).performClick();
		assertEquals("电子邮箱不正确,请重新填写", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(one).getNextStartedActivity());
		type(one, R.id.relation_email, "lili@example.com");
		one.findViewById(R.id.next).performClick();
		// A valid address goes on to the second screen, which shows it.
		assertTrue(texts(start(one, FindPwdByEmailTwoActivity.class)).contains("lili@example.com"));
	}

	@Test
	public void avatarFromMenuHeaderIsUploadedAndShown() throws Exception {
		login("lili", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView header = (ImageView) main.findViewById(R.id.sliding_profile);
		header.performClick();
		pickAndCrop(main);
		// The stored profile picks up the uploaded avatar's address, which ends in _1.jpg.
		waitFor(() -> AccountManager.getAccountManager().getUserInfo().getAvatarsurl().endsWith("_1.jpg"));
		// The header then shows the uploaded picture; a blue pixel at (5, 5) shows it is the
		// cropped photo and not a placeholder.
		waitFor(() -> header.getDrawable() instanceof BitmapDrawable && isBlue(((BitmapDrawable) header.getDrawable()).getBitmap().getPixel(5, 5)));
		// Signing out and back in shows the new address was saved by the server, not only in
		// memory.
		AccountManager.getAccountManager().unlogin();
		String url = login("lili", "123456").getAvatarsurl();
		assertTrue(url, url.startsWith("http://files.example/") && url.endsWith("_1.jpg"));
	}

	@Test
	public void signOutFromMenuLeavesAGuest() throws Exception {
		login("lili", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Sign-out asks for confirmation first; the positive button carries it out.
		main.findViewById(R.id.sliding_exit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(AccountManager.isLogined());
		// The menu shows its sign-in entry again.
		assertEquals(View.VISIBLE, main.findViewById(R.id.sliding_login).getVisibility());
		// With no account left, the splash goes to the intro as it does for a guest.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(ApproachActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainRestoresTheStoredSession() throws Exception {
		// A stored account with only an id, name and correct hash; opening the main screen signs
		// it in and fills the rest of the profile from the server, down to the voip id.
		UserInfo stored = new UserInfo();
		stored.setUserid("2");
		stored.setLoginname("wangfang");
		stored.setPassword(MD5.toMd5("123456".getBytes()));
		AccountManager.getAccountManager().insertOrUpdate(stored);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> AccountManager.checkLogin());
		assertEquals("80002", AccountManager.getAccountManager().getUserInfo().getVoipid());
	}

	/** Chooses a picture in the gallery from PickImageDialog, crops it and hands the result back. */
	private static void pickAndCrop(Activity caller) throws Exception {
		// The caller must already have started the picker for a result.
		Intent pickIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
		PickImageDialog pick = Robolectric.buildActivity(PickImageDialog.class, pickIntent).setup().get();
		pick.findViewById(R.id.bendi).performClick();
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		// A solid blue 400 by 300 JPEG is written to the cache as the gallery's pick, so the
		// cropped avatar can later be told apart by colour.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Handing the file back as the gallery's result makes the picker start the crop screen.
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent cropIntent = shadowOf(pick).getNextStartedActivityForResult().intent;
		ImageFactoryActivity crop = Robolectric.buildActivity(ImageFactoryActivity.class, cropIntent).setup().get();
		// Accepting the crop sets the crop screen's result, which is then passed to the picker by
		// hand, since separately built activities do not pass results to each other.
		crop.findViewById(R.id.crop_handerbar_ok).performClick();
		shadowOf(pick).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The picker closes itself once it has the cropped image.
		assertTrue(pick.isFinishing());
		// The picker's result goes to the caller as the system would deliver it.
		shadowOf(caller).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
	}

	private static boolean isBlue(int pixel) {
		// The thresholds allow for JPEG colour error around pure blue.
		return Color.red(pixel) < 60 && Color.green(pixel) < 60 && Color.blue(pixel) > 200;
	}

	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		// Takes the next intent the screen started, checks where it points and builds that
		// activity from it, so extras arrive as they would on a device.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * Replaces the whole text, so typing into a field again overwrites the earlier value.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
