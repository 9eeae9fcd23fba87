/*
 * Runs a four-page swipe-through intro. setupWidget inflates one image page per drawable, hands
 * the pages to a ViewPager and adds one indicator dot per page. Page changes update current and
 * redraw the dots. Every touch first goes through a gesture detector, which on the last page turns
 * a long leftward fling into a jump to MainActivity. Leaving records the app version code in
 * preferences and finishes this screen.
 */
package com.cyridex.yewen.activity.approach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.MainActivity;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ApproachActivity extends BaseFragmentActivity {

	/**
	 * Minimum leftward fling distance in pixels, set to a third of the screen width in onCreate.
	 */
	private int flaggingWidth ;
	private GestureDetector gestureDetector;
	
	/**
	 * Must match the length of pageResId, since buildViews indexes it from 0 to PAGE_COUNT - 1.
	 */
	private static int PAGE_COUNT = 4 ;
	private List<View> mViews = new ArrayList<View>() ;
	private List<ImageView> mDots = new ArrayList<ImageView>() ;
	/**
	 * Index of the selected page, written by the page change listener and read by the fling check.
	 */
	private int current = 0 ;
	
	@ViewInject(R.id.approach_viewpager)
	private ViewPager mViewPager ;
	
	@ViewInject(R.id.approach_dots)
	private LinearLayout mDotsLayout ;
	
	private int[] pageResId = {R.drawable.approch_one,R.drawable.approch_two,R.drawable.approch_three,R.drawable.approch_four } ;
	
	private GestureDetector.SimpleOnGestureListener ApproachViewTouch = new GestureDetector.SimpleOnGestureListener() {
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		        float velocityY) {
			
			boolean result = false;

			// A mostly horizontal leftward swipe on the last page opens the main screen
	        if (current == PAGE_COUNT - 1) {
	        	final float x = Math.abs(e1.getX() - e2.getX());
	            final float y = Math.abs(e1.getY() - e2.getY());
	            if (x > y) {
	                // e1 is the down event, so a positive difference means the finger moved left;
	                // on a 1080 px wide screen the threshold is 360 px.
	                if (e1.getX() - e2.getX() >= flaggingWidth) {
	                    goMainActivity();
	                    result = true;
	                }
	            }
	        }
	        return result;
		}
	};
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			current = arg0 ;
			drawDots(arg0) ;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_approach);
		gestureDetector = new GestureDetector(ApproachViewTouch);
		flaggingWidth = mScreenWidth/3 ;
		initWidget();
		setupWidget();
	}
	
	@Override
	public void initWidget() {
		AnnotationUtils.inject(this);
	}

	@Override
	public void setupWidget() {
		buildViews();
		fillViewPager();
		fillDots();
	}
	
	private void buildViews() {
		for(int i=0;i<PAGE_COUNT;i++) {
			View layout = LayoutInflater.from(this).inflate(R.layout.approach_view, null) ;
			ImageView view = (ImageView) layout.findViewById(R.id.approach_view) ;
			ViewGroup.LayoutParams lpParams  = view.getLayoutParams();
			// Each image is 40 dp narrower on each side: at density 3 on a 1080 px screen, 1080 -
			// 120*2 = 840 px.
			lpParams.width = mScreenWidth - (int)(40*mDensity)*2 ;
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			view.setImageResource(pageResId[i]) ;
			mViews.add(layout) ;
		}
	}
	
	private void fillViewPager() {
		mViewPager.setAdapter(new ApproachPagerAdapter(mViews));
		mViewPager.setOnPageChangeListener(mPageChangeListener) ;
	}
	
	private void fillDots() {
		for(int i = 0;i<mViews.size();i++) {
			ImageView dots = new ImageView(this) ;
			dots.setBackgroundResource(R.drawable.approach_dot_normal) ;
			// The margins and dot size below are raw pixels, not scaled by mDensity.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));  
            layoutParams.leftMargin = 10;  
            layoutParams.rightMargin = 10;  
            layoutParams.width = 8;  
            layoutParams.height = 8;
            mDotsLayout.addView(dots,layoutParams) ;
            // Page 0 is shown first, so its dot starts highlighted without waiting for
            // onPageSelected.
            if(i==0) {
            	dots.setBackgroundResource(R.drawable.approch_dot_selected) ;
            }
           mDots.add(dots) ;
		}
	}
	
	/**
	 * Highlights the dot at index and resets every other dot to normal.
	 */
	private void drawDots(int index) {
		for(int i = 0;i<mDots.size();i++) {
			if(index==i) {
				mDots.get(i).setBackgroundResource(R.drawable.approch_dot_selected); 
			} else {
				mDots.get(i).setBackgroundResource(R.drawable.approach_dot_normal);
			}
		}
	}
	
	private void goMainActivity() {
		// Only raises the stored value: a missing key reads as 0, so the first exit stores the
		// current version code.
		if(PreferencesUtils.getInt(this, "first_run", 0) < AndroidUtils.getVersionCode()) {
			PreferencesUtils.putInt(this, "first_run", AndroidUtils.getVersionCode());
		}
		
		startActivity(new Intent(this, MainActivity.class));
        finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector consumes the event (a fling that opened MainActivity), the event
		// becomes a cancel before normal dispatch, so the pager and its pages do not treat it as a
		// finished gesture.
		if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }

        return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Serves the prebuilt page views directly; each page view is also its own key object, so
	 * isViewFromObject is an identity check.
	 */
	public class ApproachPagerAdapter extends PagerAdapter {

		private List<View> pageViews = new ArrayList<View>() ;
		
		public ApproachPagerAdapter (List<View> pageViews) {
			// Keeps the caller's list itself, so the pages are the same objects held in mViews.
			this.pageViews = pageViews ;
		}
		
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1 ;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position),0);
			return pageViews.get(position);
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}
		
	}
}
