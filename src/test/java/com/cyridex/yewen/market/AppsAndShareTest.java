/*
 * Covers the app centre and sharing screens, reached from MainActivity's sliding menu through
 * MarketTest.menu. The app-centre tests register a launchable activity in Robolectric's package
 * manager so that one listed app counts as installed. They check each row's button and the details
 * screen, and they watch DownloadSupport's static listener list to confirm that visits to the hot
 * page leave no listeners behind. The share tests follow the intent from each menu entry into its
 * share screen and build that screen from the intent. They then check the text it shows, the
 * content it sends and the Tencent token kept in shared preferences.
 */
package com.cyridex.yewen.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyridex.yewen.AppTestCase;
import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.activity.appcenter.AppDetailsActivity;
import com.cyridex.yewen.activity.share.ShareDetailActivity;
import com.cyridex.yewen.activity.share.wxapi.WXEntryActivity;
import com.cyridex.yewen.model.ApkInfo;
import com.cyridex.yewen.support.download.DownloadSupport;
import com.cyridex.yewen.support.share.Share;
import com.cyridex.yewen.support.share.ShareBean;
import com.cyridex.yewen.support.share.TencentSupport;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The app centre and the share screens, from the menu of the main screen. */
public class AppsAndShareTest extends AppTestCase {

	@Test
	public void appCentreListsAppsAndOpensAnInstalledOne() throws Exception {
		ShadowPackageManager pm = shadowOf(YeWenApplication.getInstance().getPackageManager());
		ComponentName weather = new ComponentName("com.example.weather", "com.example.weather.Main");
		// Registers an activity with a MAIN/LAUNCHER filter under the weather package, so the app
		// centre treats that app as installed and can launch it.
		pm.addActivityIfNotPresent(weather);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(weather, launcher);

		MainActivity main = MarketTest.menu(R.id.sliding_appcenter);
		ListView list = (ListView) main.findViewById(R.id.app_lv_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("随手记 | 获得5.0问币", row(list, 0));
		assertEquals("天气通 | 获得3.0问币", row(list, 1));
		// Row 0 is not installed, so its button starts nothing; row 1 is installed, so its button
		// launches the registered activity.
		handler(list, 0).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		handler(list, 1).performClick();
		assertEquals(weather, shadowOf(main).getNextStartedActivity().getComponent());

		// The third listed app is passed to the details screen in the extra that screen reads.
		Intent show = new Intent().putExtra(AppDetailsActivity.VALUE_APK_INFO, (ApkInfo) list.getAdapter().getItem(2));
		AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, show).setup().get();
		assertTrue(texts(details).startsWith("应用中心 | 听歌 | 获得8.0问币奖励"));

		main.findViewById(R.id.app_hot_radiobtn).performClick();
		ShadowLooper.idleMainLooper();
		// Switching to the hot tab leaves the picks' list view with no adapter.
		assertNull(((ListView) main.findViewById(R.id.app_lv_list)).getAdapter());
	}

