/*
 * Shares content to Tencent Weibo, Qzone and QQ through the Tencent SDK, and logs in first when no
 * usable token is at hand. Each sendTencent* call records the bean and a pending-target flag, then
 * checks the token saved in SharedPreferences (isAuthSucess) or the live SDK session; if neither
 * works, it starts login. On login success BaseUiListener stores the returned token, openid and
 * expiry end time, and the listener built in onTencentAuth resends to whichever target flag is
 * set. Weibo goes out as an API POST with a compressed local picture, while QQ and Qzone go
 * through the SDK share calls with remote picture URLs. Results reach the inherited send and auth
 * listeners as ShareStatus and AuthStatus values.
 */
package com.cyridex.yewen.support.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Share, whose mSendCallbackListener and mAuthCallbackListener receive every outcome here;
 * either may be null, so each report is guarded.
 */
public class TencentSupport extends Share {

    /**
     * The share waiting on login. The send methods set it before the auth check, and a successful
     * Weibo, QQ or SDK-screen Qzone share sets it back to null.
     */
    private ShareBean mBean;
    /**
     * These flags record which share was waiting when login started. Each send sets its own flag
     * and clears the others, so the login resumes the latest share.
     */
    private boolean isSendWeibo = false;
    private boolean isSendQzone = false;
    private boolean isSendQQ = false;
    /**
     * SDK instance built once in the constructor; every share, login and request goes through it.
     */
    private Tencent mTencent;
    private Activity mContext;
    private String mAppid;
    /**
     * Name of the SharedPreferences file that holds the login values; the three keys below are
     * entries in that file.
     */
    public static final String SP_TENCENT_TOKEN = "tencent_token";
    public static final String SP_TENCENT_OPENID = "tencent_openid";
    /**
     * The stored value is the absolute end time in ms, written by parseResponse, not the lifetime
     * the server sends.
     */
    public static final String SP_TENCENT_EXPIRES_IN = "tencent_expires_in";
    public static final String SP_TENCENT_ACCESS_TOKEN = "tencent_access_token";

    /**
     * Filled from preferences on each isAuthSucess call; tencent_expiresIn holds the end time in
     * ms as text.
     */
    private String tencent_accessToken;
    private String tencent_openId;
    private String tencent_expiresIn;

    /**
     * initTencent reads mContext, so the context must be stored first.
     */
    public TencentSupport(Activity context){
        mContext = context;
        initTencent();
    }

    /**
     * Login starts only when the SDK session is not valid; with a valid session nothing is
     * reported to the auth listener.
     */
    @Override
    public void auth() {
        onTencentAuth();
    }

    @Override
    public void send(ShareBean.Platform.PlatformType type, ShareBean shareBean) {
        // Only the Weibo and Qzone types are routed. QQ and any other type do nothing here, and QQ
        // is reached by calling sendTencentQQ directly.
        switch(type){
            case Platform_Tencent_Weibo:
                sendTencentWeibo(shareBean);
                break;
            case Platform_Tencent_Qzone:
                sendTencentQzone(shareBean);
                break;
            default:
                break;
        }
    }

    private void initTencent(){
        // The app id comes from ShareConstans, and createInstance binds the SDK instance to this
        // Activity.
        mAppid = ShareConstans.TENCENT_APP_ID;
        mTencent = Tencent.createInstance(mAppid, mContext);
    }

    public ShareBean getBean() {
        return mBean;
    }

    public void setBean(ShareBean mBean) {
        this.mBean = mBean;
    }

    public boolean isSendWeibo() {
        return isSendWeibo;
    }

    public void setSendWeibo(boolean isSendWeibo) {
        this.isSendWeibo = isSendWeibo;
    }

    public boolean isSendQzone() {
        return isSendQzone;
    }

    public void setSendQzone(boolean isSendQzone) {
        this.isSendQzone = isSendQzone;
    }

