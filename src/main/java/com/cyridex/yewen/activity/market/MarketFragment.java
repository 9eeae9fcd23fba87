/*
 * Shows a points store screen. Once the host activity exists, it binds views, wires clicks, then
 * sends two independent asynchronous posts: one for a page of store items and one for the user's
 * point balance. The item response is appended to giftInfos, and setData fills up to six fixed
 * picture slots by list position, so item 0 goes to the first slot, item 1 to the second, and so
 * on. The balance response writes into the points text, which onClick later forwards to the detail
 * screen along with the tapped item.
 */
package com.cyridex.yewen.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.settings.FunActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.ScoreStore;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 积分商城
 */
public class MarketFragment extends BaseFrgment implements View.OnClickListener {

	/**
	 * Store items in the order the server returned them, where the list position decides which
	 * slot shows each item. It is created empty in initWidget, so the null check in onClick only
	 * matters if a click arrives before that runs.
	 */
	private List<ScoreStore> giftInfos = null;
	
    /**
     * This value and pagecount are sent as strings in the store request. Neither is changed in
     * this class, so only page 1 of 10 items is requested, and setData uses at most the first six.
     */
    private int pageindex = 1;
    private int pagecount = 10;
    /**
     * Filled from the balance response, where only its integral value is read.
     */
    private UserInfo userInfo = null;
    /**
     * Set in setupWidget before getCoin runs, and sent by getCoin as the userid parameter.
     */
    private String userId = "";
	
