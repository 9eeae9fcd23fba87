/*
 * Shows a page in a WebView under a title bar with a back button. The title and url extras are
 * read in setupWidget, after the layout is set. Subclasses such as FunActivity can therefore put
 * both extras into the intent before calling super.onCreate.
 */
package com.cyridex.yewen.activity.utils;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;

/**
 * 网页浏览, extras: title 标题, url 地址
 */
public class WebViewActivity extends BaseFragmentActivity {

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
		title.setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