    /**
     * Loads the stored token, openid and expiry into the fields and returns true only when
     * mTencent exists, all three are non-empty and the expiry (a time in ms) is still ahead. On
     * true the values, with the seconds left, are pushed into the SDK session, so later SDK
     * requests carry them.
     */
    public boolean isAuthSucess(){
        //读取SharedPreferences中需要的数据
        SharedPreferences preferences = mContext.getSharedPreferences(SP_TENCENT_TOKEN, Context.MODE_PRIVATE);
        tencent_accessToken = preferences.getString(SP_TENCENT_ACCESS_TOKEN, "");
        tencent_openId = preferences.getString(SP_TENCENT_OPENID, "");
        tencent_expiresIn = preferences.getString(SP_TENCENT_EXPIRES_IN, "");
        boolean isAuth = mTencent != null && !TextUtils.isEmpty(tencent_accessToken)
                && !TextUtils.isEmpty(tencent_openId)
                && !TextUtils.isEmpty(tencent_expiresIn);
        // parseLong runs only after the three non-empty checks pass, because the ternary
        // short-circuits; a non-numeric stored expiry throws NumberFormatException out of this
        // method. Example: an end time of T+7776000000 read at T+1000000 gives
        // (7776000000-1000000)/1000 = 7775000 seconds.
        long secondsLeft = isAuth
                ? (Long.parseLong(tencent_expiresIn) - System.currentTimeMillis()) / 1000 : 0;
        // An earlier false leaves secondsLeft at 0, and an expiry already passed makes it
        // negative, so both cases end as false.
        isAuth = secondsLeft > 0;
        if(isAuth){
            mTencent.setAccessToken(tencent_accessToken, String.valueOf(secondsLeft));
            mTencent.setOpenId(tencent_openId);
        }
        return isAuth;
    }

