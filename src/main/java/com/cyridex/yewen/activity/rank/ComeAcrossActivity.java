/*
 * Shows a stack of user cards, one at a time, that the user swipes away, fetching them from the
 * "usergetAngel" service with paging and a sex filter. A right fling sends an "addattention"
 * request for the shown card's user and a left fling only dismisses it. In both cases the card
 * animates off-screen and the next card is shown. The network callbacks fill `angles` and show the
 * first card. Touches on a card go through `onTouch` into one shared `GestureDetector`, whose
 * fling handler uses the fields `count`, `index`, `currentView` and the frame `ff` to swap cards
 * with delayed handler posts.
 */
package com.cyridex.yewen.activity.rank;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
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
import com.cyridex.yewen.activity.registe.SignInActivity;
import com.cyridex.yewen.adapter.StackPagerAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ComeAcrossActivity extends BaseFragmentActivity implements
		OnClickListener, OnPageChangeListener, OnTouchListener {

	/**
	 * Besides naming the class, this string is the preference key and stored value that marks the
	 * help overlay as seen.
	 */
	private static String TAG = "DeleteOrLikeActivity";
	private TextView empty;
	
	/**
	 * These are sent as request parameters; `getAngle` is called only once, from `setupWidget`, so
	 * only the first page of 15 is requested.
	 */
	private int pageindex=1;
	private int pagecount=15;
	/**
	 * Accumulates every user returned by the service; cards are shown from it in order by `index`.
	 */
	List<UserInfo> angles  = null;
	private ProgressBar m_progressBar;
	GestureDetector mGesture = null;
	
	private String fanid;
	private LinearLayout content;
	FrameLayout ff;
	
	/**
	 * Direction codes passed to `doResult` from `onScroll`.
	 */
	final int RIGHT = 0;  
	final int LEFT = 1;
	/**
	 * Tracks the card views currently in the frame; `newView` resets it to just the new card.
	 */
	private ArrayList<View> aViews = null;
	private LinearLayout button0;
	public LayoutInflater inflater;
	/**
	 * Moves the card two parent widths to the left, so it ends fully off-screen; the duration is
	 * set at fling time.
	 */
	Animation translateAnimation_Left = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, -2.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
	Animation translateAnimation_Right = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 2.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
			TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
	/**
	 * `count` is how many cards remain, counting the one on screen. `index` is the position in
	 * `angles` of the next card to build. Example: with 15 users, `count` is 15 and `index`
	 * becomes 1 after the first card.
	 */
	private int count=0;
	private int index=0;
	public RelativeLayout layout;
	private Button again;

	StackPagerAdapter pager_adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before `setContentView`, which Android enforces.
		// `initWidget` must run before `setupWidget`, which uses the views it finds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_delete_or_like);
		initWidget();
		setupWidget();
}
	@Override
	public void initWidget() {
		// 控件相关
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
		
		// One detector serves every card, because each card forwards its touches through
		// `onTouch`.
		mGesture = new GestureDetector(this, new GestureListener());
		
		showHelpAlert();
		
		
	}
	/**
	 * Shows the help overlay only while no value is stored under `TAG`. Tapping the overlay stores
	 * the flag, so it is not shown again.
	 */
	private void showHelpAlert(){
		if (StringUtils.isEmpty(PreferencesUtils.getString(ComeAcrossActivity.this, TAG))) {
			final Dialog alert = new AlertDialog.Builder(ComeAcrossActivity.this).create();
	        alert.show();	        
	        // The window is sized and its content set after `show()`, so the custom layout
	        // replaces the default dialog content at full screen size.
	        alert.getWindow().setLayout(mScreenWidth,mScreenHeight);
	        alert.getWindow().setContentView(R.layout.alert_help);	        
	        RelativeLayout help_rl1 = (RelativeLayout) alert.getWindow().findViewById(R.id.help_rl1);
	        help_rl1.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					PreferencesUtils.putString(ComeAcrossActivity.this, TAG, TAG);
					alert.dismiss();
					// The progress bar is also hidden here, in case it is still visible from
					// `getAngle`.
					m_progressBar.setVisibility(View.GONE);
				}});
		}
	}

	/**
	 * 显示第一张卡片
	 */
	private void initView() {
		// `index` is advanced before the empty check, so the next card built by `newView` is
		// always at position 1.
		final int i = index++;
		if (!angles.isEmpty()) {
			if (angles.size() > 0) {
				button0 = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
				final TextView name = (TextView) button0.findViewById(R.id.name);
				name.setText(angles.get(i).getUsername()); 
				ImageView imageView = (ImageView)button0.findViewById(R.id.imageView);
				imageView.setContentDescription(angles.get(i).getAvatarsurl());
				displayimage(imageView, angles.get(i).getAvatarsurl());
				// Each card fills the frame and is centred; the params are read back and reapplied
				// unchanged.
				button0.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				button0.setGravity(Gravity.CENTER);
				FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) button0.getLayoutParams();
				button0.setLayoutParams(params3);
				// The empty click listener makes the card clickable, so it consumes the down event
				// and keeps receiving the move and up events the detector needs to see a fling.
				button0.setOnClickListener(new View.OnClickListener() { 
	                @Override
	                public void onClick(View arg0) { 
	                }
	            });  
				button0.setOnTouchListener(this);
			}		
		}
		// The frame holds a single card; anything already in it is removed first.
		ff.removeAllViews();
		ff.addView(button0);
		aViews.add(button0);		
	}

	@Override
	public void setupWidget() {
		again.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("偶遇");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Starts the only fetch, which fills `angles` and shows the first card.
		getAngle(pageindex, pagecount);
	}
	
	/**
	 * 去签到
	 */
	@Override
	public void onClick(View v) {
		// This handler is registered only on the `again` button. The activity finishes after
		// starting sign-in, so back does not return here.
		Intent intent=new Intent(this, SignInActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 获取天使
	 */
	private void getAngle(int pageindex,int pagecount){
		// The progress bar stays up until either callback hides it.
		m_progressBar.setVisibility(View.VISIBLE);
		String sex = PreferencesUtils.getString(ComeAcrossActivity.this, "sex");

		
	    ApiParams params = new ApiParams().with("pageindex", String.valueOf(pageindex)).with("pagecount", String.valueOf(pagecount));
	    
	    // An empty stored preference falls back to the default value before the request is sent.
	    if(StringUtils.isEmpty(sex)) {
	    	sex ="男";
	    }
		
		HttpUtils.post("http://service.example/app/service/android3", "usergetAngel", params.with("sex", sex), new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				LogUtils.d("服务器返回的数据："+StringUtils.bytes2String(responseBody));
				m_progressBar.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				int msgCode = EntityUtils.getResCode(responseBody);
				
				if (msgCode == ResponseInfo.CODE_SUCESS){
					
					List<UserInfo> angle = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>(){}.getType());
					// Results are appended, so `count` is set to the total accumulated size, not
					// to the size of this page.
					angles.addAll(angle);
					
					
					// An empty list shows the empty text and no card is built.
					if (angles.isEmpty()){
						empty.setVisibility(View.VISIBLE);
					} else {
						empty.setVisibility(View.GONE);	
						count = angles.size();
					
						initView();
					}			
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the content is still revealed, but `angles` stays as it was and no
				// card is shown.
				m_progressBar.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				EntityUtils.exceptionCatch(error);
			}
		});
	}
	
	/**
	 * Sends a follow request for `attentionid` on behalf of `fanid`. Success is silent; only a
	 * server error message or an exception is surfaced.
	 */
	private void addAttention(String fanid,String attentionid){
		
		ApiParams params = new ApiParams().with("fanid", fanid).with("attentionid", attentionid); 
		
		HttpUtils.post("http://service.example/app/service/android3", "addattention", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				int msgCode = EntityUtils.getResCode(responseBody);
				
				if (msgCode == ResponseInfo.CODE_SUCESS){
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
	
	/**
	 * An empty URL shows the default avatar directly. Otherwise the image is loaded with memory
	 * and disk caching, power-of-two downsampling and RGB_565 to cut bitmap memory, and the
	 * default avatar while loading or on failure.
	 */
	private void displayimage(ImageView imageView, String url) {
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.default_header);
		} else {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_header)
					.showImageForEmptyUri(R.drawable.default_header)
					.showImageOnFail(R.drawable.default_header)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			
			// The URL is trimmed so stray whitespace from the server does not break the lookup or
			// the cache key.
			imageLoader.displayImage(url.trim(), imageView, options, new SimpleImageLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}});
		}
		
	}
	
	/**
	 * The last card touched; `onFling` animates this view, so `onTouch` must set it before a fling
	 * arrives.
	 */
	private View currentView;
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		currentView = arg0;
		return mGesture.onTouchEvent(event);
	}
	/**
	 * These pager callbacks are empty; no pager listener is registered in this class.
	 */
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
	  * Turns horizontal flings on the current card into dismiss or follow actions. The other
	  * callbacks only log.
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
         @Override  
         public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
                         float velocityY) {  
                 System.out.println("onFling");
                
                 // A left fling needs the finger to travel more than 100 px leftward at a
                 // horizontal speed above 200 px/s.
                 if((e1.getX() - e2.getX()) > 100  
                                 && Math.abs(velocityX) > 200){
                		 //向左边滑动
                    
                	 LogUtils.i("左滑动"); 
                	 // On the last card the frame is cleared at once, with no animation and no
                	 // next card.
                	 if(count==1){
                		 ff.removeAllViews();
 						aViews.clear();
                	 }else{
                		 		 // The card slides for 500 ms. At 300 ms the frame's first child
                		 		 // is hidden, and `secondToFirst` then builds the next card 500 ms
                		 		 // later, about 800 ms after the fling.
                		 		 translateAnimation_Left.setDuration(500);
                          currentView.startAnimation(translateAnimation_Left); 
                          Handler handler = new Handler();
                          handler.postDelayed(new Runnable() {
  						
  						@Override
  						public void run() {
  							if(ff.getChildCount()!=0){
  								ff.getChildAt(0).setVisibility(View.GONE);
  								aViews.remove(ff.getChildAt(0));
  							}
  							secondToFirst();
  						}											
  					},300);		
                        // Decremented right away, not when the delayed swap runs, so `count`
                        // already reflects the next card.
                        count--;		
                	 }
                 }else if((e2.getX() - e1.getX()) > 100  
                                 && Math.abs(velocityX) > 200)  {
                	 //向右边滑动
                	 LogUtils.i("Fling right"+count);
                	 // The shown card is at `angles.size() - count`. Example: 15 users with
                	 // `count` 14 gives position 1, the second card. If `count` is 0 the id stays
                	 // empty.
                	 String attentionid = "";
                	 if(count>0){
                		 // 当前显示的卡片是第 angles.size() - count 个
                		 attentionid = angles.get(angles.size() - count).getUserid();
                	 }
                	 // The follow request is sent before the card is removed, on both the
                	 // last-card and the animated path.
                	 if(count==1){
                		
     					addAttention(fanid, attentionid);
     					ff.removeAllViews();
 						aViews.clear();														
 					
                	 }else{
                		 					
                		 addAttention(fanid, attentionid);
                		
                    translateAnimation_Right.setDuration(500);
                    currentView.startAnimation(translateAnimation_Right);  
                    
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(ff.getChildCount()!=0){
								ff.getChildAt(0).setVisibility(View.GONE);
								aViews.remove(ff.getChildAt(0));
							}
							secondToFirst();
						}											
					},300);
                    
                    count--;
                	 }
                 }
                 return true;             
         }  
         @Override  
         public void onLongPress(MotionEvent e) {  
                 LogUtils.i("onLongPress");  
                 super.onLongPress(e);  
         }  
         @Override  
         public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
                         float distanceY) {  
                              
                 // Only the sign of the horizontal distance matters here. Returning true marks the
                 // scroll as handled, but `doResult` only logs.
                 float toX = e2.getX() - e1.getX();  
                 if(toX > 0) {  
                         // 向右移动  
                         doResult(RIGHT);        
                 } else if(toX < 0) {  
                         // 向左移动  
                         doResult(LEFT);  
                 }  
                 return true;  
         }  
         private void doResult(int action) {  
                 switch(action){  
                 case RIGHT:  
                         LogUtils.i("go right");  
                         
                         break;  
                 case LEFT:  
                         LogUtils.i("go left");  
                         break;  
                 default:  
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
	 * Shared task that builds and shows the next card; both delayed posts use it.
	 */
	Runnable runnable = new Runnable () {
        @Override
        public void run() {
            newView();
        }
    };
    
	/**
	 * Both branches post the same task with the same 500 ms delay, whatever `count` is.
	 */
	private void secondToFirst(){
		Handler handler = new Handler();
			if(count>0){
				handler.postDelayed(runnable, 500);
			}else{
				handler.postDelayed(runnable, 500);
			}
	}
	
    private LinearLayout newbtn;

    /**
     * Builds the card at `index` and advances `index`. When `index` has passed the end of
     * `angles`, nothing is added, so the frame keeps whatever the fling left in it.
     */
    private void newView() {
 		final int i = index++;
 		if(i<angles.size()){
 			newbtn = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
 			newbtn.setVisibility(View.INVISIBLE);
 			TextView name = (TextView) newbtn.findViewById(R.id.name);
			name.setText(angles.get(i).getUsername()); 
 			ImageView imageview = (ImageView)newbtn.findViewById(R.id.imageView);
 			imageview.setContentDescription(String.valueOf(angles.get(i).getAvatarsurl()));
 			displayimage(imageview, angles.get(i).getAvatarsurl());		
 	
 			newbtn.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
 			newbtn.setGravity(Gravity.CENTER);
 			FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) newbtn.getLayoutParams();
 			newbtn.setLayoutParams(params3);	
 			newbtn.setOnTouchListener(this);
 			newbtn.setOnClickListener(new View.OnClickListener() { 
 					@Override 
 					public void onClick(View arg0) { 
 					} 
 				});  	
 			// Removing all views also drops the card hidden by the fling runnable, which only hid
 			// it. The new card is then the frame's only child and the only entry in `aViews`.
 			ff.removeAllViews();
 			newbtn.setVisibility(View.VISIBLE);
 			ff.addView(newbtn);
 			aViews.clear();
 			aViews.add(newbtn);
		
 		}
 	}
	
	
}
