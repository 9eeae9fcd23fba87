/*
 * Covers the user space screens the other tests do not open, each built directly with Robolectric
 * and driven through its views. These are footprints, medals, voice recording and playback, the
 * photo filters, the fans, visitors and picture screens, and the paging of the people and
 * footprint lists. Some tests first leave traces through one account, such as a 说说, an upload or a
 * visit, then sign in as another user to see them. The paging test installs its own command
 * replies through rows, whose commands share one failure flag, so one page request fails per call.
 */
package com.cyridex.yewen.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyridex.stub.server.Commands;
import com.cyridex.stub.server.Reply;
import com.cyridex.stub.server.State;
import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.main.AlbumTA_activity;
import com.cyridex.yewen.activity.main.BeautifyImageActivity;
import com.cyridex.yewen.activity.main.FansActivity;
import com.cyridex.yewen.activity.main.FootprintsActivity;
import com.cyridex.yewen.activity.main.Medal_Activity;
import com.cyridex.yewen.activity.main.Medal_TA_Activity;
import com.cyridex.yewen.activity.main.MyInfotActivity;
import com.cyridex.yewen.activity.main.RecordActivity;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.activity.main.VisitorsActivity;
import com.cyridex.yewen.activity.nearby.NearbyActivity;
import com.cyridex.yewen.activity.utils.UploadeImageActivity;
import com.cyridex.yewen.ui.XListView;
import com.cyridex.yewen.utils.SoundRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Footprints, medals, the voice clip, the photo filters and the screens only the manifest starts. */
public class ScreensTest extends Screens {

	/**
	 * User 3 posts a 说说 from his own space, where the shuoshuo view opens an input dialog, and
	 * uploads a picture. After he signs out, another viewer's click on the same view opens
	 * FootprintsActivity instead. The list is laid out before reading, so its rows exist.
	 */
	@Test
	public void footprintsShowWhatTheUserDid() throws Exception {
		login("zhangwei", "123456");
		upload("3", 0);
		space("3").findViewById(R.id.shuoshuo).performClick();
		type("今天跑了十公里");
		waitFor(() -> "今天跑了十公里".equals(State.user("3").get("signature")));
		YeWenApplication.getInstance().release();

		login("lili", "123456");
		UserSpace his = space("3");
		his.findViewById(R.id.shuoshuo).performClick();
		Intent foot = next(his);
		assertEquals(FootprintsActivity.class.getName(), foot.getComponent().getClassName());
		FootprintsActivity f = Robolectric.buildActivity(FootprintsActivity.class, foot).setup().get();
		waitFor(() -> !texts(f).contains("正在加载..."));
		String t = texts(laidOut(f));
		assertTrue(t, t.contains("今天跑了十公里") && t.contains("上传了一张照片") && t.contains("新人勋章"));
		ListView rows = (ListView) f.findViewById(R.id.footprints_list);
		int footprints = rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
		// The data row count is used as the position. With one header at position 0, three
		// footprints occupy positions 1 to 3, and position 3 is the last, oldest row.
		rows.performItemClick(null, footprints, 0); // the oldest: the picture
		assertEquals(AlbumTA_activity.class.getName(), next(f).getComponent().getClassName());
	}

