package com.cyridex.yewen.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.common.Common;

/**
 * 软件介绍(VALUE_KEY 为 1)和用户服务协议(VALUE_KEY 为 0)
 */
public class FunActivity extends BaseFragmentActivity {

	public static String VALUE_KEY = "key";

	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_page);
		initWidget();
		setupWidget();
	}

	@Override
	public void initWidget() {
		title = (TextView) findViewById(R.id.title);
		webView = (WebView) findViewById(R.id.web_page);
	}

	@Override
	public void setupWidget() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient());
		if (getIntent().getIntExtra(VALUE_KEY, 0) == 1) {
			title.setText("软件介绍");
			webView.loadUrl(Common.Support.COMPANY_HELP);
		} else {
			title.setText("用户服务协议");
			webView.loadUrl(Common.Support.COMPANY_AGREEMENT_URL);
		}
	}
}
