/*
 * A screen where the user edits the share text and sends the ShareBean to Sina Weibo, Tencent
 * Weibo, Qzone or RenRen through a platform-specific Share helper. onCreate reads the mode, bean
 * and title extras before injecting and wiring the views, because setupWidget uses the title and
 * bean. When the share button is tapped, non-empty edited text replaces the bean's content, a
 * helper for the type is created, and a listener is attached before send is called. The listener
 * toasts the result and closes the screen only on success.
 */
package com.cyridex.yewen.activity.share;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.support.share.RenRenSupport;
import com.cyridex.yewen.support.share.SendCallbackListener;
import com.cyridex.yewen.support.share.Share;
import com.cyridex.yewen.support.share.ShareBean;
import com.cyridex.yewen.support.share.SinaWeiboSupport;
import com.cyridex.yewen.support.share.TencentSupport;
import com.cyridex.yewen.utils.TextUtils;

/**
 * 厂商分享操作的详情界面
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ShareDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Extra keys that ShareActivity uses when it builds the intent for this screen.
	 */
	public static String SEND_MODE = "MODE";
	public static String SEND_TITLE = "TITLE";
	public static String SEND_BEAN = "BEAN";

	private Share share;
	/**
	 * Filled together with shareBtn by AnnotationUtils.inject from the ViewInject ids.
	 */
	@ViewInject(R.id.share_to_text)
	private EditText editText;
	@ViewInject(R.id.share_to)
	private Button shareBtn;

	private ShareBean.Platform.PlatformType type;
	private String title;
	private ShareBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		
		// On API levels above 9, replaces the thread policy with one that permits everything, so
		// StrictMode raises no disk or network checks on this thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
		
		// initData must run first, because setupWidget reads title and bean.
		initData();
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		// Fills editText and shareBtn, which setupWidget then uses, so it must run before
		// setupWidget.
		AnnotationUtils.inject(this);
	}

	@Override
	public void setupWidget() {
		((TextView) findViewById(R.id.title)).setText("分享至" + title);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		shareBtn.setOnClickListener(this);
		editText.setHint("分享至" + title);
		// When the friendly text is non-empty, it pre-fills the box and places the cursor after
		// it. A 12-character text puts the selection at 12.
		String friendy=bean.getFriendy();
		if(!TextUtils.isEmpty(friendy)){
			editText.setText(friendy);
			editText.setSelection(friendy.length());
		}
	}

	private void initData() {
		// The type is read as a Serializable extra and the bean as a Parcelable one. A missing key
		// or a null bean each lead to a finish call.
		Bundle bundle = getIntent().getExtras();
		if (!bundle.containsKey(SEND_MODE)) {
			finish();
		}
		if (!bundle.containsKey(SEND_BEAN)) {
			finish();
		}
		type = (ShareBean.Platform.PlatformType) bundle.getSerializable(SEND_MODE);
		bean = bundle.getParcelable(SEND_BEAN);
		title = bundle.getString(SEND_TITLE);
		if (bean == null) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Empty input keeps the content set in ShareActivity. The bean is changed before the
		// button id is checked.
		String content = editText.getText().toString();
		if (!TextUtils.isEmpty(content))
			bean.setContent(content);
		switch (v.getId()) {
		case R.id.share_to:
			// Tencent Weibo and Qzone share the TencentSupport helper, and the type passed to send
			// tells them apart.
			switch (type) {
			case Platform_Sina_Weibo:
				share = new SinaWeiboSupport(this);
				share.setSendCallbackListener(new SendCallbackListener() {
					@Override
					public void handSendEvent(Share.ShareStatus status) {
						switch (status) {
						// Success closes the screen. Failure and cancel only show a toast and
						// leave the screen open to try again.
						case SUCESS:
							UiHelper.show("分享成功");
							finish();
							break;
						case FAIL:
							UiHelper.show("分享失败");
							break;
						case CANCEL:
							UiHelper.show("分享取消");
							break;

						default:
							break;
						}
					}
				});
				// Sent after the listener is attached, so the result is reported through it.
				share.send(type, bean);
				break;
			case Platform_Tencent_Weibo:
				share = new TencentSupport(this);
				share.setSendCallbackListener(new SendCallbackListener() {
					@Override
					public void handSendEvent(Share.ShareStatus status) {
						switch (status) {
						case SUCESS:
							UiHelper.show("分享成功");
							finish();
							break;
						case FAIL:
							UiHelper.show("分享失败");
							break;
						case CANCEL:
							UiHelper.show("分享取消");
							break;

						default:
							break;
						}
					}
				});
				share.send(type, bean);
				break;
			case Platform_Tencent_Qzone:
				share = new TencentSupport(this);
				share.setSendCallbackListener(new SendCallbackListener() {
					@Override
					public void handSendEvent(Share.ShareStatus status) {
						switch (status) {
						case SUCESS:
							UiHelper.show("分享成功");
							finish();
							break;
						case FAIL:
							UiHelper.show("分享失败");
							break;
						case CANCEL:
							UiHelper.show("分享取消");
							break;

						default:
							break;
						}
					}
				});
				share.send(type, bean);
				break;

			case Platform_RenRen:
				share=new RenRenSupport(this);
				share.setSendCallbackListener(new SendCallbackListener() {
					@Override
					public void handSendEvent(Share.ShareStatus status) {
						switch (status) {
						case SUCESS:
							UiHelper.show("分享成功");
							finish();
							break;
						case FAIL:
							UiHelper.show("分享失败");
							break;
						case CANCEL:
							UiHelper.show("分享取消");
							break;

						default:
							break;
						}
					}
				});
				share.send(type, bean);
				break;

			// Other types, such as the WeChat ones handled by WXEntryActivity, do nothing here.
			default:
				break;
			}
			break;

		default:
			break;
		}

	}
}
