/*
 * Shows both balances in one text line, plus a list of recharge options that open the pay screen.
 * onCreateView inflates the layout and finds the widgets. onActivityCreated then sends two
 * independent HTTP posts, so data loads once per view creation, not on every resume. The userScore
 * reply fills yewenCoin and yewenDou, and buildCoin formats both into one resource string with
 * each number in red. The rulerecharge reply refills the shared payRecharges list, which
 * refreshAdapter binds to the list view.
 */
package com.cyridex.yewen.fragment.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.pay.PayActivity;
import com.cyridex.yewen.adapter.PayRechargeAdapter;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.PayRecharge;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class StickRechargeFragmet extends BaseFrgment {

    private View mContentView;

    private TextView recharge_surplus_coin;
    private ListView recharge_list;

    private List<PayRecharge> payRecharges = new ArrayList<PayRecharge>();
    private PayRechargeAdapter adapter;

    /**
     * Taken from basescore and giftscore of the userScore reply. Both start at 0.
     */
    private double yewenCoin, yewenDou;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.activity_recharge, null);
        initWidget();
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWidget();
        // Runs only here, after the widgets exist. Returning to an existing view therefore does
        // not refresh the balances or the list.
        initData();
    }

    public void initWidget() {
        recharge_surplus_coin = (TextView) mContentView
                .findViewById(R.id.surplus);
        recharge_list = (ListView) mContentView.findViewById(R.id.recharge_list);
    }

    public void setupWidget() {

    }

    private void initData() {
        getCoin();
        getList();
    }

    /**
     * When the account check fails, the login screen is opened and no request is made. Otherwise
     * userScore is posted with the user id. A success code stores both scores and redraws the
     * line. Any other code shows the server's message.
     */
    private void getCoin() {
        if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
                AccountManager.getAccountManager().getUserId())) {
            UiHelper.showLogin(getActivity());
        } else {
            HttpUtils.post("http://api.example/app/service/android", "userScore",
                    new ApiParams().with("userid",
                            AccountManager.getAccountManager().getUserId()),
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            int msgCode = EntityUtils.getResCode(responseBody);
                            if (msgCode == ResponseInfo.CODE_SUCESS) {
                                UserInfo uInfo = (UserInfo) EntityUtils
                                        .analyzeDataToEntity(responseBody,
                                                UserInfo.class);
                                yewenCoin = uInfo.getBasescore();
                                yewenDou = uInfo.getGiftscore();
                                buildCoin();
                            } else {
                                UiHelper.show(EntityUtils.getMsg(responseBody));
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {

                        }
                    });
        }
    }

    /**
     * 创建
     */
    private void buildCoin() {
        // the screen may have gone before the reply
        if (!isAdded()) {
            return;
        }
        // getResources needs an attached fragment, which is why the guard above comes before any
        // formatting.
        String wenbi = StringUtils.subZeroAndDot(yewenCoin);
        String wendou = StringUtils.subZeroAndDot(yewenDou);
        // The recharge_surplus resource receives wenbi as its first argument and wendou as its
        // second.
        String coin = String.format(
                getResources().getString(R.string.recharge_surplus), wenbi,
                wendou);

        // indexOf returns the first occurrence. If both numbers print the same, say both "5", both
        // spans land on the first one.
        int[] index = new int[]{coin.indexOf(wenbi), coin.indexOf(wendou)};

        // SPAN_INCLUSIVE_INCLUSIVE only matters if text is later inserted at a span edge. This
        // builder is set once and not edited afterwards.
        SpannableStringBuilder style = new SpannableStringBuilder(coin);
        style.setSpan(new ForegroundColorSpan(Color.RED), index[0], index[0]
                + wenbi.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.RED), index[1], index[1]
                + wendou.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        recharge_surplus_coin.setText(style);
    }

    /**
     * Posts rulerecharge and parses the reply into PayRecharge rows. A null parse keeps the
     * current rows, but refreshAdapter still runs, so the list view is bound on the first load
     * either way.
     */
    private void getList() {
        HttpUtils.post("http://api.example/app/service/android", "rulerecharge",
                new ApiParams().with("", ""), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // The TypeToken subclass carries the generic List<PayRecharge> type at
                        // runtime, so the parser can build typed elements.
                        List<PayRecharge> payRecharge = (List<PayRecharge>) EntityUtils
                                .analyzeDataToList(responseBody,
                                        new TypeToken<List<PayRecharge>>() {
                                        }.getType());
                        if (payRecharge != null) {
                            // fetched again with each new view, so replace the old entries
                            payRecharges.clear();
                            payRecharges.addAll(payRecharge);
                        }
                        refreshAdapter();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {

                    }
                });
    }

    /**
     * Builds the adapter on the first call, wrapping the shared payRecharges list and a pay
     * action. Every later call only re-attaches and notifies.
     */
    private void refreshAdapter() {
        // the screen may have gone before the reply
        if (!isAdded()) {
            return;
        }
        if (adapter == null) {
            adapter = new PayRechargeAdapter(getActivity(), payRecharges);
            adapter.setPayAction(new PayRechargeAdapter.PayAction() {
                @Override
                public void pay(PayRecharge payRecharge) {
                    // The tapped option goes to PayActivity as the "pay_pay" extra. That overload
                    // of putExtra needs PayRecharge to be Serializable or Parcelable.
                    Intent order = new Intent(getActivity(), PayActivity.class);
                    order.putExtra("pay_pay", payRecharge);
                    startActivity(order);
                }
            });
        }
        // a new view (the fragment kept, its view made again) gets the adapter too
        if (recharge_list.getAdapter() != adapter) {
            recharge_list.setAdapter(adapter);
        }
        // Always called, so contents refilled in place are redrawn without a new adapter.
        adapter.notifyDataSetChanged();
    }
}
