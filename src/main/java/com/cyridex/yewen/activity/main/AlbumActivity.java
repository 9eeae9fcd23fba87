/*
 * Shows a titled screen with two swipeable tabs, an ordinary album and a privacy album, each
 * backed by a fragment class handed to ContactActivity.TabsAdapter. onCreate must run initWidget
 * before setupWidget, because the adapter is built from the ViewPager and the page-change callback
 * toggles the two title images that initWidget looks up. The callback swaps which title image is
 * visible, and a saved "tab" tag reselects a tab after recreation.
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
import com.cyridex.yewen.fragment.main.OrdinaryAlbumFragment;
import com.cyridex.yewen.fragment.main.PrivacyPersonAlbum;
import com.cyridex.yewen.ui.ParentViewPager;

public class AlbumActivity extends BaseFragmentActivity implements View.OnClickListener {
    TabHost mTabHost;
    ParentViewPager mViewPager;
    ContactActivity.TabsAdapter mTabsAdapter;

    PrivacyPersonAlbum privacy;
    OrdinaryAlbumFragment ordinary;
    TextView title;
    ImageView back, detele_button;
    /**
     * These are public static so code outside this activity can reach the two title images; each
     * initWidget call points them at the views of the newest instance.
     */
    public static ImageView deteleimage, deteleimagetwo;
    public static String VALUE_USER_ID = "userId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_mian);
        initWidget();
        setupWidget();
        if (savedInstanceState != null) {
            // setupWidget uses only the tags "ordinary" and "Contact", so only those saved values
            // can select a tab.
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    public void initWidget() {
        deteleimage = (ImageView) findViewById(R.id.function_btn);
        deteleimagetwo = (ImageView) findViewById(R.id.function_image);
        mViewPager = (ParentViewPager) findViewById(R.id.pager);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        title.setText("相册");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlbumActivity.this.finish();
            }
        });

    }

    @Override
    public void setupWidget() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
        // Tabs are added to this adapter in order, so the ordinary album comes first and the
        // privacy album second, which matches the Item 0 check below.
        mTabsAdapter = new ContactActivity.TabsAdapter(this, mTabHost, mViewPager);
        // Only the first page shows the delete button; the second shows the other title image
        mTabsAdapter.setonChange(new ContactActivity.TabsAdapter.OnChange() {
            @Override
            public void setOnChange(int Item) {
                if (Item == 0) {
                    deteleimage.setVisibility(View.VISIBLE);
                    deteleimagetwo.setVisibility(View.GONE);
                } else {
                    deteleimage.setVisibility(View.GONE);
                    deteleimagetwo.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each tab inflates its own indicator, because one view can have only one parent and so
        // cannot serve two tabs.
        View indicator = LayoutInflater.from(this).inflate(R.layout.yewen_tab_indicator, null);
        TextView tabText = (TextView) indicator.findViewById(R.id.tab_title);
        tabText.setText("普通相册");
        // No arguments Bundle is passed here, unlike the per-user album screen, which forwards its
        // intent extras.
        mTabsAdapter.addTab(mTabHost.newTabSpec("ordinary").setIndicator(indicator), OrdinaryAlbumFragment.class, null);
        View indicator2 = LayoutInflater.from(this).inflate(R.layout.yewen_tab_indicator, null);
        TextView tabText2 = (TextView) indicator2.findViewById(R.id.tab_title);
        tabText2.setText("隐私相册");
        mTabsAdapter.addTab(mTabHost.newTabSpec("Contact").setIndicator(indicator2), PrivacyPersonAlbum.class, null);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获得titleImageView
     */
    public ImageView getTitleImageView() {
        ImageView image = (ImageView) findViewById(R.id.function_btn);
        return image;
    }

    OrdinaryAlbumFragment OrdinaryAlbumt = new OrdinaryAlbumFragment();
}
