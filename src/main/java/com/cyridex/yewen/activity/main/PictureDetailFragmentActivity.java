/*
 * Shows the pictures of the album list held by the application object in a swipeable pager. Each
 * picture has its own detail fragment, and the pager opens at the position given in the "i" extra.
 * Each page selection calls dataLoad, which posts a message delayed by 500 ms. The handler then
 * marks that picture as the application's current one and tells the matching fragment to load.
 * picList and fragmentList are indexed by the same pager position, so they must stay the same
 * length and in the same order.
 */
package com.cyridex.yewen.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.cyridex.yewen.R;
import com.cyridex.yewen.YeWenApplication;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.fragment.main.PictureDetailCurFragment;
import com.cyridex.yewen.model.Pictrue;
import com.cyridex.yewen.ui.ParentViewPager;

import java.util.ArrayList;
import java.util.List;

public class PictureDetailFragmentActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    SectionsPagerAdapter mSectionsPagerAdapter;
    ParentViewPager mViewPager;


    private List<PictureDetailCurFragment> fragmentList = new ArrayList<PictureDetailCurFragment>();
    private List<Pictrue> picList = new ArrayList<Pictrue>();
    /**
     * Start position taken from the "i" extra, 0 when absent. It is checked against the list size
     * in setupWidget.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictrue_detail);
        index = getIntent().getIntExtra("i", 0);
        initWidget();
        setupWidget();

    }

    @Override
    public void initWidget() {
        // Keeps the application's list reference rather than a copy of it.
        picList = YeWenApplication.getInstance().getAlbumlist();
    }

    @Override
    public void setupWidget() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ParentViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        mSectionsPagerAdapter.notifyDataSetChanged();

        // One fragment is created per picture, so fragmentList.get(position) lines up with
        // picList.get(position) for every page.
        for (int i = 0; i < picList.size(); i++) {
            PictureDetailCurFragment f1 = new PictureDetailCurFragment();
            fragmentList.add(f1);
        }
        if (picList.isEmpty()) {
            return;
        }
        // ViewPager does not report onPageSelected when the current item is already 0, so the
        // first page has to be loaded here, also when the start position is past the list and
        // the first picture shows. Other start positions are loaded through onPageSelected after
        // setCurrentItem.
        if (index == 0 || index >= picList.size()) {
            dataLoad(0);
        }
        // The current picture is also set at once, before the delayed load runs. For example,
        // index 5 with 3 pictures falls back to page 0 and picture 0.
        if (index < picList.size()) {
            mViewPager.setCurrentItem(index);
            YeWenApplication.getInstance().setPicture(picList.get(index));
        } else {
            mViewPager.setCurrentItem(0);
            YeWenApplication.getInstance().setPicture(picList.get(0));
        }


    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every selection queues its own load, even during quick swipes. Each one fires 500 ms
        // later for the position it was queued with.
        dataLoad(position);
    }

    /*pager adapter backed by the detail fragments*/
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows picList, so fragmentList must have been filled to the same
            // size.
            return picList == null ? 0 : picList.size();
        }

        @Override
        public Fragment getItem(int position) {


            return fragmentList.get(position);
        }

        /**
         * After the activity is recreated the fragment manager hands back the restored fragment
         * instead of calling getItem, so the list keeps the fragment that is actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // Replaces the list entry with the fragment the manager actually attached, so later
            // load() calls reach the visible page.
            fragmentList.set(position, (PictureDetailCurFragment) fragment);
            return fragment;
        }

    }

    /**
     * The position travels in msg.what, and the handler reads it back after the 500 ms delay.
     */
    private void dataLoad(int position) {

        Message msg = new Message();
        msg.what = position;
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * Built during construction on the main thread, so handleMessage runs on the UI thread and may
     * touch fragments.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position = msg.what;
            // Sets the current picture again, so it matches the page whose load has just run.
            YeWenApplication.getInstance().setPicture(picList.get(position));
            fragmentList.get(position).load();
        }

        ;
    };
}
