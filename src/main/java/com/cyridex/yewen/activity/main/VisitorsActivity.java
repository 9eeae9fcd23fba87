/*
 * Fetches the signed-in user's visitors from the "getvisits" service and shows them with
 * AttentionAdapter in an XListView. pageIndex is shared by every step. onRefresh sets it to 1,
 * onLoadMore increments it, and getdata sends it. A failure decrements it, and initList clears the
 * list when it is 1. Pulling is disabled while a request is in flight and re-enabled on any reply.
 */
package com.cyridex.yewen.activity.main;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.BaseFragmentActivity;
import com.cyridex.yewen.adapter.AttentionAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.XListView;
import com.cyridex.yewen.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Paged visitor list of the signed-in user, 10 entries per request. Pull-to-refresh reloads from page
 * 1, and load-more appends the next page.
 */
public class VisitorsActivity extends BaseFragmentActivity implements XListView.IXListViewListener {

    /**
     * 0 means no page has been requested yet. Each request first raises it, so the first page sent
     * is 1.
     */
    private int pageIndex = 0;

    private final int pagecount = 10;
    private int type = 1;
    private AttentionAdapter attentionAdapter;

    /**
     * The same list instance is given to the adapter and passed again after each append.
     */
    private List<UserInfo> userList = new ArrayList<UserInfo>();

    XListView lv = null;
    String userid = AccountManager.getAccountManager().getUserId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        initWidget();
        setupWidget();
        // Called after setupWidget, so the listener and adapter are already set when loading
        // starts.
        lv.startLoadMore();

    }

    @Override
    public void initWidget() {
        lv = (XListView) findViewById(R.id.attention_list);

    }

    @Override
    public void setupWidget() {
        lv.setFooterDividersEnabled(true);
        lv.setXListViewListener(this);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setPull(true);
        attentionAdapter = new AttentionAdapter(this, userList);
        lv.setAdapter(attentionAdapter);


    }

    private void getdata() {

        HttpUtils.post("http://api-host.example/yewen4s/service/android4", "getvisits", new ApiParams()

                        .with("touserid", userid)
                        .with("pageindex", pageIndex + "")
                        .with("pagecount", pagecount + ""), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // Loading indicators are stopped and pulling is re-enabled on every reply,
                        // before the result code is checked.
                        lv.stopLoadMore();
                        lv.stopRefresh();
                        lv.setPull(true);

                        int msgCode = EntityUtils.getResCode(responseBody);
                        LogUtils.i("cede" + msgCode);
                        if (msgCode == ResponseInfo.CODE_SUCESS) {
                            //成功
                            List<UserInfo> tempuserList = (List<UserInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<UserInfo>>() {
                            }.getType());
                            // An empty page returns without touching the list. After a refresh
                            // this means the old entries stay, and pageIndex stays advanced.
                            if (tempuserList == null || tempuserList.size() <= 0) {
                                return;
                            }
                            LogUtils.i("size:" + tempuserList.size() + EntityUtils.analyzeDataToString(responseBody));
                            initList(tempuserList);

                        } else {
                            //失败
                            pageIndex--;
                            String msg = EntityUtils.getMsg(responseBody);
                            UiHelper.show(msg);
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        lv.stopLoadMore();
                        lv.stopRefresh();
                        lv.setPull(true);
                        // A transport failure rolls the page back the same way as a server-side
                        // failure.
                        pageIndex--;
                        String msg = EntityUtils.getMsg(responseBody);
                        UiHelper.show(msg);
                    }
                }
        );
    }

    private void initList(List<UserInfo> tempuserList) {
        if (tempuserList == null || tempuserList.size() == 0) {
            return;
        } else {
            // Page 1 means a refresh or the first load, so the old entries are replaced. Later
            // pages are appended.
            if (pageIndex == 1) {
                userList.clear();
            }

            for (UserInfo user : tempuserList) {
                userList.add(user);
            }
            attentionAdapter.setData(userList);
            attentionAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onRefresh() {

        // Resetting to 0 and then adding 1 makes a refresh always request page 1.
        pageIndex = 0;

        pageIndex += 1;
        // Blocks further pulls until this request's reply re-enables them.
        lv.setPull(false);
        getdata();
    }

    @Override
    public void onLoadMore() {
        pageIndex += 1;
        lv.setPull(false);
        getdata();
    }
}
