/*
 * A live-room screen that takes its lifecycle from BaseFragmentActivity and leaves both widget
 * hooks empty.
 */
package com.cyridex.yewen.activity.live;

import com.cyridex.yewen.activity.BaseFragmentActivity;

/**
 * 直播房间
 * 
 */
public class LiveRoomActivity extends BaseFragmentActivity {
	
	@Override
	public void initWidget() {
	}

	@Override
	public void setupWidget() {
	}
}
