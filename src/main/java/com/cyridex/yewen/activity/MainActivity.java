/*
 * Hosts the home screen: a left sliding menu fragment whose selections swap both the fragment in
 * the content area and the header title, with RankFragment shown first. The activity registers
 * with YeWenApplication so exit can finish it, and removes itself in onDestroy. Back presses first
 * open the menu, then need a second press within two seconds to leave.
 */
package com.cyridex.yewen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.rank.RankFragment;
import com.cyridex.yewen.fragment.MainSlidingFragment;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.HeaderLayout;
import com.cyridex.yewen.widget.slidingmenu.SlidingMenu;

/**
 * @ClassName: MainActivity
 * @Description: 首页
 */
public class MainActivity extends SlidingFragmentActivity {
	
	public static final String VALUE_TITLE = "title";
	/**
	 * Static, so the last back-press time survives recreation of the activity; it starts at 0,
	 * which makes the first press with the menu open always show the hint.
	 */
	private static long back_pressed;
	
	private MainSlidingFragment mFrag;
	
	private HeaderLayout mTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		YeWenApplication.getInstance().addActivity(this);
		checkUserInfo();
		mTitle = (HeaderLayout) findViewById(R.id.main_header);
		mTitle.setTitleBackButton("首页", R.drawable.selector_yewen_back, new HeaderLayout.OnLeftBackClickListener() {
			@Override
			public void onClick() {
                toggle();
			}
		});
		setBehindContentView(R.layout.fragment_sliding_menu);
        // On a fresh start the menu fragment is created; after recreation the fragment manager has
        // already restored it, so it is looked up instead of being added a second time.
        if (savedInstanceState == null) {
    	    FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
    	    mFrag = new MainSlidingFragment();
    	    t.replace(R.id.menu_frame, mFrag);
    	    t.commit();
        } else {
		    mFrag = (MainSlidingFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }
	    // The content area is reset to RankFragment on every onCreate, including after recreation.
	    updateFragment(RankFragment.class, null);
	    mTitle.setDefaultTitle("首页");
	    
		mFrag.setMenuSlidingAction(new MainSlidingFragment.MenuSlidingAction() {
			
			@Override
			public void action(Fragment fragment, Bundle bundle) {
				LogUtils.i(">>"+String.valueOf(fragment.getClass()));
				toggle();
				String title = bundle.getString(VALUE_TITLE);
				mTitle.setDefaultTitle(TextUtils.isEmpty(title) ? "" : title);
				updateFragment(fragment.getClass(), bundle);
			}

			@Override
			public void closeOrOpen(boolean handle, boolean close) {
				if(handle) {
					if (close && getSlidingMenu().isMenuShowing()) {
						getSlidingMenu().showContent();
					} else {
						getSlidingMenu().showMenu();
					}
				}
			}
		});

		// 设置滑动菜单的属性值
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
    }
	
	@Override
	public void initWidget() {
		
	}
	
	@Override
	public void setupWidget() {
		
	}
	
	/**
	 * Replaces whatever is in the content container, so only one content fragment is kept;
	 * Fragment.instantiate needs a public no-argument constructor on cls.
	 */
	public void updateFragment(Class<?> cls, Bundle bundle){
		FragmentTransaction FT = this.getSupportFragmentManager().beginTransaction();
		FT.replace(R.id.content, Fragment.instantiate(this, cls.getName(), bundle));
		FT.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		YeWenApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (!this.getSlidingMenu().isMenuShowing()) {
			this.getSlidingMenu().showMenu();
		} else {
			// Example: a press at 10000 ms followed by one at 11500 ms passes 10000 + 2000 > 11500
			// and exits; a gap over two seconds shows the hint again. The time is recorded on
			// every press while the menu is open.
			if (back_pressed + 2000 > System.currentTimeMillis()) {
				super.onBackPressed();
			} else {
				UiHelper.show("再次按返回键退出!");
			}
			back_pressed = System.currentTimeMillis();
		}
	}
	
	/**
	 * Signs in again only when a user is recorded as logged in but checkLogin reports false; users
	 * who are not logged in are left alone.
	 */
	private void checkUserInfo() {
		if (AccountManager.isLogined()) {
			if (!AccountManager.checkLogin()) {
				AccountManager.signin();
			}
		}
	}
}
