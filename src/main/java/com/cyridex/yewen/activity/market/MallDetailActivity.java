/*
 * Shows one points-mall item received from the launching Intent and lets the user exchange it for
 * points. setupWidget reads the ScoreStore and the caller's balance text from the Intent, fills
 * the views, and caches the balance and price as doubles. The exchange button is wired only when
 * an item arrived. A click checks login, then compares the cached balance with the price and, if
 * it is enough, posts the exchange request, whose outcome is shown as a toast.
 */
package com.cyridex.yewen.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.ScoreStore;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;

import org.apache.http.Header;

/**
 * 积分商城详情
 * 
 */
public class MallDetailActivity extends BaseFragmentActivity implements
		OnClickListener {

	@ViewInject(R.id.picture)
	private ImageView picture;// 图片
	@ViewInject(R.id.name)
	private TextView name;// 商品名
	@ViewInject(R.id.points)
	private TextView points;// 所需积分
	@ViewInject(R.id.time)
	private TextView time;// 有效兑换时间
	@ViewInject(R.id.action_introdction)
	private TextView action_introdction;// 商品说明
	@ViewInject(R.id.exchange_btn)
	private Button exchange_btn;// 兑换按钮

	/**
	 * Placeholder drawable used while loading, for an empty URL and on failure.
	 */
	private int picId;// 图片的id名
	private String userid;//当前用户id
	private int scoreid;// 商品ID
	/**
	 * This value and myCurrentIntegral are read once in setupWidget and stay 0.0 if their source
	 * string is empty. isExchangeGoods compares the two.
	 */
	private double needIntegral;// 兑换所需积分值
	private double myCurrentIntegral;// 我的当前积分
	private ScoreStore giftInfo;//商品相关信息

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_mall_detail);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		// 注解
		AnnotationUtils.inject(this);
		// Each field is assigned again by findViewById, so these views do not depend on what
		// inject sets.
		picture = (ImageView) findViewById(R.id.picture);
		name = (TextView) findViewById(R.id.name);
		points = (TextView) findViewById(R.id.points);
		time = (TextView) findViewById(R.id.time);
		action_introdction = (TextView) findViewById(R.id.action_introdction);
		exchange_btn = (Button) findViewById(R.id.exchange_btn);

	}

	@Override
	public void setupWidget() {
		((TextView) findViewById(R.id.title)).setText("积分商城");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		userid = AccountManager.getAccountManager().getUserId();

		// 接收MallActivity传递过来的数据
		Intent intent = getIntent();
		giftInfo = (ScoreStore) intent.getSerializableExtra("ScoreStore");
		// MallActivity never puts picId, so when launched from there this falls back to
		// default_market.
		picId = intent.getIntExtra("picId", R.drawable.default_market);
		String pointString = intent.getStringExtra("point");
		if(!StringUtils.isEmpty(pointString)){
			// The point text must parse as a number. A null or empty string leaves the balance at
			// 0.0, which blocks any exchange with a positive price.
			myCurrentIntegral = Double.valueOf(pointString);
		}
		
		// Without an item the views stay as laid out and the exchange button gets no listener, so
		// nothing can be exchanged.
		if(giftInfo != null){
			
			scoreid = giftInfo.getScoreid();//添加的商品ID
			// The placeholder is set immediately so that something shows before displayimage
			// starts loading.
			picture.setImageResource(picId);
			displayimage(picture, giftInfo.getIcon(), picId);
			name.setText(giftInfo.getTitle());// 商品名字
			points.setText("所需积分：" + giftInfo.getNewprice() + "积分");// 所需积分
			time.setText("有效兑换时间:" + giftInfo.getCreatetime() + "至"
					+ giftInfo.getLasttime());
			action_introdction.setText(giftInfo.getRemark());// 商品说明
			exchange_btn.setOnClickListener(this);
			
			// Must run after points.setText, because it builds the span from the current text.
			setTextColor(points);

			String needIntegralString = String.valueOf(giftInfo.getNewprice());
			if(!StringUtils.isEmpty(needIntegralString)){
				needIntegral = Double.valueOf(needIntegralString);//商品所需积分
			}

			
		}
	}

	/*
	 * 设置字体颜色
	 */
	private void setTextColor(TextView textView) {
		String infoString = textView.getText().toString().trim();

		SpannableString spanableInfo = new SpannableString(infoString);
		// Colors only the number between the full-width colon and the last 积分. Example:
		// "所需积分：120积分" gives start 5 and end 8, which colors "120".
		int start = infoString.indexOf("：") + 1;
		int end = infoString.lastIndexOf("积分");
		spanableInfo.setSpan(new ForegroundColorSpan(
				Color.parseColor("#ffef538d")), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		textView.setText(spanableInfo);
	}

	// 加载网络图片
	private void displayimage(final ImageView imageView, String url, int imageId) {
		// With no URL nothing is loaded, and the placeholder becomes the background.
		if (StringUtils.isEmpty(url)) {
			imageView.setBackgroundResource(imageId);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(imageId).showImageForEmptyUri(imageId)
					.showImageOnFail(imageId).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader.displayImage(url, imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							// After loading, market_bg becomes the backdrop and the bitmap is
							// shown on top of it.
							imageView.setBackgroundResource(R.drawable.market_bg);
							imageView.setImageBitmap(loadedImage);
						}
					});
		}
	}

	/**
	 * 缩放图片
	 * 
	 * @param rawBitmap
	 *            原图片
	 * @param view
	 *            要显示的ImageView
	 * @return 缩放图片
	 */
	private Drawable getBitmapDrawable(View view, Bitmap rawBitmap) {
		int rawHeight = rawBitmap.getHeight();
		int rawWidth = rawBitmap.getWidth();

		int newHeight = view.getHeight();
		int newWidth = view.getWidth();

		float heightScale = ((float) newHeight) / rawHeight;
		float widthScale = ((float) newWidth) / rawWidth;

		Matrix matrix = new Matrix();
		matrix.postScale(heightScale, widthScale);
		// 得到新的图片
		Bitmap newBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawWidth,
				rawWidth, matrix, true);
		Drawable newBitmapDrawable = new BitmapDrawable(newBitmap);
		return newBitmapDrawable;
	}

	/**
	 * 判断兑换时候足够
	 * 
	 * @param myCurrentIntegral
	 *            我的当前积分
	 * @param needIntegral
	 *            兑换所需积分
	 * 
	 */
	private void isExchangeGoods(double myCurrentIntegral, double needIntegral) {
		// An equal balance is enough. This local check only decides whether the request is sent;
		// the response code decides which message appears.
		if (myCurrentIntegral >= needIntegral) {
			exchangeGoods();
		} else {
			Toast.makeText(this, "积分不足，请充值", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 兑换物品
	 */
	private void exchangeGoods() {

		// Sends the current user and item id. A non-success code shows the server's message, and a
		// transport failure shows a fixed failure text before exceptionCatch.
		HttpUtils.post("http://api.example/yewen4s/service/android", "scoreexchange", new ApiParams().with("userid", String.valueOf(userid)).with("scoreid", String.valueOf(scoreid)),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("msgCode:" + msgCode);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							UiHelper.show("兑换成功");
						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						UiHelper.show("兑换失败");
						EntityUtils.exceptionCatch(error);
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		
		// Only exchange_btn uses this listener, so every click here is an exchange attempt. A user
		// who fails the login check is sent to login instead.
		if(!AccountManager.getAccountManager().isValideUserAndShowLogin(
				AccountManager.getAccountManager().getUserId())){
			UiHelper.showLogin(this);
		} else {
			isExchangeGoods(myCurrentIntegral, needIntegral);
		}
	}
}