	/**
	 * The own medal screen shows earned medals and a progress such as 3/10, while the other user's
	 * screen shows medal names only. Each screen waits for its progress bar before layout.
	 */
	@Test
	public void medalsMineWithProgressAndAnotherUsers() throws Exception {
		login("lili", "123456");
		Medal_Activity mine = Robolectric.buildActivity(Medal_Activity.class,
				new Intent().putExtra(Medal_Activity.VALUE_SUER_ID, "1")).setup().get();
		waitFor(() -> mine.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		String t = texts(laidOut(mine));
		assertTrue(t, t.contains("新人勋章") && t.contains("已获得") && t.contains("人气勋章") && t.contains("3/10"));
		Medal_TA_Activity his = Robolectric.buildActivity(Medal_TA_Activity.class,
				new Intent().putExtra(Medal_TA_Activity.VALUE_USER_ID, "3")).setup().get();
		waitFor(() -> his.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		t = texts(laidOut(his));
		assertTrue(t, t.contains("新人") && t.contains("摄影师"));
	}

	/**
	 * Pressing kaishi starts recording and releasing it stops. Between them the test writes one
	 * byte to the temporary file and sleeps 1.1 s. The shown length must match a positive whole
	 * number followed by a double quote, so it must be at least 1.
	 */
	@Test
	public void recordPlayStopAndDeleteAVoiceClip() throws Exception {
		ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
		RecordActivity r = screen.get();
		View kaishi = r.findViewById(R.id.kaishi);
		kaishi.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("松开停止录音", text(r, R.id.time));
		Files.write(new File(SoundRecorder.audioFile_temp).toPath(), new byte[] { 1 }); // what the microphone gave
		Thread.sleep(1100);
		ShadowLooper.idleMainLooper();
		kaishi.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("点击播放", text(r, R.id.time));
		assertTrue(text(r, R.id.sound_time), text(r, R.id.sound_time).matches("[1-9]\\d*\""));
		assertTrue(new File(SoundRecorder.audioFile).exists());

		// ShadowMediaPlayer needs a MediaInfo for the data source, here 2000 ms with no
		// preparation delay, before the clip can be played.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SoundRecorder.audioFile), new ShadowMediaPlayer.MediaInfo(2000, 0));
		r.findViewById(R.id.zanting).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.bofang).getVisibility());
		r.findViewById(R.id.bofang).performClick();
		assertEquals("点击播放", text(r, R.id.time));
		// Deleting returns the screen to its first state and removes the saved clip file.
		r.findViewById(R.id.delete).performClick();
		assertEquals("按住录音", text(r, R.id.time));
		assertEquals(View.VISIBLE, kaishi.getVisibility());
		assertFalse(new File(SoundRecorder.audioFile).exists());
		// The private player field is read before destroy so its state can be checked afterwards;
		// END means the screen released it.
		MediaPlayer player = ReflectionHelpers.getField(r, "mMediaPlayer");
		screen.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/**
	 * A 40 by 40 PNG of one colour is written to the cache and passed to the screen by path. Each
	 * filter shows a dialog while it works. Once the latest dialog is no longer showing, the image
	 * must hold a new bitmap object, while yuantu brings back the very same original object.
	 */
	@Test
	public void beautifyAppliesEachFilterToThePicture() throws Exception {
		File photo = new File(YeWenApplication.getInstance().getCacheDir(), "face.png");
		Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.rgb(200, 120, 60));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			src.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BeautifyImageActivity b = Robolectric.buildActivity(BeautifyImageActivity.class,
				new Intent().putExtra("path", photo.getPath())).setup().get();
		Bitmap original = shown(b);
		for (int id : new int[] { R.id.huaijiu, R.id.heibai, R.id.dengguang, R.id.lianhuanhua, R.id.yuhua, R.id.ruihua, R.id.youhua }) {
			b.findViewById(id).performClick();
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			assertNotSame(original, shown(b));
		}
		b.findViewById(R.id.yuantu).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertSame(original, shown(b));
		// wancheng hands the picture on to RecordActivity.
		b.findViewById(R.id.wancheng).performClick();
		assertEquals(RecordActivity.class.getName(), next(b).getComponent().getClassName());
	}

