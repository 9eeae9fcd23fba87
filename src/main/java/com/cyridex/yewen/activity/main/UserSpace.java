/*
 * Shows one user's profile page and lets the viewer act on that user. onCreate binds the views,
 * then setupWidget reads the target id from the intent extras and compares it with the logged-in
 * id. On your own page it hides the intimacy bar, the bottom action bar and the function button,
 * and it wires all listeners. Every onStart posts a "viewuserhome" request. On success, setdate
 * fills the header, counters, intimacy bar and four Gridviewadapter grids from the first
 * Spaceinfo. Click handlers then read space_list.get(0), userid, myid and isAttention to chat,
 * call, give gifts, toggle following or open related screens.
 */
package com.cyridex.yewen.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.gifts.GiftRankActivity;
import com.cyridex.yewen.activity.gifts.GiveGiftsActivity;
import com.cyridex.yewen.activity.social.ChatActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.Spaceinfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.voip.CallManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主页
 * 
 */
public class UserSpace extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Extras key the launching intent must use for the viewed user's id; setupWidget reads it with
	 * getString.
	 */
	public static String VALUE_USER_ID = "userId";
	GridView album_gv, gift_gv, medal_gv, fans_gv;
	TextView shuoshuo;
	TextView bar_text;
	ImageView head_image, charm, vip, live;
	ImageView sex;
	TextView user_attention, user_fans, user_gift, user_visit, album_text,
			gift_text, medal_text, liwu, fensi;
	TextView chat, gift, phone, attention;
	ImageView back, function;
	SeekBar task_level;
	TextView titles;
	/**
	 * Replaced as a whole by every successful viewuserhome response. Only element 0 is read, and
	 * only after getdata has checked that the list is non-empty.
	 */
	List<Spaceinfo> space_list = new ArrayList<Spaceinfo>();
	LinearLayout bottom, empty;
	String[] album_list = new String[8];
	String[] gift_list = new String[4];
	/**
	 * Filled by setdate with four placeholder keys when your own page has no medals.
	 * Gridviewadapter type "8" maps each key to a local drawable.
	 */
	String[] medal_list = new String[4];
	String[] fans_list = new String[4];
	LinearLayout bootom;
	ScrollView scrollView;
	RelativeLayout seekbarLayout;
	/**
	 * userid is the profile being shown, taken from the extras. myid is the logged-in account's id
	 * and is assigned only when userid is non-empty.
	 */
	private String userid, myid;
	private boolean islive = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ProgressBar m_progressBar;
	/**
	 * Shared by all grids; each Gridviewadapter constructor overwrites it with an inflater for its
	 * own context.
	 */
	LayoutInflater inflater = null;
	Button shuaxin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_space_main);
		// initWidget has to run first, because setupWidget dereferences the views it looks up.
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		shuaxin = (Button) findViewById(R.id.shuaxin);
		head_image = (ImageView) findViewById(R.id.head_image);
		charm = (ImageView) findViewById(R.id.charm);
		vip = (ImageView) findViewById(R.id.vip);
		live = (ImageView) findViewById(R.id.live);
		user_attention = (TextView) findViewById(R.id.user_attention);
		user_fans = (TextView) findViewById(R.id.user_fans);
		user_gift = (TextView) findViewById(R.id.user_gift);
		user_visit = (TextView) findViewById(R.id.user_visit);
		shuoshuo = (TextView) findViewById(R.id.shuoshuo);
		album_gv = (GridView) findViewById(R.id.album_gv);
		gift_gv = (GridView) findViewById(R.id.gift_gv);
		medal_gv = (GridView) findViewById(R.id.medal_gv);
		fans_gv = (GridView) findViewById(R.id.fans_gv);
		album_text = (TextView) findViewById(R.id.album_text);
		gift_text = (TextView) findViewById(R.id.gift_text);
		medal_text = (TextView) findViewById(R.id.medal_text);
		fans_text = (TextView) findViewById(R.id.fans_text);
		bar_text = (TextView) findViewById(R.id.bar_text);
		chat = (TextView) findViewById(R.id.chat);
		gift = (TextView) findViewById(R.id.gift);
		phone = (TextView) findViewById(R.id.phone);
		attention = (TextView) findViewById(R.id.attention);
		task_level = (SeekBar) findViewById(R.id.task_level);
		back = (ImageView) findViewById(R.id.back);
		titles = (TextView) findViewById(R.id.title);
		titles.setText("空间");
		m_progressBar = (ProgressBar) findViewById(R.id.progressbar);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		// bottom and bootom both look up R.id.bootom, so both fields refer to the same layout.
		bottom = (LinearLayout) findViewById(R.id.bootom);
		empty = (LinearLayout) findViewById(R.id.empty);
		function = (ImageView) findViewById(R.id.function);
		function.setVisibility(View.VISIBLE);
		sex = (ImageView) findViewById(R.id.sex);
		seekbarLayout = (RelativeLayout) findViewById(R.id.re_seekbar);
		bootom = (LinearLayout) findViewById(R.id.bootom);
		fensi = (TextView) findViewById(R.id.fensi);
		liwu = (TextView) findViewById(R.id.liwu);
	}

	@Override
	public void setupWidget() {

		// The launching intent must carry extras with VALUE_USER_ID. If that id is empty, no
		// listener at all is attached and every control stays inert.
		Bundle bundle = getIntent().getExtras();
		userid = bundle.getString(VALUE_USER_ID);
		if (!TextUtils.isEmpty(userid)) {
			myid = AccountManager.getAccountManager().getUserId();

			if (TextUtils.isEmpty(userid) && TextUtils.isEmpty(myid)) {

			} else {

				// Viewing your own page: the intimacy bar, bottom action bar and function button
				// are not needed there.
				if (userid.equals(myid)) {

					seekbarLayout.setVisibility(View.GONE);
					bootom.setVisibility(View.GONE);
					function.setVisibility(View.GONE);

				}
			}
			shuaxin.setOnClickListener(this);
			// seekbarListener pins the bar to its last value, so the intimacy level cannot be
			// dragged by the user.
			task_level.setOnSeekBarChangeListener(seekbarListener);
			back.setOnClickListener(this);
			attention.setOnClickListener(this);
			user_attention.setOnClickListener(this);
			user_fans.setOnClickListener(this);
			user_gift.setOnClickListener(this);
			user_visit.setOnClickListener(this);
			chat.setOnClickListener(this);
			gift.setOnClickListener(this);
			phone.setOnClickListener(this);
			attention.setOnClickListener(this);
			function.setOnClickListener(this);
			shuoshuo.setOnClickListener(this);

			// These stay disabled until setdate runs, because their handlers read
			// space_list.get(0), which is empty before the first successful load.
			chat.setClickable(false);
			gift.setClickable(false);
			phone.setClickable(false);
			attention.setClickable(false);

			album_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The album needs a logged-in account. Your own page opens AlbumActivity and
					// anyone else's opens AlbumTA_activity, both keyed by userid.
					if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
							AccountManager.getAccountManager().getUserId())) {
						UiHelper.showLogin(UserSpace.this);
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						if ((!TextUtils.isEmpty(userid) || !TextUtils.isEmpty(myid))) {
							if (userid.equals(myid)) {
								bundle.putString(AlbumActivity.VALUE_USER_ID,
										userid);
								intent.putExtras(bundle);
								intent.setClass(UserSpace.this,
										AlbumActivity.class);
							} else {
								bundle.putString(AlbumTA_activity.VALUE_USER_ID,
										userid);
								intent.putExtras(bundle);
								intent.setClass(UserSpace.this,
										AlbumTA_activity.class);
							}
						}
						startActivity(intent);
					}

				}
			});
			// Any gift cell, whatever its position, opens the viewed user's gift ranking.
			gift_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putString(GiftRankActivity.VALUE_SUER_ID, userid);
					intent.putExtras(bundle);
					intent.setClass(UserSpace.this, GiftRankActivity.class);
					startActivity(intent);

				}
			});
			// As with the album, the target depends on whose page this is: Medal_Activity for your
			// own, Medal_TA_Activity for others. No login check is made here.
			medal_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					if ((!TextUtils.isEmpty(userid) || !TextUtils.isEmpty(myid))) {
						if (userid.equals(myid)) {
							bundle.putString(Medal_Activity.VALUE_SUER_ID, userid);
							intent.putExtras(bundle);
							intent.setClass(UserSpace.this, Medal_Activity.class);
						} else {
							bundle.putString(Medal_TA_Activity.VALUE_USER_ID,
									userid);
							intent.putExtras(bundle);
							intent.setClass(UserSpace.this,
									Medal_TA_Activity.class);
						}
					}
					startActivity(intent);

				}
			});
			// Type 0 with the fans title; the header counters use type 1 for following and type 3
			// for visitors.
			fans_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.putExtra(AttentionActivity.VALUE_TITLE, "粉丝");
					intent.putExtra(AttentionActivity.VALUE_TYPE, 0);
					intent.putExtra(AttentionActivity.VALUE_USER_ID, userid);
					intent.setClass(UserSpace.this, AttentionActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Copies the first Spaceinfo into the views. The caller must guarantee that space_list is
	 * non-empty. Enables chat, gift and phone at the start, and enables attention only once its
	 * label is set.
	 */
	private void setdate() {
		chat.setClickable(true);
		gift.setClickable(true);
		phone.setClickable(true);
		// Only the exact value "女" picks the woman icon; any other non-null value shows the man
		// icon, and null keeps the layout default.
		if (space_list.get(0).getUserinfo().getSex() != null) {
			if ("女".equals(space_list.get(0).getUserinfo().getSex())) {
				sex.setImageResource(R.drawable.woman_space);
			} else {
				sex.setImageResource(R.drawable.man_space);
			}

		}
		// An empty username, or the literal text "null", leaves the title set in initWidget in
		// place.
		if (!TextUtils.isEmpty(space_list.get(0).getUserinfo().getUsername())
				&& !"null".equals(space_list.get(0).getUserinfo()
						.getUsername())) {
			titles.setText(space_list.get(0).getUserinfo().getUsername() + "");
		}

		// A server value of 1 clears isAttention and 0 sets it. Any other value keeps whatever
		// state the flag already had, which is false on first load.
		if (space_list.get(0).getIsattention() == 1) {
			isAttention = false;
		} else if (space_list.get(0).getIsattention() == 0) {
			isAttention = true;
		}

		if (isAttention) {
			attention.setText("取消关注");
		} else {
			attention.setText("关注");
		}

		attention.setClickable(true);
		if (!TextUtils.isEmpty(space_list.get(0).getShuoshuo())
				&& !"null".equals(space_list.get(0).getShuoshuo())) {

			shuoshuo.setText(space_list.get(0).getShuoshuo() + "");
		} else {
			shuoshuo.setText(getString(R.string.shuoshuo));
		}
		user_attention.setText(space_list.get(0).getPraisenum() + "");
		user_fans.setText(space_list.get(0).getPicnum() + "");
		user_gift.setText(space_list.get(0).getGiftnum() + "");
		user_visit.setText(space_list.get(0).getVisitnum() + "");
		// The max is set before the progress because SeekBar clamps progress to the current max.
		// Otherwise a value above the old max would be cut.
		task_level.setMax(space_list.get(0).getMaxintimacy());
		task_level.setProgress(space_list.get(0).getCurintimacy());
		// The hint is written when either field is present; otherwise bar_text keeps its layout
		// text.
		if ((space_list.get(0).getDifference() != null || space_list.get(0)
				.getNextname() != null)) {
			// At 2000 or more current intimacy a fixed message is shown instead of the remaining
			// gap.
			if (space_list.get(0).getCurintimacy() >= 2000) {
				bar_text.setText("您和Ta的关系当前已达到亲密");
			} else {
				// The difference is turned into a string and cut at its first dot. For example,
				// 350.0 becomes "350.0" and then "350", so only the integer part is shown.
				bar_text.setText("你还需要"
						+ String.valueOf(space_list.get(0).getDifference())
								.split("\\.")[0]
						+ "就和Ta达到" + space_list.get(0).getNextname());
			}

		}

		// With no pictures, your own page still shows a one-cell grid of type "7". Its single
		// non-null entry goes through displayimage, whose type "7" options show the uppictrue
		// drawable when loading or failing. On another user's page the album section is hidden
		// instead.
		if (space_list.get(0).getPiclist() == null) {

			if (!TextUtils.isEmpty(userid) || !TextUtils.isEmpty(myid)) {
				if (userid.equals(myid)) {
					album_text.setText("相册");
					String[] aa = { "sfdsf" };
					album_gv.setAdapter(new Gridviewadapter(aa, UserSpace.this,
							"7"));
				} else {
					album_text.setVisibility(View.GONE);
					album_gv.setVisibility(View.GONE);
				}

			}
		} else {

			album_text.setText("相册");
			album_gv.setAdapter(new Gridviewadapter(
					space_list.get(0).getPiclist(), UserSpace.this, "1"));

		}
		// With no gifts, your own page swaps the grid for the liwu text; another user's page hides
		// the whole section.
		if (space_list.get(0).getGiftlist() == null) {

			if (!TextUtils.isEmpty(userid) || !TextUtils.isEmpty(myid)) {

				if (userid.equals(myid)) {
					gift_text.setText("礼物");
					liwu.setVisibility(View.VISIBLE);
					gift_gv.setVisibility(View.GONE);
				} else {
					gift_text.setVisibility(View.GONE);
					gift_gv.setVisibility(View.GONE);
				}
			}
		} else {
			gift_text.setText("礼物");
			gift_gv.setAdapter(new Gridviewadapter(space_list.get(0)
					.getGiftlist(), UserSpace.this, "2"));
		}
		if (space_list.get(0).getMedallist() == null) {
			if (!TextUtils.isEmpty(userid) || !TextUtils.isEmpty(myid)) {
				if (userid.equals(myid)) {
					medal_text.setText("勋章");
					// Produces keys "number0" to "number3", which getView's type "8" branch maps
					// to four fixed drawables.
					for (int i = 0; i < 4; i++) {
						medal_list[i] = "number" + i + "";
					}
					medal_gv.setAdapter(new Gridviewadapter(medal_list,
							UserSpace.this, "8"));
				} else {
					medal_text.setVisibility(View.GONE);
					medal_gv.setVisibility(View.GONE);
				}

			}
		} else {
			medal_text.setText("勋章");
			medal_gv.setAdapter(new Gridviewadapter(space_list.get(0)
					.getMedallist(), UserSpace.this, "3"));
		}
		// Same pattern as gifts: your own page shows fensi instead of the empty grid.
		if (space_list.get(0).getFanlist() == null) {
			if (!TextUtils.isEmpty(userid) || !TextUtils.isEmpty(myid)) {
				if (userid.equals(myid)) {
					fans_text.setText("粉丝");
					fensi.setVisibility(View.VISIBLE);
					fans_gv.setVisibility(View.GONE);
				} else {
					fans_text.setVisibility(View.GONE);
					fans_gv.setVisibility(View.GONE);
				}

			}
		} else {
			fans_text.setText("粉丝");
			fans_gv.setAdapter(new Gridviewadapter(space_list.get(0)
					.getFanlist(), UserSpace.this, "4"));
		}
		// Type "5" uses head_image as its placeholder. The three badge icons use type "6", which
		// has no placeholder and caches on disc only.
		if (!TextUtils.isEmpty(space_list.get(0).getUserinfo().getAvatarsurl())) {

			displayimage(head_image, space_list.get(0).getUserinfo()
					.getAvatarsurl(), "5");
		}

		if (space_list.get(0).getMembericon() != null) {

			displayimage(charm, space_list.get(0).getMembericon(), "6");
		}
		if (space_list.get(0).getMoneyicon() != null) {

			displayimage(vip, space_list.get(0).getMoneyicon(), "6");
		}
		if (space_list.get(0).getCharmicon() != null) {

			displayimage(live, space_list.get(0).getCharmicon(), "6");
		}

	}

	private TextView fans_text;

	/**
	 * Keeps the bar read-only. currentProgress is captured when a drag starts, and every
	 * user-driven change is immediately reset to it. setdate's setProgress reports fromUser false,
	 * so server values still pass.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
		int currentProgress;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

			currentProgress = seekBar.getProgress();

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser)
				seekBar.setProgress(currentProgress);
		}
	};

	// 获取空间数据
	private void getdata() {
		// Loads the space data for userid; the handler runs on the UI thread and switches between
		// the scroll view, the empty layout and setdate.
		HttpUtils.post("http://api.example/yewen4s/service/android", "viewuserhome", new ApiParams()
				.with("userid", userid),

				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The scroll view is shown before the code is checked. On a non-success
						// code only the server message appears, and any earlier content stays
						// visible.
						m_progressBar.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							space_list = (List<Spaceinfo>) EntityUtils.analyzeDataToList(
									responseBody,
									new TypeToken<List<Spaceinfo>>() {
									}.getType());
							// An empty result counts as no data: the empty layout is shown, and
							// setdate, which needs element 0, is skipped.
							if (space_list.size() <= 0) {

								empty.setVisibility(View.VISIBLE);
								scrollView.setVisibility(View.GONE);
							} else {
								empty.setVisibility(View.GONE);
								setdate();

							}

						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any transport failure shows the empty layout, whose shuaxin button calls
						// getdata again.
						m_progressBar.setVisibility(View.GONE);
						scrollView.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry from the empty layout: the progress bar is shown right after the request is posted
		// and is hidden by either callback.
		case R.id.shuaxin:
			getdata();
			m_progressBar.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			break;
		case R.id.chat:

			// Chat needs the viewed user's name, phone number and voip id. Only after that check
			// is the local account looked up.
			if (TextUtils.isEmpty(space_list.get(0).getUserinfo().getUsername())
					|| TextUtils.isEmpty(space_list.get(0).getUserinfo()
							.getPhonenumber())
					|| TextUtils.isEmpty(space_list.get(0).getUserinfo()
							.getVoipid())) {
				Toast.makeText(UserSpace.this, "亲数据不完整，暂时不能聊私信", Toast.LENGTH_SHORT)
						.show();
			} else {
				UserInfo userInfo = AccountManager.getAccountManager().getUserInfo();
				if (userInfo != null) {
					startChat(userInfo);
				} else {
					// With no local UserInfo, the login check decides whether to send the user to
					// the login screen; nothing else happens.
					if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
							AccountManager.getAccountManager().getUserId())) {
						UiHelper.showLogin(UserSpace.this);
					}
				}
			}
			break;
		case R.id.phone:

			// Unlike chat, the call path checks login before checking data completeness.
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(UserSpace.this);
			} else {
				if (TextUtils.isEmpty(space_list.get(0).getUserinfo()
						.getUsername())
						|| TextUtils.isEmpty(space_list.get(0).getUserinfo()
								.getPhonenumber())
						|| TextUtils.isEmpty(space_list.get(0).getUserinfo()
								.getVoipid())) {
					Toast.makeText(UserSpace.this, "亲数据不完整，暂时不能拨打电话",
							Toast.LENGTH_SHORT).show();
				} else {
					startCall();
				}
			}
			break;

		case R.id.gift:

			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(UserSpace.this);
			} else {
				Intent intent_gift = new Intent();
				Bundle bundle_gift = new Bundle();
				// GiveGiftsActivity receives the recipient under the literal key "receiverid".
				bundle_gift.putString("receiverid", userid);
				intent_gift.putExtras(bundle_gift);
				intent_gift.setClass(UserSpace.this, GiveGiftsActivity.class);
				startActivity(intent_gift);
			}
			break;
		case R.id.attention:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(UserSpace.this);
			} else {
				// The flag and label flip at once, before the request runs. The outcome of
				// getAddAttention or getDelAttention never changes isAttention or the label.
				isAttention = !isAttention;

				if (isAttention) {
					attention.setText("取消关注");
					getAddAttention(userid, myid);
				} else {
					attention.setText("关注");
					getDelAttention(userid, myid);

				}
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.function:

			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(UserSpace.this);
			} else {
				Intent intents = new Intent();
				Bundle bundles = new Bundle();
				bundles.putString(PersonalinfoActivity.VALUE_USER_ID, userid);
				intents.putExtras(bundles);
				intents.setClass(UserSpace.this, PersonalinfoActivity.class);
				startActivity(intents);
			}

			break;
		case R.id.user_attention:

			// No login check here: the following list of the viewed user opens with type 1.
			Intent intent_user_attention = new Intent();
			intent_user_attention.putExtra(AttentionActivity.VALUE_USER_ID, userid);
			intent_user_attention.putExtra(AttentionActivity.VALUE_TYPE, 1);
			intent_user_attention.putExtra(AttentionActivity.VALUE_TITLE, "关注");
			intent_user_attention.setClass(UserSpace.this,
					AttentionActivity.class);
			startActivity(intent_user_attention);
			break;
		case R.id.user_fans:

			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(UserSpace.this);
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Routes by owner exactly as the album grid does, opening the album screen for
				// this counter.
				if ((!TextUtils.isEmpty(userid) || !TextUtils.isEmpty(myid))) {
					if (userid.equals(myid)) {
						bundle.putString(AlbumActivity.VALUE_USER_ID, userid);
						intent.putExtras(bundle);
						intent.setClass(UserSpace.this, AlbumActivity.class);
					} else {
						bundle.putString(AlbumTA_activity.VALUE_USER_ID, userid);
						intent.putExtras(bundle);
						intent.setClass(UserSpace.this, AlbumTA_activity.class);
					}
				}
				startActivity(intent);
			}
			break;
		case R.id.user_gift:
			// The ranking opens only after data has loaded and the gift count is non-zero;
			// otherwise the click is ignored.
			if (!space_list.isEmpty() && space_list.get(0) != null) {
				if (space_list.get(0).getGiftnum() != 0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putString(GiftRankActivity.VALUE_SUER_ID, userid);
					intent.putExtras(bundle);
					intent.setClass(UserSpace.this, GiftRankActivity.class);
					startActivity(intent);

				}
			}
			break;
		case R.id.user_visit:

			Intent intent_visit = new Intent();
			intent_visit.putExtra(AttentionActivity.VALUE_USER_ID, userid);
			intent_visit.putExtra(AttentionActivity.VALUE_TYPE, 3);
			intent_visit.putExtra(AttentionActivity.VALUE_TITLE, "访客");
			intent_visit.setClass(UserSpace.this, AttentionActivity.class);
			startActivity(intent_visit);
			break;
		case R.id.shuoshuo:
			if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
					AccountManager.getAccountManager().getUserId())) {
				UiHelper.showLogin(UserSpace.this);
			} else {
				if (TextUtils.isEmpty(userid) && TextUtils.isEmpty(myid)) {

				} else {
					// On your own page the text is edited in place with an empty prefix. For
					// others, the footprints screen opens with type passed as the string "0".
					if (userid.equals(myid)) {

						showInputDialog("请输入说说",shuoshuo,"");

					} else {
						Intent intentss = new Intent();
						Bundle bundless = new Bundle();
						bundless.putString(FootprintsActivity.VALUE_USER_ID,
								userid);
						bundless.putString(FootprintsActivity.VALUE_TYPE, "0");
						bundless.putString(FootprintsActivity.VALUE_TITLE, "足迹");
						intentss.putExtras(bundless);
						intentss.setClass(UserSpace.this,
								FootprintsActivity.class);
						startActivity(intentss);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Copies the viewed user's identity from space_list.get(0) into the call bundle; onClick has
	 * already checked that name, phone and voip id are non-empty.
	 */
	private void startCall() {
		Bundle data = new Bundle();
		data.putString("userId", userid);
		data.putString("userNickName", space_list.get(0)
				.getUserinfo().getUsername());
		data.putString("userPhone", space_list.get(0)
				.getUserinfo().getPhonenumber());
		data.putString("userProfileUrl", space_list.get(0)
				.getUserinfo().getAvatarsurl());
		data.putString("userVoIP", space_list.get(0)
				.getUserinfo().getVoipid());
		CallManager.startCallAuto(UserSpace.this, "yewen", data);
	}

	/**
	 * USER_* keys describe the viewed user from space_list and MY_* keys describe the local
	 * account passed in; ChatActivity receives both in one bundle.
	 */
	private void startChat(UserInfo userInfo) {
		Bundle data = new Bundle();
		data.putString("USER_VOIP", space_list.get(0).getUserinfo().getVoipid());
		data.putString("USER_NAME", space_list.get(0).getUserinfo().getUsername());
		data.putString("USER_ID", userid);
		data.putString("USER_PROFILE", space_list.get(0).getUserinfo().getAvatarsurl());
		data.putString("USER_PHONE", space_list.get(0).getUserinfo().getPhonenumber());
		data.putString("MY_VOIP", userInfo.getVoipid());
		data.putString("MY_NAME", userInfo.getUsername());
		data.putString("MY_ID", userInfo.getUserid());
		data.putString("MY_PROFILE", userInfo.getAvatarsurl());
		data.putString("MY_PHONE", userInfo.getPhonenumber());
		startActivity(new Intent(UserSpace.this, ChatActivity.class).putExtras(data));
		
	}
	/**
	 * fanid is the follower, the logged-in myid, and attentionid is the followed, the viewed
	 * userid. Both outcomes are only logged.
	 */
	private void getDelAttention(String userid2, String myid2) {
		HttpUtils.post("http://api.example/yewen4s/service/android3", "delattention",
				new ApiParams().with("fanid", myid2)
						.with("attentionid", userid2),

				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogUtils.i("chenggong");

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogUtils.i("shibai");
					}
				});
	}

	private boolean isAttention;

	/**
	 * Same parameters as getDelAttention. A non-success code shows the server message, but the
	 * optimistic state set in onClick stays as it is.
	 */
	private void getAddAttention(String userid2, String myid2) {

		HttpUtils.post("http://api.example/yewen4s/service/android3", "addattention",
				new ApiParams().with("fanid", myid2)
						.with("attentionid", userid2),

				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("cede" + msgCode);
						if (msgCode == ResponseInfo.CODE_SUCESS) {

						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						LogUtils.i("shibai");
					}
				});
	}

	/**
	 * type chooses the placeholder drawable: "1" and "4" album, "2" gift, "3" medal, "5" head
	 * image, "7" uppictrue. Type "6" has no placeholder and no memory cache. Any other type leaves
	 * option null.
	 */
	public void displayimage(final ImageView imageView, String url, String type) {
		DisplayImageOptions option = null;
		if ("1".equals(type)) {
			option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_album)
					.showImageOnLoading(R.drawable.default_album)
					.showImageForEmptyUri(R.drawable.default_album)
					.showImageOnFail(R.drawable.default_album)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("2".equals(type)) {

			option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_gift)
					.showImageOnLoading(R.drawable.default_gift)
					.showImageForEmptyUri(R.drawable.default_gift)
					.showImageOnFail(R.drawable.default_gift)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("3".equals(type)) {

			option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_medal)
					.showImageOnLoading(R.drawable.default_medal)
					.showImageForEmptyUri(R.drawable.default_medal)
					.showImageOnFail(R.drawable.default_medal)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("4".equals(type)) {

			option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_album)
					.showImageOnLoading(R.drawable.default_album)
					.showImageForEmptyUri(R.drawable.default_album)
					.showImageOnFail(R.drawable.default_album)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("5".equals(type)) {

			option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.head_image)
					.showImageOnLoading(R.drawable.head_image)
					.showImageForEmptyUri(R.drawable.head_image)
					.showImageOnFail(R.drawable.head_image)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("6".equals(type)) {

			option = new DisplayImageOptions.Builder().cacheOnDisc(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		} else if ("7".equals(type)) {

			option = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.uppictrue)
					.showImageOnLoading(R.drawable.uppictrue)
					.showImageForEmptyUri(R.drawable.uppictrue)
					.showImageOnFail(R.drawable.uppictrue).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		// The completion listener sets the bitmap itself and switches to FIT_XY, so the loaded
		// image fills the square cell sized in getView.
		imageLoader.displayImage(url, imageView, option,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				});
	}

	// 输入说说内容
	private void showInputDialog(String title, final TextView textview,
			final String prefix) {
		// Dialog whose confirm button posts the trimmed text through setShuoShuo. Cancelling just
		// closes it without touching the progress bar.
		final EditText inputServer = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The progress bar is shown before validation, so the empty-input path has
						// to hide it again before returning.
						m_progressBar.setVisibility(View.VISIBLE);
						final String content = inputServer.getText().toString()
								.trim();
						if (StringUtils.isEmpty(content)) {
							m_progressBar.setVisibility(View.GONE);
							Toast.makeText(UserSpace.this, "说说不能为空", Toast.LENGTH_LONG)
									.show();
							return;
						} else {
							setShuoShuo(textview, prefix, content);
						}
					}
				});
		builder.show();

	}

	// 设置说说
	private void setShuoShuo(final TextView textview, final String prefix,
			final String content) {
		// On a success code the server message is shown and textview becomes prefix followed by
		// content. On other codes only the message is shown and the old text stays.
		HttpUtils.post("http://api.example/yewen4s/service/android", "shuopush", new ApiParams().with(
				"userid", userid).with("content", content)

		, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				m_progressBar.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					UiHelper.show(EntityUtils.getMsg(responseBody));
					textview.setText(prefix+content);
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				m_progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the page, so counters and attention state are refetched after
		// visiting chat, gift or other screens.
		empty.setVisibility(View.GONE);
		getdata();

		LogUtils.i("vvvvvv");
	}

	/**
	 * Square image grid. list supplies one entry per cell, and type selects sizing and
	 * placeholders: "1" album, "2" gifts, "3" medals, "4" fans, "7" your own empty album, "8" your
	 * own placeholder medals.
	 */
	class Gridviewadapter extends BaseAdapter {
		Context context;
		String[] list;
		String type;

		public Gridviewadapter(String[] list, Context context, String type) {
			this.context = context;
			this.list = list;
			this.type = type;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * 重写getCount方法 用于返回当前显示数据的条目数
		 */
		public int getCount() {

			// Cell count is the array length, so null entries still produce cells showing
			// placeholders.
			return list.length;
		}

		/**
		 * 重写getItem()方法 这里返回position所在表项的对象
		 */
		public Object getItem(int position) {
			return list[position];
		}

		/**
		 * 重写getItemId()方法 这里返回position
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 重写getView()方法 完成对表项组件的初始化 position表示当前画的是第几个表项
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Cells are inflated once and recycled through the ViewHolder tag, so every later step
			// must overwrite size and image fully.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pictrue_list, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if ("2".equals(type)) {
				// Side length is (shorter screen side minus a margin) / 4 with integer division.
				// For a 720 px side: type "2" gives (720−60)/4 = 165; types "3", "7" and "8" give
				// 155; others give (720−26)/4 = 173.
				holder.image.getLayoutParams().height = (getbitmapSetting() - 60)/ 4;
				holder.image.getLayoutParams().width = (getbitmapSetting() - 60)/ 4;
			} else if ("3".equals(type)) {
				holder.image.getLayoutParams().height = (getbitmapSetting() - 100)/ 4;
				holder.image.getLayoutParams().width = (getbitmapSetting() - 100)/ 4;
			} else if ("7".equals(type)) {
				holder.image.getLayoutParams().height = (getbitmapSetting() - 100)/ 4;
				holder.image.getLayoutParams().width = (getbitmapSetting() - 100)/ 4;
			} else if ("8".equals(type)) {
				holder.image.getLayoutParams().height = (getbitmapSetting() - 100)/ 4;
				holder.image.getLayoutParams().width = (getbitmapSetting() - 100)/ 4;
			} else {
				holder.image.getLayoutParams().height = (getbitmapSetting() - 26)/ 4;
				holder.image.getLayoutParams().width = (getbitmapSetting() - 26)/ 4;
			}
			// Null entries get a local drawable matching the type. Types "6" and "8" set nothing
			// here, so a recycled cell keeps its previous image.
			if (list[position] == null) {
				if ("1".equals(type)) {
					holder.image.setImageResource(R.drawable.default_album);
				} else if ("2".equals(type)) {
					holder.image.setImageResource(R.drawable.default_gift);
				} else if ("3".equals(type)) {
					holder.image.setImageResource(R.drawable.default_medal);
				} else if ("4".equals(type)) {
					holder.image.setImageResource(R.drawable.default_album);
				} else if ("5".equals(type)) {
					holder.image.setImageResource(R.drawable.head_image);
				} else if ("7".equals(type)) {
					holder.image.setImageResource(R.drawable.uppictrue);
				}
			} else {

				// Type "8" entries are keys, not URLs, and unmatched keys set no image. Every
				// other type passes the entry to displayimage as a URL with the same type code.
				if ("8".equals(type)) {
					if ("number0".equals(list[position])) {
						holder.image.setImageResource(R.drawable.medl_one);
					} else if ("number1".equals(list[position])) {
						holder.image.setImageResource(R.drawable.meadl_two);
					} else if ("number2".equals(list[position])) {
						holder.image.setImageResource(R.drawable.meadl_three);
					} else if ("number3".equals(list[position])) {
						holder.image.setImageResource(R.drawable.meadl_frou);
					}
				} else {

					displayimage(holder.image, list[position], type);
				}
			}

			return convertView;
		}

		/**
		 * Holds the cell's image view, looked up once per inflation. detele is never assigned in
		 * this file.
		 */
		public class ViewHolder {
			public ImageView image;
			public ImageView detele;
		}

		/*
		 * 作用:获得屏幕宽高中较小的值 接收参数:无 返回值:较小的边长
		 */
		public int getbitmapSetting() {
			// Uses the smaller of the default display's width and height, so the cell size is the
			// same in portrait and landscape.
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			return width > height ? height : width;
		}

	}

}
