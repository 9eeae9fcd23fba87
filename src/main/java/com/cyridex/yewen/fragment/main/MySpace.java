/*
 * Shows the signed-in user's own space page: after a login check it binds the views, attaches
 * click listeners and posts a "viewuserhome" request for userid, and a successful reply fills the
 * counters, icons and four image grids from the first Spaceinfo in the list. Each grid is backed
 * by Gridviewadapter, whose string type code picks the cell size and the placeholder image and
 * passes real URLs on to displayimage. Taps on counters and grids start other activities with
 * userid as an extra, while a tap on the status text opens an input dialog that posts "shuopush"
 * and updates the text when the server accepts it. The view fields, userid and space_list are
 * shared by all these steps, so initWidget must run before setupWidget, and both must run before
 * getdata, whose callbacks write to those views.
 */
package com.cyridex.yewen.fragment.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyridex.yewen.activity.gifts.GiftRankActivity;
import com.cyridex.yewen.activity.main.AlbumActivity;
import com.cyridex.yewen.activity.main.AttentionActivity;
import com.cyridex.yewen.activity.main.Medal_Activity;
import com.cyridex.yewen.activity.main.PersonalinfoActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.Spaceinfo;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MySpace extends BaseFrgment implements View.OnClickListener {		
	
	/**
	 * Root view inflated in onCreateView; every lookup in initWidget goes through it, so
	 * initWidget only works after onCreateView has run.
	 */
	private View mContentView = null;
	GridView album_gv,gift_gv,medal_gv,fans_gv;
	TextView album_text,gift_text,medal_text,fans_text,bar_text,chat,gift,phone,attention,user_attention,user_fans,user_gift,user_visit,xunzhang,liwu;
	RelativeLayout head,re_seekbar;
	ImageView head_image,charm,vip,live,sex,function;
	LinearLayout bottom,empty;
	ScrollView scrollView;
	Button shuaxin;
	ProgressBar m_progressBar;
	SeekBar task_level;
	TextView shuoshuo,fensi;
	/**
	 * Starts empty and is replaced as a whole by each successful "viewuserhome" reply; setdate and
	 * the gift click read only element 0.
	 */
	List<Spaceinfo> space_list=new ArrayList<Spaceinfo>();
	public static String VALUE_USER_ID = "userId";
	String[] album_list = new String[8];
	String[] gift_list = new String[4];
	/**
	 * Filled with "number0" to "number3" when the server sends no medal list; the adapter maps
	 * those four strings to bundled medal drawables.
	 */
	String[] medal_list = new String[4];
	String[] fans_list = new String[4];
	private boolean islive=false;
	/**
	 * Read by setdate to choose the attention label: true shows 关注 and false shows 取消关注.
	 */
	private boolean isAttention;
	private String userid;
	/**
	 * Shared layout inflater used by Gridviewadapter.getView; each adapter constructor overwrites
	 * it, and the onCreateView parameter of the same name shadows it there.
	 */
	LayoutInflater inflater = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // Inflated without a parent, then kept in mContentView so later methods can look up child
		 // views.
		 mContentView = inflater.inflate(R.layout.activity_user_space_main, null);
		 return mContentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
    	// When the check fails, the login screen is shown and the method returns early, so no view
    	// is bound and no request is sent.
    	if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())) {
    		  UiHelper.showLogin(getActivity());
    		  return;
          }else {
        	  // userid must be set before the listeners and getdata run, because both read it when
        	  // they build intents and request parameters.
        	  userid=AccountManager.getAccountManager().getUserId();
            
        	  initWidget();
			  setupWidget();
			  getdata();
          }
			
	            
	}
 
 
	/**
	 * 用户基本信息初始化
	 */
	public void initWidget()
	{
		shuaxin=(Button) mContentView.findViewById(R.id.shuaxin);
		head=(RelativeLayout) mContentView.findViewById(R.id.head);
		head_image=(ImageView) mContentView.findViewById(R.id.head_image);
		charm=(ImageView) mContentView.findViewById(R.id.charm);
		vip=(ImageView) mContentView.findViewById(R.id.vip);
		live=(ImageView) mContentView.findViewById(R.id.live);
		user_attention=(TextView) mContentView.findViewById(R.id.user_attention);
		user_fans=(TextView) mContentView.findViewById(R.id.user_fans);
		user_gift=(TextView) mContentView.findViewById(R.id.user_gift);
		user_visit=(TextView) mContentView.findViewById(R.id.user_visit);
		shuoshuo=(TextView) mContentView.findViewById(R.id.shuoshuo);
		album_gv=(GridView) mContentView.findViewById(R.id.album_gv);
		gift_gv=(GridView) mContentView.findViewById(R.id.gift_gv);
		medal_gv=(GridView) mContentView.findViewById(R.id.medal_gv);
		fans_gv=(GridView) mContentView.findViewById(R.id.fans_gv);
		album_text=(TextView) mContentView.findViewById(R.id.album_text);
		gift_text=(TextView) mContentView.findViewById(R.id.gift_text);
		medal_text=(TextView) mContentView.findViewById(R.id.medal_text);
		fans_text=(TextView) mContentView.findViewById(R.id.fans_text);
		bar_text=(TextView) mContentView.findViewById(R.id.bar_text);
		chat=(TextView) mContentView.findViewById(R.id.chat);
		gift=(TextView) mContentView.findViewById(R.id.gift);
		phone=(TextView) mContentView.findViewById(R.id.phone);
		attention=(TextView) mContentView.findViewById(R.id.attention);
		task_level=(SeekBar) mContentView.findViewById(R.id.task_level);
		re_seekbar=(RelativeLayout) mContentView.findViewById(R.id.re_seekbar);
		m_progressBar=(ProgressBar) mContentView.findViewById(R.id.progressbar);
		scrollView=(ScrollView) mContentView.findViewById(R.id.scrollview);
		bottom=(LinearLayout) mContentView.findViewById(R.id.bootom);
		empty=(LinearLayout) mContentView.findViewById(R.id.empty);
		fensi=(TextView) mContentView.findViewById(R.id.fensi);
		xunzhang=(TextView) mContentView.findViewById(R.id.xunzhang);
		liwu=(TextView) mContentView.findViewById(R.id.liwu);
		function=(ImageView) mContentView.findViewById(R.id.function);
		// The function icon is made visible here, and its click opens PersonalinfoActivity for
		// this user.
		function.setVisibility(View.VISIBLE);
		sex=(ImageView) mContentView.findViewById(R.id.sex);
	}
	
	

	
	/**
	 * 设置控件显示状态与点击事件
	 */
	public void setupWidget()
	{
		//隐藏底部
		bottom.setVisibility(View.GONE);
		// The header and the level seekbar row start hidden, but the seekbar still gets the
		// listener that undoes drags.
		re_seekbar.setVisibility(View.GONE);
		head.setVisibility(View.GONE);
		attention.setOnClickListener(this);
		user_fans.setOnClickListener(this);
		user_gift.setOnClickListener(this);
		user_visit.setOnClickListener(this);
		shuoshuo.setOnClickListener(this);
		shuaxin.setOnClickListener(this);
		chat.setOnClickListener(this);
		gift.setOnClickListener(this);
		phone.setOnClickListener(this);
		attention.setOnClickListener(this);
		function.setOnClickListener(this);
		task_level.setOnSeekBarChangeListener(seekbarListener);
		// Any album cell opens the full album for userid; the tapped position is not passed on.
		album_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString(AlbumActivity.VALUE_USER_ID, userid);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), AlbumActivity.class);
				startActivity(intent);
				
				
			}
		});
		gift_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString(GiftRankActivity.VALUE_SUER_ID, userid);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), GiftRankActivity.class);
				startActivity(intent);
			
				
			}
		});
		medal_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString(Medal_Activity.VALUE_SUER_ID, userid);
				intent.putExtras(bundle);
				intent.setClass(getActivity(), Medal_Activity.class);
				startActivity(intent);
				
			}
		});
		// Any fans cell opens AttentionActivity with type 0 and the title 粉丝, the same screen the
		// visitors counter opens with type 3.
		fans_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				intent.putExtra(AttentionActivity.VALUE_TITLE, "粉丝");
				intent.putExtra(AttentionActivity.VALUE_TYPE, 0);
				intent.putExtra(AttentionActivity.VALUE_USER_ID, userid);
				intent.setClass(getActivity(), AttentionActivity.class);
				startActivity(intent);
				
			}
		});

	
	}
	/**
	 * 设置基本信息
	 */
	private void setdate()
	{
		
	
			if(isAttention)
			{
				attention.setText("关注");
			}
			else
			{
				attention.setText("取消关注");
			}
				// Treats both an empty value and the literal text "null" as missing and shows the
				// default status string. The null-only check further down sets the text again, so
				// that later result is what stays on screen.
				if(!TextUtils.isEmpty(space_list.get(0).getShuoshuo())&&!"null".equals(space_list.get(0).getShuoshuo()))
				{
					shuoshuo.setText(""+space_list.get(0).getShuoshuo());
				}
				else
				{
					shuoshuo.setText(R.string.shuoshuo);
				}
				
				
					// Appending "" turns the value into a string that is empty only when the value
					// is itself an empty string, so in every other case the count is written.
					// Praise count goes to user_attention, picture count to user_fans, then gifts
					// and visits.
					if(!TextUtils.isEmpty(space_list.get(0).getPraisenum()+""))
					{
						user_attention.setText(""+space_list.get(0).getPraisenum());
					}
				 if(!TextUtils.isEmpty(space_list.get(0).getPicnum()+""))
				 {
					 user_fans.setText(""+space_list.get(0).getPicnum());
				 }
				 if(!TextUtils.isEmpty(space_list.get(0).getGiftnum()+""))
				 {
					 user_gift.setText(""+space_list.get(0).getGiftnum());
				 }
				 if(!TextUtils.isEmpty(space_list.get(0).getVisitnum()+""))
				 {
					 user_visit.setText(""+space_list.get(0).getVisitnum());
				 }
				 album_text.setText("我的相册");
				 gift_text.setText("我收到的礼物");
				 medal_text.setText("我的勋章");
				 fans_text.setText("我的粉丝");
				// The sex icon changes only when the value is non-null: "女" selects the woman
				// icon, and any other value selects the man icon.
				if(space_list.get(0).getUserinfo().getSex()!=null) {
					if("女".equals(space_list.get(0).getUserinfo().getSex())) {
						sex.setImageResource(R.drawable.woman_space);
					}else {
						sex.setImageResource(R.drawable.man_space);
					}
				}
				// 魅力等级
				if (space_list.get(0).getMembericon() !=  null){
					displayimage(charm, space_list.get(0).getMembericon(), "6");
				}
				if (space_list.get(0).getMoneyicon() != null) {
					displayimage(vip, space_list.get(0).getMoneyicon(), "6");
				}
				// 直播
				if (space_list.get(0).getCharmicon() != null) {
					displayimage(live, space_list.get(0).getCharmicon(), "6");
				}
				// 说说
				if (space_list.get(0).getShuoshuo() == null) {
					shuoshuo.setText(R.string.shuoshuo);
				} else {
					shuoshuo.setText(""+ space_list.get(0).getShuoshuo());
				}
			
			// 相册
				if(space_list.get(0).getPiclist()==null)
				{
					String[] aa = {"sfdsf"};
					// isAdded guards the adapter's use of getActivity(); if the fragment has been
					// detached before the reply arrives, the grid is left unchanged.
					if (isAdded()) {
						album_gv.setAdapter(new Gridviewadapter(aa, getActivity(), "7"));
					}
				}
				else
				{
					if (isAdded()) {
						album_gv.setAdapter(new Gridviewadapter(space_list.get(0).getPiclist(), getActivity(), "1"));
					}
				}
				// 礼物
				if(space_list.get(0).getGiftlist()==null)
				{
					liwu.setVisibility(View.VISIBLE);
					gift_gv.setVisibility(View.GONE);
				}
				else
				{
					if (isAdded()) {
						gift_gv.setAdapter(new Gridviewadapter(space_list.get(0).getGiftlist(), getActivity(), "2"));
					}
				}
				// 勋章
				if(space_list.get(0).getMedallist()==null)
				{
					// With no medal list, four default medals are shown under type "8", which the
					// adapter draws from local drawables instead of loading URLs.
					for(int i=0;i<4;i++)
					{
						medal_list[i]="number"+i;
					}
					if (isAdded()) {
						medal_gv.setAdapter(new Gridviewadapter(medal_list, getActivity(), "8"));
					}
				}
				else if (isAdded()) {
					medal_gv.setAdapter(new Gridviewadapter(space_list.get(0).getMedallist(), getActivity(), "3"));
				}
				// 粉丝
				if(space_list.get(0).getFanlist()==null)
				{
					// A null fan list shows the fensi text and hides the grid, the same way gifts
					// are handled.
					fensi.setVisibility(View.VISIBLE);
					fans_gv.setVisibility(View.GONE);
				}
				else if (isAdded()) {
					fans_gv.setAdapter(new Gridviewadapter(space_list.get(0).getFanlist(), getActivity(), "4"));
				}
		
			
			// The avatar loads only when the URL is non-empty; type "5" uses head_image as its
			// placeholder and fail image.
			if (!TextUtils.isEmpty(space_list.get(0).getUserinfo().getAvatarsurl())) {
				displayimage(head_image, space_list.get(0).getUserinfo().getAvatarsurl(), "5");
			}	
			
			
	}
	

	
	/**
	 * 获取用户空间数据
	 */
	private void getdata()
	{
		  // Any reply hides the spinner. On success the body is parsed into space_list, and an
		  // empty list swaps the scroll view for the empty panel. Other result codes show the
		  // server message, and a network failure shows the empty panel.
		  HttpUtils.post("http://service.example/app/service/android", "viewuserhome", new ApiParams().with("userid", userid),
          new AsyncHttpResponseHandler() {
              @Override
              public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                  m_progressBar.setVisibility(View.GONE);
                  scrollView.setVisibility(View.VISIBLE);
                  int msgCode = EntityUtils.getResCode(responseBody);
                  if (msgCode == ResponseInfo.CODE_SUCESS) {
                      Type type = new TypeToken<List<Spaceinfo>>(){}.getType();
                      // The reply list replaces space_list entirely, so the gift click below sees
                      // the newest data.
                      space_list = (List<Spaceinfo>) EntityUtils.analyzeDataToList(responseBody, type);
                      if(space_list.size()<=0)
                      {
                    	  empty.setVisibility(View.VISIBLE);
                    	  scrollView.setVisibility(View.GONE);
                      }
                      else
                      {	
		                      setdate();
                      }
                  } else {
                      UiHelper.show(EntityUtils.getMsg(responseBody));
                  }
              }
              @Override
              public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
            	  m_progressBar.setVisibility(View.GONE);
                  empty.setVisibility(View.VISIBLE);
              }
        });
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		// The request is only queued here, so the reply arrives after the spinner is shown and the
		// empty panel is hidden on the lines below.
		case R.id.shuaxin:
			getdata();
			m_progressBar.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
			break;
		case R.id.function:
			Intent intents=new Intent();
			Bundle bundles=new Bundle();
			bundles.putString(PersonalinfoActivity.VALUE_USER_ID, userid);
			intents.putExtras(bundles);
			intents.setClass(getActivity(), PersonalinfoActivity.class);
			startActivity(intents);
		break;
			// This counter shows the picture count from setdate, so tapping it opens the album.
			case R.id.user_fans:  // 相册
				Intent intent=new Intent();
				Bundle bundle2=new Bundle();
				bundle2.putString(AlbumActivity.VALUE_USER_ID, userid);
				intent.putExtras(bundle2);
				intent.setClass(getActivity(), AlbumActivity.class);
				startActivity(intent);
				break;
			case R.id.user_gift:  // 礼物
				
				// Before the first successful reply the list is empty, so the tap is ignored;
				// after it, the ranking opens only when the gift count is non-zero.
				if(!space_list.isEmpty() && space_list.get(0)!=null)
				{
					if(space_list.get(0).getGiftnum()!=0)
					{
						Intent intent3=new Intent();
						Bundle bundle=new Bundle();
						bundle.putString(GiftRankActivity.VALUE_SUER_ID, userid);
						intent3.putExtras(bundle);
						intent3.setClass(getActivity(), GiftRankActivity.class);
						startActivity(intent3);
					}
				}
				break;
			case R.id.user_visit:   // 访客
				
				
				Intent intent1=new Intent();
				intent1.putExtra(AttentionActivity.VALUE_TITLE, "访客");
				// Type 3 with the title 访客 makes AttentionActivity list visitors for userid.
				intent1.putExtra(AttentionActivity.VALUE_TYPE, 3);
				intent1.putExtra(AttentionActivity.VALUE_USER_ID, userid);
				intent1.setClass(getActivity(), AttentionActivity.class);
				startActivity(intent1);
				
				
				break;
			case R.id.shuoshuo:   // 说说					
				// An empty prefix means a successful post writes exactly the entered text back
				// into the status view.
				showInputDialog("请输入说说", shuoshuo,"");
				break;
		}
	}

	/**
	 * The cancel button has no listener, so it only dismisses the dialog. The confirm button shows
	 * the spinner at once, trims the input (for example "  hi " becomes "hi"), and either hides
	 * the spinner again with a toast when the result is empty or posts the text through
	 * setShuoShuo.
	 */
	private void showInputDialog(String title ,final TextView textview,final String prefix) {
		 final EditText inputServer = new EditText(getActivity());
		AlertDialog.Builder builder = new  AlertDialog.Builder(getActivity());
		builder.setTitle(title).setIcon(
				android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton(
						"取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int which) { 
	            	m_progressBar.setVisibility(View.VISIBLE);
	         
					String content = inputServer.getText().toString().trim();
					if (StringUtils.isEmpty(content)) {
						m_progressBar.setVisibility(View.GONE);
						Toast.makeText(getActivity(), "说说不能为空", Toast.LENGTH_LONG).show();
					} else {
						setShuoShuo(textview, prefix, content);
						
					} 
	            } 
	        });

		builder.show();
	}
	
	/**
	 * Posts the text under the "shuopush" action with userid. Only a success code changes the
	 * TextView, to prefix + content; any other code just shows the server message. A failure hides
	 * the spinner and shows the empty panel.
	 */
	private void setShuoShuo(final TextView textview,final String prefix,final String content) {

		HttpUtils.post("http://service.example/app/service/android", "shuopush", new ApiParams().with("userid", userid).with("content", content),new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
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
                  empty.setVisibility(View.VISIBLE);
            }
      });
	}
	/**
	  * 获取屏幕宽高中较小的值
	  * @return 
	  */
	  public int  getbitmapSetting(){
		//屏幕宽高
		 WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
	      // Returns the shorter screen side: 1080x1920 in portrait and 1920x1080 in landscape both
	      // give 1080, so grid cells keep their size when the device rotates.
	      int width = wm.getDefaultDisplay().getWidth();
	      int height = wm.getDefaultDisplay().getHeight();
	      if(width>height){
	    	  return height;
	      }else{
	    	  return width;
	      }
		  
	  }
	  
  
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 图片加载
     * @param imageView
     * @param url
     * @param type
     */
    public void displayimage(final ImageView imageView,String url,String type)
    {
    	// Type codes other than "1" to "7" leave options null; the adapter never passes "8" here
    	// because it draws those cells itself.
    	DisplayImageOptions options = null;
			//相册
			if("1".equals(type))
			{
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.default_album)
						.showImageOnLoading(R.drawable.default_album)
						.showImageForEmptyUri(R.drawable.default_album)
						.showImageOnFail(R.drawable.default_album)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
			// 礼物
			else if("2".equals(type))
			{
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.default_gift)
						.showImageOnLoading(R.drawable.default_gift)
						.showImageForEmptyUri(R.drawable.default_gift)
						.showImageOnFail(R.drawable.default_gift)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
			// 勋章
			else if("3".equals(type))
			{
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.default_medal)
						.showImageOnLoading(R.drawable.default_medal)
						.showImageForEmptyUri(R.drawable.default_medal)
						.showImageOnFail(R.drawable.default_medal)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
			// 粉丝倍关注
			else if("4".equals(type))
			{
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.default_album)
						.showImageOnLoading(R.drawable.default_album)
						.showImageForEmptyUri(R.drawable.default_album)
						.showImageOnFail(R.drawable.default_album)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
			// 头像
			else if("5".equals(type))
			{
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.head_image)
						.showImageOnLoading(R.drawable.head_image)
						.showImageForEmptyUri(R.drawable.head_image)
						.showImageOnFail(R.drawable.head_image)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
			// 等级
			else  if("6".equals(type))
			{
				// Level icons are cached on disk only and have no stub, empty or fail image.
				options = new DisplayImageOptions.Builder()
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
			// 上传图片
			else  if("7".equals(type))
			{
				options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.uppictrue)
						.showImageOnLoading(R.drawable.uppictrue)
						.showImageForEmptyUri(R.drawable.uppictrue)
						.showImageOnFail(R.drawable.uppictrue)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
			}
		
		
		
				// On completion the bitmap is set again and stretched with FIT_XY to fill the
				// square cell that the adapter sized.
				imageLoader.displayImage(url, imageView, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
									final Bitmap loadedImage) {
								imageView.setImageBitmap(loadedImage);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								
							}
						});
			
		
    }
    
    /**
     * Inner, non-static adapter, so it can call the fragment's getbitmapSetting and displayimage
     * and write the shared inflater; the array length is the number of cells.
     */
    class Gridviewadapter extends BaseAdapter {

		Context context;
		String [] list;
		String type;

		public Gridviewadapter(String [] list,Context context,String type) {
			this.context = context;
			this.list=list;
			this.type=type;
			// Replaces the fragment-wide inflater with one from this adapter's context; getView
			// uses that field.
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// stored in the tag skips the findViewById call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.pictrue_list, null);
				holder.image=(ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
				
			} else { 
				holder = (ViewHolder) convertView.getTag();
			}
			// Each cell is square, (shorter side − margin) / 4 with integer division. On a 1080 px
			// side that gives 255 for gifts (margin 60), 245 for medals and the upload cell
			// (margin 100), and 263 for albums and fans (1054 / 4, truncated).
			if("2".equals(type))  // 礼物
			{
				holder.image.getLayoutParams().height = (getbitmapSetting()-60) / 4;
				holder.image.getLayoutParams().width = (getbitmapSetting()-60) / 4;
			}
			else if("3".equals(type)) // 勋章
			{
				holder.image.getLayoutParams().height = (getbitmapSetting()-100) / 4;
				holder.image.getLayoutParams().width = (getbitmapSetting()-100) / 4;
			}
			else  if("7".equals(type)) // 上传图片
			{
				holder.image.getLayoutParams().height = (getbitmapSetting()-100) / 4;
				holder.image.getLayoutParams().width = (getbitmapSetting()-100) / 4;
			}
			else if("8".equals(type)) // 勋章
			{
				holder.image.getLayoutParams().height = (getbitmapSetting()-100) / 4;
				holder.image.getLayoutParams().width = (getbitmapSetting()-100) / 4;
			}
			else 
			{
				holder.image.getLayoutParams().height = (getbitmapSetting()-26) / 4;
				holder.image.getLayoutParams().width = (getbitmapSetting()-26) / 4;
			}
			// A null entry gets its type's placeholder drawable directly, without any load.
			if(list[position]==null) // 判断是否为空
			{
				if("1".equals(type))  // 相册
				{
					holder.image.setImageResource(R.drawable.default_album);
				}
				else if("2".equals(type))  // 礼物
				{
					holder.image.setImageResource(R.drawable.default_gift);
				}
				else if("3".equals(type))  // 勋章
				{
					holder.image.setImageResource(R.drawable.default_medal);
				}
				else if("4".equals(type))  // 粉丝
				{
					holder.image.setImageResource(R.drawable.default_album);
				}
				else if("5".equals(type))  // 头像
				{
					holder.image.setImageResource(R.drawable.head_image);
				}
				else if("7".equals(type))  // 上传图片
				{
					holder.image.setImageResource(R.drawable.uppictrue);
				}
			}
			else
			{
				// Default medals are matched by their exact "numberN" string, so only indices 0 to
				// 3 map to a drawable.
				if("8".equals(type))  // 默认勋章
				{
					if("number0".equals(list[position]))
					{
						holder.image.setImageResource(R.drawable.medl_one);
					}
					else if("number1".equals(list[position]))
					{
						holder.image.setImageResource(R.drawable.meadl_two);
					}
					else if("number2".equals(list[position]))
					{
						holder.image.setImageResource(R.drawable.meadl_three);
					}
					else if("number3".equals(list[position]))
					{
						holder.image.setImageResource(R.drawable.meadl_frou);
					}
				}
				else
				{
					// Any other entry is treated as an image URL and loaded with the options for
					// the same type code.
					displayimage(holder.image, list[position], type);
				}
			}
			
			
			
			return convertView;
		}

		/**
		 * Holds the cell's image view so recycled cells skip the lookup.
		 */
		public class ViewHolder {
			ImageView image,detele;
			
		}
	}
    /**
     * Makes the level bar read-only to touch: the progress at touch start is remembered and
     * restored on every user-made change.
     */
    private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
        int currentProgress;
         
        //移动滑块结束
        public void onStopTrackingTouch(SeekBar seekBar) {
         
        }
         
        //开始移动滑块
        public void onStartTrackingTouch(SeekBar seekBar) {
            currentProgress = seekBar.getProgress();;
        }
         
        //在滑块移动过程中，用户拖动时恢复原进度
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only changes made by the user are undone. The setProgress call here reports fromUser
            // as false, so it does not trigger this reset again, and changes made from code are
            // kept.
            if(fromUser == true) {
                seekBar.setProgress(currentProgress);
            }
        }
    };
}
