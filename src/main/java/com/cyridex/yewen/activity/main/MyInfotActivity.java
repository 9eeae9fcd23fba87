/*
 * Lets the user pick a picture in another screen, then uploads it to a fixed album on the server.
 * A button tap starts UploadeImageActivity for request code 4. The activity passes the user id
 * along. When that screen returns anything other than RESULT_CANCELED, onActivityResult calls
 * uploadImage. uploadImage posts a multipart request with the user's jpg and, if a cached clip
 * exists, an audio part. Both success and failure responses are only logged.
 */
package com.cyridex.yewen.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.activity.utils.UploadeImageActivity;
import com.cyridex.yewen.common.Common;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.BaseUserInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

/**
 * Lets the user pick an image through UploadeImageActivity and, when that screen returns a result,
 * uploads the picked picture to the signed-in user's album. A cached audio clip is added to the
 * upload when one exists.
 */
public class MyInfotActivity extends BaseFragmentActivity {
    /**
     * Serves as the request code, both when the picker is started and when onActivityResult
     * matches the result.
     */
    public static final int RESULT_CODE = 4;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Read once when the activity instance is built. The intent extra and both upload requests use
     * this same value, so a later change of signed-in user is not seen here.
     */
    private String userid = AccountManager.getAccountManager().getUserId();
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final String IMAGE_FILE_NAME = ".jpg";
    Button button;

    private String[] items = new String[]{"选择本地图片", "拍照"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // initWidget must run first because setupWidget dereferences the button it looks up.
        initWidget();
        setupWidget();
    }

    @Override
    public void initWidget() {
        button = (Button) findViewById(R.id.button);
    }

    @Override
    public void setupWidget() {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyInfotActivity.this, UploadeImageActivity.class);
                // The picker gets the user id as the "userid" extra.
                intent.putExtra("userid", userid);
                startActivityForResult(intent, RESULT_CODE);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("msgcode" + resultCode + "jinruonActivityResult0");
        // Any non-cancel result code starts the upload, including custom codes set by the picker.
        // The request code must still be 4.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case RESULT_CODE:
                    LogUtils.i("msgcodejinruonActivityResult");
                    uploadImage();
                    break;
            }
        }

    }

    /**
     * The picked file, named after the user, is always sent as "pic". The two branches differ only in
     * whether an "audio" part is attached and in the list type the success response is parsed
     * into.
     */
    protected void uploadImage() {
        LogUtils.i("jinru");
        // The picture is expected at the external storage root, named after the user. For example,
        // userid 42 gives <storage>/42.jpg. Nothing checks that the file exists before it is
        // attached.
        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + userid + ".jpg");
        // Whether this cached clip exists decides which of the two requests is sent.
        File audio = new File(Common.CachePath + "mysound.ogg");
        if (!audio.exists()) {
            HttpUtils.post("http://api-host.example/yewen4s/uploadpicture",
                    new ApiParams()
                            .with("userid", userid)
                            .with("albumsid", "7295")
                            .with("pcomment", "")
                            .with("duration", "")
                            .withFile("pic", tempFile), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            LogUtils.i("msgcodepic");
                            // The server's result code is read from the body before anything is
                            // parsed. Any value other than CODE_SUCESS leaves the response unused.
                            int msgcode = EntityUtils.getResCode(responseBody);
                            LogUtils.i("msgcode" + msgcode);
                            if (msgcode == ResponseInfo.CODE_SUCESS) {
                                //成功
                                List<UserInfo> tempuserList = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>() {

                                }.getType());
                                LogUtils.i("size:" + tempuserList.size() + EntityUtils.analyzeDataToString(responseBody));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            LogUtils.i("msgcode11111111111111");
                        }

                    });
        } else {


            // Same request as the branch above, plus the clip as an "audio" part added before
            // "pic".
            HttpUtils.post("http://api-host.example/yewen4s/uploadpicture",
                    new ApiParams()
                            .with("userid", userid)
                            .with("albumsid", "7295")
                            .with("pcomment", "")
                            .with("duration", "")
                            .withFile("audio", audio)
                            .withFile("pic", tempFile), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            LogUtils.i("msgcodessss");
                            int msgcode = EntityUtils.getResCode(responseBody);
                            LogUtils.i("msgcode" + msgcode);
                            if (msgcode == ResponseInfo.CODE_SUCESS) {
                                //成功
                                List<BaseUserInfo> tempuserList = (List<BaseUserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<BaseUserInfo>>() {

                                }.getType());
                                LogUtils.i("size:" + tempuserList.size() + EntityUtils.analyzeDataToString(responseBody));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            LogUtils.i("msgcode11111111111111");
                        }
                    });
        }
    }


}
