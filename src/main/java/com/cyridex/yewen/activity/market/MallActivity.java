/*
 * Shows the points mall: a six-slot grid of exchangeable items and the user's current point
 * balance, both fetched by two independent POST requests started from setupWidget. The item
 * request appends its results to giftInfos, and setData then copies up to six entries into fixed
 * image and text slots. The balance request writes its number into points. Clicking a filled slot
 * opens MallDetailActivity with that slot's ScoreStore and the balance text, while the recharge
 * area and the explanation open RechargeActivity. onCreate must run initWidget before setupWidget,
 * because setupWidget and every later callback use the list and the injected views.
 */
package com.cyridex.yewen.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.pay.RechargeActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.ScoreStore;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.ImageUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 积分商城
 * 
 */
public class MallActivity extends BaseFragmentActivity implements
		OnClickListener {

	@ViewInject(R.id.picture_first)
	private ImageView picture_first;// 首张图片
	@ViewInject(R.id.picture_second)
	private ImageView picture_second;// 图片1
	@ViewInject(R.id.picture_third)
	private ImageView picture_third;// 图片3
	@ViewInject(R.id.picture_fourth)
	private ImageView picture_fourth;// 图片4
	@ViewInject(R.id.picture_fifth)
	private ImageView picture_fifth;// 图片5
	@ViewInject(R.id.picture_sixth)
	private ImageView picture_sixth;// 图片6
	@ViewInject(R.id.recharge_ll)
	private LinearLayout recharge_ll;// 积分充值页面
	@ViewInject(R.id.picture_second_name)
	private TextView picture_second_name;// 图片1的名字
	@ViewInject(R.id.picture_second_value)
	private TextView picture_second_value;// 图片1的价值
	@ViewInject(R.id.picture_third_name)
	private TextView picture_third_name;// 图片2的名字
	@ViewInject(R.id.picture_fourth_name)
	private TextView picture_fourth_name;// 图片3的名字
	@ViewInject(R.id.picture_fifth_name)
	private TextView picture_fifth_name;// 图片4的名字
	@ViewInject(R.id.picture_sixth_name)
	private TextView picture_sixth_name;// 图片5的名字
	@ViewInject(R.id.explain)
	private TextView explain;// 积分说明
	@ViewInject(R.id.points)
	private TextView points;// 积分的值
	
	/**
	 * Holds the fetched items in server order, and index i feeds slot i in both setData and
	 * onClick. It is created in initWidget, so nothing may touch it before that.
	 */
	private List<ScoreStore> giftInfos = null;
	/**
	 * Paging values sent with the item request. Nothing here changes them, so only the first page
	 * of ten items is requested, and setData shows at most six of them.
	 */
	private int pageindex = 1;//页码，从1开始
	private int pagecount = 10;//页大小
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mall);
		// Order matters: setupWidget registers listeners on the injected views and starts both
		// requests, so the views and giftInfos must exist first.
		initWidget();
		setupWidget();
	}

	/**
	 * Creates the list before injection; both must be done before setupWidget runs.
	 */
	@Override
	public void initWidget() {
		// 加载网络图片的bean类
		giftInfos = new ArrayList<ScoreStore>();
		// 注解
		AnnotationUtils.inject(this);

	}

	@Override
	public void setupWidget() {
		// The recharge area and the explanation text share one handler, and onClick sends both to
		// RechargeActivity.
		recharge_ll.setOnClickListener(this);
		explain.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("积分商城");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// All six slots are clickable even before data arrives, because onClick checks the list
		// size so that a click on an empty slot does nothing.
		picture_first.setOnClickListener(this);
		picture_second.setOnClickListener(this);
		picture_third.setOnClickListener(this);
		picture_fourth.setOnClickListener(this);
		picture_fifth.setOnClickListener(this);
		picture_sixth.setOnClickListener(this);
		
		// The two requests run concurrently and may finish in any order. Each one touches only its
		// own views, so neither depends on the other.
		getMalls();
		getCoin();

	}

	/**
	 * 设置字体颜色
	 */
	private void setTextColor(TextView textView, String unit) {
		// The text is trimmed before searching, so the span offsets match the string that is set
		// back. Example: price 200 with unit 积分 gives "200积分"; indexOf returns 3, so characters
		// 0–2 ("200") are colored.
		String infoString = textView.getText().toString().trim();

		SpannableString spanableInfo = new SpannableString(infoString);
		int end = infoString.indexOf(unit);
		spanableInfo.setSpan(new ForegroundColorSpan(
				Color.parseColor("#ffef538d")), 0, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		textView.setText(spanableInfo);
	}


	/**
	 * 设置数据
	 * 
	 */
	private void setData() {
		// Only indices 0–5 have a slot, and the default case drops any further items. With fewer
		// than six items, the remaining slots keep their layout contents.
		for (int i = 0; i < giftInfos.size(); i++) {

			switch (i) {
			case 0:
				// The first slot shows only the picture, with no name or price.
				displayimage(picture_first, R.drawable.default_market,
						giftInfos.get(i).getIcon());
				break;
			case 1:
				displayimage(picture_second, R.drawable.default_market,
						giftInfos.get(1).getIcon());
				picture_second_name.setText(giftInfos.get(1).getTitle());
				// Slot 1 is the only one showing a price. newprice and unit are concatenated, then
				// setTextColor colors the part before the unit.
				picture_second_value.setText(giftInfos.get(1).getNewprice()
						+ giftInfos.get(1).getUnit());
				setTextColor(picture_second_value, giftInfos.get(1).getUnit());
				break;
			case 2:
				displayimage(picture_third, R.drawable.default_market,
						giftInfos.get(2).getIcon());
				picture_third_name.setText(giftInfos.get(2).getTitle());// 图片2的名字
				break;
			case 3:
				displayimage(picture_fourth, R.drawable.default_market,
						giftInfos.get(3).getIcon());
				picture_fourth_name.setText(giftInfos.get(3).getTitle());// 图片3的名字
				break;
			case 4:
				displayimage(picture_fifth, R.drawable.default_market,
						giftInfos.get(4).getIcon());
				picture_fifth_name.setText(giftInfos.get(4).getTitle());// 图片4的名字
				break;
			case 5:
				displayimage(picture_sixth, R.drawable.default_market,
						giftInfos.get(5).getIcon());
				picture_sixth_name.setText(giftInfos.get(5).getTitle());// 图片5的名字
				break;
			default:
				break;
			}
		}

	}

	// 加载网络图片
	private void displayimage(final ImageView picture, int delault_pic,
			String icon) {

		// The placeholder is shown while loading, for an empty URI and on failure. Memory and disc
		// caching avoid refetching, and RGB_565 stores two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(delault_pic).showImageForEmptyUri(delault_pic)
				.showImageOnFail(delault_pic).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(icon, picture, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// On success the loaded bitmap is also set as the view's background,
						// converted through ImageUtils.
						picture.setBackgroundDrawable(ImageUtils
								.bitmapToDrawable(loadedImage));
					}
				});

	}

	/*
	 * 获取商城的商品
	 */
	private void getMalls() {

		// Requests page pageindex of size pagecount. The handler is created on the UI thread, so
		// its callbacks run there and can update views directly.
		HttpUtils.post("http://api.example/yewen4s/service/android", "scorestorelist", new ApiParams().with("pageindex", String.valueOf(pageindex)).with("pagecount", String.valueOf(pagecount)), 
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.d("ssssssssss", StringUtils.bytes2String(responseBody));
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("msgCode:" + msgCode);
						// Any other response code shows the server's message and leaves the slots
						// unchanged.
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							List<ScoreStore> scoreStores = (List<ScoreStore>) EntityUtils.analyzeDataToList(responseBody, 
									new TypeToken<List<ScoreStore>>(){}.getType());
							// Results are appended rather than replacing the list, and nothing
							// here clears it, so setData always fills the slots from the first six
							// entries.
							giftInfos.addAll(scoreStores);
							
							setData();
						} else {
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

	/*
	 * 获取我的积分
	 */
	private void getCoin() {

		HttpUtils.post("http://api.example/yewen4s/service/android", "userScore", new ApiParams().with("userid", AccountManager.getAccountManager().getUserId()),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							// The balance text set here is what onClick later forwards as the
							// point extra, and MallDetailActivity parses it as a double.
							UserInfo userInfo = (UserInfo) EntityUtils.analyzeDataToEntity(responseBody, UserInfo.class);
							points.setText(String.valueOf(userInfo.getIntegral()));
						} else {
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

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// This extra is added for every target, including RechargeActivity. If getCoin has not
		// answered yet, it carries whatever text the layout shows.
		intent.putExtra("point", points.getText().toString());
		if (v.getId() == recharge_ll.getId() || v.getId() == explain.getId()) {

			intent.setClass(this, RechargeActivity.class);
		} else if (v.getId() == picture_first.getId() && giftInfos.size() > 0) {
			intent.setClass(this, MallDetailActivity.class);

			// MallDetailActivity reads this item back with getSerializableExtra under the same
			// key.
			intent.putExtra("ScoreStore", giftInfos.get(0));
		} else if (v.getId() == picture_second.getId() && giftInfos.size() > 1) {
			intent.setClass(this, MallDetailActivity.class);

			intent.putExtra("ScoreStore", giftInfos.get(1));
		} else if (v.getId() == picture_third.getId() && giftInfos.size() > 2) {
			intent.setClass(this, MallDetailActivity.class);

			intent.putExtra("ScoreStore", giftInfos.get(2));
		} else if (v.getId() == picture_fourth.getId() && giftInfos.size() > 3) {
			intent.setClass(this, MallDetailActivity.class);

			intent.putExtra("ScoreStore", giftInfos.get(3));
		} else if (v.getId() == picture_fifth.getId() && giftInfos.size() > 4) {
			intent.setClass(this, MallDetailActivity.class);

			intent.putExtra("ScoreStore", giftInfos.get(4));
		} else if (v.getId() == picture_sixth.getId() && giftInfos.size() > 5) {
			intent.setClass(this, MallDetailActivity.class);

			intent.putExtra("ScoreStore", giftInfos.get(5));
		} else {
			// Unmatched views and slots without data start nothing.
			return;
		}
		startActivity(intent);

	}

}
