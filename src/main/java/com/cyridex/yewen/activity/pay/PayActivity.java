/*
 * Shows an order's title, price and icon and lets the user pick a payment method. initData takes
 * the order either from a PayRecharge extra or from three string extras, and it closes the
 * activity when no price results; setupWidget then fills the views. The card and game options open
 * CardsPayActivity in the matching mode. The Alipay option builds an order number from the
 * logged-in user's phone number and the time of day, then calls PaySupport.payByAlipay.
 */
package com.cyridex.yewen.activity.pay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.model.PayRecharge;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.support.PaySupport;
import com.cyridex.yewen.support.WenbiManagerSupport;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	@ViewInject(R.id.pay_order_ic)
	private ImageView pay_order_ic;
	@ViewInject(R.id.pay_order_title)
	private TextView pay_order_title;
	@ViewInject(R.id.pay_order_value)
	private TextView pay_order_value;
	@ViewInject(R.id.pay_order_UnionPay)
	private LinearLayout pay_order_unionPay;
	@ViewInject(R.id.pay_order_Cards)
	private LinearLayout pay_order_cards;
	@ViewInject(R.id.pay_order_Alipay)
	private LinearLayout pay_order_alipay;
	@ViewInject(R.id.pay_order_Games)
	private LinearLayout pay_order_games;

	public static final String VALUE_TITLE = "pay_title";
	public static final String VALUE_VALUE = "pay_value";
	public static final String VALUE_IMAGE = "pay_img";
	/**
	 * Key for a PayRecharge object; when present it is used instead of the three string extras.
	 */
	public static final String VALUR_ORDER = "pay_pay";

	private String title = null;
	private String value = null;
	private String icon = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initData runs before the layout. finish() called there does not stop onCreate, so the
		// views are still set up.
		initData();
		setContentView(R.layout.activity_pay);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		AnnotationUtils.inject(this);
	}

	@Override
	public void setupWidget() {
		((TextView) findViewById(R.id.title)).setText("会员与充值");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PayActivity.this.finish();
			}
		});
		// A null or empty title or price shows as blank, and a present price gets a ￥ prefix.
		pay_order_title.setText(TextUtils.isEmpty(title) ? "" : title);
		pay_order_value.setText(TextUtils.isEmpty(value) ? "" : "￥" + value);
		displayimage(pay_order_ic, icon);
		pay_order_unionPay.setOnClickListener(this);
		pay_order_cards.setOnClickListener(this);
		pay_order_alipay.setOnClickListener(this);
		pay_order_games.setOnClickListener(this);
	}
	
	/**
	 * Loads the URI through the imageLoader field, with ic_coin_box shown while loading, for an
	 * empty URI and on failure. Results are cached in memory and on disk and decoded as RGB_565,
	 * which uses 2 bytes per pixel.
	 */
	public void displayimage(final ImageView imageView, String imgageid) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_coin_box)
				.showImageForEmptyUri(R.drawable.ic_coin_box)
				.showImageOnFail(R.drawable.ic_coin_box).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(imgageid, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						imageView.setImageBitmap(loadedImage);
					}
				});
	}

	private void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if ( bundle != null) {
			if (bundle.containsKey(VALUR_ORDER)) {
				PayRecharge pay = (PayRecharge) bundle.get(VALUR_ORDER);
				// The title is the product name followed by the formatted wenbi count in
				// parentheses; money becomes the price string used for display and payment.
				title = pay.getName()+"(数量："+StringUtils.subZeroAndDot(pay.getWenbi())+")";
				value = StringUtils.subZeroAndDot(pay.getMoney());
				icon = pay.getIcon();
			} else {
				bundle.getString(VALUE_IMAGE);
				title = bundle.getString(VALUE_TITLE);
				value = bundle.getString(VALUE_VALUE);
				icon = bundle.getString(VALUE_IMAGE);
			}
		}
		// Without a price there is nothing to pay. This also covers a null bundle, which leaves
		// value null.
		if(TextUtils.isEmpty(value)){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_order_UnionPay:
			payByUnion();
			break;
		case R.id.pay_order_Cards:
			payByCards();
			break;
		case R.id.pay_order_Alipay:
			payByAlipay();
			break;
		case R.id.pay_order_Games:
			payByGames();
			break;
		default:
			break;
		}
	}

	private void payByUnion() {

	}

	private void payByCards() {
		// Opens the card form in card mode; CardsPayActivity chooses its type list from this
		// extra.
		startActivity(new Intent(PayActivity.this, CardsPayActivity.class).putExtra(CardsPayActivity.MODE_PAY_TYPE, CardsPayActivity.VALUE_PAY_CARDS));
	}

	private void payByAlipay() {
		PaySupport paySupport = new PaySupport();
		paySupport.setPayListener(new PaySupport.PayListener() {
			@Override
			public void payResult(PaySupport.PayStatus payStatus, String msg) {
				WenbiManagerSupport.getInstance().getCoin();//更新闻币
				switch(payStatus){
				case Sucess:
					UiHelper.show(msg);
					break;
				case Failed:
					UiHelper.show(msg);
					break;
				default:
					break;
				}
			}
		});
		String order = getOrderNo();
		// getOrderNo returns null either when the login check fails or when the phone number is
		// empty, and both cases show the unbound-phone message.
		if (TextUtils.isEmpty(order)){
			UiHelper.show("手机号未绑定!");
		} else {
			LogUtils.d("Value:"+value+";Order:"+order);
			// Only a parsed amount above zero is sent to Alipay; zero or below shows the
			// wrong-amount message.
			if (StringUtils.toDouble(value) > 0){
				paySupport.payByAlipay(this, "问币充值", "示例商户", value, order);
			}else{
				UiHelper.show("支付金额为"+value+"金额不正确!");
			}
		}
	}

	private void payByGames() {
		startActivity(new Intent(PayActivity.this, CardsPayActivity.class).putExtra(CardsPayActivity.MODE_PAY_TYPE, CardsPayActivity.VALUE_PAY_GAMES));
	}

	private String getOrderNo() {
		String result = null;
		// The order number is the phone number, an underscore and the time as HHmmss. For example,
		// phone P at 09:05:07 gives "P_090507"; only the time of day is used, with no date.
		SimpleDateFormat df = new SimpleDateFormat("HHmmss");
		String timestamp = df.format(new Date());
		UserInfo info = AccountManager.getAccountManager().getUserInfo();
		boolean isLogined = AccountManager.getAccountManager()
				.isValideUserAndShowLogin(info);
		// result stays null unless the account check passes.
		if (isLogined) {
			String phoneNumber = AccountManager.getAccountManager()
					.getUserInfo().getPhonenumber();
			result = TextUtils.isEmpty(phoneNumber) ? null : phoneNumber + "_"
					+ timestamp;
		}

		return result;
	}
}
