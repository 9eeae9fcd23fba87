/*
 * Previews an image from a path extra and applies one of several ImageUtils filters to it on a
 * background thread, showing a progress dialog until the result is drawn. mBitmapBig keeps the
 * decoded original and every filter starts from it, while BitmapBig holds the result on screen;
 * flag records the id of the last applied button so the same filter is not worked out twice in a
 * row. The worker thread writes BitmapBig and flag, then messages the Handler made in onCreate,
 * which draws BitmapBig and closes the dialog on the main thread. onDestroy recycles both bitmaps.
 */
package com.cyridex.yewen.activity.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BeautifyImageActivity extends BaseFragmentActivity implements View.OnClickListener {
    Button yuantu, huaijiu, heibai, dengguang, lianhuan, yuhua, ruihua, youhua,
            wancheng;
    /**
     * This holds either a filtered result or the same object as mBitmapBig, which is the case
     * before any filter and after the original button.
     */
    private Bitmap BitmapBig = null;
    ProgressDialog progressDialog = null;
    /**
     * This holds the view id of the last applied filter, and since 0 matches no button, the first
     * click always runs.
     */
    int flag = 0;
    ImageView bigimage = null;
    Handler handler;
    private Bitmap mBitmapBig;
    String path;
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    public static final int RESULT_RECORD = 1;
    public static int TYPE_IMAGE = 1, TYPE_HEAD = 2;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beautify);
        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        type=intent.getIntExtra("type",0);
        initWidget();
        setupWidget();
        // The Handler is created here on the main thread, so handleMessage runs there and can
        // touch the ImageView and the dialog.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // This draws whatever BitmapBig the worker left; the message's what value is not
                // read.
                bigimage.setImageBitmap(BitmapBig);
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void initWidget() {
        wancheng = (Button) findViewById(R.id.wancheng);
        bigimage = (ImageView) findViewById(R.id.image);
        yuantu = (Button) findViewById(R.id.yuantu);
        huaijiu = (Button) findViewById(R.id.huaijiu);
        heibai = (Button) findViewById(R.id.heibai);
        dengguang = (Button) findViewById(R.id.dengguang);
        lianhuan = (Button) findViewById(R.id.lianhuanhua);
        yuhua = (Button) findViewById(R.id.yuhua);
        ruihua = (Button) findViewById(R.id.ruihua);
        youhua = (Button) findViewById(R.id.youhua);

    }

    @Override
    public void setupWidget() {
        // Opens RecordActivity without passing the image, and because this screen does not finish,
        // back returns here.
        wancheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BeautifyImageActivity.this, RecordActivity.class);
                startActivity(intent);

            }
        });

        yuantu.setOnClickListener(this);
        huaijiu.setOnClickListener(this);
        heibai.setOnClickListener(this);
        dengguang.setOnClickListener(this);
        lianhuan.setOnClickListener(this);
        yuhua.setOnClickListener(this);
        ruihua.setOnClickListener(this);
        youhua.setOnClickListener(this);
        // The image is decoded once with bounds 320 and 540, and every filter is applied to this
        // bitmap rather than to the last result, so filters never stack.
        mBitmapBig = ImageUtils.decodeFile(path, 320, 540);
        BitmapBig = mBitmapBig;
        bigimage.setImageBitmap(mBitmapBig);
    }

    @Override
    public void onClick(final View v) {
        // Apply the chosen filter off the UI thread, unless it is already applied
        if (flag != v.getId()) {
            progressDialog = ProgressDialog.show(this, "请稍后", "正在处理中...");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The switch runs on the worker thread, and each case sets flag only after
                    // BitmapBig has been assigned.
                    switch (v.getId()) {
                        case R.id.yuantu:
                            BitmapBig = mBitmapBig;
                            flag = R.id.yuantu;
                            break;
                        case R.id.huaijiu:
                            BitmapBig = ImageUtils.changeToOld(mBitmapBig);
                            flag = R.id.huaijiu;
                            break;
                        case R.id.heibai:
                            BitmapBig = ImageUtils.toGrayscale(mBitmapBig);
                            flag = R.id.heibai;
                            break;
                        case R.id.dengguang:
                            BitmapBig = ImageUtils.changeToLight(mBitmapBig);
                            flag = R.id.dengguang;
                            break;
                        case R.id.lianhuanhua:
                            BitmapBig = ImageUtils.lianhuanhua(mBitmapBig);
                            flag = R.id.lianhuanhua;
                            break;
                        case R.id.yuhua:
                            BitmapBig = ImageUtils.yuhua(mBitmapBig);
                            flag = R.id.yuhua;
                            break;
                        case R.id.ruihua:
                            BitmapBig = ImageUtils.changeToSharpen(mBitmapBig);
                            flag = R.id.ruihua;
                            break;
                        case R.id.youhua:
                            BitmapBig = ImageUtils.toYouHua(mBitmapBig);
                            flag = R.id.youhua;
                            break;
                        default:
                            // An unknown id shows the original and leaves flag unchanged.
                            BitmapBig = mBitmapBig;
                            break;

                    }


                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Saves colorImage as a JPEG at quality 80 under ImageName inside directory url, replacing the
     * file's contents if it already exists.
     */
    public void storeImageToSDCARD(Bitmap colorImage, String ImageName,
                                   String url) {

        File file = new File(url);
        // mkdir creates only the last directory level, so the parent of url must already exist.
        if (!file.exists()) {
            file.mkdir();
        }

        File imagefile = new File(file, ImageName);
        if (!imagefile.exists()) {
            try {
                imagefile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagefile);
            colorImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When BitmapBig is the same object as mBitmapBig, it is recycled here and the isRecycled
        // check below skips it.
        if (!mBitmapBig.isRecycled()) {

            mBitmapBig.recycle();
            System.gc();

        }
        if (!BitmapBig.isRecycled()) {

            BitmapBig.recycle();
            System.gc();

        }
    }
}