	/**
	 * Another account's visit to user 1's space puts that account in the visitors list, and since
	 * the two follow each other, it appears among the fans too.
	 */
	@Test
	public void fansVisitorsAndPictureScreensActForTheSignedInUser() throws Exception {
		login("zhangwei", "123456");
		space("1"); // a visit
		YeWenApplication.getInstance().release();
		login("lili", "123456"); // 张伟 and she follow each other
		for (Class<? extends Activity> c : new Class[] { FansActivity.class, VisitorsActivity.class }) {
			Activity a = Robolectric.buildActivity(c).setup().get();
			waitFor(() -> texts(laidOut(a)).contains("张伟"));
		}
		MyInfotActivity info = Robolectric.buildActivity(MyInfotActivity.class).setup().get();
		info.findViewById(R.id.button).performClick();
		// The picture flow has two hops, each a start for result: MyInfotActivity starts
		// UploadeImageActivity, whose bendi button starts a picker. The picker's result is fed
		// back with a file URI, and UploadeImageActivity's own result code is then passed on to
		// MyInfotActivity. The upload counts once the server records a deed for user 1.
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		UploadeImageActivity up = Robolectric.buildActivity(UploadeImageActivity.class, pick.intent).setup().get();
		up.findViewById(R.id.bendi).performClick();
		File photo = new File(up.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		shadowOf(info).receiveResult(pick.intent, shadowOf(up).getResultCode(), null);
		waitFor(() -> State.deeds("1").stream().anyMatch(d -> d.title.equals("上传了一张照片")));
	}

	@Test
	public void nearbyListRefreshesOnAPull() throws Exception {
		// The list is laid out before the pull so the touches reach it, and again after it so the
		// refreshed rows are counted.
		NearbyActivity n = laidOut(Robolectric.buildActivity(NearbyActivity.class).setup().get());
		ListView list = (ListView) n.findViewById(R.id.attention_list);
		pullDown(list);
		laidOut(n);
		assertEquals(3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/**
	 * For each screen, page 1 shows 10 of 13 rows, which makes 12 items with header and footer.
	 * Three footer clicks give a failed page 2, then page 2 with 3 rows (15 items), then an empty
	 * page 3 that leaves 15. A pull then asks again from page one, back to 12. Laying out before
	 * settle runs the layout while the refresh reply is still on its way.
	 */
	@Test
	public void peopleAndFootprintListsAskForAFailedPageAgainAndRefreshFromPageOne() throws Exception {
		login("lili", "123456");
		for (Class<? extends Activity> c : new Class[] { FansActivity.class, VisitorsActivity.class, FootprintsActivity.class }) {
			rows(13, "userattentions", "getvisits", "userfootprint");
			// The same intent, carrying the footprint keys for user 1, is used for all three
			// classes.
			Activity a = Robolectric.buildActivity(c, new Intent().putExtra(FootprintsActivity.VALUE_USER_ID, "1")
					.putExtra(FootprintsActivity.VALUE_TYPE, "0")).setup().get();
			XListView list = (XListView) a.findViewById(c == FootprintsActivity.class ? R.id.footprints_list : R.id.attention_list);
			waitFor(() -> list.getCount() == 12); // 10 rows between the header and the footer
			for (int i = 0; i < 3; i++) { // page 2 fails, then comes; page 3 is empty
				list.getmFooterView().performClick();
				settle();
			}
			laidOut(a);
			assertEquals(c.getName(), 15, list.getCount());
			pullDown(list);
			laidOut(a); // while the refresh is on its way
			settle();
			assertEquals(c.getName(), 12, list.getCount());
		}
	}

	/**
	 * The commands answer n people or footprints ("用户0".., the first with no action), 10 a page as asked;
	 * the first request for page 2 fails.
	 */
	private static void rows(int n, String... commands) {
		// Row i gets user id 100 + i, the name 用户i and a 说说 title, so row 0 is 用户0 with id 100;
		// only row 0 has an empty action.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < n; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("userid", String.valueOf(100 + i));
			row.put("username", "用户" + i);
			row.put("title", "说说" + i);
			row.put("time", "2014-03-02 10:00");
			row.put("action", i == 0 ? "" : "18");
			rows.add(row);
		}
		// One flag per call is shared by all the given commands, so only the first page 2 request
		// among them gets the error. Later requests, and any other page, get r.page(rows).
		AtomicBoolean failed = new AtomicBoolean();
		for (String command : commands)
			Commands.add(command, r -> r.getInt("pageindex", 1) == 2 && !failed.getAndSet(true) ? Reply.error("网络繁忙")
					: Reply.ok("", r.page(rows)));
	}

	private static Bitmap shown(Activity a) {
		// Expects the image view to hold a BitmapDrawable; returning its bitmap object lets the
		// filter test compare with assertSame and assertNotSame.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
	}
}
