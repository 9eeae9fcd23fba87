/*
 * Shows another user's medals as a grid, fetched from the taskmedallist endpoint for the id passed
 * in the intent's userId extra. onCreate finds the views, reads the extra, attaches the inner
 * gridadapter and sends the request; the refresh button sends it again. A successful response is
 * parsed into Medal objects and appended to medallist, which the adapter reads directly. Each cell
 * shows the medal name and either the earned or the in-progress icon, chosen by getIsown. Failures
 * and non-success codes hide the spinner and show the empty panel.
 */
package com.cyridex.yewen.activity.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * TA勋章
 */
public class Medal_TA_Activity extends BaseFragmentActivity {
	ImageView back;
	TextView title;
	GridView gravity;
	ScrollView scrollView;
	gridadapter adapter;
	LayoutInflater inflater = null;
	List<Medal> medallist = new ArrayList<Medal>();
	Button shuaxin;
	LinearLayout empty;

	String userid = "";
	private int pageIndex = 0;
	/**
	 * Intent extra key for the user id; its value is userId, while Medal_Activity uses userid.
	 */
	public static String VALUE_USER_ID = "userId";
	private final int pagecount = 10;
	ProgressBar m_progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medal_ta);
		initWidget();
		setupWidget();
		// Runs after setupWidget so userid and the grid adapter are in place before the response
		// arrives.
		getdata();
	}

	@Override
	public void initWidget() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		gravity = (GridView) findViewById(R.id.medal_list);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		m_progressBar = (ProgressBar) findViewById(R.id.progressbar);
		shuaxin = (Button) findViewById(R.id.shuaxin);
		empty = (LinearLayout) findViewById(R.id.empty);
	}

	@Override
	public void setupWidget() {
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null for an intent without extras, so callers must supply the userId
		// extra.
		userid = bundle.getString(VALUE_USER_ID);
		title.setText("勋章");
		adapter = new gridadapter(this);
		gravity.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shuaxin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the request and swaps the empty panel for the spinner until a callback
				// hides it again.
				getdata();
				m_progressBar.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
			}
		});
	}

	private void getdata() {
		HttpUtils.post("http://api.example/service/android", "taskmedallist", new ApiParams().with(
				"userid", userid), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				m_progressBar.setVisibility(View.GONE);
				// Success reveals the scroll view that holds the grid, even when the response
				// carries no medals.
				scrollView.setVisibility(View.VISIBLE);
				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<Medal> tempuserList = (List<Medal>) EntityUtils
							.analyzeDataToList(responseBody,
									new TypeToken<List<Medal>>() {
									}.getType());
					if (tempuserList != null && tempuserList.size() > 0) {
						initList(tempuserList);
					}
				} else {
					// A non-success code shows the empty panel together with the server's message.
					empty.setVisibility(View.VISIBLE);
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Unlike the non-success path, a transport failure shows no message, only the
				// empty panel.
				m_progressBar.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);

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
		// The grid adapter reads medallist directly, so notifying is enough to redraw it.
		adapter.notifyDataSetChanged();
	}

	class gridadapter extends BaseAdapter {
		Context context;

		public gridadapter(Context context) {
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
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_medal_ta_item, null);
				holder.Medal_image = (ImageView) convertView
						.findViewById(R.id.image);
				holder.Medal_title = (TextView) convertView
						.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.Medal_title.setText(medallist.get(position).getName());
			// owned medals show the earned icon, others the in-progress icon
			if (medallist.get(position).getIsown() == 1) {
				// Only null falls back to the drawable directly; an empty string goes to the
				// loader, whose options show the same default for an empty URI.
				if (medallist.get(position).getIconed() == null) {
					holder.Medal_image
							.setBackgroundResource(R.drawable.default_medal);
				} else {
					displayimage(holder.Medal_image, medallist.get(position)
							.getIconed());
				}
			} else {
				if (medallist.get(position).getIconing() == null) {
					holder.Medal_image
							.setBackgroundResource(R.drawable.default_medal);
				} else {
					displayimage(holder.Medal_image, medallist.get(position)
							.getIconing());
				}
			}
			return convertView;
		}

		/**
		 * Caches the cell's image and title views on the recycled view's tag.
		 */
		public class ViewHolder {
			ImageView Medal_image;
			TextView Medal_title;
		}

		/**
		 * The loaded bitmap becomes the ImageView's content here, and default_medal serves as the
		 * stub, loading, empty-URI and failure image.
		 */
		public void displayimage(final ImageView imageView, String url) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_medal) // 设置图片在下载期间显示的图片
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
							imageView.setImageBitmap(loadedImage);
						}
					});
		}
	}
}
