/*
 * Shows one user's profile, chosen by the userId extra, and lets the signed-in user edit their own
 * profile in place. On create it starts three independent POSTs: the topic catalogue, the user's
 * public info and the private info gated by intimacy. Each response fills shared lists
 * (topticsList, tempuserList, privacyList) that later clicks read. When the shown user is the
 * signed-in user, fields become clickable and open input, single-choice, chained or multi-choice
 * dialogs that update the view and send each change through updateinfo. For other users the bottom
 * bar offers chat, call, gift and follow, which use the loaded profile.
 */
package com.cyridex.yewen.activity.main;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.gifts.GiveGiftsActivity;
import com.cyridex.yewen.activity.social.ChatActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.Privacyinfo;
import com.cyridex.yewen.model.ProvinceItem;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.Toptics;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.FileUtils;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.voip.CallManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PersonalinfoActivity extends BaseFragmentActivity implements View.OnClickListener{

	ImageView back;
	TextView title_toptic,interest,education;
	GridView toptic;
	TextView name,bar_text,date,say,birthday,area,profession,introduction,relationship,emotion,qq,text_phone;
	TextView chat,phone,gift,attention,height,weight,size,bar,title,tishi;
	Button shuaxin;
	LinearLayout bottom,hide,show;
	private String myid;
	/**
	 * Adapter for the topic grid; it renders whatever is in toptic_list, so that list must be
	 * changed before notifyDataSetChanged is called.
	 */
	chatadapter picadapter;
	/**
	 * Province being built by Parser; set on each province start tag and appended to provinceList
	 * on the matching end tag.
	 */
	ProvinceItem pitem;
	/**
	 * Topic names for the grid, filled by matching the user's topic ids against topticsList or by
	 * the multi-select dialog.
	 */
	List<String> toptic_list = new ArrayList<String>();
	/**
	 * True only when the shown user id equals the signed-in id; it is set alongside the edit
	 * handlers in setupWidget.
	 */
	private boolean ismyself = false;
	private ProgressBar m_progressBar;
	private ScrollView scrollView; 
	private LinearLayout empty;
	/**
	 * Filled on a background thread by AnalyseXMLCity, and only when the profile is the user's
	 * own, so the area dialog has data only in that case.
	 */
	private List<ProvinceItem> provinceList = new ArrayList<ProvinceItem>();
	/**
	 * Reused buffer: the area click fills it with province names, then the province dialog
	 * overwrites it with that province's cities.
	 */
	private String[] cityArray = null;
	 String userid = "";
	/**
	 * Intent extra key under which callers pass the id of the profile to show.
	 */
	public static String VALUE_USER_ID = "userId";
	
	/**
	 * Date-picker state: seeded with today in setupWidget and replaced by the picked date; mMonth
	 * is zero-based as in Calendar.
	 */
	private int mYear;
	private int mMonth;	
	private int mDay;
	SeekBar seekBar;
	/**
	 * Holds the loaded profile; the code reads only element 0, and an empty list means the user
	 * was not found.
	 */
	List<UserInfo> tempuserList = new ArrayList<UserInfo>();
	/**
	 * Private-info rows from the privacy request; element 0 feeds sethidedate or date depending on
	 * the response code.
	 */
	List<Privacyinfo> privacyList = new ArrayList<Privacyinfo>();
	/**
	 * Topic catalogue from the topics request, used to turn the comma-separated ids stored on a
	 * user into names and back.
	 */
	List<Toptics> topticsList = new ArrayList<Toptics>();
	
	/**
	 * Stores the picked date and hands it to updateDisplay, which both shows it and sends it to
	 * the server.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener(){
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};
	
	/**
	 * Follow state shown on the attention button; it is toggled locally on click before the server
	 * call returns.
	 */
	private boolean isAttention;
	private boolean isrelationship;

	/**
	 * Order matters: views must be found before setupWidget wires them, and setupWidget must read
	 * userid and myid before the three requests use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_info);
		initWidget();
		setupWidget();
		topticdata();
		getdate();
		getprivacy();
	}

	@Override
	public void initWidget() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		name = (TextView) findViewById(R.id.name);
		date = (TextView) findViewById(R.id.date);
		say = (TextView) findViewById(R.id.say);
		birthday = (TextView) findViewById(R.id.birthday);
		area = (TextView) findViewById(R.id.area);
		education = (TextView) findViewById(R.id.education);
		profession = (TextView) findViewById(R.id.profession);
		interest = (TextView) findViewById(R.id.interest);
		introduction = (TextView) findViewById(R.id.introduction);
		relationship = (TextView) findViewById(R.id.relationship);
		toptic = (GridView) findViewById(R.id.toptic);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		chat = (TextView) findViewById(R.id.chat);
		phone = (TextView) findViewById(R.id.phone);
		gift = (TextView) findViewById(R.id.gift);
		attention = (TextView) findViewById(R.id.attention);
		height = (TextView) findViewById(R.id.height);
		weight = (TextView) findViewById(R.id.weight);
		size = (TextView) findViewById(R.id.size);
		show = (LinearLayout) findViewById(R.id.show);
		hide = (LinearLayout) findViewById(R.id.hide);
		title_toptic = (TextView) findViewById(R.id.title_toptic);
		emotion = (TextView) findViewById(R.id.emotion);
		bar = (TextView) findViewById(R.id.bar);
		qq = (TextView) findViewById(R.id.qq);
		text_phone = (TextView) findViewById(R.id.text_phone);
		bar_text=(TextView)findViewById(R.id.bar_text);
		bottom = (LinearLayout) findViewById(R.id.bootom);
		tishi = (TextView) findViewById(R.id.tishi);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		m_progressBar = (ProgressBar) findViewById(R.id.progressbar);
		empty = (LinearLayout) findViewById(R.id.empty);
		shuaxin = (Button) findViewById(R.id.shuaxin);
	}

	@Override
	public void setupWidget() {
		  // getExtras is used without a null check, so callers must always pass the VALUE_USER_ID
		  // extra.
		  Bundle bundle = getIntent().getExtras();
		    userid= bundle.getString(VALUE_USER_ID);
		picadapter = new chatadapter(this);
		toptic.setAdapter(picadapter);
		// Only a valid signed-in user gets listeners and myid; otherwise the login screen is shown
		// and myid stays null.
		if(AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())){
			myid = AccountManager.getAccountManager().getUserId();
			// Edit handlers, hints and arrows are added only on one's own profile, and the contact
			// bar is hidden since one cannot chat with oneself.
			if(myid.equals(userid)){
				setmyselfonclick();

				bottom.setVisibility(View.GONE);//GONE没有挡住视图区域，INVISIBLE为挡住了
				ismyself = true;
			}
			title.setText("个人信息");
			chat.setOnClickListener(this);
			phone.setOnClickListener(this);
			gift.setOnClickListener(this);
			back.setOnClickListener(this);
			shuaxin.setOnClickListener(this);
			attention.setOnClickListener(this);

			// These must come after setOnClickListener, because registering a listener makes a
			// view clickable again; they stay disabled until setdate has filled tempuserList, so
			// their handlers can read element 0.
			chat.setClickable(false);
			gift.setClickable(false);
			phone.setClickable(false);
			attention.setClickable(false);
			//初始化日期
			final Calendar c = Calendar.getInstance();
	        // Seeds the date picker with today's date in case no birthday has been picked yet.
	        mYear = c.get(Calendar.YEAR);
	        mMonth = c.get(Calendar.MONTH);
	        mDay = c.get(Calendar.DAY_OF_MONTH);
	        
	        seekBar.setOnSeekBarChangeListener(seekbarListener);
			
			
		}else{
			UiHelper.showLogin(this);
		}

	}
	/**
	 * Loads the public profile of userid; on success with rows it hands off to setdate, on an
	 * empty list or a network failure it shows the empty view, whose refresh button reruns all
	 * loads.
	 */
	private void getdate() {
	HttpUtils.post("http://app.example/service/android",
			"userinfo",
			new ApiParams().with("userid",userid),
			new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The spinner is hidden on every success path, including a non-success code
					// where only the server message is shown.
					m_progressBar.setVisibility(View.GONE);
					scrollView.setVisibility(View.VISIBLE);
					int msgCode = EntityUtils.getResCode(responseBody);
					if(msgCode==ResponseInfo.CODE_SUCESS){
						tempuserList=   (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>(){}.getType());
						if(tempuserList.size()<=0){
							empty.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
						}else{
							setdate();
						}
					}else {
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
	 * Copies the first profile row into the views and enables the contact buttons that setupWidget
	 * disabled.
	 */
	private void setdate() {
		chat.setClickable(true);
		gift.setClickable(true);
		phone.setClickable(true);
		// A value of 1 leaves isAttention false and 0 sets it true; any other value keeps the
		// previous state.
		if(tempuserList.get(0).getIsattention()==1){
			isAttention = false;
		}else if(tempuserList.get(0).getIsattention()==0){
			isAttention = true;
		}
		if(isAttention){
			attention.setText("取消关注");
		}else{
			attention.setText("关注");
		}
		attention.setClickable(true);
		// Each field is filled only when the server value is neither empty nor the literal text
		// "null", so the layout's hint or default text shows otherwise.
		if(!TextUtils.isEmpty(tempuserList.get(0).getUsername())&&!"null".equals(tempuserList.get(0).getUsername()))
			name.setText(tempuserList.get(0).getUsername());
		// Keeps only the part of createtime before the first space, so a value like "A B" shows as
		// "A" after the date prefix.
		if(!TextUtils.isEmpty(tempuserList.get(0).getCreatetime())&&!"null".equals(tempuserList.get(0).getCreatetime()))
			date.setText(getString(R.string.pre_date)+tempuserList.get(0).getCreatetime().substring(0,tempuserList.get(0).getCreatetime().indexOf(" ")));
		else
			date.setText(getString(R.string.pre_date));
		if(!TextUtils.isEmpty(tempuserList.get(0).getSignature())&&!"null".equals(tempuserList.get(0).getSignature()))
			say.setText(tempuserList.get(0).getSignature());
		else
			say.setText(getString(R.string.shuoshuo));
		if(!TextUtils.isEmpty(tempuserList.get(0).getBirthday())&&!"null".equals(tempuserList.get(0).getBirthday()))
			birthday.setText(tempuserList.get(0).getBirthday());
		if(!TextUtils.isEmpty(tempuserList.get(0).getArea())&&!"null".equals(tempuserList.get(0).getArea()))
			area.setText(tempuserList.get(0).getArea());
		if(!TextUtils.isEmpty(tempuserList.get(0).getEducation())&&!"null".equals(tempuserList.get(0).getEducation()))
			education.setText(tempuserList.get(0).getEducation());
		if(!TextUtils.isEmpty(tempuserList.get(0).getProfession())&&!"null".equals(tempuserList.get(0).getProfession()))
			profession.setText(tempuserList.get(0).getProfession());
		if(!TextUtils.isEmpty(tempuserList.get(0).getHobby())&&!"null".equals(tempuserList.get(0).getHobby()))
			interest.setText(tempuserList.get(0).getHobby());
		// Topics arrive as comma-separated ids, e.g. "3,7"; each catalogue entry whose id matches
		// adds its name to the grid. The topics request does the same mapping, so whichever of the
		// two responses arrives last fills the grid.
		if(!TextUtils.isEmpty(tempuserList.get(0).getTopics())){
			String[] topic = tempuserList.get(0).getTopics().split(",");

				if(topticsList!=null&&topticsList.size()>=0){
					for(int i=0;i<topticsList.size();i++){
						for(int j=0;j<topic.length;j++){
							if(topic[j].equals(topticsList.get(i).getId()+"")){
								toptic_list.add(topticsList.get(i).getName());
							}
						}
					}
					picadapter.notifyDataSetChanged();
				}		
		
		}	
	}
	/**
	 * Asks whether the signed-in user (selfid) may see userid's private fields; a success code
	 * reveals them, any other code keeps them hidden and shows the intimacy progress instead.
	 */
	private void getprivacy() {
		 HttpUtils.post("http://app.example/service/android",
				 "userfindprivacy",
				 new ApiParams().with("selfid", myid).with("userid", userid),
				 new AsyncHttpResponseHandler(){
			 @Override
			 public void onSuccess(int statusCode, Header[] headers,
					 byte[] responseBody) {
				 int msgCode = EntityUtils.getResCode(responseBody);
				// Parsed before the code check because the non-success branch also reads the rows
				// to show intimacy progress.
				privacyList = (List<Privacyinfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<Privacyinfo>>(){}.getType());
				if(msgCode==ResponseInfo.CODE_SUCESS){
					hide.setVisibility(View.GONE);
					show.setVisibility(View.VISIBLE);
					sethidedate();  //显示私密信息
				}else{
				 // With no rows there is nothing to show about progress, so only the hidden block
				 // is shown.
				 if(privacyList.size()<=0){
					 hide.setVisibility(View.VISIBLE);
					 show.setVisibility(View.GONE);
				}else{
					hide.setVisibility(View.VISIBLE);
					show.setVisibility(View.GONE);
					date();
				}
			 }
			 }
			 
			 
			 @Override
			 public void onFailure(int statusCode, Header[] headers,
					 byte[] responseBody, Throwable error) {
				 UiHelper.show(EntityUtils.getMsg(responseBody));
			 }
	});
	}
	/**
	 * Shows the intimacy level, a progress bar of current versus total, and a notice of the level
	 * needed to see private info.
	 */
	private void date() {
		Privacyinfo privacy = privacyList.get(0);
		if(privacy!=null){
			if(!TextUtils.isEmpty(privacy.getCurintimacy())){
				relationship.setText(privacy.getCurintimacy()+"");
			}
			// A total of zero skips the bar entirely, so the seek bar keeps its layout defaults.
			if(privacy.getTotalintimacynum()!=0){
				// At 2000 or more a fixed message replaces the "current/total" text, e.g. 150 of
				// 500 shows "150/500".
				if(Integer.valueOf(privacy.getCurintimacynum())>=2000)
					bar_text.setText("您和Ta的关系当前已达到亲密");
				else
					bar_text.setText(privacy.getCurintimacynum()+"/"+privacy.getTotalintimacynum());
				// Max is set before progress so the progress is not clipped to an older, smaller
				// max.
				seekBar.setMax(privacy.getTotalintimacynum());
				seekBar.setProgress(privacy.getCurintimacynum());
			}

		String infoString ="TA设置了关系达到"+privacy.getNeedintimacy()+"后可以查看TA隐私的信息";
		SpannableString spanableInfo = new SpannableString(infoString);
		// Colours the characters at index 9 up to index 11, end excluded, of the notice text.
		int start=9;
		int end = 11;
		spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#EA4C87")), start , end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);// 设置指定位置文字的颜色
		introduction.setText(spanableInfo);
		tishi.setText(getString(R.string.pre)+privacy.getNeedintimacy());

		}
	}
	/**
	 * Fills the private fields from the first privacy row, using the same empty and "null" text
	 * checks as setdate.
	 */
	private void sethidedate() {
		if(!TextUtils.isEmpty(privacyList.get(0).getEmotionaldes())&&!"null".equals(privacyList.get(0).getEmotionaldes()))
			emotion.setText(privacyList.get(0).getEmotionaldes());
		if(!TextUtils.isEmpty(privacyList.get(0).getCorset())&&!"null".equals(privacyList.get(0).getCorset()))
			bar.setText(privacyList.get(0).getCorset());
		if(!TextUtils.isEmpty(privacyList.get(0).getQq())&&!"null".equals(privacyList.get(0).getQq()))
			qq.setText(privacyList.get(0).getQq());
		if(!TextUtils.isEmpty(privacyList.get(0).getTel())&&!"null".equals(privacyList.get(0).getTel()))
			text_phone.setText(privacyList.get(0).getTel());
		if(!TextUtils.isEmpty(privacyList.get(0).getBwh())&&!"null".equals(privacyList.get(0).getBwh()))
			size.setText(privacyList.get(0).getBwh());
		// Height and weight are turned into text first, so the emptiness check runs on their
		// string form.
		if(!TextUtils.isEmpty(privacyList.get(0).getHeight()+"")&&!"null".equals(privacyList.get(0).getHeight()+""))
			height.setText(privacyList.get(0).getHeight()+"");
		if(!TextUtils.isEmpty(privacyList.get(0).getWeight()+"")&&!"null".equals(privacyList.get(0).getWeight()))
			weight.setText(privacyList.get(0).getWeight()+"");
	}
	/**
	 * Turns the profile into an editor: each field gets this activity as click handler, an input
	 * hint and a right-hand arrow, and the topic grid opens the topic picker.
	 */
	private void setmyselfonclick() {
		name.setOnClickListener(this);
		say.setOnClickListener(this);
		birthday.setOnClickListener(this);
		area.setOnClickListener(this);
		education.setOnClickListener(this);
		profession.setOnClickListener(this);
		interest.setOnClickListener(this);
		height.setOnClickListener(this);
		weight.setOnClickListener(this);
		size.setOnClickListener(this);
		emotion.setOnClickListener(this);
		bar.setOnClickListener(this);
		qq.setOnClickListener(this);
		text_phone.setOnClickListener(this);
		
		name.setHint("请输入名字");
		birthday.setHint("请输入生日");
		area.setHint("请输入地区");
		education.setHint("请输入学历");
		profession.setHint("请输入职业");
		interest.setHint("请输入兴趣爱好");
		height.setHint("请输入身高");
		weight.setHint("请输入体重");
		size.setHint("请输入三围");
		emotion.setHint("请输入情感");
		bar.setHint("请输入罩杯");
		qq.setHint("请输入QQ");	
		text_phone.setHint("请输入电话");
		
		// setCompoundDrawables draws nothing without bounds, so a square is set here using the
		// minimum height for both sides.
		Drawable drawable = getResources().getDrawable(R.drawable.set_jt);
		drawable.setBounds(0, 0, drawable.getMinimumHeight(), drawable.getMinimumHeight());

		profession.setCompoundDrawables(null, null, drawable, null);
		interest.setCompoundDrawables(null, null, drawable, null);
		height.setCompoundDrawables(null, null, drawable, null);
		weight.setCompoundDrawables(null, null, drawable, null);
		size.setCompoundDrawables(null, null, drawable, null);
		emotion.setCompoundDrawables(null, null, drawable, null);
		bar.setCompoundDrawables(null, null, drawable, null);
		qq.setCompoundDrawables(null, null, drawable, null);
		text_phone.setCompoundDrawables(null, null, drawable, null);
		education.setCompoundDrawables(null, null, drawable, null);
		area.setCompoundDrawables(null, null, drawable, null);
		birthday.setCompoundDrawables(null, null, drawable, null);
		date.setCompoundDrawables(null, null, drawable, null);
		say.setCompoundDrawables(null, null, drawable, null);
		name.setCompoundDrawables(null, null, drawable, null);
		
		title_toptic.setOnClickListener(this);

		toptic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
				showSelectMultiDialog("请选择话题");
			}


		});
		// Reads the province and city XML from assets off the main thread; parse errors are only
		// printed, leaving provinceList partly or wholly empty.
		new Thread(){
			public void run() {
				super.run();
				String citydata = FileUtils.getFromAssets(PersonalinfoActivity.this,"city.xml");		
				try {
					AnalyseXMLCity(citydata);
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
		}.start();
	}

	//获取话题
	private void topticdata() {
		// Fetches the topic catalogue; if the profile has already arrived, it maps the user's
		// topic ids to names here, because setdate found no catalogue at that time.
		HttpUtils.post("http://app.example/service/android3",
				"gettopics",
				new ApiParams().with("type","1"),
				new AsyncHttpResponseHandler(){


					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						if(msgCode==ResponseInfo.CODE_SUCESS){
							topticsList = (List<Toptics>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<Toptics>>(){}.getType());
							if(tempuserList.size()>0&&!TextUtils.isEmpty(tempuserList.get(0).getTopics())){
								String[] topic = tempuserList.get(0).getTopics().split(",");
								if(topticsList!=null&&topticsList.size()>=0){
									for(int i=0;i<topticsList.size();i++){
										for(int j=0;j<topic.length;j++){
											if(topic[j].equals(topticsList.get(i).getId()+"")){
												toptic_list.add(topticsList.get(i).getName());
											}
										}
									}
									picadapter.notifyDataSetChanged();
								}		
							}

						}else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {

					}
				});
	}
	/**
	 * Single-line text editor for one field: an empty entry only shows a toast, otherwise the view
	 * shows prefix plus text and the value is sent under key.
	 */
	private void showInputDialog(String title,final TextView textview,final String prefix,final String key){

		final EditText inputServer = new EditText(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(StringUtils.isEmpty(inputServer.getText().toString())){
					Toast.makeText(PersonalinfoActivity.this, "不能为空", Toast.LENGTH_SHORT).show();
				}else{
					textview.setText(prefix+inputServer.getText().toString());
					updateinfo(key,inputServer.getText().toString());
					// A nickname change is also written into the cached account info so other
					// screens show the new name without reloading.
					if("username".equals(key)){
						UserInfo info =  AccountManager.getAccountManager().getUserInfo();
						info.setUsername(inputServer.getText().toString());
						AccountManager.getAccountManager().setUserInfo(info);
					}
				}
			}
		});
		builder.show();
	}
	
	/**
	 * First of three chained pickers for body measurements; each choice carries the earlier ones
	 * forward, with "cm" added to each for display.
	 */
	private void showSelectbustDialog(String title,final String[] sexArray,final TextView textview, final String endstr,final String top){
		new AlertDialog.Builder(this).setTitle(title)
		.setItems(sexArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				String bust = sexArray[which] + "cm";
				showSelectwaistlineDialog("请选择腰围", getResources().getStringArray(R.array.waistline),textview, endstr, top,bust);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Second step of the chain: adds the waist choice and opens the hips picker with the bust
	 * value it was given.
	 */
	private void showSelectwaistlineDialog(String title,final String[] sexArray,final TextView textview, final String endstr,final String top,final String bust){
		new AlertDialog.Builder(this).setTitle(title)
		.setItems(sexArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				String waistline = sexArray[which] + "cm";
				showSelecthipsDialog("臀围", getResources().getStringArray(R.array.hips),textview, endstr, top,bust,waistline);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Final step: the view shows top, bust, waist, hips and endstr joined, while the server gets
	 * only the numbers. For picks 90, 60 and 90 the view shows "90cm60cm90 cm" and "906090" is
	 * sent as bwh.
	 */
	private void showSelecthipsDialog(String title,final String[] sexArray,final TextView textview, final String endstr,final String top,final String bust,final String waistlin){
		new AlertDialog.Builder(this).setTitle(title)
		.setItems(sexArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				textview.setText(top +bust+waistlin+ sexArray[which]+ endstr);
				// Cuts each carried value at its first "c" to drop the "cm" suffix added for
				// display.
				updateinfo("bwh",bust.substring(0,bust.indexOf("c"))+waistlin.substring(0,waistlin.indexOf("c"))+sexArray[which]);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Single-choice picker: shows top plus the choice plus endstr, e.g. "170 cm" for height, and
	 * sends only the bare choice under key.
	 */
	private void showSelectDialog(String title,final String[] sexArray,final TextView textview, final String endstr,final String top,final String key){
		new AlertDialog.Builder(this).setTitle(title)
		.setItems(sexArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				textview.setText(top + sexArray[which]+ endstr);
				updateinfo(key, sexArray[which]);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	//选择话题的方法
	private String[] huatiArray;
	/**
	 * Multi-choice topic picker built from the whole catalogue; it starts with nothing checked, so
	 * the user re-selects all topics each time.
	 */
	private void showSelectMultiDialog(String title){
		if(topticsList!=null&&topticsList.size()>=0){
			huatiArray = new String[topticsList.size()];
			for(int i=0;i<topticsList.size();i++){
				huatiArray[i] = topticsList.get(i).getName();
			}	
			// Checked states are tracked here because the dialog reports single toggles, not the
			// final selection.
			final boolean[] selectArray = new boolean[topticsList.size()];
			new AlertDialog.Builder(this).setTitle(title).setMultiChoiceItems(huatiArray, null, new DialogInterface.OnMultiChoiceClickListener(){
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					selectArray[which] = isChecked;			
				}			
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String temp = "";
					String top="";
					// The grid list is rebuilt from the checked names, in catalogue order.
					toptic_list.clear();
					for(int i=0;i<selectArray.length;i++){
						if(selectArray[i]){
							temp = temp+huatiArray[i]+",";
							toptic_list.add(huatiArray[i]+"");
							LogUtils.i(huatiArray[i]+"");
						}
					}
					if (temp == null || temp.equals("")) {
						return;
					} else {
						picadapter.notifyDataSetChanged();
						// Maps names back to catalogue ids, e.g. names at ids 3 and 7 give "3,7,",
						// which is sent with its trailing comma.
						String[] topics = temp.split(",");
						for(int i=0;i<topics.length;i++){
							if(topticsList==null||topticsList.size()<0){
								return;
							}else{
								for(int j=0;j<topticsList.size();j++){
									if(topticsList.get(j).getName().equals(topics[i])){
										top = top+topticsList.get(j).getId()+",";
									}
								}
							}
						}
						updateinfo("topics", top);
					}
				}

			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	//显示生日的方法
	private void updateDisplay() {
		// Month is stored zero-based, so one is added for display; the text shown and the value
		// sent both end with a space.
		birthday.setText(new StringBuilder().append("").append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay).append(" "));
		updateinfo("birthday",""+new StringBuilder().append(mYear).append("-").append((mMonth + 1)).append("-").append(mDay).append(" "));
	}
	
	/**
	 * Province picker: finds the picked name's position in provinceList, last match winning and 0
	 * if none, then shows that province's cities.
	 */
	private void showSelectProvinceDialog(String title,final String[] cityArray,final TextView textview,final String head){
		new AlertDialog.Builder(this).setTitle(title)
		.setItems(cityArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		
				// The province name is carried with a trailing space so the stored area reads
				// "Province City".
				String tempp = cityArray[which]+" ";
				int index = 0;
				for(int i=0;i<provinceList.size();i++){
					if(provinceList.get(i).getProvinceName().equals(cityArray[which])){
						index = i;
					}
				}
				PersonalinfoActivity.this.cityArray = new String[provinceList.get(index).getCityList().size()];
				for(int i=0;i<PersonalinfoActivity.this.cityArray.length;i++){
					PersonalinfoActivity.this.cityArray[i] = provinceList.get(index).getCityList().get(i);
				}
				showSelectCityDialog("请选择城市", PersonalinfoActivity.this.cityArray, textview, tempp,head);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Final area step: shows head plus "Province City" and sends the same text, without head, as
	 * the area value.
	 */
	private void showSelectCityDialog(String title,final String[] cityArray,final TextView textview,final String province,final String head){
		new AlertDialog.Builder(this).setTitle(title)
		.setItems(cityArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				textview.setText(head+province+cityArray[which]);
				updateinfo("area", province+cityArray[which]);
				
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Remembers the progress when a drag starts so that onProgressChanged can put it back.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarListener=new SeekBar.OnSeekBarChangeListener() {			
		int currentProgress;
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			currentProgress = seekBar.getProgress();
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// 用户拖动时保持原进度，进度条只用于显示
			if(fromUser){
				seekBar.setProgress(currentProgress);
			}
		}
	};
	
	
	/**
	 * Turns the asset XML string into provinceList by feeding it to Parser; the input is decoded
	 * with the parser's default encoding since none is passed.
	 */
	public void AnalyseXMLCity(String aXMLData) throws XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		ByteArrayInputStream input = new ByteArrayInputStream(aXMLData.getBytes());
		parser.setInput(input, null);
		Parser(parser);
	
	}
	//解析xml文件
	private void Parser(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		// Walks the events once: each province start tag begins a new ProvinceItem named by its
		// name attribute, each city start tag adds its name to the current province, and each
		// province end tag stores it. A city tag before any province would find pitem null.
		int eventCode = parser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("province")) {
					pitem = new ProvinceItem();		
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						//判断属性名 
						if (parser.getAttributeName(i).equals("name")) {
							pitem.setProvinceName(parser.getAttributeValue(i));
						}

					}
				}
				if (parser.getName().equals("city")) {
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						//判断属性名
						if (parser.getAttributeName(i).equals("name")) {
							pitem.addCity(parser.getAttributeValue(i));
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				//当等于/province说明解析完毕了一个ProvinceItem，存到List中
				if (parser.getName().equals("province")) {
					provinceList.add(pitem);
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			eventCode = parser.next();
		}
	

	
	}
	/**
	 * Grid adapter over toptic_list; it builds a new centred TextView for every row and never
	 * reuses convertView.
	 */
	class chatadapter extends BaseAdapter{
		Context context;
		public chatadapter(Context context){
			 this.context = context;
		}
		@Override
		public int getCount() {
			return toptic_list.size();
		}

		@Override
		public Object getItem(int position) {
			return toptic_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView chats = new TextView(context);
			chats.setGravity(Gravity.CENTER);
			chats.setMinHeight(50);
			chats.setBackgroundResource(R.drawable.topic_bg);
			chats.setText(toptic_list.get(position));
			return chats;
		}

	}
	/**
	 * Unfollow request with the signed-in user as fan; the outcome is only logged, so the button
	 * label already changed by onClick stays as it is.
	 */
	private void getDelAttention(String userid,String fanid){
		HttpUtils.post("http://app.example/service/android3",
				"delattention",
				new ApiParams().with("fanid",fanid).with("attentionid",userid),
				new AsyncHttpResponseHandler(){
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						LogUtils.i("chenggong");

					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogUtils.i("shibai");
					}
                 
		});
	}
	/**
	 * Follow request; a non-success code shows the server message, but the button label already
	 * switched by onClick is not restored.
	 */
	private void getAddAttention(String userid,String fanid){
		HttpUtils.post("http://app.example/service/android3",
				"addattention",
				new ApiParams().with("fanid",fanid).with("attentionid",userid),
				new AsyncHttpResponseHandler(){

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("cede"+msgCode);
						if(msgCode!=ResponseInfo.CODE_SUCESS){
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
				
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						LogUtils.i("shibai");
					
						
					}
			
							
				});
	}
	/**
	 * Starts a VoIP call with the loaded profile's name, phone, avatar and VoIP id; callers check
	 * these fields are present first.
	 */
	private void startCall() {

		Bundle extra = new Bundle();
		extra.putString("userId", userid);
		extra.putString("userNickName", tempuserList.get(0).getUsername());
		extra.putString("userPhone", tempuserList.get(0).getPhonenumber());
		extra.putString("userProfileUrl", tempuserList.get(0).getAvatarsurl());
		extra.putString("userVoIP", tempuserList.get(0).getVoipid());
		CallManager.startCallAuto(this, "yewen", extra);
	}
	/**
	 * Opens the chat screen with the peer's details from the loaded profile and the signed-in
	 * user's own details from the cached account info.
	 */
	private void startChat(UserInfo myinfo) {
		Bundle extra = new Bundle();
		extra.putString("USER_VOIP", tempuserList.get(0)
				.getVoipid());
		extra.putString("USER_NAME", tempuserList.get(0)
				.getUsername());
		extra.putString("USER_ID", userid);
		extra.putString("USER_PROFILE", tempuserList.get(0)
				.getAvatarsurl());
		extra.putString("USER_PHONE", tempuserList.get(0)
				.getPhonenumber());
		extra.putString("MY_VOIP", myinfo.getVoipid());
		extra.putString("MY_NAME", myinfo.getUsername());
		extra.putString("MY_ID", myinfo.getUserid());
		extra.putString("MY_PROFILE", myinfo.getAvatarsurl());
		extra.putString("MY_PHONE", myinfo.getPhonenumber());

		startActivity(new Intent(this, ChatActivity.class).putExtras(extra));
	}
	/**
	 * Sends one field change for the signed-in user; the reply is ignored, so the view already
	 * shows the new value whatever the server answers.
	 */
	private void updateinfo(final String key ,final String value) {
		 HttpUtils.post("http://app.example/service/android",
	"userupdate",
	new ApiParams().with(key,value).with("userid",myid),
	new AsyncHttpResponseHandler(){


	@Override
	public void onSuccess(int statusCode, Header[] headers,
			byte[] responseBody) {

	
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		
	}
	});
}
	@Override
	public void onClick(View v) {
		// Contact, gift and follow cases read tempuserList element 0; they are reached only after
		// setdate made those views clickable.
		switch(v.getId()){
		case R.id.shuaxin:
			//刷新
			topticdata();
			// The refresh reruns all three requests and shows the spinner; their callbacks hide it
			// again.
			getdate();
			getprivacy();
			m_progressBar.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);
		
			break;
		case R.id.birthday:
			new DatePickerDialog(PersonalinfoActivity.this, mDateSetListener, mYear, mMonth, mDay).show();
			break;
		case R.id.chat:
			// Chat needs the peer's name, phone and VoIP id; if any is empty only a toast is
			// shown.
			if(TextUtils.isEmpty(tempuserList.get(0).getUsername())|| TextUtils.isEmpty(tempuserList.get(0).getPhonenumber())||TextUtils.isEmpty(tempuserList.get(0).getVoipid())){
				Toast.makeText(this, "亲数据不完整，暂时不能聊私信", Toast.LENGTH_SHORT).show();
			}else{
				
				UserInfo myinfo =  AccountManager.getAccountManager().getUserInfo();
				if (myinfo != null) {
					startChat(myinfo);
				} 
				else {
					// With no cached account info, a still-valid session does nothing here;
					// otherwise the login screen opens.
					if(AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())){
						
					}else{
						UiHelper.showLogin(this);
					}
				}
				
				
			
			}
			break;
		case R.id.phone:
			if(!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())){
				UiHelper.showLogin(this);
			}else{
				if(TextUtils.isEmpty(tempuserList.get(0).getUsername())|| TextUtils.isEmpty(tempuserList.get(0).getPhonenumber())||TextUtils.isEmpty(tempuserList.get(0).getVoipid())){
					Toast.makeText(this, "亲数据不完整，暂时不能拨打电话", Toast.LENGTH_SHORT).show();
				}else{
					startCall();	
				}
			}
			break;
		case R.id.gift:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("receiverid", userid);
			intent.putExtras(bundle);
			intent.setClass(PersonalinfoActivity.this,GiveGiftsActivity.class);
			startActivity(intent);
		
			break;
		case R.id.attention:
			if(!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserId())){
				UiHelper.showLogin(this);
			}else{
				// Flips the local state first, then sends add or delete to match the new state.
				isAttention = !isAttention;
				if(isAttention){
					attention.setText("取消关注");
					getAddAttention(userid, myid);
				}else{
					attention.setText("关注");
					getDelAttention(userid, myid);
				}
			}
			
			break;
		case R.id.back:
			PersonalinfoActivity.this.finish();
			break;
		case R.id.name:
			showInputDialog("请输入昵称",name,"","username");
			break;
		case R.id.say:
			showInputDialog("请输入签名",say,"","signature");
			break;
		case R.id.area:
			// Province names are copied out in file order each time, since provinceList is filled
			// on a background thread and may grow after the first click.
			cityArray = new String[provinceList.size()];
			for(int i=0;i<cityArray.length;i++){
				cityArray[i] = provinceList.get(i).getProvinceName();
			}
			showSelectProvinceDialog("请选择省份", cityArray, area,"");

			break;
		case R.id.education:
			showSelectDialog("请选择学历", getResources().getStringArray(R.array.educations),education,"","","education");
			break;
		case R.id.profession:
			showInputDialog("请输入职业",profession,"","profession");
			break;
		case R.id.interest:
			showInputDialog("请输入兴趣爱好",interest,"","hobby");
			break;
		case R.id.title_toptic:
			showSelectMultiDialog("请选择话题");
			break;
		case R.id.height:
			showSelectDialog("请选择身高", getResources().getStringArray(R.array.heights),height," cm","","height");
			break;
		case R.id.weight:
			showSelectDialog("请选择体重", getResources().getStringArray(R.array.weights),weight," kg","","weight");
			break;
		case R.id.size:
			showSelectbustDialog("请输入胸围", getResources().getStringArray(R.array.bust),size," cm","");
			break;
		case R.id.bar:
			showSelectDialog("请选择罩杯", getResources().getStringArray(R.array.bar),bar,"","","corset");
			break;
		case R.id.emotion:
			showInputDialog("请输入情感经历",emotion,"","emotionaldes");
			break;
		case R.id.qq:
			showInputDialog("请输入QQ",qq,"","qq");
			break;
		case R.id.text_phone:
			showInputDialog("请输入电话",text_phone,"","tel");
			break;
		}
	}
}