    public void onTencentAuth() {
        // With a valid session the method does nothing, so no resend happens and no callback
        // fires.
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    // By now BaseUiListener.onComplete has saved the token, so the resend below
                    // finds it through isAuthSucess. getUserInfo only fires a request whose answer
                    // is ignored.
                    getUserInfo();

                    // The flags are checked in this order. The send methods leave only one set,
                    // but the public setters can set several, and then Weibo wins over Qzone,
                    // which wins over QQ.
                    if (isSendWeibo) {
                        sendTencentWeibo(getBean());
                    } else if (isSendQzone) {
                        sendTencentQzone(getBean());
                    } else if (isSendQQ) {
                        sendTencentQQ(getBean());
                    }
                }
            };

            // The scope "all" is passed to the SDK login, and the result comes back on listener.
            mTencent.login(mContext, "all", listener);
        }
    }

    public void sendTencentWeibo(ShareBean bean){
        // The flag and bean are stored before the auth check so that a login started below can
        // resend this same bean when it completes.
        setSendWeibo(true);
        setSendQzone(false);
        isSendQQ = false;
        setBean(bean);

        // Stored preferences are tried first. When they are missing or expired, a still valid SDK
        // session is used instead, and only after both fail does login start.
        if(isAuthSucess()){
            shareToTencentWeibo(bean);
        } else {
            if(mTencent.isSessionValid()){
                shareToTencentWeibo(bean);
            } else {
                onTencentAuth();
            }
        }
    }

    public void sendTencentQzone(ShareBean bean){
        // Same order of steps as sendTencentWeibo, leaving only the Qzone flag set.
        setSendQzone(true);
        setSendWeibo(false);
        isSendQQ = false;
        setBean(bean);

        if(isAuthSucess()){
            shareToTencentQzone(bean);
        } else {
            if(mTencent.isSessionValid()){
                shareToTencentQzone(bean);
            } else {
                onTencentAuth();
            }
        }
    }

    public void sendTencentQQ(ShareBean bean){
        // Same order of steps as sendTencentWeibo, leaving only the QQ flag set.
        isSendQQ = true;
        setSendWeibo(false);
        setSendQzone(false);
        setBean(bean);

        if(isAuthSucess()){
            shareToQQ(bean);
        } else {
            if(mTencent.isSessionValid()){
                shareToQQ(bean);
            } else {
                onTencentAuth();
            }
        }
    }

    private void shareToTencentWeibo(ShareBean bean){
        // When the SDK is not ready, nothing is sent and no status is reported.
        if (mTencent.ready(mContext)) {
            Bundle bundle = new Bundle();
            // Asks the API to answer in JSON, which doShareToWeibo reads for its ret field.
            bundle.putString("format", "json");

            String content = bean.getContent();
            if (TextUtils.isEmpty(content)) {
                if(mSendCallbackListener != null) {
                    mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                    return;
                }
            } else {
                bundle.putString("content", content);
            }

            // Weibo takes a local file path, decoded here, while QQ and Qzone take a remote URL.
            String imgPath = bean.getLocalPicUrl();
            Bitmap bitmap = null;
            if (TextUtils.isEmpty(imgPath)) {
                if(mSendCallbackListener != null) {
                    mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                    return;
                }
            } else {
                // decodeFile returns null for a missing or undecodable file, and that leads to
                // CANCEL below.
                bitmap = BitmapFactory.decodeFile(imgPath);
            }
            if(bitmap != null){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The picture is JPEG-encoded at quality 40, and toByteArray gives the bundle its
                // own copy of the bytes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                byte[] buff = baos.toByteArray();
                bundle.putByteArray("pic", buff);
            } else if(mSendCallbackListener != null) {
                mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                return;
            }

            // The request is async, but the bundle already holds its own byte array, so recycling
            // the bitmap afterward does not touch the bytes being sent.
            doShareToWeibo(bundle);

            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Posts to t/add_pic_t. Every transport or parse error, and a response with another ret,
     * reports FAIL. A response with ret 0 reports SUCESS.
     */
    private void doShareToWeibo(Bundle bundle){
        // 发送请求
        mTencent.requestAsync("t/add_pic_t", bundle, "POST", new IRequestListener() {
            @Override
            public void onUnknowException(Exception e, Object state) {
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onJSONException(JSONException e, Object state) {
                LogUtils.e("onJSONException: " + e.getMessage());
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onIOException(IOException e, Object state) {
                LogUtils.e("onIOException: " + e.getMessage());
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onHttpStatusException(HttpStatusException e, Object state) {
                LogUtils.e("onHttpStatusException: " + e.getMessage());
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
                LogUtils.e("onConnectTimeoutException: " + e.getMessage());
                if(mSendCallbackListener != null){
                    mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                }
            }

            @Override
            public void onComplete(JSONObject response, Object state) {
                try {
                    int ret = response.getInt("ret");
                    if(ret == 0){
                        // Clearing the bean and the Weibo flag keeps a later login from posting
                        // this again. On failure both stay set, so the next login completion
                        // resends it.
                        setBean(null);
                        setSendWeibo(false);
                        if(mSendCallbackListener != null){
                            mSendCallbackListener.handSendEvent(ShareStatus.SUCESS);
                        }
                    } else if(mSendCallbackListener != null){
                        mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e("onComplete() JSONException: " + response.toString());
                    if(mSendCallbackListener != null){
                        mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                    }
                }
            }
        }, null
        );
    }

    /**
     * 分享信息到qq平台
     * @param bean
     */
    private void shareToQQ(ShareBean bean){
        // The type 1 and flag 0 are fixed here; with mShareType at 1, the check further down
        // always passes.
        int mShareType = 1;
        int mExtarFlag = 0;
        Bundle params = new Bundle();

         // A null bean, such as getBean() after an earlier success has cleared it, reports CANCEL
         // and sends nothing.
         if (bean == null) {
            if(mSendCallbackListener != null)
                mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
            return;
        }

        // The bean's content becomes the title and is required, as is the target URL; the summary
        // is optional.
        String title = bean.getContent();
        if (TextUtils.isEmpty(title)) {
            if(mSendCallbackListener != null) {
                mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                return;
            }
        } else {
            params.putString("title", title);
        }

        String summary = bean.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }

        String targetUrl = bean.getTargetUrl();
        if (TextUtils.isEmpty(targetUrl)) {
            if(mSendCallbackListener != null) {
                mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                return;
            }
        } else {
            params.putString("targetUrl", targetUrl);
        }

        // With mShareType at 1 this branch always runs, so any non-empty remote picture URL is
        // added as imageUrl.
        if(mShareType != 5) {
            String imgPath = bean.getRemotePicUrl();
            if (!TextUtils.isEmpty(imgPath)) {
                params.putString("imageUrl", imgPath);
            }
        }

        // A fixed app name is sent as appName; req_type and cflag carry the two values set at the
        // top.
        params.putString("appName", "夜问");
        params.putInt("req_type", mShareType);
        params.putInt("cflag", mExtarFlag);
        doShareToQQ(params);
    }

    /**
     * The SDK share call is made from a newly started thread. Success clears the pending bean and
     * the QQ flag, while error and cancel leave them set.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(mContext, params, new IUiListener() {
                    @Override
                    public void onComplete(JSONObject jsonObject) {
                        setBean(null);
                        isSendQQ = false;
                        if(mSendCallbackListener != null){
                            mSendCallbackListener.handSendEvent(ShareStatus.SUCESS);
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the same title, summary and targetUrl fields as shareToQQ, but puts the picture URL
     * in a one-item string list and hands off to doShareToQzone_OldVer.
     */
    private void shareToTencentQzone(ShareBean bean){
        Bundle params = new Bundle();

        if (bean == null) {
            if(mSendCallbackListener != null)
                mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
            return;
        }

        String title = bean.getContent();
        if (TextUtils.isEmpty(title)) {
            if(mSendCallbackListener != null) {
                mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                return;
            }
        } else {
            params.putString("title", title);
        }

        String summary = bean.getSummary();
        if (!TextUtils.isEmpty(summary)) {
            params.putString("summary", summary);
        }

        String targetUrl = bean.getTargetUrl();
        if (TextUtils.isEmpty(targetUrl)) {
            if(mSendCallbackListener != null) {
                mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                return;
            }
        } else {
            params.putString("targetUrl", targetUrl);
        }

        // Only one URL, the remote picture, is ever added to the list stored under imageUrl.
        String imgPath = bean.getRemotePicUrl();
        if (!TextUtils.isEmpty(imgPath)) {
            LogUtils.e(imgPath);
            ArrayList<String> imgList = new ArrayList<String>();
            imgList.add(imgPath);
            params.putStringArrayList("imageUrl", imgList);
        }

        // The SDK shareToQzone call is used here rather than the share/add_share request in
        // doShareToQzone.
        doShareToQzone_OldVer(params);
    }

    /**
     * Posts to share/add_share. Only a response with ret 0 reports SUCESS, and every error
     * callback, another ret or bad JSON reports FAIL.
     */
    private void doShareToQzone(final Bundle params) {
        mTencent.requestAsync("share/add_share", params, "POST", new IRequestListener() {
                    @Override
                    public void onComplete(JSONObject response, Object state) {
                        try {
                            int ret = response.getInt("ret");
                            // A ret of 0 leaves mBean and the Qzone flag as they are.
                            if (ret == 0) {
                                if (mSendCallbackListener != null) {
                                    mSendCallbackListener.handSendEvent(ShareStatus.SUCESS);
                                }
                            } else if (mSendCallbackListener != null) {
                                mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtils.e("onComplete() JSONException: " + response.toString());
                            if (mSendCallbackListener != null) {
                                mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                            }
                        }
                    }

                    @Override
                    public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onHttpStatusException(HttpStatusException e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onIOException(IOException e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onJSONException(JSONException e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onMalformedURLException(MalformedURLException e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onSocketTimeoutException(SocketTimeoutException e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }

                    @Override
                    public void onUnknowException(Exception e, Object state) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }
                }, null
        );
    }

    /**
     * Runs the SDK Qzone share on a new thread. Success clears the bean and the Qzone flag so a
     * later login does not repeat the share, while error and cancel leave both set.
     */
    private void doShareToQzone_OldVer(final Bundle params) {
        LogUtils.e("doShareToQzone_OldVer");
        new Thread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(mContext, params, new IUiListener() {
                    @Override
                    public void onCancel() {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.CANCEL);
                        }
                    }

                    @Override
                    public void onComplete(JSONObject response) {
                        setBean(null);
                        setSendQzone(false);
                        if(mSendCallbackListener != null){
                            mSendCallbackListener.handSendEvent(ShareStatus.SUCESS);
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (mSendCallbackListener != null) {
                            mSendCallbackListener.handSendEvent(ShareStatus.FAIL);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * @brief 获取用户信息
     */
    private void getUserInfo() {
        // Runs only with a live session. The request sends no parameters and every callback is
        // empty, so the answer is dropped.
        if (mTencent != null && mTencent.isSessionValid())
        {
            IRequestListener requestListener = new IRequestListener() {
                @Override
                public void onComplete(JSONObject response, Object state) {

                }

                @Override
                public void onIOException(IOException e, Object state) {

                }

                @Override
                public void onMalformedURLException(MalformedURLException e,
                                                    Object state) {

                }

                @Override
                public void onJSONException(JSONException e, Object state) {

                }

                @Override
                public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {

                }

                @Override
                public void onSocketTimeoutException(SocketTimeoutException e, Object state) {

                }

                @Override
                public void onUnknowException(Exception e, Object state) {

                }

                @Override
                public void onHttpStatusException(HttpStatusException e, Object state) {

                }

                @Override
                public void onNetworkUnavailableException(NetworkUnavailableException e, Object state) {

                }
            };

            mTencent.requestAsync("user/get_simple_userinfo", null,
                    "GET", requestListener, null);
        }
    }

    /**
     * Saves the login answer to the preferences file that isAuthSucess reads; keys absent from the
     * JSON keep their old stored values.
     */
    private void parseResponse(String result){
        if(result != null){
            result.replace(",", "\n");
            try {
                JSONObject json = new JSONObject(result);
                if(json != null){
                    SharedPreferences preferences = mContext.getSharedPreferences(SP_TENCENT_TOKEN, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    if(json.has("openid")){
                        editor.putString(SP_TENCENT_OPENID, json.getString("openid"));
                    }
                    // Example: an expires_in of 7776000 received at time T is stored as T +
                    // 7776000000.
                    if(json.has("expires_in")){
                        // The lifetime in seconds is stored as the time it ends, in ms.
                        editor.putString(SP_TENCENT_EXPIRES_IN, String.valueOf(
                                System.currentTimeMillis() + json.getLong("expires_in") * 1000));
                    }
                    if(json.has("access_token")){
                        editor.putString(SP_TENCENT_ACCESS_TOKEN, json.getString("access_token"));
                    }

                    // commit writes synchronously, so the resend that follows in doComplete
                    // already sees the new values.
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Login listener that reports the auth status, saves the token and then calls the doComplete
     * hook, which onTencentAuth overrides to resend the pending share.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(JSONObject response) {
            // the login response carries the access token, so it is not logged
            LogUtils.e("BaseUiListener ononComplete");

            // The auth listener hears SUCESS before the token is saved, so at that moment the
            // preferences do not yet hold the new values.
            if(mAuthCallbackListener != null)
                mAuthCallbackListener.handAuthEvent(AuthStatus.SUCESS);

            // Saving must come before doComplete, because the resend there reads the saved token
            // through isAuthSucess.
            parseResponse(response.toString());
            doComplete(response);
        }

        /**
         * Does nothing here; the listener built in onTencentAuth overrides it to resend.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Error and cancel skip doComplete, so the pending bean and flags stay set for a later
            // login.
            LogUtils.e("BaseUiListener onError: " + e.errorDetail);

            if(mAuthCallbackListener != null)
                mAuthCallbackListener.handAuthEvent(AuthStatus.FAIL);
        }

        @Override
        public void onCancel() {
            LogUtils.e("BaseUiListener onCancel.");

            if(mAuthCallbackListener != null)
                mAuthCallbackListener.handAuthEvent(AuthStatus.CANCEL);
        }
    }
}
