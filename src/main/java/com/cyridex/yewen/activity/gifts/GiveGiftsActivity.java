/*
 * Lets the current user pick a gift from a paged grid and send it to the receiver id passed in the
 * intent. setupWidget reads that id, and only if it is non-empty does it load the user's two
 * balances, attach the adapter and fetch the first page. Pulling the footer bumps pageindex and
 * appends the next page to giftInfos, the list the adapter shows. Tapping a gift copies its fields
 * into activity fields and opens GiveGiftDialog. Confirming multiplies count by price, checks the
 * balance in the gift's unit, then either posts the send request or offers recharge.
 */
package com.cyridex.yewen.activity.gifts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.pay.RechargeActivity;
import com.cyridex.yewen.adapter.GiveGiftsAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.GiftInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.GiveGiftDialog;
import com.cyridex.yewen.ui.MessageDialog;
import com.cyridex.yewen.ui.MyGridView;
import com.cyridex.yewen.ui.PullToRefreshView;
import com.cyridex.yewen.utils.MathUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GiveGiftsActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pullToRefreshView;
	private LinearLayout sc_ll;
	/**
	 * 问币余额
	 */
	private TextView wenbi_num;
	/**
	 * 问豆余额
	 */
	private TextView wendou_num;
	private MyGridView send_gridview;
	/**
	 * One-based page number; raised by each footer refresh and not reset anywhere here.
	 */
	protected int pageindex = 1;//开始为 1
	/**
	 * Page size sent with every giftlist request.
	 */
	protected int pagecount = 18;//每页记录数
	protected int type = 1;
	protected int merge = 0;
	/**
	 * Used both as label text and as the value compared with a gift's price unit to pick which
	 * balance is checked.
	 */
	private String wenbiUnit = "问币";
	private String wendouUnit = "问豆";
	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged shows
	 * new gifts; onItemClick positions index into it.
	 */
	private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
	public static final String VALUE_RECEIVERID = "receiverid";
	private UserInfo userInfo = null;
	/**
	 * Both balances stay 0 until userScore answers, so a confirm made before then meets the
	 * insufficient-balance dialog whenever the total is above 0.
	 */
	private double myTotalWenbi = 0;//我的问币数
	private double myTotalWendou = 0;//我的问豆数
	private String receiverid;
	/**
	 * These fields carry the tapped gift's details from onItemClick to the dialog's confirm
	 * callback.
	 */
	private String giftid;
	private String imageUrl;//插图地址
	private String giftname;
	private String giftprice;
	private String giftPriceUnit;
	private String vipprice;
	private String integral;
	private String intimacy;
	private String senderid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_give_gifts);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pullToRefreshView);
		sc_ll = (LinearLayout) findViewById(R.id.sc_ll);
		wenbi_num = (TextView) findViewById(R.id.wenbi_num);
		wendou_num = (TextView) findViewById(R.id.wendou_num);
		send_gridview = (MyGridView) findViewById(R.id.send_gridview);

	}

	@Override
	public void setupWidget() {
		Bundle bundle=getIntent().getExtras();
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("送礼物");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the footer (load more) direction is active.
		pullToRefreshView.setEnablePullHeadDataStatus(false);
		pullToRefreshView.setOnFooterRefreshListener(this);
		
		// Without extras no listeners are attached and no data is loaded, so only the title and
		// back button work.
		if(bundle!= null){
			receiverid = bundle.getString(VALUE_RECEIVERID);
			wenbi_num.setOnClickListener(this);
			sc_ll.setOnClickListener(this);
			send_gridview.setOnItemClickListener(this);
			if(!StringUtils.isEmpty(receiverid)){
				getCoin();
				// The empty list is bound before getGifts so its later append shows up through
				// notifyDataSetChanged.
				refreshAdapter();
				getGifts();
			}
		}
	}

	private void refreshAdapter(){
		// The adapter is created once, on the first call; later calls only notify it.
		if(giveGiftsAdapter == null){
			giveGiftsAdapter = new GiveGiftsAdapter(this,giftInfos);
			send_gridview.setAdapter(giveGiftsAdapter);
		}
		giveGiftsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * giftprice here is the total for all gifts, computed by the confirm handler, not the unit
	 * price.
	 */
	private void sendGifts(String giftid, String giftname, double giftprice,
			String vipprice, String senderid, String receiverid,int num) {
		ApiParams params = new ApiParams()
		 .with("giftid", giftid)
		 .with("giftname", giftname)
		 .with("giftprice", String.valueOf(giftprice))
		 .with("senderid", senderid)
		 .with("receiverid", receiverid)
		 .with("num",num+"");
		HttpUtils.post("http://api.example/app/service/android3", "giftsend", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
			        UiHelper.show("礼物赠送成功");
					// A successful send closes the screen; a refused one leaves it open and shows
					// the server message.
					finish();
				}else {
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
	public void getGifts() {
		ApiParams params = new ApiParams()
		 .with("pageindex", String.valueOf(pageindex))
		 .with("pagecount", String.valueOf(pagecount));
		HttpUtils.post("http://api.example/app/service/android3", "giftlist", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Both refresh indicators are stopped on success and on failure so the footer
				// spinner always ends.
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					List<GiftInfo> giftInfo = (List<GiftInfo>) EntityUtils.analyzeDataToList(
							responseBody, new TypeToken<List<GiftInfo>>(){}.getType());
					 // Pages accumulate; after two footer pulls pageindex is 3 and the list can
					 // hold up to 54 gifts.
					 giftInfos.addAll(giftInfo);
					 refreshAdapter();
				}else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				pullToRefreshView.onHeaderRefreshComplete();
				pullToRefreshView.onFooterRefreshComplete();
				EntityUtils.exceptionCatch(error);
			}
		});
	}

	private void getCoin() {
		// If the user check fails, login is shown and no request is made, so both balances remain
		// 0.
		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(this);
		}else {
			ApiParams params = new ApiParams()
			 .with("userid", AccountManager.getAccountManager().getUserId());
			HttpUtils.post("http://api.example/app/service/android","userScore", params,new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					int msgCode = EntityUtils.getResCode(responseBody);
					if (msgCode == ResponseInfo.CODE_SUCESS) {
						userInfo = (UserInfo) EntityUtils.analyzeDataToEntity(
								responseBody, UserInfo.class);
						// basescore fills the 问币 balance and givescore the 问豆 balance.
						myTotalWenbi = userInfo.getBasescore();
						myTotalWendou = userInfo.getGivescore();
						wenbi_num.setText(new StringBuilder()
                                .append(wenbiUnit)
                                .append("：")
                                .append(StringUtils.removePointZero(String.valueOf(myTotalWenbi)))
                                .toString());
						String wenbiTextString = wenbi_num.getText().toString();
						Spannable wenbiSpanText = new SpannableStringBuilder(wenbiTextString);
						// The colour span starts just after the full-width colon and runs to the
						// end, so only the amount is coloured; SPAN_EXCLUSIVE_INCLUSIVE also
						// stretches it over text appended at its end.
						wenbiSpanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffef538d")),wenbiTextString.indexOf("：")+1, wenbiTextString.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						wenbi_num.setText(wenbiSpanText);
						wendou_num.setText(new StringBuilder()
                                .append(wendouUnit)
                                .append("：")
                                .append(StringUtils.removePointZero(String.valueOf(myTotalWendou)))
                                .toString());
						String wendouTextString = wendou_num.getText().toString();
						Spannable wendouSpanText = new SpannableStringBuilder(wendouTextString);
						wendouSpanText.setSpan(new ForegroundColorSpan(Color.parseColor("#ffef538d")),wendouTextString.indexOf("：")+1, wendouTextString.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						wendou_num.setText(wendouSpanText);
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
	}

	/**
	 * Registered only on wenbi_num and sc_ll, and both open RechargeActivity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, RechargeActivity.class);
		startActivity(intent);
	}

	/**
	 * Created lazily in refreshAdapter.
	 */
	private GiveGiftsAdapter giveGiftsAdapter;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into giftInfos, the list the grid shows.
		GiftInfo giftInfo = giftInfos.get(position);
		giftid = String.valueOf(giftInfo.getGiftid());
		imageUrl = giftInfo.getIcon();
		giftname = giftInfo.getName();
		giftprice = giftInfo.getPrice();
		giftPriceUnit = giftInfo.getPriceunit();
		vipprice = giftInfo.getVipprice();
		// Appending to a StringBuilder turns scorenum into text whatever its type.
		integral = new StringBuilder().append(giftInfo.getScorenum()).toString();
		intimacy = giftInfo.getIntimacynum();
		senderid = AccountManager.getAccountManager().getUserId();
		showGiveGiftDialog();
	}

	private void showGiveGiftDialog() {
        final GiveGiftDialog.Builder builder = new GiveGiftDialog.Builder(this);
        builder.setImageUrl(imageUrl);
        builder.setTitle(giftname);
        builder.setGiftPrice(giftprice);
        builder.setGiftUnit(giftPriceUnit);
        // Both prices are parsed as doubles; the VIP line shows their difference, so price "10"
        // with vipprice "8" shows a saving of 2.
        double gift_price = Double.valueOf(giftprice);
        double vip_price = Double.valueOf(vipprice);
        builder.setGiftVip(String.valueOf(MathUtils.sub(gift_price, vip_price)));
		// An empty integral or intimacy is shown as "0".
		if(StringUtils.isEmpty(integral)){
			builder.setGiftIntegral("0");
		}else {
			builder.setGiftIntegral(StringUtils.removePointZero(integral));
		}
		if(StringUtils.isEmpty(intimacy)){
			builder.setGiftIntimacy("0");
		}else {
			builder.setGiftIntimacy(StringUtils.removePointZero(intimacy));
		}

        builder.setNegativeButton(new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                        dialog.dismiss();
                }
        });
        builder.setPositiveButton(new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                        // The dialog closes before the check, so the balance dialog or the send
                        // happens after it.
                        dialog.dismiss();
                        int num = builder.getGiftNumber();
                		// For example, 3 gifts priced "5" give a total of 15.0, which is compared
                		// with the balance in the gift's unit.
                		double total = (num*Double.valueOf(giftprice));
                        // If the price unit matches neither label, confirming does nothing beyond
                        // closing the dialog.
                        if(wenbiUnit.equals(giftPriceUnit)){
                        	if(myTotalWenbi >= total){
                        		sendGifts(giftid, giftname, total, vipprice, senderid, receiverid,num);
                        	}else {
                        		showBalanceNoEnoughDialog();
                        	}
                        	
                        }else if(wendouUnit.equals(giftPriceUnit)){
                        	if(myTotalWendou >= total){
                        		sendGifts(giftid, giftname, total, vipprice, senderid, receiverid,num);
                        	}else {
                        		showBalanceNoEnoughDialog();
                        	}
                        }
                }
        });
        builder.create().show();
	}

	private void showBalanceNoEnoughDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        // The message names the gift's own unit, which onItemClick has set.
        builder.setTitle("对不起，您的"+giftPriceUnit+"余额不足。\n立即获取"+giftPriceUnit+"?");
        builder.setNegativeButton(new DialogInterface.OnClickListener()
        {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                        dialog.dismiss();
                }
        });
        builder.setPositiveButton(new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(GiveGiftsActivity.this, RechargeActivity.class);
                startActivity(intent);
			}
        });
        builder.create().show();
	
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page number is raised before the request, so the next page is fetched and appended.
		pageindex++;
		getGifts();
	}
}
