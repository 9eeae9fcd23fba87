/*
 * Drives the user's own album, another user's albums and the picture detail screen through
 * Robolectric against the stub server. Each test seeds server state, logs in and builds screens;
 * grids(a)[0] pages through the getalbumbyuserid command and grids(a)[1] through pictureprivacy,
 * as pages() shows. pull() with 1 refreshes and with -1 loads more, and dropNext makes the next
 * call of a command fail. Switching users calls YeWenApplication.getInstance().release() between
 * logins.
 */
package com.cyridex.yewen.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridex.stub.server.State;
import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.main.AlbumActivity;
import com.cyridex.yewen.activity.main.AlbumTA_activity;
import com.cyridex.yewen.activity.main.PictureDetailFragmentActivity;
import com.cyridex.yewen.activity.utils.UploadeImageActivity;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.ui.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** My albums (upload, delete), another user's albums, and a picture's praise and comments. */
public class AlbumTest extends Screens {

	@Test
	public void myAlbumUploadsFromTheFirstCellAndDeletes() throws Exception {
		login("lili", "123456");
		// One picture for the second grid, which then counts two cells.
		upload("1", 1);
		AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class,
				new Intent().putExtra(AlbumActivity.VALUE_USER_ID, "1")).setup().get();
		GridView ordinary = grids(a)[0];
		waitFor(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE && grids(a)[1].getCount() == 2);
		assertTrue(texts(a).contains("青睐"));
		// The ordinary grid has no picture yet but still shows its upload cell at position 0;
		// tapping it starts UploadeImageActivity for a result.
		assertTrue("the upload cell shows in an empty album", ordinary.isShown());
		ordinary.performItemClick(null, 0, 0);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(UploadeImageActivity.class.getName(), pick.getComponent().getClassName());

		UploadeImageActivity up = Robolectric.buildActivity(UploadeImageActivity.class, pick).setup().get();
		// The local-picture button starts a pick; it is answered with a 4-byte file, after which
		// the upload screen finishes with RESULT_OK and 1_0.jpg exists in external storage.
		up.findViewById(R.id.bendi).performClick();
		File photo = new File(up.getCacheDir(), "photo.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Activity.RESULT_OK, shadowOf(up).getResultCode());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "1_0.jpg").exists());
		// The album takes the result with no data and reloads, now holding the upload cell and one
		// picture.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, null);
		waitFor(() -> ordinary.getCount() == 2);

		// The static button toggles delete mode; marking cell 1 and toggling again removes it from
		// the grid at once, and the toast follows.
		AlbumActivity.deteleimage.performClick();
		ordinary.getAdapter().getView(1, null, ordinary).findViewById(R.id.detele).performClick();
		AlbumActivity.deteleimage.performClick();
		assertEquals(1, ordinary.getCount());
		waitFor(() -> "已删除1张照片".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anotherUsersAlbumsShowTheOrdinaryAndLockThePrivacyAlbum() throws Exception {
		picturesOf("wangfang", "2");
		login("lili", "123456");
		AlbumTA_activity a = albumsOf("2");
		assertEquals(1, grids(a)[0].getCount());
		String t = texts(a);
		// The privacy album stays locked for this viewer, and the page shows the 0/500 text.
		assertTrue(t, t.contains("TA设置了关系达到吸引后可以查看TA隐私的信息") && t.contains("0/500"));
	}

	@Test
	public void pictureTakesPraiseAndComments() throws Exception {
		picturesOf("wangfang", "2");
		login("lili", "123456");
		PictureDetailFragmentActivity p = picture("2");
		assertEquals("0", text(p, R.id.number));
		p.findViewById(R.id.praise).performClick();
		// The count rises right after the click, before any reply.
		assertEquals("1", text(p, R.id.number));
		p.findViewById(R.id.comment).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.input_bar).getVisibility());
		((EditText) p.findViewById(R.id.chat_input_editer)).setText("真好看");
		p.findViewById(R.id.chat_input_send).performClick();
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

		PictureDetailFragmentActivity again = picture("2");
		assertEquals("1", text(again, R.id.number));
		// Reopened, the praise and the comment come back from the server.
		waitFor(() -> texts(laidOut(again)).contains("真好看"));
		ListView comments = (ListView) again.findViewById(R.id.list_appraisal);
		// The first comment row sits after the list's header views, hence the index
		// getHeaderViewsCount().
		comments.getChildAt(comments.getHeaderViewsCount()).findViewById(R.id.delete).performClick();
		waitFor(() -> "评论已删除".equals(ShadowToast.getTextOfLatestToast()));
		PictureDetailFragmentActivity third = picture("2");
		TextView loading = (TextView) ((XListView) third.findViewById(R.id.list_appraisal)).getmFooterView();
		// Waiting for the footer to leave its loading text keeps the next check from passing
		// before the comments have loaded.
		waitFor(() -> !"正在加载...".equals(loading.getText().toString()));
		assertFalse(texts(laidOut(third)).contains("真好看"));
	}

