/*
 * Builds a paged emoticon keyboard and edits a linked EmoticonsEditText when an item is tapped.
 * init splits the system emoticon list into pages of twenty, adds a delete item to each page, and
 * creates one seven-column grid per page. It also creates one dot per page and a pager adapter,
 * then sizes the pager to its first page. The page-change listener keeps current and the dots in
 * step, and the shared item listener uses current to read the tapped name from that page's
 * adapter. A tap inserts the name at the cursor; the delete item instead removes either a whole
 * emoticon code or one character before the cursor.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyridex.yewen.R;
import com.cyridex.yewen.adapter.EmoteAdapter;
import com.cyridex.yewen.support.EmoticonsSupport;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情输入面板
 */
public class EmotionsInputView extends LinearLayout {

    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;


    private EmoticonsEditText mEEtView;
    private List<View> mPageViews;
    private List<ImageView> mDotViews;
    private List<EmoteAdapter> mAdapters;
    //表情集合列表,分页
    private List<List<String>> emojis = new ArrayList<List<String>>();

    /**
     * Index of the visible page, used to pick the adapter whose item was tapped; it is set only in
     * fillViewPager and onPageSelected.
     */
    private int current = 0;
    /**
     * Number of emoticons per page, not counting the delete item added to every page.
     */
    private int PAGE_COUNT = 20;

    /**
     * Accepts codes f000 through f071; because the caller uses matches(), the whole text from the
     * last 'f' up to the cursor must be exactly one such code.
     */
    private static final Pattern emotions = Pattern.compile("^((f0[0-6][0-9])|(f07[0-1]))");

    public EmotionsInputView(Context context) {
        super(context);
        init();
    }

    public EmotionsInputView(Context context, AttributeSet attrs
                             ) {
        super(context, attrs);
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.chat_emotion_layout, this);
        mViewPager = (ViewPager) findViewById(R.id.emotion_viewpager);
        mDotsLayout = (LinearLayout) findViewById(R.id.emotion_dots);

        // Order matters: the pages must exist before initDots makes one dot per page and before
        // fillViewPager measures page zero.
        buildEmoticons(EmoticonsSupport.mEmoticons_System);
        initViewPager();
        initDots();
        fillViewPager();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    //初始化viewpager中view
    private void initViewPager() {
        mPageViews = new ArrayList<View>();
        if (emojis != null && !emojis.isEmpty())
            for (int i = 0; i < emojis.size(); i++) {
                GridView view = new GridView(getContext());
                EmoteAdapter adapter = new EmoteAdapter(getContext(),emojis.get(i));

                view.setAdapter(adapter);

                if (mAdapters == null)
                    mAdapters = new ArrayList<EmoteAdapter>();
                // Each adapter is stored at the same index as its page, so the click listener can
                // find it by page number.
                mAdapters.add(adapter);
                view.setOnItemClickListener(mEmoteItemClickListener);
                // With 21 items on a full page (20 emoticons plus delete), seven columns give
                // three rows.
                view.setNumColumns(7);

                view.setBackgroundColor(Color.TRANSPARENT);

                view.setHorizontalSpacing(1);
                view.setVerticalSpacing(1);
                view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                view.setCacheColorHint(0);
                view.setGravity(Gravity.CENTER);

                view.setPadding(5, 3, 5, 3);
                view.setSelector(new ColorDrawable(Color.TRANSPARENT));
                view.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view.setGravity(Gravity.CENTER);
                mPageViews.add(view);
            }
    }

