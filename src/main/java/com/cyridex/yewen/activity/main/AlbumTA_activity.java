/*
 * Shows another user's albums in the same two-tab layout as the own-album screen, and both tab
 * fragments receive the launching intent's extras. onCreate reads those extras before it calls
 * initWidget and setupWidget, because setupWidget forwards the same Bundle as each tab's
 * arguments, so both fragments see the userId key.
 */
package com.cyridex.yewen.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.contact.ContactActivity;
import com.cyridex.yewen.fragment.main.Ordinary_personalbum_fragment;
import com.cyridex.yewen.fragment.main.PrivacyAlbumfragment;
import com.cyridex.yewen.ui.ParentViewPager;

public class AlbumTA_activity extends BaseFragmentActivity {
    TabHost mTabHost;
    ParentViewPager mViewPager;
    ContactActivity.TabsAdapter mTabsAdapter;

    Bundle bundle;
    TextView titles;
    ImageView back;
    public static String VALUE_USER_ID = "userId";
    private String userid, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_mian);
        // The launching intent must carry extras, because the userId lookup runs on this Bundle
        // straight away.
        bundle = this.getIntent().getExtras();
        // The fragments read the id from the forwarded Bundle under the same userId key.
        userid = bundle.getString(VALUE_USER_ID);
        initWidget();
        setupWidget();
        if (savedInstanceState != null) {
            // When the activity is recreated, this restores the selected tab by its tag,
            // "ordinary" or "Contact".
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    public void initWidget() {
        mViewPager = (ParentViewPager) findViewById(R.id.pager);
        back = (ImageView) findViewById(R.id.back);
        titles = (TextView) findViewById(R.id.title);
        titles.setText("相册");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlbumTA_activity.this.finish();
            }
        });

    }

    @Override
    public void setupWidget() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // No page-change listener is set, so this screen has no title images to swap when the tab
        // changes.
        mTabsAdapter = new ContactActivity.TabsAdapter(this, mTabHost, mViewPager);

        View indicator = LayoutInflater.from(this).inflate(R.layout.yewen_tab_indicator, null);
        TextView tabText = (TextView) indicator.findViewById(R.id.tab_title);
        tabText.setText("普通相册");
        // Both tabs get the same extras Bundle, so each fragment reads the same userId.
        mTabsAdapter.addTab(mTabHost.newTabSpec("ordinary").setIndicator(indicator), Ordinary_personalbum_fragment.class, bundle);
        View indicator2 = LayoutInflater.from(this).inflate(R.layout.yewen_tab_indicator, null);
        TextView tabText2 = (TextView) indicator2.findViewById(R.id.tab_title);
        tabText2.setText("隐私相册");
        mTabsAdapter.addTab(mTabHost.newTabSpec("Contact").setIndicator(indicator2), PrivacyAlbumfragment.class, bundle);
    }

}
