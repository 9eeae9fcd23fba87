/*
 * Splash screen that decides where the app starts. A one-second delayed INIT_LOGIN message checks
 * for a stored login name and password; with both it signs in over HTTP, otherwise it goes
 * straight on. Every outcome returns to the handler, which on success broadcasts the sign-in
 * action and moves to the intro or main screen, and on failure opens the sign-in screen. Every
 * path finishes this activity.
 */
package com.cyridex.yewen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.approach.ApproachActivity;
import com.cyridex.yewen.activity.registe.SignInActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.receiver.SignInReceiver;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.PreferencesUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import org.apache.http.Header;

public class WelcomeActivity extends Activity {

    /**
     * Message codes for the handler; the HTTP callbacks only post these instead of navigating
     * themselves.
     */
    private static final int INIT_LOGIN = 1;
    private static final int INIT_LOGIN_SUCESS = 2;
    private static final int INIT_LOGIN_FAILED = 3;

    private TextView mCopyright;
    /**
     * Filled by isAutoLogin and read by signin, so isAutoLogin must run first.
     */
    private UserInfo uInfo;

    private SignInReceiver signInReceiver;

    /**
     * Created on the main thread and bound to its looper, so navigation and the broadcast always
     * run there even when posted from network callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_LOGIN:
                    if (isAutoLogin()) {
                        signin();
                    } else {
                        goMain();
                    }
                    break;
                // The broadcast reaches every receiver registered for this action, including the
                // one YeWenApplication registers, before the screen moves on.
                case INIT_LOGIN_SUCESS:
                    // send login broadcast
                    sendBroadcast(new Intent("com.cyridex.yewen.signin"));
                    goMain();
                    break;
                case INIT_LOGIN_FAILED:
                    goLogin();
                    break;
            }
        }
    };

    /**
     * Opens ApproachActivity while the stored first_run value, defaulting to 0, is below the
     * current version code, otherwise MainActivity. Example: stored 3 with version code 4 goes to
     * ApproachActivity.
     */
    private void goMain() {
        // 校验首次运行
        if (PreferencesUtils.getInt(this, "first_run", 0) < AndroidUtils.getVersionCode()) {
            startActivity(new Intent(this, ApproachActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    private void goLogin() {
        startActivity(new Intent(this, SignInActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mCopyright = (TextView) findViewById(R.id.copyright);
        mCopyright.setText("Copyrignt©2013yewen.all rights reserved.");
        init();
    }

    /**
     * Registered here and unregistered in onPause, so the receiver is active only while this
     * screen is in the foreground; the two calls must stay paired, because unregistering a
     * receiver that is not registered throws.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.cyridex.yewen.signin");
        signInReceiver = new SignInReceiver();
        registerReceiver(signInReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(signInReceiver);
    }

    private void init() {
        // Delays the start by one second so the splash screen stays visible before any navigation.
        handler.sendEmptyMessageDelayed(INIT_LOGIN, 1000);
    }

    /**
     * True only when queryUserInfo(null) returns a user with both a non-empty login name and a
     * non-empty password.
     */
    private boolean isAutoLogin() {
        boolean loginStatus = false;
        AccountManager accountManager = AccountManager.getAccountManager();
        uInfo = accountManager.queryUserInfo(null);
        if (uInfo != null) {
            String name = uInfo.getLoginname();
            String pwd = uInfo.getPassword();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                loginStatus = true;
            }
        }
        return loginStatus;
    }

    /**
     * Posts the stored name and password to the userlogin service; the result is only reported
     * through the handler.
     */
    private void signin() {
        final String name = uInfo.getLoginname();
        final String pwd = uInfo.getPassword();
        HttpUtils.post("https://api.example/service/android", "userlogin",
                new ApiParams().with("loginname", name).with("password", pwd), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        int msgCode = EntityUtils.getResCode(responseBody);
                        // On the success code the response is parsed into a UserInfo, the
                        // submitted name and password are copied onto it, and it is made current
                        // and saved before success is signalled.
                        if (msgCode == ResponseInfo.CODE_SUCESS) {
                            String data = StringUtils.bytes2String(responseBody);
                            UserInfo userInfo = (UserInfo) EntityUtils.analyzeDataToEntity(data, UserInfo.class);
                            userInfo.setLoginname(name);
                            userInfo.setPassword(pwd);
                            AccountManager accountManager = AccountManager.getAccountManager();
                            accountManager.setUserInfo(userInfo);
                            accountManager.insertOrUpdate(userInfo);
                            handler.sendEmptyMessage(INIT_LOGIN_SUCESS);
                        } else {
                            // Any other code shows the server's message and falls back to the
                            // sign-in screen.
                            UiHelper.show(EntityUtils.getMsg(responseBody));
                            handler.sendEmptyMessage(INIT_LOGIN_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        // Transport or HTTP errors show nothing and go straight to the sign-in
                        // screen.
                        handler.sendEmptyMessage(INIT_LOGIN_FAILED);
                    }
                });
    }
}
