/*
 * Shows the details of one app passed in the launching intent as a serialized ApkInfo under
 * VALUE_APK_INFO. onCreate reads the extras into fields, injects the annotated views, then fills
 * in the title, name and reward text. setupWidget's only data source is the fields that initData
 * sets, so initData must run first.
 */
package com.cyridex.yewen.activity.appcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.model.ApkInfo;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.TextProgressBar;
import com.cyridex.yewen.widget.roundedimageview.RoundedImageView;

public class AppDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Extra key under which callers put the Serializable ApkInfo; initData looks it up by this
	 * name.
	 */
	public static String VALUE_APK_INFO = "APK_INFO";
	
	@ViewInject(R.id.app_albums)
	private LinearLayout albumsView;
	
	@ViewInject(R.id.app_icon)
	private RoundedImageView iconView ;
	
	@ViewInject(R.id.app_name)
	private TextView nameView ;
	
	@ViewInject(R.id.app_earn)
	private TextView earnView ;
	
	@ViewInject(R.id.app_handler)
	private TextProgressBar handlerView ;
	
	@ViewInject(R.id.app_company)
	private TextView companyView ;
	
	@ViewInject(R.id.app_introduct)
	private TextView introductView ;
	
	private long albumsId ;
	private int state ;
	private String icon ;
	private String name ;
	private String company ;
	private String introduct ;
	private double earn ;
	
	private ApkInfo mApkInfo ;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_app_detail);
		// Order matters: initData fills name and earn, and initWidget binds the @ViewInject
		// fields, both before setupWidget reads them.
		initData();
		initWidget();
		setupWidget();
	}
	
	@Override
	public void initWidget() {
		AnnotationUtils.inject(this);
	}
	
	@Override
	public void setupWidget() {
		((TextView)findViewById(R.id.title)).setText("应用中心");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		handlerView.setOnClickListener(this);
		// name stays null when no ApkInfo arrived, so the check keeps the label blank.
		nameView.setText(TextUtils.isEmpty(name)?"":name);
		// earn is a double, so a price of 5 shows as 5.0 inside the text, e.g. 获得5.0问币奖励.
		earnView.setText("获得"+earn+"问币奖励");
	}
	
	private void initData() {		
		Bundle bundle = getIntent().getExtras() ;
		if(bundle != null && bundle.containsKey(VALUE_APK_INFO)) {
			mApkInfo = (ApkInfo) bundle.getSerializable(VALUE_APK_INFO) ;
		}
		
		// Without an ApkInfo the screen closes; finish only schedules the close, so onCreate still
		// goes on to bind views with empty fields.
		if(mApkInfo==null) {
			finish() ;
			return ;
		}
		icon = mApkInfo.getIcon() ;
		name = mApkInfo.getName() ;
		earn = mApkInfo.getPrice() ;
		albumsId = mApkInfo.getAlbumsid() ;
		introduct = mApkInfo.getIntroduce() ;
	}
	
	@Override
	public void onClick(View v) {
	}
	
}