    //填充ViewPager的数据适配器
    private void fillViewPager() {
        mViewPager.setAdapter(new EmotePagerAdapter(mPageViews));
        ViewGroup.LayoutParams lParams = mViewPager.getLayoutParams();
        View page = mPageViews.get(0);
        // Page zero is measured at the full screen width, and Integer.MAX_VALUE >> 2 keeps the
        // height limit within the bits MeasureSpec reserves for size. The measured height becomes
        // the pager height, so the pager wraps one page.
        page.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        lParams.height = page.getMeasuredHeight();
        mViewPager.setLayoutParams(lParams);
        // This resets current to the first page, whose dot initDots already marked as selected.
        mViewPager.setCurrentItem(0);
        current = 0;
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                drawDots(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the prebuilt grids directly; each page's key object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    public class EmotePagerAdapter extends PagerAdapter {
        private List<View> pageViews = new ArrayList<View>();

        public EmotePagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        /**
         * Adds the stored grid to the pager when needed and returns that same view as its key;
         * destroyItem removes it again, so grids are reused rather than rebuilt.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    //初始化分页点，每页一个小点
    private void initDots() {
        mDotViews = new ArrayList<ImageView>();
        for (int i = 0; i < mPageViews.size(); i++) {
            ImageView dots = new ImageView(getContext());
            dots.setBackgroundResource(R.drawable.emote_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.bottomMargin = 8;
            layoutParams.topMargin = 8;
            layoutParams.width = 8;
            layoutParams.height = 8;
            mDotsLayout.addView(dots, layoutParams);

            // The first dot starts selected to match the pager's initial page 0.
            if(i==0){
                dots.setBackgroundResource(R.drawable.emote_point_selected);
            }
            mDotViews.add(dots);
        }
    }

    //更新分页点的选中状态
    private void drawDots(int i) {
        //绘制分页点
        for (int j = 0; j < mDotViews.size(); j++) {
            // Only the dot for the newly selected page gets the selected drawable; all the others
            // are reset.
            if(i==j)
                mDotViews.get(i).setBackgroundResource(R.drawable.emote_point_selected);
            else
                mDotViews.get(j).setBackgroundResource(R.drawable.emote_point_normal);
        }
    }

    //根据分页大小，生成emojis集合
    private void buildEmoticons(List<String> list) {
        LogUtils.i("buildEmoticons"+list.size());
        // For example, 45 emoticons give pageNum = 45/20+1 = 3 and the ranges 0-20, 20-40 and
        // 40-45, each followed by the delete item. For an exact multiple such as 40, pageNum is
        // also 3 and the last range is 40-40, so that page holds only the delete item.
        int pageNum = list.size() / PAGE_COUNT + 1;
        emojis = new ArrayList<List<String>>();
        for (int i = 0; i < pageNum; i++) {
            List<String> emote = new ArrayList<String>();
            int start = PAGE_COUNT * i;
            int end = PAGE_COUNT * i+PAGE_COUNT;
            if(i == pageNum-1){
                end = PAGE_COUNT*i+list.size()%PAGE_COUNT;
            }
            // The sublist's elements are copied into a new list, so the delete entry can be
            // appended without touching the source list.
            emote.addAll(list.subList(start,end));
            //添加删除按钮
            emote.add(EmoticonsSupport.mDEL_Name);
            emojis.add(emote);
        }
    }

    private AdapterView.OnItemClickListener mEmoteItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long l) {
            //获取点击的表情文件名
            String text = (String) mAdapters.get(current).getItem(position);


            //如果是删除按钮 模拟删除键动作
            if(text.equals(EmoticonsSupport.mDEL_Name)){
                // setEditText must have been called before the delete item is tapped; with the
                // cursor at position 0, nothing is removed.
                int selection = mEEtView.getSelectionStart();
                if(selection>0) {
                    // 模拟删除操作
                    String text2 = mEEtView.getText().toString();
                    if (text2 != null && text2.length() > 0) {
                        // 判断光标所在位置
                        String startText = text2.substring(0, selection);
                        String endText = text2.substring(selection, text2.length());
                        // For example, with "hif012" and the cursor at 6, s is 2 and "f012"
                        // matches, so the text becomes "hi" with the cursor at 2. With "hif012x"
                        // and the cursor at 7, "f012x" fails, so only "x" is removed.
                        int s = startText.lastIndexOf("f");
                        String subString = s >= 0 ? startText.substring(s) : null;
                        if (emotionsMatcher(subString)) {
                            // 是表情，则删除整个表情
                            mEEtView.setText(startText.substring(0, s) + endText);
                            // setText replaces the content and resets the cursor, so the selection
                            // is placed again on the new Editable.
                            Editable editable = mEEtView.getText();
                            if (editable instanceof Spannable) {
                                Spannable spanText = (Spannable) editable;
                                Selection.setSelection(spanText, s);
                            }
                        } else {
                            // 不是表情，删除一个字符
                            mEEtView.setText(startText.substring(0, selection - 1) + endText);
                            Editable editable = mEEtView.getText();
                            if (editable instanceof Spannable) {
                                Spannable spanText = (Spannable) editable;
                                Selection.setSelection(spanText, selection - 1);
                            }
                        }
                    }
                }
            }else {
                //如果是正常表情 在光标处插入表情文本
                if (mEEtView != null && !TextUtils.isEmpty(text)) {
                    // The name is inserted into the current Editable at the cursor, and the cursor
                    // is then moved to just after the inserted text.
                    int start = mEEtView.getSelectionStart();
                    Editable content = mEEtView.getText().insert(start,text);
                    mEEtView.setText(content);
                    Editable editable = mEEtView.getText();
                    if (editable instanceof Spannable) {
                        Spannable spanText = (Spannable) editable;
                        Selection.setSelection(spanText, start + text.length());
                    }
                }

            }
        }
    };

    /**
     * Links the field that this panel edits; until it is set, tapping an emoticon inserts nothing.
     */
    public void setEditText(EmoticonsEditText eEtView) {
        this.mEEtView = eEtView;
    }


    /**
     * Returns false for null or blank input, which covers the case where no 'f' comes before the
     * cursor.
     */
    private boolean emotionsMatcher(String content) {
        if(content == null || content.trim().length() == 0)
            return false;
        Matcher matcher = emotions.matcher(content);
        return matcher.matches();
    }
}
