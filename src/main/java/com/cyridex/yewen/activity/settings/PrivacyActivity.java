/*
 * Shows and edits two privacy levels, one for profile data and one for the album. Each level is a
 * stored code from "0" to "4" that maps to a relationship label. On open, both codes are read from
 * SaveHelpUtil and rendered. Tapping a row opens a five-choice dialog whose handlers update the
 * label, store the new code and then send both stored codes to the server. Local storage is the
 * source for the upload, so each handler must store before calling getinfo.
 */
package com.cyridex.yewen.activity.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.ui.PhoneObjectDialog;
import com.cyridex.yewen.utils.SaveHelpUtil;

import org.apache.http.Header;

public class PrivacyActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	ImageView back;
	TextView title;
	LinearLayout data;
	LinearLayout album;
	TextView data_relation;
	TextView album_relation;
	private Context context = this;
	/**
	 * Account id read in setupWidget and sent with every privacy upload; it is set before any tap
	 * can open a dialog.
	 */
	private String myid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_privacy);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		data = (LinearLayout) findViewById(R.id.data);
		album = (LinearLayout) findViewById(R.id.album);
		// 内容文本
		data_relation = (TextView) findViewById(R.id.data_relation);
		album_relation = (TextView) findViewById(R.id.album_relation);
	}

	@Override
	public void setupWidget() {
		title.setText("修改隐私权限");

		data.setOnClickListener(this);
		album.setOnClickListener(this);
		
		//读取已存储的权限并显示
		String data = SaveHelpUtil.getdata(context);
		setData(data, data_relation);
		String album = SaveHelpUtil.getalbum(context);
		setData(album, album_relation);
		
		back.setOnClickListener(this);
		myid = AccountManager.getAccountManager().getUserId();
	}

	
	//根据存储值显示对应的关系等级
	public void setData(String data,TextView textView) {
		// Code "0" maps to 友善, rising to "4" for 亲密. Null counts as level 0, and any other string
		// leaves the label as it was. The textView argument only selects, by id, which of the two
		// labels to write.
		if(data!=null)
		{
		
		if("0".equals(data)){
			if(textView.getId() == data_relation.getId()){
				data_relation.setText("友善");
			}else if(textView.getId() == album_relation.getId()){
				album_relation.setText("友善");
			}
		}else if("1".equals(data)){
			if(textView.getId() == data_relation.getId()){
				data_relation.setText("青睐");
			}else if(textView.getId() == album_relation.getId()){
				album_relation.setText("青睐");
			}
		}else if("2".equals(data)){
			if(textView.getId() == data_relation.getId()){
				data_relation.setText("吸引");
			}else if(textView.getId() == album_relation.getId()){
				album_relation.setText("吸引");
			}
		}else if("3".equals(data)){
			if(textView.getId() == data_relation.getId()){
				data_relation.setText("暧昧");
			}else if(textView.getId() == album_relation.getId()){
				album_relation.setText("暧昧");
			}
		}else if("4".equals(data)){
			if(textView.getId() == data_relation.getId()){
				data_relation.setText("亲密");
			}else if(textView.getId() == album_relation.getId()){
				album_relation.setText("亲密");
			}
		}
		
		}else{
			if(textView.getId() == data_relation.getId()){
				data_relation.setText("友善");
			}else if(textView.getId() == album_relation.getId()){
				album_relation.setText("友善");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		// The type string picks the storage slot in showdialog: "1" for profile data, "2" for the
		// album.
		case R.id.data:
			showdialog(data_relation,"1");
			break;
		case R.id.album:
			showdialog(album_relation,"2");
			break;
		}
	}

	/**
	 * Each of the five buttons follows the same steps: show the label, store the matching code in
	 * the slot chosen by type, upload both codes through getinfo, then close.
	 */
	private void showdialog(final TextView textview,final String type) {
		final PhoneObjectDialog.Builder builder = new PhoneObjectDialog.Builder(
				this);
		builder.setqinmionClickListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview.setText("亲密");
				// These are two separate ifs rather than else-if, but type holds a single value,
				// so only one slot is ever written.
				if("1".equals(type)){
					SaveHelpUtil.setdata(context, "4");
				}if("2".equals(type)){
					SaveHelpUtil.setalbum(context, "4");
				}
				getinfo();
				dialog.dismiss();
			}
		});

		builder.setaimeionClickListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview.setText("暧昧");
				if("1".equals(type)){
					SaveHelpUtil.setdata(context, "3");
				}if("2".equals(type)){
					SaveHelpUtil.setalbum(context, "3");
				}
				getinfo();
				dialog.dismiss();
			}
		});

		builder.setxiyinonClickListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview.setText("吸引");
				if("1".equals(type)){
					SaveHelpUtil.setdata(context, "2");
				}if("2".equals(type)){
					SaveHelpUtil.setalbum(context, "2");
				}
				getinfo();
				dialog.dismiss();
			}
		});

		builder.setqinglaionClickListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview.setText("青睐");
				
				if("1".equals(type)){
					SaveHelpUtil.setdata(context, "1");
				}if("2".equals(type)){
					SaveHelpUtil.setalbum(context, "1");
				}
				getinfo();
				dialog.dismiss();
			}
		});

		builder.setyoushanonClickListener(new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				textview.setText("友善");
				if("1".equals(type)){
					SaveHelpUtil.setdata(context, "0");
				}if("2".equals(type)){
					SaveHelpUtil.setalbum(context, "0");
				}
				getinfo();
				dialog.dismiss();
			}
		});

		// Window attributes are changed after create and before show, so the dialog opens centered
		// and 40 narrower than mScreenWidth.
		final PhoneObjectDialog dialog = builder.create();

		// 屏幕居中
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = mScreenWidth - 40; // 宽度
		lp.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(lp);

		dialog.show();
	}
	/**
	 * Reads both codes back from storage rather than from the labels, so the upload carries the
	 * pair that was just saved.
	 */
	public void getinfo(){
		String info = SaveHelpUtil.getdata(context);
		String album = SaveHelpUtil.getalbum(context);
		sendinfo(info, album);
	}
	
	/**
	 * The profile-data code goes under the "info" key and the album code under "album". The
	 * server's message is shown either way, and nothing stored locally is rolled back on failure.
	 */
	public void sendinfo(String info ,String albums){
		HttpUtils.post("http://api.example/service/android", "userprivacy", new ApiParams().with("userid",
				myid).with("info", info).with("album", albums), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
						   byte[] responseBody) {
				UiHelper.show(EntityUtils.getMsg(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
						   byte[] responseBody, Throwable error) {
				UiHelper.show(EntityUtils.getMsg(responseBody));
			}
		});

	}
	
}