	@Test
	public void praiseIsRefusedOnOnesOwnPictureAndTwice() throws Exception {
		picturesOf("wangfang", "2");
		login("wangfang", "123456");
		PictureDetailFragmentActivity own = picture("2");
		own.findViewById(R.id.praise).performClick();
		assertEquals("亲，自己不能赞哟！", ShadowToast.getTextOfLatestToast());
		// Refused locally: a toast and an unchanged count.
		assertEquals("0", text(own, R.id.number));
		YeWenApplication.getInstance().release();

		login("lili", "123456");
		picture("2").findViewById(R.id.praise).performClick();
		// Waits until the server records the praise, so the next open sees it as already given.
		waitFor(() -> State.deeds("1").stream().anyMatch(d -> d.action.equals("praise")));
		PictureDetailFragmentActivity again = picture("2");
		again.findViewById(R.id.praise).performClick();
		assertEquals("已经赞过", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(again, R.id.number));
	}

	@Test
	public void emptyCommentAndCommentOnOnesOwnPictureAreRefused() throws Exception {
		picturesOf("wangfang", "2");
		login("wangfang", "123456");
		PictureDetailFragmentActivity own = picture("2");
		own.findViewById(R.id.comment).performClick();
		assertEquals("亲，自己不能评论哟！", ShadowToast.getTextOfLatestToast());
		// Refused with a toast; the input bar never opens.
		assertEquals(View.GONE, own.findViewById(R.id.input_bar).getVisibility());
		YeWenApplication.getInstance().release();

		login("lili", "123456");
		PictureDetailFragmentActivity p = picture("2");
		p.findViewById(R.id.comment).performClick();
		p.findViewById(R.id.chat_input_send).performClick();
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty text is refused and the input bar stays open.
		assertEquals(View.VISIBLE, p.findViewById(R.id.input_bar).getVisibility());
	}

