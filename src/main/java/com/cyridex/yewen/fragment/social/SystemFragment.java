/*
 * Shows the user's system messages in a list, fetched page by page from the server. initWidget
 * must run before obtainData because the callbacks use the empty-view wrapper and list view that
 * it sets up. Each HTTP callback appends parsed items to mSystemMsgInfos, the list shared with the
 * adapter. It then calls refreshAdapter to end the loading state and show either the rows or the
 * empty message.
 */
package com.cyridex.yewen.fragment.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.adapter.SystemMsgAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.SystemMsgInfo;
import com.cyridex.yewen.widget.EmptyViewLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SystemFragment extends BaseFrgment {

    private View mContentView;
    private ListView mSysMsgListView;

    private SystemMsgAdapter mAdapter;
    /**
     * Created once and never replaced. Each successful page is appended to it, and this same
     * instance is passed to the adapter's constructor.
     */
    private List<SystemMsgInfo> mSystemMsgInfos = new ArrayList<SystemMsgInfo>();
    private EmptyViewLayout mEmptyViewLayout;

    /**
     * Page number sent as pageindex. It starts at 1 and is advanced as each request is built, so
     * the first call asks for page 1 and leaves it at 2.
     */
    private int currentIndex = 1;
    private int pageCount = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.sys_msg_layout, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWidget();
        setupWidget();
        obtainData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initWidget() {
        mEmptyViewLayout = new EmptyViewLayout(getActivity(), mContentView);
        mSysMsgListView = (ListView) mContentView.findViewById(R.id.sys_msg_listview);
        mEmptyViewLayout.setEmptyMessage("没有系统消息");
        mEmptyViewLayout.showLoading();
    }

    private void setupWidget() {
    }

    /**
     * Called from both HTTP callbacks. It always shows content first, then switches to the empty
     * message when the adapter holds no rows. For example, a first page that returns an empty list
     * leaves getCount at 0.
     */
    private void refreshAdapter() {
        mEmptyViewLayout.showContent();
        // The response can arrive after the fragment is detached. In that case no adapter is built
        // and the list is left as it was. A list view made anew gets the adapter kept.
        if (mAdapter == null && isAdded()) {
            mAdapter = new SystemMsgAdapter(getActivity(), mSystemMsgInfos);
            mSysMsgListView.setAdapter(mAdapter);
        }
        if (mAdapter != null) {
            if (mSysMsgListView.getAdapter() == null) {
                mSysMsgListView.setAdapter(mAdapter);
            }
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getCount() <= 0) {
                mEmptyViewLayout.showEmpty();
            }
        }
    }

    private void obtainData() {
        AccountManager accountManager = AccountManager.getAccountManager();
        // If the account check fails, the login screen is opened and no request is sent, so the
        // view stays in its loading state.
        if (!accountManager.isValideUserAndShowLogin(accountManager.getUserInfo())) {
            UiHelper.showLogin(getActivity());
            return;
        }
        // Posts msgsyss with the user id and the page. On the first call pageindex is "1" and
        // pagecount is "10".
        HttpUtils.post("http://api.example/yewen4s/service/android", "msgsyss", new ApiParams()
                .with("userid", accountManager.getUserInfo().getUserid())
                .with("pageindex", String.valueOf(currentIndex++))
                .with("pagecount", String.valueOf(pageCount)), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The result code is read from the body first, and the item list is parsed only
                // when that code equals ResponseInfo.CODE_SUCESS.
                int msg = EntityUtils.getResCode(responseBody);
                if (msg == ResponseInfo.CODE_SUCESS) {
                    List<SystemMsgInfo> msgInfos = (List<SystemMsgInfo>) EntityUtils.analyzeDataToList(responseBody, new TypeToken<List<SystemMsgInfo>>() {
                    }.getType());
                    // A null or empty page adds nothing, so items from earlier pages stay as they
                    // were.
                    if (msgInfos != null && !msgInfos.isEmpty()) {
                        mSystemMsgInfos.addAll(msgInfos);
                    }
                }
                // Runs for every successful HTTP response, including a non-success result code, so
                // the loading state ends here, or in onFailure.
                refreshAdapter();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shows the text that EntityUtils.exceptionCatch builds from the error, then
                // refreshes to end the loading view. With no items yet, this lands on the empty
                // message.
                UiHelper.show(EntityUtils.exceptionCatch(error));
                refreshAdapter();
            }
        });
    }
}
