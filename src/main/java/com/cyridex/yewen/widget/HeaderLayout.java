/*
 * Builds an app header bar by inflating a layout that holds a title text, a left image button and
 * a right button, then showing or hiding those three views to match a chosen style. Callers either
 * pick a style with init or use the setter methods, which write the title, the button images and
 * text, and the click callbacks. The click handlers on both buttons read the stored listener
 * fields only when a click happens. A listener set later therefore takes effect without
 * registering the handler again, and a null field makes clicks do nothing.
 */
package com.cyridex.yewen.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.utils.TextUtils;

public class HeaderLayout extends LinearLayout {
    private LayoutInflater mInflater;
    private View mHeader;
    private ImageButton mLeftBackBtn;
    private Button mRightHandlerBtn;
    private TextView mTitleTv;
    /**
     * Null until a setter is called; the button handlers check for null before calling these.
     */
    private OnLeftBackClickListener mOnLeftBackClickListener;
    private OnRightImageButtonClickListener mOnRightImageButtonClickListener;

    public HeaderLayout(Context context) {
        super(context);
        initWidget(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWidget(context);
    }

    private void initWidget(Context context) {
        mInflater = LayoutInflater.from(context);
        // With a null root the inflater builds no layout params from the inflated root's layout
        // attributes, so addView gives it this LinearLayout's default params.
        mHeader = mInflater.inflate(R.layout.command_header_layout, null);
        this.addView(mHeader);
        // The casts assume these ids name a TextView, an ImageButton and a Button in the inflated
        // layout.
        mTitleTv = (TextView) findViewByHeaderId(R.id.header_tv_title);
        mLeftBackBtn = (ImageButton) findViewByHeaderId(R.id.header_iv_back);
        mRightHandlerBtn = (Button) findViewByHeaderId(R.id.header_function);
    }

    public View findViewByHeaderId(int id) {
        return mHeader.findViewById(id);
    }

    /**
     * Only changes visibility. TITLE_FULL has no case, so for that style all three views keep
     * their current visibility.
     */
    public void init(HeaderStyle headerStyle) {
        switch (headerStyle) {
        case DEFAULT_TITLE:
            defaultTitle();
            break;
        case TITLE_BACK:
            titleBack();
            break;
        case TITLE_RIGHT:
            titleRight();
            break;

        }
    }

    public void setOnLeftBackClickListener(OnLeftBackClickListener onLeftBackClickListener) {
        mOnLeftBackClickListener = onLeftBackClickListener;
    }

    public void setOnRightImageButtonClickListener(OnRightImageButtonClickListener onRightImageButtonClickListener) {
        mOnRightImageButtonClickListener = onRightImageButtonClickListener;
    }

    private void defaultTitle() {
        mLeftBackBtn.setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);
        mRightHandlerBtn.setVisibility(View.GONE);
    }

    private void titleBack() {
        mLeftBackBtn.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(View.VISIBLE);
        mRightHandlerBtn.setVisibility(View.GONE);
    }

    private void titleRight() {
        mLeftBackBtn.setVisibility(View.GONE);
        mTitleTv.setVisibility(View.VISIBLE);
        mRightHandlerBtn.setVisibility(View.VISIBLE);
    }

    /**
     * A non-null title only sets the text. It does not make the view visible again if an earlier
     * null title hid it.
     */
    public void setDefaultTitle(CharSequence title) {
        if (title != null) {
            mTitleTv.setText(title);
        } else {
            mTitleTv.setVisibility(View.GONE);
        }
    }

    /**
     * The title is applied twice, once through each delegate call, so a null title hides it in
     * both.
     */
    public void setTitleBar(CharSequence title, int leftBgId, OnLeftBackClickListener leftListener, CharSequence rightTxt, int rightBgId,
            OnRightImageButtonClickListener rightListener) {
        setTitleBackButton(title, leftBgId, leftListener);
        setTitleRightImageButton(title, rightTxt, rightBgId, rightListener);
    }

    /**
     * The right button is made visible if bgId is positive or txt is non-empty. If neither holds,
     * its visibility is left as it was.
     */
    public void setTitleRightImageButton(CharSequence title, CharSequence txt, int bgId, OnRightImageButtonClickListener listener) {
        setDefaultTitle(title);
        if (mRightHandlerBtn != null) {
            if (bgId > 0) {
                mRightHandlerBtn.setVisibility(VISIBLE);
                mRightHandlerBtn.setBackgroundResource(bgId);
            }
            if (!TextUtils.isEmpty(txt)) {
                mRightHandlerBtn.setVisibility(VISIBLE);
                mRightHandlerBtn.setText(txt);
            }
            this.setOnRightImageButtonClickListener(listener);
        }

        // Runs even when the null check above was skipped. Each call replaces the button's click
        // listener with one that defers to the field.
        mRightHandlerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnRightImageButtonClickListener != null) {
                    mOnRightImageButtonClickListener.onClick();
                }
            }
        });
    }
    
    public Button getRightView() {
        return mRightHandlerBtn;
    }

    /**
     * Only swaps the image when bgId is positive. This method never changes the back button's
     * visibility.
     */
    public void setTitleBackButton(CharSequence title, int bgId, OnLeftBackClickListener listenter) {
        setDefaultTitle(title);
        if (mLeftBackBtn != null) {
            if (bgId > 0) {
                mLeftBackBtn.setImageResource(bgId);
            }
            setOnLeftBackClickListener(listenter);
        }
        mLeftBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnLeftBackClickListener != null) {
                    mOnLeftBackClickListener.onClick();
                }
            }
        });
    }

    /**
     * Uses the app's back selector drawable, which is a positive resource id, so the image is
     * always set.
     */
    public void setTitleBackButton(CharSequence title, OnLeftBackClickListener listenter) {
        setTitleBackButton(title, R.drawable.selector_yewen_back, listenter);
    }

    /**
     * Selects which of the three header views init shows.
     */
    public enum HeaderStyle {
        DEFAULT_TITLE, TITLE_BACK, TITLE_RIGHT, TITLE_FULL
    }

    /**
     * A no-argument callback, fired from the back button's click handler.
     */
    public interface OnLeftBackClickListener {
        void onClick();
    }

    /**
     * A no-argument callback, fired from the right button's click handler.
     */
    public interface OnRightImageButtonClickListener {
        void onClick();
    }
}
