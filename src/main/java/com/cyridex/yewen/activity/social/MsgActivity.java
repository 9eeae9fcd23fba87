/*
 * Hosts two tabs, private messages in ImFragment and system messages in SystemFragment. A TabHost
 * is linked to a ViewPager through TabsAdapter, under a header with a back button. The activity
 * finishes when isValideUserAndShowLogin returns false for the current user. The header's right
 * view is kept in mDel and shown only while the first tab is current. A tab tag saved under "tab"
 * is restored on recreation.
 */
package com.cyridex.yewen.activity.social;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.TabsAdapter;
import com.cyridex.yewen.fragment.social.ImFragment;
import com.cyridex.yewen.fragment.social.SystemFragment;
import com.cyridex.yewen.widget.HeaderLayout;

/**
 * 私信管理
 */
public class MsgActivity extends BaseFragmentActivity{

	HeaderLayout mHeaderLayout;
    TabHost mTabHost;
    ViewPager  mViewPager;
    TabsAdapter mTabsAdapter;
    /**
     * Public and static, and reassigned in setupWidget, so it holds the header right view of the
     * most recently set-up MsgActivity.
     */
    public static Button mDel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        // Only the result decides this: when false the activity finishes, though the widget setup
        // below still runs in this call.
        if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserInfo())){
        	finish();
        }
        initWidget();
        setupWidget();
        if (savedInstanceState != null) {
            // The saved value is matched against the tab tags given in setupWidget, "IM" or
            // "SYSTEM".
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            
        }
    }

    private void changeImageButton() {
        // Index 0 is the "IM" tab because it is added first, so the right view shows only on
        // private messages.
        if (mTabHost.getCurrentTab() == 0) {
            mDel.setVisibility(View.VISIBLE);
        } else {
            mDel.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWidget() {
        mHeaderLayout = (HeaderLayout)findViewById(R.id.msg_header);
        mViewPager = (ViewPager)findViewById(R.id.pager);
    }
    @Override
    public void setupWidget() {
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_FULL);
        mHeaderLayout.setTitleBackButton("消息", new HeaderLayout.OnLeftBackClickListener() {
			
			@Override
			public void onClick() {
				finish();
				
			}
		});
        mDel = mHeaderLayout.getRightView();
		
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup() called before tabs are added to it.
        mTabHost.setup();
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        mTabsAdapter
                .setCurrentIndex(new TabsAdapter.CurrentIndexListener() {

                    @Override
                    public void setCurrentIndex(int index) {
                        // Called by TabsAdapter when the current index changes, keeping the right
                        // view in step with the tab.
                        changeImageButton();
                    }
                });
        // Each tab inflates its own indicator view, since one view cannot be shared by two tabs.
        View tabView = LayoutInflater.from(this).inflate(R.layout.yewen_tab_indicator, null);
        TextView tv = (TextView)tabView.findViewById(R.id.tab_title);
        tv.setText("私信");
        mTabsAdapter.addTab(mTabHost.newTabSpec("IM").setIndicator(tabView), ImFragment.class, null);
        
        View tabView2 = LayoutInflater.from(this).inflate(R.layout.yewen_tab_indicator, null);
        TextView tv2 = (TextView)tabView2.findViewById(R.id.tab_title);
        tv2.setText("系统消息");
        mTabsAdapter.addTab(mTabHost.newTabSpec("SYSTEM").setIndicator(tabView2), SystemFragment.class, null);
    }
}
