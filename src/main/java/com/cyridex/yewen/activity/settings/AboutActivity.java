/*
 * Shows the about screen with two entries, and each entry opens FunActivity. The integer extra
 * under FunActivity.VALUE_KEY tells FunActivity what to show: 1 for the introduction entry and 0
 * for the agreement entry. onCreate inflates the layout, then initWidget looks the views up, then
 * setupWidget attaches this activity as their click listener. That order must hold, because the
 * listeners need the looked-up views.
 */
package com.cyridex.yewen.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;

public class AboutActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	TextView about_introduction,about_agreement;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_about);
		initWidget();
		setupWidget();
	}


	@Override
	public void initWidget() {
		about_introduction=(TextView) findViewById(R.id.about_introduction);
		about_agreement=(TextView) findViewById(R.id.about_agreement);
		
	}


	
	@Override
	public void setupWidget() {
		about_introduction.setOnClickListener(this);
		about_agreement.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// Both cases build an explicit Intent to FunActivity and differ only in the extra value
		// they put.
		switch (v.getId()) {
		/**软件介绍*/
		case R.id.about_introduction:
			Intent intents = new Intent();
			intents.putExtra(FunActivity.VALUE_KEY, 1);
			intents.setClass(this, FunActivity.class);
			startActivity(intents);

			break;
			/**用户服务协议*/
		case R.id.about_agreement:
			Intent intent = new Intent();
			intent.putExtra(FunActivity.VALUE_KEY, 0);
			intent.setClass(this, FunActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}
		
	}

	
}
