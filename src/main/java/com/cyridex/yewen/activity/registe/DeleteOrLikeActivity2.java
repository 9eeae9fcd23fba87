/*
 * Shows fetched users as one full-screen card at a time: a left fling dismisses the shown card,
 * and a right fling also sends a follow request for that card's user. getAngle's success handler
 * appends users to angles, sets count and calls initView for the first card. Card touches go
 * through onTouch into a GestureDetector. GestureListener.onFling animates the card out, hides it
 * after 300 ms and, via secondToFirst, has newView show the next card 500 ms later. index (next
 * position in angles) and count (cards left) must stay in step. Flinging the last card empties the
 * frame and enables the again button.
 */
package com.cyridex.yewen.activity.registe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.StackPagerAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DeleteOrLikeActivity2 extends BaseFragmentActivity implements
		OnClickListener, OnPageChangeListener, OnTouchListener {

	/**
	 * Also serves as the preference key, and as the stored value, that records the help dialog was
	 * dismissed, so changing it shows the help again.
	 */
	private static String TAG = "DeleteOrLikeActivity";
	private Button again;
	private TextView empty; // 空

	private String fanid;
	private LinearLayout content;
	private LinearLayout btn2To1;
	private LinearLayout btn3To2;
	private LinearLayout newbtn;

	private LinearLayout button0;
	private LinearLayout button1;
	private LinearLayout button2;

	private ProgressBar m_progressBar;
	/**
	 * Neither paging value is changed in this class, so every request, including the one from the
	 * again button, asks for page 1 with 15 users.
	 */
	private int pageindex = 1;
	private int pagecount = 15;

	public LayoutInflater inflater;

	private View currentView;

	List<UserInfo> angles = null;// 存放用户信息（小天使）

	StackPagerAdapter pager_adapter;

	public RelativeLayout layout;
	GestureDetector mGesture = null;
	/**
	 * Direction codes passed by onScroll to doResult.
	 */
	final int RIGHT = 0;
	final int LEFT = 1;
	FrameLayout ff;
	/**
	 * Cards currently placed in the frame; the fling tasks remove the hidden card and newView
	 * resets the list to just the card it adds.
	 */
	private ArrayList<View> aViews = null;

	private int size = 0;

	/**
	 * Slides the card from its place to two parent widths left, fully off screen; onFling sets its
	 * duration to 500 ms.
	 */
	Animation translateAnimation_Left = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
			-2.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
			0.0f);

	/**
	 * Mirror of the left slide: two parent widths to the right, 500 ms.
	 */
	Animation translateAnimation_Right = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 2.0f,
			Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

	/**
	 * Cards not yet dismissed, counting the one on screen. It is set to angles.size() after a load
	 * and decremented by every fling except the one on the last card, so angles.size() - count is
	 * the shown card's position. Example: with 15 users, after two flings count is 13 and the
	 * shown card is angles.get(2).
	 */
	private int count = 0; // 剩余卡片数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the framework requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_delete_or_like);

		// initWidget must run first, because setupWidget uses again and, through getAngle, the
		// progress bar, frame and list it sets up.
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		again = (Button) findViewById(R.id.again);
		angles = new ArrayList<UserInfo>();
		empty = (TextView) findViewById(R.id.empty);
		empty.setVisibility(View.GONE);
		fanid = AccountManager.getAccountManager().getUserId();
		inflater = LayoutInflater.from(this);
		aViews = new ArrayList<View>();

		ff = (FrameLayout) findViewById(R.id.ff);

		m_progressBar = (ProgressBar) findViewById(R.id.progressbar);
		content = (LinearLayout) findViewById(R.id.content);

		// Receives the events that onTouch forwards from each card view.
		mGesture = new GestureDetector(this, new GestureListener());

		showHelpAlert();

	}

	/**
	 * Shows the full-screen help layout only while the preference under TAG is empty; tapping its
	 * help_rl1 area stores a non-empty value, so later visits skip it.
	 */
	private void showHelpAlert() {
		if (StringUtils.isEmpty(PreferencesUtils.getString(this, TAG))) {
			final Dialog alert = new AlertDialog.Builder(this).create();
			alert.show();
			// Sized after show(), once the dialog window exists, to the full screen size held by
			// the base activity.
			alert.getWindow().setLayout(mScreenWidth, mScreenHeight);
			alert.getWindow().setContentView(R.layout.alert_help);
			RelativeLayout help_rl1 = (RelativeLayout) alert.getWindow()
					.findViewById(R.id.help_rl1);
			help_rl1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferencesUtils.putString(DeleteOrLikeActivity2.this, TAG,
							TAG);
					alert.dismiss();
					// Also hides the spinner, even if the first load has not finished yet.
					m_progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Shows the first card of a fresh list: index goes from 0 to 1, so angles.get(index - 1) is
	 * angles.get(0), and newView later continues from position 1. Only getAngle calls this, and
	 * only when angles is not empty.
	 */
	private void initView() {
		index++;
		if (!angles.isEmpty() && angles.size() > 0) {
			button0 = (LinearLayout) inflater.inflate(
					R.layout.delete_or_like_list_item, null);

			TextView name_one = (TextView) button0.findViewById(R.id.name);
			name_one.setText(angles.get(index - 1).getUsername());

			ImageView imageview = (ImageView) button0
					.findViewById(R.id.imageView);
			imageview.setContentDescription(angles.get(index - 1)
					.getAvatarsurl());
			displayimage(imageview, angles.get(index - 1).getAvatarsurl());

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			button0.setLayoutParams(params1);
			button0.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button0
					.getLayoutParams();
			button0.setLayoutParams(params);

			// The empty click listener makes the card clickable. onTouch returns false on
			// ACTION_DOWN because SimpleOnGestureListener.onDown returns false, so the view's own
			// touch handling then consumes the down event. That way the rest of the gesture still
			// reaches onTouch and the detector can report the fling.
			button0.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			button0.setOnTouchListener(this);

		}

		// Replaces whatever the frame holds with this single card.
		ff.removeAllViews();
		ff.addView(button0);

		aViews.add(button0);
	}

	@Override
	public void setupWidget() {
		again.setOnClickListener(this);
		again.setText("再来一波");
		// Disabled and greyed out until the last card is flung, when onFling enables it with a red
		// background.
		again.setClickable(false);
		again.setBackgroundResource(R.drawable.sign_in_btn_already);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("偶遇");
		this.findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getAngle(pageindex, pagecount);
	}

	/**
	 * 再来一波
	 */
	@Override
	public void onClick(View v) {
		// Starts over: index and size return to 0, and the old users and card are dropped before
		// the new request, so the success handler's addAll leaves only the new page in angles.
		index = 0;
		size = 0;

		angles.clear();
		ff.removeAllViews();
		again.setClickable(false);
		again.setBackgroundResource(R.drawable.sign_in_btn_already);
		getAngle(pageindex, pagecount);
	}

	/**
	 * 获取小天使
	 * 
	 * @param pageindex 页码
	 * @param pagecount 每页数量
	 */
	private void getAngle(int pageindex, int pagecount) {
		// Stays visible until one of the two response handlers runs.
		m_progressBar.setVisibility(View.VISIBLE);
		HttpUtils.post("http://api.example/service/android3", "usergetAngel",
				new ApiParams()
						.with("pageindex", String.valueOf(pageindex))
						.with("pagecount", String.valueOf(pagecount))
						.with("sex", "男"), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogUtils.d("服务器返回的数据："
								+ StringUtils.bytes2String(responseBody));
						m_progressBar.setVisibility(View.GONE);
						content.setVisibility(View.VISIBLE);

						// A non-success code only shows the server's message and leaves angles and
						// the frame as they were.
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							// 成功获取数据
							Type listType = new TypeToken<List<UserInfo>>() {
							}.getType();// 反序列化用
							List<UserInfo> angle = (List<UserInfo>) EntityUtils
									.analyzeDataToList(responseBody, listType);

							// Appends rather than replaces; onClick clears the list before
							// reloading.
							angles.addAll(angle);
							// An empty page shows the empty label and no card, and count keeps its
							// old value.
							if (angles.isEmpty()) {
								empty.setVisibility(View.VISIBLE);
							} else {
								empty.setVisibility(View.GONE);
								// count is set only after the list is filled, since onFling
								// indexes angles with it.
								count = angles.size();
								initView();
							}

						} else {
							// 提示错误信息
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On network failure the spinner is hidden and the content shown as well;
						// angles and the frame are untouched.
						m_progressBar.setVisibility(View.GONE);
						content.setVisibility(View.VISIBLE);
						EntityUtils.exceptionCatch(error);
					}
				});
	}

	/**
	 * 关注小天使
	 * 
	 * @param fanid 关注者id
	 * @param attentionid 被关注者id
	 */
	private void addAttention(String fanid, String attentionid) {
		// Sends the follow request without waiting for it: onFling removes the card whatever the
		// outcome, and only a non-success code or a failure is reported to the user.
		HttpUtils.post("http://api.example/service/android3", "addattention",
				new ApiParams().with("fanid", fanid).with("attentionid",
						attentionid), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode != ResponseInfo.CODE_SUCESS) {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						EntityUtils.exceptionCatch(error);
					}
				});

	}

	/**
	 * 加载网络图片
	 * 
	 * @param imageView
	 * @param url
	 */
	private void displayimage(ImageView imageView, String url) {
		// An empty URL gets the default avatar directly, with no load request.
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.default_header);
		} else {
			// The default avatar also stands in while loading, for an empty URI and on failure.
			// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, and IN_SAMPLE_POWER_OF_2
			// decodes at 1/2, 1/4 and so on of the full size, which cuts memory per avatar.
			// Results are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_header)
					.showImageForEmptyUri(R.drawable.default_header)
					.showImageOnFail(R.drawable.default_header)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// Trimmed so leading or trailing spaces do not change the requested URL.
			imageLoader.displayImage(url.trim(), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Remembered so that onFling, which only receives motion events, knows which card to
		// animate.
		currentView = v;

		return mGesture.onTouchEvent(event);

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * 手势监听
	 * 
	 */
	class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogUtils.i("onDoubleTap");
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			LogUtils.i("onDown");
			return super.onDown(e);
		}

		/**
		 * 滑动
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			System.out.println("onFling");
			// Left fling: the finger moved more than 100 px to the left and the horizontal speed
			// exceeds 200 px per second. Example: down at x=500 and up at x=350 with velocityX
			// -900 qualifies, while a 60 px move does not.
			if (e1.getX() - e2.getX() > 100
					&& Math.abs(velocityX) > 200) {
				// Fling left
				LogUtils.i("左滑动");
				// Last card: there is no animation, the frame is emptied at once and the again
				// button is enabled, while count stays 1.
				if (count == 1) {
					again.setBackgroundResource(R.color.textRed);
					again.setClickable(true);
					ff.removeAllViews();
					aViews.clear();
				} else {
					translateAnimation_Left.setDuration(500);
					currentView.startAnimation(translateAnimation_Left);

					// After 300 ms, before the 500 ms slide ends, the card is hidden and dropped
					// from aViews, then secondToFirst queues the next card.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (ff.getChildCount() != 0) {
								ff.getChildAt(0).setVisibility(View.GONE);
								aViews.remove(ff.getChildAt(0));
							}
							secondToFirst();

						}

					}, 300);
					// Decremented right away rather than in the delayed task, so the next fling
					// already reads the new count.
					count--;

				}

				return true;
			} else if (e2.getX() - e1.getX() > 100
					&& Math.abs(velocityX) > 200) {
				// Fling right
				LogUtils.i("Fling right" + count);

				// Right fling, with the same thresholds. The id stays empty when count is 0 or
				// less; otherwise angles.size() - count is the shown card's position, e.g. 15
				// users with count 15 give angles.get(0).
				String attentionid = "";

				if (count > 0) {
					// 当前显示的卡片
					attentionid = angles.get(angles.size() - count).getUserid();
				}
				// Same last-card handling as the left fling, but the follow request is sent first.
				if (count == 1) {
					addAttention(fanid, attentionid);
					again.setBackgroundResource(R.color.textRed);
					again.setClickable(true);
					ff.removeAllViews();
					aViews.clear();
				} else {
					addAttention(fanid, attentionid);
					translateAnimation_Right.setDuration(500);
					currentView.startAnimation(translateAnimation_Right);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (ff.getChildCount() != 0) {
								ff.getChildAt(0).setVisibility(View.GONE);
								aViews.remove(ff.getChildAt(0));
							}
							secondToFirst();
						}

					}, 300);
					count--;
				}
			}

			// Returns true for any fling, including one below both thresholds.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogUtils.i("onLongPress");
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Only logs the drag direction; the card does not follow the finger while dragging.
			final float xDistance = e2.getX() - e1.getX();
			if (xDistance > 0) {
				doResult(RIGHT);
			} else if (xDistance < 0) {
				doResult(LEFT);
			}

			return true;
		}

		private void doResult(int action) {
			switch (action) {
			case RIGHT:
				LogUtils.i("go right");

				break;

			case LEFT:
				LogUtils.i("go left");

				break;
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogUtils.i("onSingleTapUp");
			return super.onSingleTapUp(e);
		}

	}

	/**
	 * 延时显示下一张卡片
	 */
	private void secondToFirst() {
		Handler handler = new Handler();

		// Whatever count is, newView runs 500 ms after this call, so about 800 ms after the fling.
		if (count > 0) {
			handler.postDelayed(runnable, 500);
		} else {
			handler.postDelayed(runnable, 500);
		}
	}

	/**
	 * 将第二个图片放大显示在第一的位置上
	 */
	private void thirdToSecond() {

		Handler handler = new Handler();
		AnimationSet animationSet = new AnimationSet(true);
		double tox = (mScreenWidth - 140) / (double) (mScreenWidth - 180);
		float xx = (float) tox;
		ScaleAnimation animation = new ScaleAnimation(1.0f, xx, 1.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		animation.setDuration(700);
		animation.setFillAfter(true);
		animationSet.addAnimation(animation);

		if (aViews.size() >= 2) {
			aViews.get(aViews.size() - 2).setAnimation(animationSet);
		}
		animationSet.startNow();
		handler.postDelayed(runnable2, 500);

	}

	/**
	 * Position in angles of the next card newView shows: initView moves it from 0 to 1, and each
	 * newView call adds 1.
	 */
	private int index = 0;

	/**
	 * Posted by secondToFirst to show the next card.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			newView();

		}

	};

	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			if (size < (angles.size() - 1)) {
				UserInfo myname = angles.get(++size);
				btn3To2 = (LinearLayout) inflater.inflate(
						R.layout.delete_or_like_list_item, null);

				TextView name_two = (TextView) btn3To2.findViewById(R.id.name);
				name_two.setText(myname.getUsername());

				ImageView imageview_two = (ImageView) btn3To2
						.findViewById(R.id.imageView);

				imageview_two.setContentDescription(myname.getAvatarsurl());
				displayimage(imageview_two, myname.getAvatarsurl());

				btn3To2.setLayoutParams(new FrameLayout.LayoutParams(
						mScreenWidth - 140, mScreenWidth - 200));
				btn3To2.setGravity(Gravity.CENTER_HORIZONTAL);
				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) btn3To2
						.getLayoutParams();
				params3.setMargins(40, 80, 0, 0);
				btn3To2.setLayoutParams(params3);

				newView();
				size--;

			} else {
				newView();
			}
		}
	};

	/**
	 * 后面有数据时创建一个新的框框
	 */
	private void newView() {
		// index advances even when the list is exhausted; past the end nothing is shown and the
		// frame keeps what it had.
		int newindex = index;
		index = newindex + 1;
		if (newindex < angles.size()) {
			newbtn = (LinearLayout) inflater.inflate(
					R.layout.delete_or_like_list_item, null);
			newbtn.setVisibility(View.INVISIBLE);
			TextView name_one = (TextView) newbtn.findViewById(R.id.name);
			name_one.setText(angles.get(newindex).getUsername());

			ImageView imageview = (ImageView) newbtn
					.findViewById(R.id.imageView);
			imageview.setContentDescription(String.valueOf(angles.get(newindex)
					.getAvatarsurl()));
			displayimage(imageview, angles.get(newindex).getAvatarsurl());

			FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			newbtn.setLayoutParams(params1);
			newbtn.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newbtn
					.getLayoutParams();
			newbtn.setLayoutParams(params);
			// Same touch wiring as in initView; the empty click listener below keeps the rest of
			// the gesture reaching onTouch.
			newbtn.setOnTouchListener(this);

			newbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});

			// Replaces the frame content and makes this card the only entry in aViews.
			ff.removeAllViews();
			newbtn.setVisibility(View.VISIBLE);
			ff.addView(newbtn);
			aViews.clear();
			aViews.add(newbtn);
		}

	}
}
