/*
 * Opens each user space screen with Robolectric and returns it only after its first reply has been
 * shown, judged by its progress bar or shown block. On top of that it provides small steps:
 * clicking through input dialogs, laying a window out so list rows exist, and pulling a list down.
 * It also sends uploads and gifts through the app's own HttpUtils. The network helpers all go
 * through reply, which turns the asynchronous callback into the message text the server answered,
 * so callers can assertEquals on it.
 */
package com.cyridex.yewen.space;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.main.AlbumTA_activity;
import com.cyridex.yewen.activity.main.AttentionActivity;
import com.cyridex.yewen.activity.main.PersonalinfoActivity;
import com.cyridex.yewen.activity.main.UserSpace;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The user space screens as the tests open them, each once its first reply is shown. */
abstract class Screens extends AppTestCase {

	/**
	 * The screen counts as ready once its progress bar is gone; the user id travels in the intent
	 * under UserSpace.VALUE_USER_ID.
	 */
	static UserSpace space(String userid) throws Exception {
		UserSpace a = Robolectric.buildActivity(UserSpace.class, new Intent().putExtra(UserSpace.VALUE_USER_ID, userid))
				.setup().get();
		waitFor(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return a;
	}

	static PersonalinfoActivity profile(String userid) throws Exception {
		PersonalinfoActivity p = Robolectric.buildActivity(PersonalinfoActivity.class,
				new Intent().putExtra(PersonalinfoActivity.VALUE_USER_ID, userid)).setup().get();
		// Waits first for either the show or the hide block, so the details reply has decided
		// which one is visible, and only then for the progress bar to go.
		waitFor(() -> p.findViewById(R.id.show).getVisibility() == View.VISIBLE
				|| p.findViewById(R.id.hide).getVisibility() == View.VISIBLE);
		waitFor(() -> p.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return p;
	}

	static AttentionActivity list(String userid, int type) throws Exception {
		AttentionActivity a = Robolectric.buildActivity(AttentionActivity.class, new Intent()
				.putExtra(AttentionActivity.VALUE_USER_ID, userid).putExtra(AttentionActivity.VALUE_TYPE, type)).setup().get();
		// The list counts as ready once no loading text is left on screen.
		waitFor(() -> !texts(a).contains("正在加载..."));
		return a;
	}

	static AlbumTA_activity albumsOf(String userid) throws Exception {
		AlbumTA_activity a = Robolectric.buildActivity(AlbumTA_activity.class,
				new Intent().putExtra(AlbumTA_activity.VALUE_USER_ID, userid)).setup().get();
		// Each grid's progress bar is looked up under the grid's grandparent, so every album tab
		// must have finished loading, not just the first.
		waitFor(() -> {
			for (GridView g : grids(a))
				if (((View) g.getParent().getParent()).findViewById(R.id.progressbar).getVisibility() != View.GONE)
					return false;
			return true;
		});
		return a;
	}

	/** The album tabs' grids: the ordinary album first. */
	static GridView[] grids(Activity a) {
		List<GridView> l = new ArrayList<GridView>();
		// Collection is depth-first in child order under the pager, so the grids come back in the
		// order of the tabs' views.
		collect(a.findViewById(R.id.pager), l);
		return l.toArray(new GridView[0]);
	}

	private static void collect(View v, List<GridView> out) {
		if (v instanceof GridView)
			out.add((GridView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Lays the screen out, so list rows exist. */
	static <T extends Activity> T laidOut(T a) {
		View decor = a.getWindow().getDecorView();
		// A fixed 480 by 800 window measured EXACTLY gives the lists a size; without a layout pass
		// no row views are created and texts would miss them.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		return a;
	}

	/** A finger pulls the list down past its header and lets go: a refresh. */
	static void pullDown(View list) {
		// The gesture presses at y 100, moves ten times by 30 pixels, 10 ms apart, to y 400, and
		// lifts there at 200 ms. The tests rely on this 300 pixel drag to trigger the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 100 + i * 30, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Intent next(Activity a) {
		// Robolectric hands out each started intent once, so a second call returns the next one,
		// or null when nothing else was started. Tests call it straight after each click.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Types into the latest input dialog and confirms it. */
	static void type(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The user signs in and uploads one ordinary and one privacy picture, then signs out. */
	static void picturesOf(String login, String userid) throws Exception {
		login(login, "123456");
		upload(userid, 0);
		upload(userid, 1);
		// Signs the uploader out, so the calling test can log in as someone else.
		YeWenApplication.getInstance().release();
	}

	/** Uploads a picture named as the album names it (USERID_ALBUM.jpg), as the album does. */
	static void upload(String userid, int album) throws Exception {
		// Three bytes are enough for the upload call. The file name follows the album's naming,
		// userid_album.jpg, e.g. 2_1.jpg for the privacy album of user 2.
		File f = new File(Environment.getExternalStorageDirectory(), userid + "_" + album + ".jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		assertEquals("上传成功", reply(h -> HttpUtils.post("http://api.example/yewen4s/uploadpicture",
				new ApiParams().withFile("pic", f), h)));
	}

	/** Sends a gift through the app's client, as the signed-in user. */
	static void gift(String from, String to, String giftid) throws Exception {
		// Sender and receiver are passed explicitly, one gift at a time (num 1), and the reply
		// message must read as a successful send.
		assertEquals("礼物赠送成功", reply(h -> HttpUtils.post("http://api.example/app/service/android3", "giftsend",
				new ApiParams().with("giftid", giftid).with("senderid", from).with("receiverid", to).with("num", "1"), h)));
	}

	private interface Call {
		void send(AsyncHttpResponseHandler h);
	}

	/**
	 * The handler stores the message from whichever callback runs. On failure it stores the error
	 * text, so an assertEquals in upload or gift shows why the call failed rather than timing out.
	 * waitFor polls until a message is set.
	 */
	private static String reply(Call call) throws Exception {
		AtomicReference<String> msg = new AtomicReference<String>();
		call.send(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				msg.set(EntityUtils.getMsg(body));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				msg.set("failed: " + error);
			}
		});
		waitFor(() -> msg.get() != null);
		return msg.get();
	}
}
