/*
 * Shows the user's two balances and a list of recharge options, each of which opens the pay
 * screen. onCreateView inflates the layout and finds the widgets. Every onResume then sends two
 * independent HTTP posts. The userScore reply fills yewenCoin and yewenDou, and buildCoin draws
 * each one into its own text view with the number in red. The rulerecharge reply refills the
 * shared payRecharges list, which refreshAdapter binds to the list view. The adapter is built once
 * around that same list object, so the list is changed in place and never reassigned.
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

public class RechargeFragmet extends BaseFrgment {

    private View mContentView;

    private TextView recharge_surplus_wenbi, recharge_surplus_wendou;
    private ListView recharge_list;

    /**
     * Handed by reference to the adapter on its first refresh. getList clears and refills this
     * same object, so the adapter sees the new rows once notifyDataSetChanged runs.
     */
    private List<PayRecharge> payRecharges = new ArrayList<PayRecharge>();
    private PayRechargeAdapter adapter;

    /**
     * Balances from the last successful userScore reply. Both start at 0 and only buildCoin reads
     * them.
     */
    private double yewenCoin, yewenDou;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initWidget searches this view, so it must run after the inflate and before anything
        // touches the widgets.
        mContentView = inflater.inflate(R.layout.fragment_recharge_new, null);
        initWidget();
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWidget();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here instead of once at creation fetches balances and options again each time
        // the fragment resumes, such as when the user comes back from PayActivity.
        initData();
    }

    public void initWidget() {
        recharge_surplus_wenbi = (TextView) mContentView
                .findViewById(R.id.yewen_wenbi);
        recharge_surplus_wendou = (TextView) mContentView
                .findViewById(R.id.yewen_wendou);
        recharge_list = (ListView) mContentView.findViewById(R.id.recharge_list);
    }

    public void setupWidget() {

    }

    private void initData() {
        getCoin();
        getList();
    }

    /**
     * If the account check fails, the login screen is opened, no request is sent, and the balances
     * keep their last values. Otherwise userScore is posted with the user id. A success code reads
     * basescore and givescore into the fields and redraws them. Any other code shows the server's
     * message.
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
                                yewenDou = uInfo.getGivescore();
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
        // Each label is made by formatting the trimmed number after a fixed prefix, then finding
        // the number with indexOf so only it is coloured. For example, if wenbi is "12", coin is
        // the three-character prefix plus "12", indexOf returns 3, and the red span covers 3 to 5.
        // The prefix holds no digits, so the first match is always the number.
        String wenbi = StringUtils.subZeroAndDot(yewenCoin);
        String coin = String.format("问币：%1$s", wenbi);

        int[] index = new int[]{coin.indexOf(wenbi)};

        SpannableStringBuilder style = new SpannableStringBuilder(coin);
        style.setSpan(new ForegroundColorSpan(Color.RED), index[0], index[0]
                + wenbi.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        recharge_surplus_wenbi.setText(style);

        // The second balance goes through the same steps into its own text view.
        String wendou = StringUtils.subZeroAndDot(yewenDou);
        String wendou_ = String.format("问豆：%1$s", wendou);

        int[] index_ = new int[]{wendou_.indexOf(wendou)};

        SpannableStringBuilder style_ = new SpannableStringBuilder(wendou_);
        style_.setSpan(new ForegroundColorSpan(Color.RED), index_[0], index_[0]
                + wendou.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        recharge_surplus_wendou.setText(style_);
    }

    /**
     * Posts rulerecharge and parses the reply as a list of PayRecharge. A null parse leaves the
     * old rows in place, but refreshAdapter still runs, so the list view gets its adapter even
     * when the first load returns nothing.
     */
    private void getList() {
        HttpUtils.post("http://api.example/app/service/android", "rulerecharge",
                new ApiParams().with("", ""), new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        List<PayRecharge> payRecharge = (List<PayRecharge>) EntityUtils
                                .analyzeDataToList(responseBody,
                                        new TypeToken<List<PayRecharge>>() {
                                        }.getType());
                        if (payRecharge != null) {
                            // reloaded on every resume, so replace the old entries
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
     * Creates the adapter lazily over payRecharges and wires its pay action. Later calls reuse it
     * and only re-attach it and notify.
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
                    // The chosen option goes to PayActivity under the "pay_pay" extra. That
                    // putExtra call requires PayRecharge to be Serializable or Parcelable, so
                    // changing the model's type affects this line.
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
        // Runs on every call, so rows refilled in place by getList are redrawn even when the
        // adapter was already attached.
        adapter.notifyDataSetChanged();
    }
}