	private LinearLayout recharge_ll;
	private TextView points;
	private TextView explain;
	private ImageView picture_first;
	private ImageView picture_second;
	private TextView picture_second_name;
	private TextView picture_second_value;
	private ImageView picture_third;
	private TextView picture_third_name;
	private ImageView picture_fourth;
	private TextView picture_fourth_name;
	private ImageView picture_fifth;
	private TextView picture_fifth_name;
	private ImageView picture_sixth;
	private TextView picture_sixth_name;
	private View mContentView;
	private LinearLayout content;
	private ProgressBar m_progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied. The root is kept
		// because initWidget looks up every child view through it.
		this.mContentView = inflater.inflate(R.layout.activity_mall, null);
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initWidget must run before setupWidget, because setupWidget attaches listeners to, and
		// hides, the views that initWidget looks up.
		initWidget();
		setupWidget();
	}
	
	public void initWidget(){
		// A fresh empty list each time the views are bound, so a recreated view starts without
		// items from an earlier response.
		giftInfos = new ArrayList<ScoreStore>();
		recharge_ll = (LinearLayout)mContentView.findViewById(R.id.recharge_ll);
		points = (TextView)mContentView.findViewById(R.id.points);
		explain = (TextView)mContentView.findViewById(R.id.explain);

		// The first slot has only an image, with no name or value text. The second slot is the
		// only one with a value line.
		picture_first = (ImageView)mContentView.findViewById(R.id.picture_first);
		
		picture_second = (ImageView)mContentView.findViewById(R.id.picture_second);
		picture_second_name = (TextView)mContentView.findViewById(R.id.picture_second_name);
		picture_second_value = (TextView)mContentView.findViewById(R.id.picture_second_value);
		
		picture_third = (ImageView)mContentView.findViewById(R.id.picture_third);
		picture_third_name = (TextView)mContentView.findViewById(R.id.picture_third_name);

		picture_fourth = (ImageView)mContentView.findViewById(R.id.picture_fourth);
		picture_fourth_name = (TextView)mContentView.findViewById(R.id.picture_fourth_name);

		picture_fifth = (ImageView)mContentView.findViewById(R.id.picture_fifth);
		picture_fifth_name = (TextView)mContentView.findViewById(R.id.picture_fifth_name);

		picture_sixth = (ImageView)mContentView.findViewById(R.id.picture_sixth);
		picture_sixth_name = (TextView)mContentView.findViewById(R.id.picture_sixth_name);
		
		content = (LinearLayout)mContentView.findViewById(R.id.content);
		m_progressBar = (ProgressBar) mContentView.findViewById(R.id.progressbar);
	}
	
	public void setupWidget(){
		
		// The fragment handles every click itself, and onClick tells the sources apart by
		// comparing view ids.
		recharge_ll.setOnClickListener(this);
		explain.setOnClickListener(this);

		picture_first.setOnClickListener(this);
		picture_second.setOnClickListener(this);
		picture_third.setOnClickListener(this);
		picture_fourth.setOnClickListener(this);
		picture_fifth.setOnClickListener(this);
		picture_sixth.setOnClickListener(this);
		
		// Read here, before getCoin is called, because getCoin's request sends this field.
		userId = AccountManager.getAccountManager().getUserId();
		
		// Hidden until a callback in getMalls shows it again. Until then, the progress bar shown
		// by getMalls is what the user sees.
		content.setVisibility(View.GONE);
		
		// The two requests do not depend on each other, and either may finish first.
		getMalls();
		getCoin();
	}
	
	/**
	 * Colours the text from its start up to the first occurrence of unit, leaving the unit in its
	 * default colour. For example, the text "300积分" with the unit "积分" gives end 3, so only "300"
	 * is coloured. The text is trimmed first, so leading spaces are dropped from what is shown.
	 */
	private void setTextColor(TextView textView, String unit){
		
		String infoString = textView.getText().toString().trim();		
		SpannableString spanableInfo = new SpannableString(infoString);
	    int end = infoString.indexOf(unit);
		spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#ffef538d")), 0, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		textView.setText(spanableInfo);
	}
	
	private void setData(){
		
		// Walks the whole list, but only indexes 0 to 5 have a case, so any items beyond the sixth
		// are ignored. Inside each case the size check holds whenever that case is reached, since
		// i is already below size.
		for(int i=0; i< giftInfos.size(); i++){
    		
    		switch (i) {
			case 0:
				// An item with an empty icon hides its slot instead of loading an image.
				// Otherwise, the default_market placeholder stays visible until the download
				// finishes.
				if(StringUtils.isEmpty(giftInfos.get(0).getIcon())){
					picture_first.setVisibility(View.GONE);
					picture_first.setBackgroundResource(R.drawable.default_market);
			}else{
				displayimage(picture_first, R.drawable.default_market, giftInfos.get(i).getIcon());
			}
				break;
			case 1:
				
				if(!giftInfos.isEmpty() && giftInfos.size() > 1){
					
					picture_second_name.setText(giftInfos.get(1).getTitle());
					// Price and unit are joined into one string, and setTextColor then colours
					// only the price part in front of the unit.
					picture_second_value.setText(giftInfos.get(1).getNewprice()+giftInfos.get(1).getUnit());
					setTextColor(picture_second_value, giftInfos.get(1).getUnit());
					
					if(StringUtils.isEmpty(giftInfos.get(i).getIcon())){
						picture_second.setVisibility(View.GONE);
						picture_second.setBackgroundResource(R.drawable.default_market);
					}else{
						displayimage(picture_second, R.drawable.default_market, giftInfos.get(i).getIcon());
					}
				}
				break;
			case 2:
				
				if(!giftInfos.isEmpty() && giftInfos.size() > 2){
					
					picture_third_name.setText(giftInfos.get(2).getTitle());
					
					if(StringUtils.isEmpty(giftInfos.get(i).getIcon())){
						picture_third.setVisibility(View.GONE);
						picture_third.setBackgroundResource(R.drawable.default_market);
					}else{
						displayimage(picture_third, R.drawable.default_market, giftInfos.get(i).getIcon());
					}
				}
				break;

			case 3:
				
				if(!giftInfos.isEmpty() && giftInfos.size() > 3){
					
					picture_fourth_name.setText(giftInfos.get(3).getTitle());
					
					if(StringUtils.isEmpty(giftInfos.get(i).getIcon())){
						picture_fourth.setVisibility(View.GONE);
						picture_fourth.setBackgroundResource(R.drawable.default_market);
					}else{
						displayimage(picture_fourth, R.drawable.default_market, giftInfos.get(i).getIcon());
					}
				}
				break;
				
			case 4:
				
				if(!giftInfos.isEmpty() && giftInfos.size() > 4){
					
					picture_fifth_name.setText(giftInfos.get(4).getTitle());
					
					if(StringUtils.isEmpty(giftInfos.get(i).getIcon())){
						picture_fifth.setVisibility(View.GONE);
						picture_fifth.setBackgroundResource(R.drawable.default_market);
					}else{
						displayimage(picture_fifth, R.drawable.default_market, giftInfos.get(i).getIcon());
					}
				}
				break;
				
			case 5:
				
				if(!giftInfos.isEmpty() && giftInfos.size() > 5){
					
					picture_sixth_name.setText(giftInfos.get(5).getTitle());
					
					if(StringUtils.isEmpty(giftInfos.get(i).getIcon())){
						picture_sixth.setVisibility(View.GONE);
						picture_sixth.setBackgroundResource(R.drawable.default_market);
					}else{
						displayimage(picture_sixth, R.drawable.default_market, giftInfos.get(i).getIcon());
					}
				}
				break;

			default:
				break;
			}
    	}
	}
	
	/**
	 * Loads icon into picture, using the given drawable as the placeholder while loading, for an
	 * empty uri, and on failure. It caches in both memory and disk and decodes as RGB_565. On
	 * success, the listener swaps the background to market_bg and sets the bitmap.
	 */
	private void displayimage(final ImageView picture, int delault_pic, String icon) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(delault_pic)
				.showImageForEmptyUri(delault_pic).showImageOnFail(delault_pic)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(icon, picture,
								options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The listener can reach picture because the parameter is final. The
						// background is only changed once a real image has arrived.
						picture.setBackgroundResource(R.drawable.market_bg);
						picture.setImageBitmap(loadedImage);
					}
		});
	}
	
	private void getMalls() { 
		m_progressBar.setVisibility(View.VISIBLE);
        // Posts the scorestorelist action with pageindex and pagecount. The handler's callbacks
        // update views directly.
        HttpUtils.post("http://server.example/yewen4s/service/android", "scorestorelist", 
                new ApiParams().with("pageindex", String.valueOf(pageindex))
                .with("pagecount", String.valueOf(pagecount)), 
                new AsyncHttpResponseHandler() {
            
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    			// Both callbacks hide the progress bar and reveal the content, so the screen
    			// leaves the spinner however the request ends.
    			m_progressBar.setVisibility(View.GONE);
    			content.setVisibility(View.VISIBLE);
    			int  msgCode = EntityUtils.getResCode(responseBody);
    			LogUtils.i("msgCode:" + msgCode);
    			// Only the success code leads to parsing; any other code shows the server's
    			// message and leaves the slots as they are.
    			if (msgCode == ResponseInfo.CODE_SUCESS ) {
    				List<ScoreStore>scoreStores = (List<ScoreStore>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<ScoreStore>>(){}.getType());
    				// Appends to whatever the list already holds, and setData then redraws the
    				// slots starting from index 0.
    				giftInfos.addAll(scoreStores);
    				setData();
    			} else {
    				UiHelper.show(EntityUtils.getMsg(responseBody));
    			}
    		}
    
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    			m_progressBar.setVisibility(View.GONE);
    			content.setVisibility(View.VISIBLE);
    			EntityUtils.exceptionCatch(error);
    		}
    	});
	}
	
	private void getCoin() {
		
		// If there is no valid user, the login screen is opened and no balance request is sent, so
		// points keeps the text it has in the layout.
		if(!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())){
			UiHelper.showLogin(getActivity());
		}else{
			// Posts the userScore action with the userId captured in setupWidget.
			HttpUtils.post("http://server.example/yewen4s/service/android", "userScore", 
	                new ApiParams().with("userid", userId), 
	                new AsyncHttpResponseHandler() {
	            
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    			int  msgCode = EntityUtils.getResCode(responseBody);
	    			if (msgCode == ResponseInfo.CODE_SUCESS ) {
	    				userInfo = (UserInfo) EntityUtils.analyzeDataToEntity(responseBody, UserInfo.class);
	    				// integral is a primitive int and is shown as its decimal string, so 120
	    				// becomes "120".
	    				int integral = userInfo.getIntegral();
	    				if(!StringUtils.isEmpty(String.valueOf(integral))){
		    				points.setText(String.valueOf(integral));
	    				}else{
	    					points.setText("0");
	    				}
	    			} else {
	    				UiHelper.show(EntityUtils.getMsg(responseBody));
	    			}
	    		}
	    
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	    			// The failure is only reported, and points keeps whatever text it already
	    			// showed.
	    			EntityUtils.exceptionCatch(error);
	    		}
	    	});
		}
	}
	
	@Override
	public void onClick(View v) {
		
		Intent intent = new Intent();
		// The recharge row and the explain text open the same screen, passing 1 under VALUE_KEY.
		if(v.getId() == recharge_ll.getId() || v.getId() == explain.getId()){
			intent.setClass(getActivity(), FunActivity.class);
			intent.putExtra(FunActivity.VALUE_KEY, 1);
			startActivity(intent);
		}else{
			
			if(giftInfos != null){
				
				// Passes whatever text points currently shows, which is still the layout text if
				// the balance has not arrived yet.
				intent.putExtra("point", points.getText().toString());
				// Each slot maps to the item at the same list position. Tapping a slot whose item
				// has not arrived does nothing, because the size check blocks startActivity.
				if(v.getId() == picture_first.getId()){
					intent.setClass(getActivity(), MallDetailActivity.class);
					if(giftInfos.size() > 0 && giftInfos.get(0) != null){
						intent.putExtra("ScoreStore", giftInfos.get(0));
						// The first two slots pass default_market as picId, while slots three to
						// six each pass their own cash coupon drawable.
						intent.putExtra("picId", R.drawable.default_market);
						startActivity(intent);
					}
				}else if(v.getId() == picture_second.getId()){
					intent.setClass(getActivity(), MallDetailActivity.class);
					if(giftInfos.size() > 1 && giftInfos.get(1) != null){
						intent.putExtra("ScoreStore", giftInfos.get(1));
						intent.putExtra("picId", R.drawable.default_market);
						startActivity(intent);
					}
				}else if(v.getId() == picture_third.getId()){
					intent.setClass(getActivity(), MallDetailActivity.class);
					if(giftInfos.size() > 2 && giftInfos.get(2) != null){
						intent.putExtra("ScoreStore", giftInfos.get(2));
						intent.putExtra("picId", R.drawable.cash_coupon_five_hundred);
						startActivity(intent);
					}
				}else if(v.getId() == picture_fourth.getId()){
					intent.setClass(getActivity(), MallDetailActivity.class);
					if(giftInfos.size() > 3 && giftInfos.get(3) != null){
						intent.putExtra("ScoreStore", giftInfos.get(3));
						intent.putExtra("picId", R.drawable.cash_coupon_two_hundred);
						startActivity(intent);
					}
				}else if(v.getId() == picture_fifth.getId()){
					intent.setClass(getActivity(), MallDetailActivity.class);
					if(giftInfos.size() > 4 && giftInfos.get(4) != null){
						intent.putExtra("ScoreStore", giftInfos.get(4));
						intent.putExtra("picId", R.drawable.cash_coupon_one_hundred);
						startActivity(intent);
					}
				}else if(v.getId() == picture_sixth.getId()){
					intent.setClass(getActivity(), MallDetailActivity.class);
					if(giftInfos.size() > 5 && giftInfos.get(5) != null){
						intent.putExtra("ScoreStore", giftInfos.get(5));
						intent.putExtra("picId", R.drawable.cash_coupon_fifty);
						startActivity(intent);
					}
				}
			}
		}
	}
}
