/*
 * Shows the system messages for the logged-in user, fetching one page from the server when the
 * activity is created. Results are appended to mSystemMsgInfos, the list the adapter holds.
 * refreshAdapter then draws either the rows or an empty state with a refresh action. Page position
 * lives in currentIndex, and a user that fails the account check gets the login screen instead of
 * a request.
 */
package com.cyridex.yewen.activity.social;

import android.os.Bundle;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.ProgressFragmentActivity;
import com.cyridex.yewen.adapter.SystemMsgAdapter;
import com.cyridex.yewen.annotation.AnnotationUtils;
import com.cyridex.yewen.annotation.ViewInject;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.SystemMsgInfo;
import com.cyridex.yewen.widget.HeaderLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 系统消息列表
 * 
 */
public class SystemMsgActivity extends ProgressFragmentActivity {

    @ViewInject(R.id.sys_msg_listview)
    private ListView mSysMsgListView;
    private SystemMsgAdapter mAdapter;
    private HeaderLayout mHeaderLayout;
    private List<SystemMsgInfo> mSystemMsgInfos = new ArrayList<SystemMsgInfo>();
    /**
     * The page number sent as pageindex. It is post-incremented on each request, so the first call
     * sends "1" and leaves 2 for the next one.
     */
    private int currentIndex = 1; // 当前页的位置
    /**
     * The page size sent as pagecount, fixed at 10.
     */
    private int pageCount = 10; // 每页的数量

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg);
        initWidget();
        setupWidget();
        obtainData();
    }

    @Override
    public void initWidget() {
        AnnotationUtils.inject(this);
        mHeaderLayout = getHeaderLayout();
    }

    @Override
    public void setupWidget() {
        mHeaderLayout.init(HeaderLayout.HeaderStyle.TITLE_BACK);
        mHeaderLayout.setTitleBackButton("系统消息",
                new HeaderLayout.OnLeftBackClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }

    /**
     * Makes the content visible and creates the adapter on the first call only. With zero rows it
     * shows "还没有联系人" and calls setEmptyRefresh.
     */
    private void refreshAdapter(){
        setContentShown(true);
        if (mAdapter == null) {
            mAdapter = new SystemMsgAdapter(this, mSystemMsgInfos);
            mSysMsgListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount()<=0){
            setContentEmpty(true);
            setEmptyText("还没有联系人");
            setEmptyRefresh();
        }
    }
    
    private void obtainData(){

        // When the check fails, UiHelper.showLogin is called and no request is sent.
        if (!AccountManager.getAccountManager().isValideUserAndShowLogin(AccountManager.getAccountManager().getUserInfo())){
            UiHelper.showLogin(this);
        }else{
        
            HttpUtils.post("http://service.example/api/service/android", "sysmsgs",
                    new ApiParams()
                            .with("userid", AccountManager.getAccountManager().getUserInfo().getUserid())
                            .with("pageindex", String.valueOf((currentIndex++)))
                            .with("pagecount", String.valueOf(pageCount)),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                byte[] responseBody) {
                            int msg = EntityUtils.getResCode(responseBody);

                            if (msg == ResponseInfo.CODE_SUCESS) {
                                // A null or empty parse result adds nothing, so earlier rows are
                                // kept unchanged.
                                List<SystemMsgInfo> msgInfos = (List<SystemMsgInfo>) EntityUtils.analyzeDataToList(responseBody,
                                        new TypeToken<List<SystemMsgInfo>>() {
                                        }.getType());
                                if (msgInfos != null && !msgInfos.isEmpty()) {
                                    // Appending rather than replacing means a later page would
                                    // follow the rows already shown.
                                    mSystemMsgInfos.addAll(msgInfos);
                                }

                            }
                            // Runs for any response code, so an error code with no earlier data
                            // shows the empty state. onFailure also shows its error.
                            refreshAdapter();
                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                byte[] arg2, Throwable arg3) {
                            // The error text comes from EntityUtils.exceptionCatch. The follow-up
                            // refreshAdapter still draws the list, empty or not.
                            UiHelper.show(EntityUtils.exceptionCatch(arg3));
                            refreshAdapter();
                        }
                    });
        }
    }

}