	@Test
	public void deleteModeKeepsOneMarkPerPictureAsTheAlbumChanges() throws Exception {
		login("lili", "123456");
		// One ordinary picture, so the grid shows two cells: the upload cell and the picture.
		upload("1", 0);
		AlbumActivity a = Robolectric.buildActivity(AlbumActivity.class,
				new Intent().putExtra(AlbumActivity.VALUE_USER_ID, "1")).setup().get();
		GridView ordinary = grids(a)[0];
		// The adapter is kept to check that the same one stays in use as the album changes.
		ListAdapter cells = ordinary.getAdapter();
		waitFor(() -> ordinary.getCount() == 2);
		AlbumActivity.deteleimage.performClick();
		// In delete mode a tap on the upload cell still starts the upload, whose result brings a
		// third cell.
		ordinary.performItemClick(null, 0, 0);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(() -> ordinary.getCount() == 3);
		// Cell 1 is the newly added picture; cell 2, the older one, is marked and deleted, so cell
		// 1 must stay the same object.
		Object added = cells.getItem(1);
		cells.getView(2, null, ordinary).findViewById(R.id.detele).performClick();
		View marked = cells.getView(2, null, ordinary);
		assertEquals("a mark shows again when its cell is redrawn", R.drawable.pictrue_detele_change,
				marked.findViewById(R.id.detele).getTag());
		assertEquals("the upload cell takes no mark", View.GONE,
				cells.getView(0, marked, ordinary).findViewById(R.id.detele).getVisibility());
		AlbumActivity.deteleimage.performClick();
		waitFor(() -> "已删除1张照片".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(added, cells.getItem(1));

		// The deletion left delete mode, so this click enters it again before the refresh.
		AlbumActivity.deteleimage.performClick();
		upload("1", 0);
		pull(ordinary, (View) ordinary.getParent(), 1);
		assertEquals("a refresh empties the grid at once", 1, ordinary.getCount());
		waitFor(() -> ordinary.getCount() == 3);
		cells.getView(2, null, ordinary).findViewById(R.id.detele).performClick();
		AlbumActivity.deteleimage.performClick();
		assertEquals(2, ordinary.getCount());
		// The refresh reloaded the items, so cell 1 is now a new object.
		assertTrue(cells.getItem(1) != added);
	}

	@Test
	public void aLoadMoreThatFailsIsAskedForAgain() throws Exception {
		for (int i = 0; i < 16; i++) {
			// Sixteen pictures per grid for user 3, one more than the first page of 15.
			upload("3", 0);
			upload("3", 1);
		}
		login("zhangwei", "123456");
		AlbumActivity mine = Robolectric.buildActivity(AlbumActivity.class,
				new Intent().putExtra(AlbumActivity.VALUE_USER_ID, "3")).setup().get();
		// For the owner, all = 17 counts the upload cell with the 16 pictures, and a refresh
		// leaves just that one cell.
		pages(grids(mine)[0], "getalbumbyuserid", 15, 17, 1);
		pages(grids(mine)[1], "pictureprivacy", 15, 17, 1);
		YeWenApplication.getInstance().release();
		login("lili", "123456");
		AlbumTA_activity theirs = albumsOf("3");
		// A viewer's grids have no upload cell: 16 at most and 0 right after a refresh.
		pages(grids(theirs)[0], "getalbumbyuserid", 15, 16, 0);
		pages(grids(theirs)[1], "pictureprivacy", 15, 16, 0);
	}

	@Test
	public void pictureOpensPastItsListAndAfterRecreation() throws Exception {
		upload("2", 0);
		login("lili", "123456");
		AlbumTA_activity a = albumsOf("2");
		grids(a)[0].performItemClick(null, 0, 0);
		Intent open = next(a);
		ActivityController<PictureDetailFragmentActivity> c = Robolectric
				.buildActivity(PictureDetailFragmentActivity.class, open).setup();
		// Runs the screen's posts delayed by up to 600 ms before recreating it.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		c.recreate();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("0", text(c.get(), R.id.number));

		PictureDetailFragmentActivity past = Robolectric
				.buildActivity(PictureDetailFragmentActivity.class, new Intent(open).putExtra("i", 1)).setup().get();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals("0", text(laidOut(past), R.id.number));
		// The application's album list is emptied before the detail screen is opened once more and
		// laid out.
		YeWenApplication.getInstance().setAlbumlist(new ArrayList<Pictrue>());
		laidOut(Robolectric.buildActivity(PictureDetailFragmentActivity.class, open).setup().get());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	@Test
	public void commentsPageOnAndAFailedPageIsAskedForAgain() throws Exception {
		upload("2", 0);
		login("lili", "123456");
		PictureDetailFragmentActivity p = picture("2");
		// Eleven comments, each sent through the comment button and the input bar.
		for (int i = 0; i < 11; i++) {
			p.findViewById(R.id.comment).performClick();
			((EditText) p.findViewById(R.id.chat_input_editer)).setText("评论" + i);
			p.findViewById(R.id.chat_input_send).performClick();
		}
		settle();
		// The next commentsget fails, so the reopened screen's first load does not arrive.
		dropNext("commentsget");
		PictureDetailFragmentActivity again = picture("2");
		settle();
		ListView comments = (ListView) laidOut(again).findViewById(R.id.list_appraisal);
		// A load-more asks again; the counts below are the adapter's, which include any header and
		// footer views of the list.
		pull(comments, comments, -1);
		settle();
		assertEquals(12, comments.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			((XListView) comments).getmFooterView().performClick();
			settle();
			assertEquals("page 2 adds to page 1, an empty page 3 adds nothing", 13, comments.getAdapter().getCount());
			laidOut(again);
		}
	}

	/** First page shown; a failed load-more keeps the grid and is asked for again; a refresh empties it at once. */
	private static void pages(GridView g, String command, int first, int all, int emptied) throws Exception {
		waitFor(() -> g.getCount() == first);
		// Only the load-more below fails; the one after it succeeds.
		dropNext(command);
		pull(g, (View) g.getParent(), -1);
		settle();
		// After the failed load-more, the empty view stays hidden and the grid keeps what it had.
		assertFalse(((View) g.getParent().getParent()).findViewById(R.id.empty).isShown());
		pull(g, (View) g.getParent(), -1);
		waitFor(() -> g.getCount() == all);
		pull(g, (View) g.getParent(), 1);
		// emptied is what remains straight after the refresh: 1 for an owner's upload cell, 0 for
		// another user's album.
		assertEquals(emptied, g.getCount());
		waitFor(() -> g.getCount() == first);
	}

	/** Opens the user's newest ordinary picture from their album, as a tap on it does. */
	private static PictureDetailFragmentActivity picture(String userid) throws Exception {
		AlbumTA_activity a = albumsOf(userid);
		grids(a)[0].performItemClick(null, 0, 0);
		PictureDetailFragmentActivity p = Robolectric.buildActivity(PictureDetailFragmentActivity.class, next(a))
				.setup().get();
		// Runs the screen's posts delayed by up to 600 ms before handing it back.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return p;
	}
}
