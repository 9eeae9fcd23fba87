/*
 * Press-and-hold voice recording with playback of the recorded clip. Pressing kaishi starts
 * SoundRecorder, and releasing it stops recording and shows the duration. Tapping zanting plays
 * SoundRecorder.audioFile through one MediaPlayer, bofang stops playback, and delete removes the
 * file. Which views are visible encodes the state. kaishi shown means ready to record. shanchu
 * plus frame_zanting means a clip is recorded. bofang shown means it is playing. The player is
 * created in setupWidget, reused through reset, and released in onDestroy.
 */
package com.cyridex.yewen.activity.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.utils.SoundRecorder;

public class RecordActivity extends BaseFragmentActivity implements View.OnClickListener {

    //时间
    TextView time;
    TextView sound_time;
    int height;
    int width;
    TextView dialog_time;
    Dialog dialog;

    ImageView shanchu;
    ImageView zanting;
    ImageView bofang;
    ImageButton kaishi;//按下录音按钮
    ImageView image;

    LinearLayout l_delete;//长按录音提示
    FrameLayout frame_zanting;//暂停、播放按钮

    TextView luyin_time;//录音计时

    Handler handler;

    /**
     * Single player for the activity's lifetime. It is created in setupWidget and released in
     * onDestroy.
     */
    private MediaPlayer mMediaPlayer = null;

    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        initWidget();
        setupWidget();

    }

    @Override
    public void initWidget() {
        luyin_time = (TextView) findViewById(R.id.luyin);
        l_delete = (LinearLayout) findViewById(R.id.l_delete);
        frame_zanting = (FrameLayout) findViewById(R.id.f_zanting);
        shanchu = (ImageView) findViewById(R.id.delete);
        sound_time = (TextView) findViewById(R.id.sound_time);
        time = (TextView) findViewById(R.id.time);
        image = (ImageView) findViewById(R.id.image);
        kaishi = (ImageButton) findViewById(R.id.kaishi);

        zanting = (ImageView) findViewById(R.id.zanting);
        bofang = (ImageView) findViewById(R.id.bofang);

    }

    @Override
    public void setupWidget() {
        // A touch listener is used instead of a click listener because recording starts on press
        // and stops on release.
        kaishi.setOnTouchListener(tlistener);
        bofang.setOnClickListener(this);
        zanting.setOnClickListener(this);
        l_delete.setOnClickListener(this);
        shanchu.setOnClickListener(this);

        time.setText("按住录音");
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        height = metric.heightPixels;


        mMediaPlayer = new MediaPlayer();
        // When playback ends, the view returns to the recorded state, the same set of views that a
        // bofang tap restores.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                shanchu.setVisibility(View.VISIBLE);
                frame_zanting.setVisibility(View.VISIBLE);
                bofang.setVisibility(View.GONE);
                kaishi.setVisibility(View.GONE);
                time.setText("点击播放");


            }

        });

    }

    /**
     * reset() first lets the same player be reused after an earlier playback or stop. prepare() is
     * synchronous. Any failure from the data source or prepare is thrown to the caller.
     */
    public void PlayMusic(Context mContext, String path, boolean looping) throws Exception {


        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepare();
        mMediaPlayer.setLooping(looping);

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer.setVolume(am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        mMediaPlayer.start();


    }


    /**
     * Handles only kaishi. It returns true for every event so the view consumes the gesture and
     * keeps getting the release after the press.
     */
    private View.OnTouchListener tlistener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()) {
                case R.id.kaishi:


                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        try {

                            // The recording-state views are shown before the recorder starts. If
                            // startRecorder throws, the exception is only printed and the UI stays
                            // in that state.
                            shanchu.setVisibility(View.INVISIBLE);
                            bofang.setVisibility(View.GONE);
                            frame_zanting.setVisibility(View.GONE);
                            luyin_time.setVisibility(View.VISIBLE);
                            time.setText("松开停止录音");

                            SoundRecorder.getInstance().startRecorder(luyin_time);
                            Log.i("qqqq", "ssssss" + event.getAction());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Log.i("qqqq", "wwwwww" + event.getAction());

                        luyin_time.setVisibility(View.GONE);
                        kaishi.setVisibility(View.GONE);
                        bofang.setVisibility(View.GONE);
                        frame_zanting.setVisibility(View.VISIBLE);
                        shanchu.setVisibility(View.VISIBLE);

                        // The duration is read before stopRecorder is called and shown with a
                        // trailing quote mark. For example, a value of 5 shows as 5".
                        sound_time.setText(SoundRecorder.getmTime() + "\"");

                        time.setText("点击播放");

                        SoundRecorder.getInstance().stopRecorder();

                    }
                    break;
                default:
                    break;

            }
            return true;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                // The file is deleted only when checkFile reports it. The view is reset to the
                // record state either way.
                boolean is = SoundRecorder.getInstance().checkFile();
                if (is) {
                    SoundRecorder.getInstance().delFile();
                }

                shanchu.setVisibility(View.INVISIBLE);
                frame_zanting.setVisibility(View.GONE);
                bofang.setVisibility(View.GONE);
                kaishi.setVisibility(View.VISIBLE);
                time.setText("按住录音");

                break;
            case R.id.zanting:
                // Hides the other controls and shows bofang, which becomes the stop control while
                // playback runs.
                shanchu.setVisibility(View.INVISIBLE);
                frame_zanting.setVisibility(View.GONE);
                kaishi.setVisibility(View.GONE);
                bofang.setVisibility(View.VISIBLE);
                time.setText("");

                try {
                    // 播放录音
                    PlayMusic(this, SoundRecorder.audioFile, false);

                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case R.id.bofang:
                // stop() leaves the player stopped. The next PlayMusic call resets it before
                // setting a new source.
                mMediaPlayer.stop();
                shanchu.setVisibility(View.VISIBLE);
                bofang.setVisibility(View.GONE);
                kaishi.setVisibility(View.GONE);
                frame_zanting.setVisibility(View.VISIBLE);
                time.setText("点击播放");

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources, so mMediaPlayer must not be used after this.
        mMediaPlayer.release();
    }
}
