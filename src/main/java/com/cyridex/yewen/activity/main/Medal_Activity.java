/*
 * Lists the medals of the user whose id arrives in the launching intent, fetched from the
 * taskmedal endpoint on creation and again on each press of the refresh button. The response is
 * parsed into Medal objects and appended to medallist, which the inner medaladapter reads
 * directly. Each row shows either an earned state with the earned icon, or an in-progress state
 * with the in-progress icon, a step counter and a read-only SeekBar percentage. The spinner and
 * the empty panel are toggled by the refresh button and by both response callbacks.
 */
package com.cyridex.yewen.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.Medal;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的勋章
 */
public class Medal_Activity extends BaseFragmentActivity {
	ImageView back;
	TextView title;
	medaladapter adapter;
	ListView lv = null;
	/**
	 * Assigned by the medaladapter constructor, so the adapter must exist before any row is
	 * inflated.
	 */
	LayoutInflater inflater = null;
	List<Medal> medallist = new ArrayList<Medal>();
	ProgressBar m_progressBar;
	Button shuaxin;
	LinearLayout empty;
	/**
	 * Overwritten in setupWidget from the intent extra before onCreate calls getdata.
	 */
	String userid = "";
	private int pageIndex = 0;
	/**
	 * Intent extra key that callers put the user id under; its value is userid, while
	 * Medal_TA_Activity uses userId.
	 */
	public static String VALUE_SUER_ID = "userid";
	private final int pagecount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medal);
		initWidget();
		setupWidget();
		// Must follow setupWidget so userid and the adapter are set before the response can
		// arrive.
		getdata();
	}

	@Override
	public void initWidget() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		lv = (ListView) findViewById(R.id.medal_list);
		m_progressBar = (ProgressBar) findViewById(R.id.progressbar);

		shuaxin = (Button) findViewById(R.id.shuaxin);
		empty = (LinearLayout) findViewById(R.id.empty);
	}

	@Override
	public void setupWidget() {
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, so this activity has to be
		// started with the user id extra.
		userid = bundle.getString(VALUE_SUER_ID);

		title.setText("我的勋章");
		adapter = new medaladapter(this);
		lv.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shuaxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the request again and shows the spinner in place of the empty panel; both
				// callbacks hide the spinner once the response comes.
				getdata();
				m_progressBar.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
		});
	}

	private void getdata() {
		HttpUtils.post("http://api.example/service/android", "taskmedal", new ApiParams().with(
				"userid", userid), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				m_progressBar.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
				int msgCode = EntityUtils.getResCode(responseBody);
				// A non-success code shows the empty panel and the server's message; a success
				// with no medals only hides the spinner and shows the list.
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<Medal> tempuserList = (List<Medal>) EntityUtils
							.analyzeDataToList(responseBody,
									new TypeToken<List<Medal>>() {
									}.getType());
					LogUtils.i("size:" + (tempuserList == null ? 0 : tempuserList.size()) + EntityUtils.analyzeDataToString(responseBody));
					if (tempuserList != null && tempuserList.size() > 0) {
						initList(tempuserList);
					}
				} else {
					empty.setVisibility(View.VISIBLE);
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				m_progressBar.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				UiHelper.show(EntityUtils.getMsg(responseBody));
			}
		});
	}

	private void initList(List<Medal> tempuserList) {
		if (tempuserList == null || tempuserList.size() == 0)
			return;
		if (pageIndex == 1) {
			medallist.clear();
		}
		for (Medal user : tempuserList) {
			medallist.add(user);
		}
		// The adapter reads medallist itself, so notifying is enough to redraw the new rows.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adapter over the activity's medallist that uses the position as the item id; it holds no
	 * copy of the data.
	 */
	class medaladapter extends BaseAdapter {
		Context context;

		public medaladapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return medallist.size();
		}

		@Override
		public Object getItem(int position) {
			return medallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their child views cached in a ViewHolder on the tag;
			// recycled rows reuse that holder and skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.task_list_item, null);
				holder.Medal_image = (ImageView) convertView
						.findViewById(R.id.task_image);
				holder.Medal_title = (TextView) convertView
						.findViewById(R.id.task_title);
				holder.Medal_des = (TextView) convertView
						.findViewById(R.id.task_des);
				holder.Medal_score = (TextView) convertView
						.findViewById(R.id.task_score);
				holder.Medal_level = (SeekBar) convertView
						.findViewById(R.id.task_level);
				// Every row's bar shares one listener that keeps it from being dragged.
				holder.Medal_level.setOnSeekBarChangeListener(seekbarListener);
				holder.Medal_text = (TextView) convertView
						.findViewById(R.id.bar_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.Medal_title.setText(medallist.get(position).getTitle() + "");
			holder.Medal_des.setText(medallist.get(position).getDescription()
					+ "");
			// A medal counts as earned once step reaches totalstep, e.g. 5 of 5 or 6 of 5; the
			// earned branch hides the bar and the counter and shows the grey earned label.
			if (medallist.get(position).getStep() >= medallist.get(position)
					.getTotalstep()) {
				holder.Medal_level.setVisibility(View.GONE);
				holder.Medal_text.setVisibility(View.GONE);
				holder.Medal_score.setText("已获得");
				holder.Medal_score.setTextColor(Color.parseColor("#666666"));
				if (!TextUtils.isEmpty(medallist.get(position).getIconed())) {
					displayimage(holder.Medal_image, medallist.get(position)
							.getIconed());
				}
			} else {
				holder.Medal_score.setText("进行中");
				holder.Medal_score.setTextColor(Color.parseColor("#EA4C87"));
				if (!TextUtils.isEmpty(medallist.get(position).getIconing())) {
					displayimage(holder.Medal_image, medallist.get(position)
							.getIconing());
				}
				// Guards the percentage below against division by zero.
				if (medallist.get(position).getTotalstep() != 0) {
					holder.Medal_level.setVisibility(View.VISIBLE);
					holder.Medal_text.setVisibility(View.VISIBLE);
					// Integer percentage for the bar, truncated: step 3 of 8 gives 300 / 8 = 37.
					int zhi = medallist.get(position).getStep() * 100
							/ medallist.get(position).getTotalstep();
					holder.Medal_text.setText(medallist.get(position).getStep()
							+ "/" + medallist.get(position).getTotalstep());
					holder.Medal_level.setProgress(zhi);

				} else {
					// With no total step count the counter falls back to 0/1 and no progress is
					// set.
					holder.Medal_text.setText("0/1");
				}
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView Medal_image;
			TextView Medal_title, Medal_des, Medal_score, Medal_text;
			SeekBar Medal_level;
		}

		/**
		 * Loads url into imageView through the activity's imageLoader, with default_medal as the
		 * placeholder and fallback; on completion the bitmap is also set as the view's background
		 * through ImageUtils.
		 */
		public void displayimage(final ImageView imageView, String url) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_medal) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.default_medal)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.default_medal) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.build();
			imageLoader.displayImage(url, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Drawable dd = ImageUtils.bitmapToDrawable(
									loadedImage);
							imageView.setBackgroundDrawable(dd);
						}
					});
		}

		// keeps the progress bar read-only: user drags snap back to the current progress
		private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
			// Progress captured when a touch starts, restored on every user-driven change during
			// that touch.
			int currentProgress;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setProgress calls from getView arrive with fromUser false and so pass through.
				if (fromUser) {
					seekBar.setProgress(currentProgress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				currentProgress = seekBar.getProgress();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
	}
}
