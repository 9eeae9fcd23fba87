/*
 * Shows a stack of up to three user cards fetched from the server and lets the user fling them
 * away: a right fling sends an addattention request for the top user, and a left fling sends
 * nothing. getAngle loads one page of users into angles, and initView deals the first cards into
 * the FrameLayout ff, with aViews kept in the same back-to-front order. Each fling slides the
 * touched card out and decrements count. After 500 ms it chains secondToFirst, runnable,
 * thirdToSecond, runnable2 and newView, which move the remaining cards forward and rebuild the
 * stack with the next user at the back. The counters count, index and size are shared by these
 * steps; index and size are reset by the again button, which becomes clickable once the last card
 * is flung.
 */
package com.cyridex.yewen.activity.registe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.StackPagerAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.SaveHelpUtil;
import com.cyridex.yewen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity is the click listener for the again button and the touch listener for every card it
 * places in ff; the pager callbacks it implements are empty.
 */
public class DeleteOrLikeActivity extends BaseFragmentActivity implements OnClickListener, OnPageChangeListener,
        OnTouchListener {
    /**
     * Used both as the log tag and as the preference key that records that the help dialog was
     * dismissed.
     */
    private static String TAG = "DeleteOrLikeActivity";

    /**
     * pageindex is never changed in this file, so each request asks for page 1 and a retry reloads
     * that same page.
     */
    private  int pageindex = 1;

    /**
     * Number of users asked for in each request.
     */
    private int pagecount = 15;

    /**
     * Current account's user id, sent with every addattention request.
     */
    private  String fanid;

    private LinearLayout content;
    private ProgressBar m_progressBar;

    /**
     * button0, button1 and button2 are the front, middle and back cards built by initView; newbtn
     * is the back card built by newView.
     */
    private LinearLayout button0, button1, button2,newbtn;
    public LayoutInflater inflater;
    private Button again;

    private TextView empty;

    public RelativeLayout layout;
    /**
     * The card that last received a touch; onFling slides this view out.
     */
    private View currentView;

    /**
     * Container for the card stack; children added later are drawn on top, so the front card is
     * added last.
     */
    FrameLayout ff;

    StackPagerAdapter pager_adapter;
    /**
     * Users loaded from the server, in the order their cards are dealt; cleared only by the again
     * button before a reload.
     */
    List<UserInfo> angles = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or the framework
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏系统默认的标题栏
        setContentView(R.layout.activity_delete_or_like);
        // initWidget must run first, because setupWidget starts the request whose callback uses
        // angles, ff and the progress bar created there.
        initWidget();
        setupWidget();
    }

    @Override
    public void initWidget() {
        again=(Button) findViewById(R.id.again);
        angles = new ArrayList<>();
        empty=(TextView) findViewById(R.id.empty);
        empty.setVisibility(View.GONE);
        fanid = AccountManager.getAccountManager().getUserId();
        inflater = LayoutInflater.from(this);
        aViews = new ArrayList<View>();
        ff = (FrameLayout)findViewById(R.id.ff);
        m_progressBar = (ProgressBar) findViewById(R.id.progressbar);
        content = (LinearLayout) findViewById(R.id.content);
        // Touch events from every card are forwarded to this detector by onTouch.
        mGesture = new GestureDetector(this, new GestureListener());
        showHelpAlert();
    }

    /**
     * Shows the full-screen help only while no value is stored under the TAG preference key.
     */
    private void showHelpAlert() {

        if (StringUtils.isEmpty(PreferencesUtils.getString(this, TAG))) {


            final Dialog  alert;
            alert = new AlertDialog.Builder(this).create();
            alert.show();
            // Size and content are set after show(), so the help layout replaces the dialog's
            // default content instead of being replaced by it.
            alert.getWindow().setLayout(mScreenWidth, mScreenHeight);
            alert.getWindow().setContentView(
                    R.layout.alert_help);

            RelativeLayout help_rl1=(RelativeLayout) alert.getWindow().findViewById(R.id.help_rl1);
            help_rl1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Storing any non-empty value marks the help as seen, so later launches skip
                    // the dialog.
                    PreferencesUtils.putString(DeleteOrLikeActivity.this, TAG, TAG);
                    alert.dismiss();
                    m_progressBar.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Builds one to three cards from angles, starting at position index, and each card takes the
     * next position. With five users and index 0, users 0, 1 and 2 become the front, middle and
     * back cards, and index ends at 3.
     */
    private void initView() {
        int one = index++;
        if (!angles.isEmpty() && angles.size() > 0) {
            button0 = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
            TextView name = (TextView) button0.findViewById(R.id.name);
            name.setText(angles.get(one).getUsername());
            ImageView imageView = (ImageView) button0.findViewById(R.id.imageView);
            imageView.setContentDescription(angles.get(one).getAvatarsurl());
            displayimage(imageView, angles.get(one).getAvatarsurl());
            // Each step back, a card is 40 px narrower and shifted 20 px right and 10 px down. On
            // a 720 px wide screen the front card is 620 by 520, the middle one 580 wide and the
            // back one 540 wide.
            button0.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth - 100, mScreenWidth - 200));
            button0.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)button0.getLayoutParams();
            layoutParams.setMargins(20,70,0,0);
            button0.setLayoutParams(layoutParams);

            // Setting a click listener makes the card clickable, so its own touch handling can
            // claim the press when the gesture detector does not, and the rest of a swipe keeps
            // reaching onTouch.
            button0.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                }
            });
            // Touches go to onTouch, which records this card as currentView before the fling is
            // detected.
            button0.setOnTouchListener(this);
        }
        // The middle card needs a second user and the back card a third.
        if (!angles.isEmpty() && angles.size() > 1) {
            int two = index++;
            button1 = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
            TextView name = (TextView) button1.findViewById(R.id.name);
            name.setText(angles.get(two).getUsername());
            ImageView imageView = (ImageView) button1.findViewById(R.id.imageView);
            imageView.setContentDescription(angles.get(two).getAvatarsurl());
            displayimage(imageView, angles.get(two).getAvatarsurl());
            displayimage(imageView, "");
            button1.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth - 140, mScreenWidth - 200));
            button1.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)button1.getLayoutParams();
            layoutParams.setMargins(40,80,0,0);
            button1.setLayoutParams(layoutParams);

            button1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {

                }
            });
            button1.setOnTouchListener(this);
        }
        if (!angles.isEmpty() && angles.size() > 2) {
            int three = index++;
            button2 = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
            TextView name = (TextView) button2.findViewById(R.id.name);
            name.setText(angles.get(three).getUsername());
            ImageView imageView = (ImageView) button2.findViewById(R.id.imageView);
            imageView.setContentDescription(angles.get(three).getAvatarsurl());
            displayimage(imageView, "");
            button2.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth - 180, mScreenWidth - 200));
            button2.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)button2.getLayoutParams();
            layoutParams.setMargins(60,90,0,0);
            button2.setLayoutParams(layoutParams);

            button2.setOnTouchListener(this);
        }

        // Cards are added back to front so button0 is drawn on top; aViews keeps the same order,
        // so its last element is the top card, which secondToFirst relies on.
        ff.removeAllViews();
        if (!angles.isEmpty() && angles.size() > 2) {
            ff.addView(button2);
            ff.addView(button1);
            ff.addView(button0);
            aViews.add(button2);
            aViews.add(button1);
            aViews.add(button0);
        } else if (!angles.isEmpty() && angles.size() > 1) {
            ff.addView(button1);
            ff.addView(button0);
            aViews.add(button1);
            aViews.add(button0);
        } else if (!angles.isEmpty() && angles.size() > 0) {
            ff.addView(button0);
            aViews.add(button0);
        }

    }

    @Override
    public void setupWidget() {
        // The again button starts disabled and grey; onFling enables it when the last card is
        // flung away.
        again.setOnClickListener(this);
        again.setText("再来一波");
        again.setClickable(false);
        again.setBackgroundResource(R.drawable.sign_in_btn_already);

        ((TextView) findViewById(R.id.title)).setText("偶遇");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Loads the first page; the callback fills angles, sets count and deals the stack.
        getAngle(pageindex,pagecount);
    }

    /**
     * Only the again button uses this listener. It empties the stack and resets index and size so
     * the next list is dealt from position 0; count is set again by the request callback.
     */
    @Override
    public void onClick(View v) {
        index=0;
        size=0;
        angles.clear();
        ff.removeAllViews();
        again.setClickable(false);
        again.setBackgroundResource(R.drawable.sign_in_btn_already);
        String encounterDms =SaveHelpUtil.getEncounterDms(this);
        // A null value or "1" from SaveHelpUtil allows another request; any other value shows the
        // empty text instead.
        if(encounterDms!=null&&!"1".equals(encounterDms)){
            m_progressBar.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }else{
            getAngle(pageindex,pagecount);
        }
    }


    /**
     * The parameters shadow the fields of the same name; both calls in this file pass those
     * fields, that is page 1 with 15 users.
     */
    private void getAngle(int pageindex, int pagecount){
        m_progressBar.setVisibility(View.VISIBLE);
        HttpUtils.post("http://app-server.example/app/service/android3", "usergetAngel", new ApiParams().with("pageindex", String.valueOf(pageindex)).with("pagecount", String.valueOf(pagecount)).with("sex", "男"),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        LogUtils.d("服务器返回的数据：" +StringUtils.bytes2String(responseBody));
                        m_progressBar.setVisibility(View.GONE);
                        // The progress bar hides and the content area shows on both success and
                        // failure.
                        content.setVisibility(View.VISIBLE);
                        int msgCode = EntityUtils.getResCode(responseBody);
                        if (msgCode == ResponseInfo.CODE_SUCESS) {
                            List<UserInfo> angle = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>() {
                            }.getType());

                            // addAll appends to whatever angles holds; the again button clears the
                            // list first, so a retry does not add a second copy of the same page.
                            angles.addAll(angle);
                            if(angles.isEmpty()){
                                empty.setVisibility(View.VISIBLE);
                            }else{
                                empty.setVisibility(View.GONE);
                                // count is the number of cards left to fling; it starts at the
                                // full list size and drops by one on each fling before the last.
                                count=angles.size();
                                initView();
                            }
                        } else {
                            // A non-success code only shows the server's message, and no cards are
                            // built.
                            UiHelper.show( EntityUtils.getMsg(responseBody));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        m_progressBar.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        EntityUtils.exceptionCatch(error);
                    }
                });
    }

    /**
     * Sends one addattention request for the given pair. Success is silent; only a non-success
     * code or a failed request is reported.
     */
    private void addAttention(String fanid, String  attentionid){
        HttpUtils.post("http://app-server.example/app/service/android3", "addattention", new ApiParams().with("fanid", fanid).with("attentionid", attentionid),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        int msgCode = EntityUtils.getResCode(responseBody);
                        if (msgCode != ResponseInfo.CODE_SUCESS) {
                            UiHelper.show(EntityUtils.getMsg(responseBody));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        EntityUtils.exceptionCatch(error);
                    }
                });
    }

    /**
     * An empty URL shows the default header image directly, without going through the image
     * loader.
     */
    private void displayimage(final ImageView imageView, String url) {

        if (StringUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.default_header);
        } else {
            // Images are cached in memory and on disk and decoded at a power-of-two subsample as
            // RGB_565, which takes 2 bytes per pixel instead of 4.
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_header)
                    .showImageForEmptyUri(R.drawable.default_header).showImageOnFail(R.drawable.default_header)
                    .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Config.RGB_565).build();

            imageLoader.displayImage(url.trim(), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The listener sets the bitmap itself and switches to CENTER, which shows the
                    // image centred at its own size without scaling it.
                    imageView.setImageBitmap(loadedImage);
                    imageView.setScaleType(ScaleType.CENTER);
                }
            });
        }
    }

    /**
     * The pager callbacks do nothing.
     */
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

    }

    GestureDetector mGesture = null;
    /**
     * Direction codes passed from onScroll to doResult, which only logs them.
     */
    final int RIGHT = 0;
    final int LEFT = 1;
    /**
     * Cards currently in ff, in the same back-to-front order as the container's children.
     */
    private ArrayList<View> aViews = null;
    /**
     * Position in angles of the current front card between swipes; runnable and runnable2 together
     * advance it by one per swipe.
     */
    private int size=0;

    /**
     * Only onFling changes state; the other callbacks log and return the default result.
     */
    class GestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogUtils.i("onDoubleTap");
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            LogUtils.i("onDown");
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            System.out.println("onFling");
            // A fling counts as left when it travels more than 100 px leftward faster than 200
            // px/s horizontally. From x 600 to x 450 at -900 px/s, 150 > 100 and 900 > 200, so it
            // goes left.
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200) {
                LogUtils.i("左滑动");
                // With count at 1 the flung card is the last one. The stack is emptied, and the
                // again button turns red and becomes clickable.
                if(count==1){
                    again.setBackgroundResource(R.color.textRed);
                    again.setClickable(true);
                    ff.removeAllViews();
                    aViews.clear();
                }else{
                    // A left fling sends no request; the card slides out by its own width over 500
                    // ms.
                    translateAnimation_Left.setDuration(500);
                    currentView.startAnimation(translateAnimation_Left);
                    // secondToFirst runs after the 500 ms slide ends, but count drops at once, so
                    // by then it and the runnables see the remaining count.
                    Handler handler=new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            secondToFirst();
                        }
                    }, 500);
                    count--;
                }

            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200) {
                // Mirrors the left branch but also sends addattention for the top user before the
                // card leaves.
                LogUtils.i("Fling right"+count);
                    // attentionid stays empty when no cards remain. With 15 users and count at 13,
                    // the top card is angles.get(2).
                    String attentionid="";
                    if(count > 0){
                        // the top card shows the user at angles.size() - count
                        attentionid =angles.get(angles.size()-count).getUserid();
                    }
                    // The last card also sends its request, then the stack closes as in the left
                    // branch.
                    if(count==1){
                        addAttention(fanid,attentionid);

                        again.setBackgroundResource(R.color.textRed);
                        again.setClickable(true);
                        ff.removeAllViews();
                        aViews.clear();
                    }else{
                        addAttention(fanid,attentionid);
                        translateAnimation_Right.setDuration(500);
                        currentView.startAnimation(translateAnimation_Right);
                        Handler handler=new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                secondToFirst();
                            }
                        }, 500);
                        count--;
                    }

            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            LogUtils.i("onLongPress");
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolling only logs its direction; returning true marks the event as handled.
            float x = e2.getX() - e1.getX();
            if (x > 0) {
                doResult(RIGHT);
            } else if (x < 0) {
                doResult(LEFT);
            }
            return true;
        }

        private void doResult(int action) {
            switch (action) {
                case RIGHT:
                    LogUtils.i("go right");
                    break;
                case LEFT:
                    LogUtils.i("go left");
                    break;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtils.i("onSingleTapUp");
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Records the touched card so onFling knows which view to animate, then lets the gesture
     * detector produce the result.
     */
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        currentView = arg0;
        return mGesture.onTouchEvent(event);
    }

    /**
     * RELATIVE_TO_SELF with -1.0 moves the card left by its full width, and the right animation
     * moves it the same distance the other way. Both instances are reused for every fling.
     */
    Animation translateAnimation_Left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    Animation translateAnimation_Right = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);


    /**
     * Queued by secondToFirst. It builds btn2To1, a fresh front-size card for the user who has
     * moved to the front, then starts thirdToSecond.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs only if a user follows size: with five users, size 3 builds user 4, and size 4
            // builds nothing.
            if(size < angles.size() - 1) {
                UserInfo myname = angles.get(++size);
                btn2To1 = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
                TextView name = (TextView) btn2To1.findViewById(R.id.name);
                name.setText(myname.getUsername());
                ImageView imageView = (ImageView) btn2To1.findViewById(R.id.imageView);
                imageView.setContentDescription(myname.getAvatarsurl());
                displayimage(imageView, myname.getAvatarsurl());
                btn2To1.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth - 100, mScreenWidth - 200));
                btn2To1.setGravity(Gravity.CENTER_HORIZONTAL);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btn2To1.getLayoutParams();
                layoutParams.setMargins(20, 70, 0, 0);
                btn2To1.setLayoutParams(layoutParams);

                btn2To1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                });
                thirdToSecond();
            }
        }
    };

    /**
     * These float arguments are pixel deltas, so the animation lifts a card by 10 px;
     * secondToFirst and thirdToSecond share this one instance.
     */
    TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f,0.0f, -10.0f);
        /**
         * Cards not yet flung away.
         */
        private int  count= 0;
        /**
         * Next position in angles to deal onto the back of the stack; initView takes up to three
         * and newView one per swipe.
         */
        private int  index= 0;
    ScaleAnimation animation =null;

    /**
     * Builds btn3To2, a middle-size card for the user after the new front, then rebuilds the stack
     * through newView. The ++size here and the size-- after it cancel out: with size 0, runnable
     * makes it 1, this makes it 2 and then 1 again.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            if(size < angles.size() - 1) {
                UserInfo myname = angles.get(++size);
                btn3To2 = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
                TextView name = (TextView) btn3To2.findViewById(R.id.name);
                name.setText(myname.getUsername());
                ImageView imageView = (ImageView) btn3To2.findViewById(R.id.imageView);
                imageView.setContentDescription(myname.getAvatarsurl());
                displayimage(imageView, myname.getAvatarsurl());
                btn3To2.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth - 140, mScreenWidth - 200));
                btn3To2.setGravity(Gravity.CENTER_HORIZONTAL);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btn3To2.getLayoutParams();
                layoutParams.setMargins(40, 80, 0, 0);
                btn3To2.setLayoutParams(layoutParams);

                newView();
                size--;
            } else{
                newView();
            }
        }
    };

    /**
     * After secondToFirst has removed the top card, the card second from the end of aViews is the
     * one moving into the middle slot. This animates it up 10 px while widening it to middle-card
     * width, then schedules runnable2.
     */
    private void thirdToSecond() {
        Handler handler=new Handler();
        AnimationSet set = new AnimationSet(true);
        // The X scale takes back-card width to middle-card width. On a 720 px screen that is 580 /
        // 540, about 1.074, pivoting on the centre so the card grows evenly on both sides.
        ScaleAnimation an = new ScaleAnimation(1.0f, (float)(mScreenWidth-140)/(mScreenWidth-180), 1.0f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        an.setDuration(700);// 设置动画持续时间
        an.setFillAfter(true);
        translateAnimation.setDuration(700);// 设置动画持续时间
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        set.addAnimation(translateAnimation);
        set.addAnimation(an);
        // With fewer than two cards left, no card is animated.
        if (aViews.size() >=2) {
            aViews.get(aViews.size() - 2).setAnimation(set);
        }
        set.startNow();
        // runnable2 runs 500 ms later, and newView then replaces the animated views with newly
        // built ones.
        handler.postDelayed(runnable2, 500);
        }

    /**
     * Rebuilds ff with the new front and middle cards, plus a new back card while more than two
     * cards remain and a user is left at index. With five users, count is 4 and index 3 after the
     * first swipe, so user 3 becomes the back card. At count 2 only the front and middle are
     * added, and at count 1 only the front.
     */
    private void newView(){
        int newindex = index++;
        if(count >2 &&  newindex < angles.size()){
            newbtn = (LinearLayout) inflater.inflate(R.layout.delete_or_like_list_item, null);
            newbtn.setVisibility(View.INVISIBLE);
            TextView name = (TextView) newbtn.findViewById(R.id.name);
            name.setText(angles.get(newindex).getUsername());
            ImageView imageView = (ImageView) newbtn.findViewById(R.id.imageView);
            imageView.setContentDescription(String.valueOf(angles.get(newindex).getAvatarsurl()));
            displayimage(imageView, angles.get(newindex).getAvatarsurl());
            newbtn.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth - 180, mScreenWidth - 200));
            newbtn.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)newbtn.getLayoutParams();
            layoutParams.setMargins(60, 90, 0, 0);
            newbtn.setLayoutParams(layoutParams);
            // Every card placed in ff gets the touch listener, so a swipe on any of them reaches
            // onTouch.
            newbtn.setOnTouchListener(this);
            btn2To1.setOnTouchListener(this);
            btn3To2.setOnTouchListener(this);
            // Children are re-added back to front, and aViews is refilled in the same order so the
            // top card stays last.
            ff.removeAllViews();
            btn2To1.setVisibility(View.VISIBLE);
            btn3To2.setVisibility(View.VISIBLE);
            newbtn.setVisibility(View.VISIBLE);
            ff.addView(newbtn);
            ff.addView(btn3To2);
            ff.addView(btn2To1);
            aViews.clear();
            aViews.add(newbtn);
            aViews.add(btn3To2);
            aViews.add(btn2To1);
        }else if(count > 1){
            ff.removeAllViews();
            btn2To1.setVisibility(View.VISIBLE);
            btn3To2.setVisibility(View.VISIBLE);
            btn2To1.setOnTouchListener(this);
            btn3To2.setOnTouchListener(this);
            ff.addView(btn3To2);
            ff.addView(btn2To1);
            aViews.clear();
            aViews.add(btn3To2);
            aViews.add(btn2To1);
        }else if( count > 0){
            ff.removeAllViews();
            btn2To1.setVisibility(View.VISIBLE);
            btn2To1.setOnTouchListener(this);
            ff.addView(btn2To1);
            aViews.clear();
            aViews.add(btn2To1);
        }
    }


    private LinearLayout btn2To1;
    private LinearLayout btn3To2;
    /**
     * Runs 500 ms after a fling. It hides the flung card, drops it from aViews and animates the
     * new top card to front width, while runnable builds the replacement views.
     */
    private void secondToFirst() {
        Handler handler=new Handler();
        if (count > 0) {
            // A zero delay still queues runnable behind this method, so the flung card is removed
            // from aViews before thirdToSecond indexes into it.
            handler.postDelayed(runnable, 0);
            AnimationSet set = new AnimationSet(true);
            aViews.get(aViews.size() - 1).setVisibility(View.GONE);
            aViews.remove(aViews.size() - 1);
            // On a 720 px screen the scale is 620 / 580, about 1.069, widening the former middle
            // card to front width.
            ScaleAnimation an = new ScaleAnimation(1.0f, (float)(mScreenWidth-100)/(mScreenWidth-140), 1.0f, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            an.setDuration(500);// 设置动画持续时间
            an.setFillAfter(true);
            set.addAnimation(translateAnimation);
            set.addAnimation(an);
            aViews.get(aViews.size() - 1).setAnimation(set);
            set.startNow();
        }else{
            // With no cards counted, runnable is still queued; its own check on size decides
            // whether anything is built.
            handler.postDelayed(runnable, 0);
        }
    }
}
