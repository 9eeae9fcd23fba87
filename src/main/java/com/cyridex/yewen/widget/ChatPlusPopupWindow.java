/*
 * Shows a focusable popup with four action items (picture, camera, send gift, request gift) and
 * forwards each tap to one registered listener. Both constructors lead to the View-based one. It
 * stores the content view, wires the child views through the local findViewById, and makes the
 * popup close on outside touches. Callers register the listener, then call showViewTopCenter and
 * hide to open and close it.
 */
package com.cyridex.yewen.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyridex.yewen.R;

/**
 * 聊天界面添加按钮
 */
public class ChatPlusPopupWindow extends PopupWindow implements View.OnClickListener {

    private LinearLayout mPlusView;
    private TextView mPictureView;
    private TextView mCameraView;
    private TextView mSendGiftView;
    private TextView mRequestGiftView;

    protected View mContentView;
    private OnChatPlusItemClickListener onChatPlusItemClickListener;

    /**
     * 聊天layout的点击事件监听器
     */
    public void setOnChatPopupItemClickListener(
            OnChatPlusItemClickListener onChatPlusItemClick) {
        // Only one listener is held, and a later call replaces it; while it is null, taps on the
        // items are ignored.
        this.onChatPlusItemClickListener = onChatPlusItemClick;
    }

    public ChatPlusPopupWindow(Context context,
                               int popupWidth, int popupHeight) {
        // Inflating without a parent skips the root's layout params, so the popup's size comes
        // only from popupWidth and popupHeight.
        this(LayoutInflater.from(context).inflate(R.layout.chat_plus_view, null),
                popupWidth, popupHeight);
        setAnimationStyle(R.style.Popup_Animation_Enter_Exit_Rebound);
    }

    public ChatPlusPopupWindow(View contentView, int popupWidth, int popupHeight) {
        super(contentView, popupWidth, popupHeight, true);
        // This must be assigned before initWidget runs, because findViewById below searches this
        // view.
        mContentView = contentView;
        // A non-null background together with setOutsideTouchable(true) lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        initWidget();
        setupWidget();
    }

    private void initWidget() {
        mPlusView = (LinearLayout) findViewById(R.id.chat_plus_layout_bar);
        mPictureView = (TextView) findViewById(R.id.chat_plus_picture);
        mCameraView = (TextView) findViewById(R.id.chat_plus_camera);
        mSendGiftView = (TextView) findViewById(R.id.chat_plus_send_gift);
        mRequestGiftView = (TextView) findViewById(R.id.chat_plus_request_gift);
    }

    private void setupWidget() {
        mPictureView.setOnClickListener(this);
        mCameraView.setOnClickListener(this);
        mSendGiftView.setOnClickListener(this);
        mRequestGiftView.setOnClickListener(this);
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and any id other than the four wired in setupWidget does
        // nothing.
        switch (v.getId()) {
            case R.id.chat_plus_picture:
                if (onChatPlusItemClickListener != null) {
                    onChatPlusItemClickListener.onItemPictureClick();
                }
                break;
            case R.id.chat_plus_camera:
                if (onChatPlusItemClickListener != null) {
                    onChatPlusItemClickListener.onItemCameraClick();
                }
                break;
            case R.id.chat_plus_send_gift:
                if (onChatPlusItemClickListener != null) {
                    onChatPlusItemClickListener.onItemSendGiftClick();
                }
                break;
            case R.id.chat_plus_request_gift:
                if (onChatPlusItemClickListener != null) {
                    onChatPlusItemClickListener.onItemRequestGiftClick();
                }
                break;
        }
    }


    public void showViewTopCenter(View parent) {
        // The popup is placed at the bottom-left of the parent's window, and the y offset lifts it
        // above the bottom edge by the parent's height.
        showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, 0, parent.getHeight());
    }

    public void hide () {
        dismiss();
    }

    /**
     * 聊天layout item接口
     */
    public interface OnChatPlusItemClickListener {
        void onItemPictureClick();
        void onItemCameraClick();
        void onItemSendGiftClick();
        void onItemRequestGiftClick();
    }
}
