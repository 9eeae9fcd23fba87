/*
 * Picks a title and an address from the VALUE_KEY extra and writes them into the launch intent
 * before WebViewActivity reads them in its onCreate.
 */
package com.cyridex.yewen.activity.settings;

import android.os.Bundle;

import com.cyridex.yewen.activity.utils.WebViewActivity;
import com.cyridex.yewen.common.Common;

/**
 * 软件介绍(VALUE_KEY 为 1)和用户服务协议(VALUE_KEY 为 0)
 */
public class FunActivity extends WebViewActivity {

	public static String VALUE_KEY = "key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing extra defaults to 0, which gives the agreement page.
		boolean introduction = getIntent().getIntExtra(VALUE_KEY, 0) == 1;
		getIntent().putExtra("title", introduction ? "软件介绍" : "用户服务协议");
		getIntent().putExtra("url", introduction ? Common.Support.COMPANY_HELP : Common.Support.COMPANY_AGREEMENT_URL);
		// Must run after the extras are set, because the parent reads them during its own
		// onCreate.
		super.onCreate(savedInstanceState);
	}
}
