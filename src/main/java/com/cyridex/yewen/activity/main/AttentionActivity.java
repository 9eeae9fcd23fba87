/*
 * Lists the users tied to a given user, ten per page, from the userattentions API, with
 * pull-to-refresh, load-more and a retry button on an empty view. The intent supplies userid, a
 * title and an int type that defaults to 1, and all three go out with each request. pageIndex is
 * shared state: onRefresh resets it to 1, onLoadMore raises it, a failed later page lowers it, and
 * getdata sends whatever it holds. Results land in userList through initList and the adapter shows
 * them; tapping a row opens UserSpace for that user.
 */
package com.cyridex.yewen.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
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

public class AttentionActivity extends BaseFragmentActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * This starts at 0 so the first onLoadMore asks for page 1, and every check below treats 1 as
     * the first page.
     */
    private int pageIndex = 0;
    private final int pagecount = 10;
    private List<UserInfo> userList = new ArrayList<UserInfo>();
    private AttentionAdapter attentionAdapter;

    TextView title;
    ImageView back;
    XListView lv = null;
    String userid = "", titlename = "";
    private int type;
    public static String VALUE_TYPE = "type";
    public static String VALUE_TITLE = "title";
    public static String VALUE_USER_ID = "userid";
    private LinearLayout empty;
    Button shuaxin;
    private ProgressBar m_progressBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        Intent intent = getIntent();
        userid = intent.getStringExtra(VALUE_USER_ID);
        type = intent.getIntExtra(VALUE_TYPE, 1);
        titlename = intent.getStringExtra(VALUE_TITLE);
        initWidget();
        setupWidget();
        // onCreate makes no direct getdata call; the first request is left to the list's
        // startLoadMore.
        lv.startLoadMore();
    }

    @Override
    public void initWidget() {
        lv = (XListView) findViewById(R.id.attention_list);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        m_progressBar = (ProgressBar) findViewById(R.id.progressbar);
        empty = (LinearLayout) findViewById(R.id.empty);
        shuaxin = (Button) findViewById(R.id.shuaxin);
    }

    @Override
    public void setupWidget() {
        title.setText(titlename);
        lv.setFooterDividersEnabled(true);
        lv.setXListViewListener(this);
        lv.setPullRefreshEnable(true);
        lv.setPullLoadEnable(true);
        lv.setPull(true);
        lv.setOnItemClickListener(this);
        attentionAdapter = new AttentionAdapter(this, userList);
        lv.setAdapter(attentionAdapter);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AttentionActivity.this.finish();
            }
        });
        shuaxin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reuses the current pageIndex, so after a failed first page it asks for
                // page 1 again.
                m_progressBar.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                getdata();
            }
        });
    }

    private void getdata() {
        // Each request sends the current userid, type, pageIndex and pagecount as strings; for
        // example, with pageIndex at 3 it sends pageindex "3" and pagecount "10".
        HttpUtils.post("http://api.example/service/android3", "userattentions", new ApiParams()
                        .with("userid", userid)
                        .with("type", type + "")
                        .with("pageindex", pageIndex + "")
                        .with("pagecount", pagecount + ""),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // Both callbacks end the refresh and load-more animations and turn pulling
                        // back on, which onRefresh and onLoadMore turned off while the request
                        // ran.
                        m_progressBar.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                        lv.stopLoadMore();
                        lv.stopRefresh();
                        lv.setPull(true);
                        // The result code and the user list are both parsed from the same raw
                        // response body.
                        int msgCode = EntityUtils.getResCode(responseBody);
                        if (msgCode == ResponseInfo.CODE_SUCESS) {
                            List<UserInfo> tempuserList = (List<UserInfo>) EntityUtils
                                    .analyzeDataToList(
                                            responseBody,
                                            new TypeToken<List<UserInfo>>() {
                                            }.getType());
                            // An empty result shows the empty view only on page 1. An empty later
                            // page leaves the rows already loaded in place and ends load-more.
                            if (tempuserList != null && tempuserList.size() > 0) {
                                initList(tempuserList);
                            } else {
                                // With load-more off, more pages come only after a refresh, and
                                // only if that refresh returns a full page so initList turns
                                // load-more back on.
                                lv.setPullLoadEnable(false);
                                if (pageIndex == 1) {
                                    empty.setVisibility(View.VISIBLE);
                                    lv.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A non-success code is handled like an empty page: it ends load-more,
                            // and the empty view replaces the list only on page 1.
                            lv.setPullLoadEnable(false);
                            if (pageIndex == 1) {
                                empty.setVisibility(View.VISIBLE);
                                lv.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        m_progressBar.setVisibility(View.GONE);

                        // After a failure on a later page, the rows already loaded stay visible
                        // and the next load-more asks for that page again.
                        if (pageIndex == 1) {
                            empty.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.GONE);
                        } else {
                            pageIndex--;
                        }
                        lv.stopLoadMore();
                        lv.stopRefresh();
                        lv.setPull(true);
                        // The message shown is parsed from the failed response's body, whichever
                        // page failed.
                        UiHelper.show(EntityUtils.getMsg(responseBody));
                    }
                });
    }

    private void initList(List<UserInfo> tempuserList) {
        if (tempuserList == null || tempuserList.size() == 0) {
            return;
        }
        // Page 1 replaces the list, so a refresh never doubles the rows, while later pages append
        // after the existing rows.
        if (pageIndex == 1) {
            userList.clear();
        }
        userList.addAll(tempuserList);
        // A page shorter than pagecount is the last one: it hides the footer and stops load-more,
        // and a full page (a refresh included) brings them back.
        lv.setPullLoadEnable(tempuserList.size() >= pagecount);
        // The new rows go into userList, the same list the adapter was built with, so notifying
        // the adapter is enough to redraw.
        attentionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // This sets page 1, so the following getdata sees pageIndex 1 and clears the old rows on
        // success.
        pageIndex = 0;
        pageIndex++;
        // Pulling stays off until a response callback calls setPull(true).
        lv.setPull(false);
        getdata();
    }

    @Override
    public void onLoadMore() {
        // For example, after page 2 loads this asks for page 3, and if that request fails,
        // onFailure sets pageIndex back to 2.
        pageIndex++;
        LogUtils.i("10shu" + pageIndex);
        lv.setPull(false);
        getdata();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion,
                            long id) {
        // Position is offset by one for the list header
        if (!TextUtils.isEmpty(userList.get(postion - 1).getUserid())) {
            Intent intent = new Intent();
            // The user id is passed under UserSpace's own key, not under this activity's key.
            intent.putExtra(UserSpace.VALUE_USER_ID, userList.get(postion - 1)
                    .getUserid());
            intent.setClass(this, UserSpace.class);
            startActivity(intent);
        }

    }
}
