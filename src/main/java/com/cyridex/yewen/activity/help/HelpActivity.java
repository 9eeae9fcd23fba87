/*
 * A fragment whose whole view is a WebView created in code and pointed at the help address from
 * Common.Support.
 */
package com.cyridex.yewen.activity.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyridex.yewen.common.Common;
import com.cyridex.yewen.fragment.BaseFrgment;

/**
 * 玩转夜问: 帮助页面
 */
public class HelpActivity extends BaseFrgment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Common.Support.COMPANY_HELP);
		return webView;
	}
}