	@Test
	public void appCentreOffersARetryAfterAFailedLoadAndLetsGoOfItsHotPages() throws Exception {
		// the network is down while the picks load
		networkDown();
		MainActivity main = MarketTest.menu(R.id.sliding_appcenter);
		settle();
		networkUp();
		// The retry button belongs to the fragment at app_fragment_container and is visible only
		// because the first load failed.
		View retry = main.getSupportFragmentManager().findFragmentById(R.id.app_fragment_container).getView()
				.findViewById(R.id.base_empty_refresh);
		assertTrue(retry.isShown());
		retry.performClick();
		ListView list = (ListView) main.findViewById(R.id.app_lv_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// each visit to the hot page registers a download listener, which leaving the page lets go
		Field field = DownloadSupport.class.getDeclaredField("sListeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(null);
		// Two hot visits each add one listener and each departure removes one, so the size must
		// return to this count.
		int before = listeners.size();
		main.findViewById(R.id.app_hot_radiobtn).performClick();
		settle();
		// the picks' list comes after their page has gone again
		main.findViewById(R.id.app_pick_radiobtn).performClick();
		main.findViewById(R.id.app_hot_radiobtn).performClick();
		settle();
		main.findViewById(R.id.app_pick_radiobtn).performClick();
		settle();
		assertEquals(before, listeners.size());
	}

	@Test
	public void shareToEachPlatform() throws Exception {
		login("lili", "123456");
		MainActivity main = MarketTest.menu(R.id.sliding_share);
		// Each row pairs a view id name, resolved at run time by id(), with the platform label the
		// share screen shows.
		String[][] rows = { { "share_sina", "新浪微博" }, { "share_tencentWeibo", "腾讯微博" }, { "share_qzone", "QQ空间" },
				{ "share_renren", "人人网" } };
		for (String[] row : rows) {
			main.findViewById(id(row[0])).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(ShareDetailActivity.class.getName(), next.getComponent().getClassName());
			ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, next).setup().get();
			EditText text = (EditText) detail.findViewById(R.id.share_to_text);
			assertTrue(texts(detail).startsWith("分享至" + row[1] + " | 我在这里交朋友，快来一起聊："));
			assertTrue(text.getText().toString().endsWith("?userid=1"));
			text.setText("今晚一起聊聊");
			// Reset so the toast checked below can only come from this share.
			ShadowToast.reset();
			detail.findViewById(R.id.share_to).performClick();
			waitFor(() -> detail.isFinishing());
			assertEquals(row[1], "分享成功", ShadowToast.getTextOfLatestToast());
		}
		// The WeChat entries open their own screen, and tapping share there does not finish it.
		for (String[] row : new String[][] { { "share_wechat", "微信好友" }, { "share_wechat_group", "微信朋友圈" } }) {
			main.findViewById(id(row[0])).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
			WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
			assertTrue(texts(wx).startsWith("分享至" + row[1] + " | 我在这里交朋友，快来一起聊："));
			wx.findViewById(R.id.share_to).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(wx.isFinishing());
		}
	}

	@Test
	public void wechatShareSendsTheEditedText() throws Exception {
		login("lili", "123456");
		MainActivity main = MarketTest.menu(R.id.sliding_share);
		main.findViewById(R.id.share_wechat).performClick();
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) wx.findViewById(R.id.share_to_text)).setText("今晚一起聊聊");
		wx.findViewById(R.id.share_to).performClick();
		// The bean is read by reflection to show that the edited text, not the default text, is
		// what gets sent.
		assertEquals("今晚一起聊聊", ((ShareBean) ReflectionHelpers.getField(wx, "bean")).getContent());
	}

	/** A stored Tencent login whose lifetime ended long ago (the expiry is kept in ms) signs in again. */
	@Test
	public void expiredTencentLoginSignsInAgain() throws Exception {
		login("lili", "123456");
		SharedPreferences sp = YeWenApplication.getInstance().getSharedPreferences(TencentSupport.SP_TENCENT_TOKEN, 0);
		sp.edit().putString(TencentSupport.SP_TENCENT_ACCESS_TOKEN, "OLD").putString(TencentSupport.SP_TENCENT_OPENID, "ID")
				.putString(TencentSupport.SP_TENCENT_EXPIRES_IN, "1000").commit();
		MainActivity main = MarketTest.menu(R.id.sliding_share);
		main.findViewById(R.id.share_tencentWeibo).performClick();
		ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.share_to).performClick();
		waitFor(() -> detail.isFinishing());
		assertNotEquals("OLD", sp.getString(TencentSupport.SP_TENCENT_ACCESS_TOKEN, ""));
	}

	/** A Weibo share left pending; then a Qzone share that needs a login is the one sent after it. */
	@Test
	public void tencentLoginResumesTheLatestShare() throws Exception {
		TencentSupport tencent = new TencentSupport(MarketTest.menu(R.id.sliding_share));
		List<Share.ShareStatus> got = new ArrayList<Share.ShareStatus>();
		// Collects every status the send callback reports; only the first is checked.
		tencent.setSendCallbackListener(got::add);
		ShareBean bean = new ShareBean();
		bean.setContent("夜问");
		bean.setTargetUrl("http://share.example/yewen/d.jsp");
		tencent.setSendWeibo(true);
		tencent.sendTencentQzone(bean);
		waitFor(() -> !got.isEmpty());
		assertEquals(Share.ShareStatus.SUCESS, got.get(0));
	}

	private static int id(String name) {
		// Looks an id up by name at run time so the rows above can list ids as strings; an unknown
		// name gives 0.
		return YeWenApplication.getInstance().getResources().getIdentifier(name, "id", YeWenApplication.getInstance().getPackageName());
	}

	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		// Formats a row as "name | earn", the shape asserted in the app-centre test.
		return ((TextView) v.findViewById(R.id.app_name)).getText() + " | " + ((TextView) v.findViewById(R.id.app_earn)).getText();
	}

	private static View handler(ListView list, int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.app_handler);
	}
}
