/*
 * Loads the gold membership offer and builds its page by hand: a count line, one purchase row per
 * price option, and a remarks block. onActivityCreated finds the widgets, shows the loading state,
 * then posts getmembercof with type "h". A parsed PayVip switches the page to content and feeds
 * buildNumber, buildSellLy, buildIntroduce and update, in that order. Each row's buy button checks
 * the account and calls buyVip, which shows the server message and opens the recharge screen when
 * that message contains 不足. The host learns the user's membership through the UpdateUI callback,
 * which has an effect only if it is set before the reply arrives.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.pay.RechargeActivity;
import com.cyridex.yewen.activity.pay.VipActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.PayVip;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;
import com.cyridex.yewen.widget.EmptyViewLayout;

import java.util.List;

import org.apache.http.Header;

public class VipGoldFragment extends BaseFrgment {

    private View mContentView;
    private TextView vip_open, vip_privileged_introduce;
    private LinearLayout vip_sell_ly, vip_privileged_ly;
    private PayVip mPayVip;

    /**
     * Optional callback from the host. While it is null, update passes nothing on.
     */
    private VipActivity.UpdateUI mUpdateUI;
    /**
     * The usernum value from the last offer, shown in the count line.
     */
    private String goldVipNumber;

    private EmptyViewLayout mEmptyViewLayout;

    /**
     * No arguments bundle is stored. Any callback must be supplied separately through setUpdateUI.
     */
    public static VipGoldFragment newInstance() {
        VipGoldFragment frament = new VipGoldFragment();
        return frament;
    }

    public void setUpdateUI(VipActivity.UpdateUI updateUI) {
        mUpdateUI = updateUI;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The widgets are not looked up here. That happens in onActivityCreated, where initWidget
        // runs before the request.
        mContentView = inflater.inflate(R.layout.fragment_vip, null);
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initWidget must come first, because the reply handler uses mEmptyViewLayout and the
        // views it finds.
        initWidget();
        getVipGoldData();
    }

    private void initWidget() {
        mEmptyViewLayout = new EmptyViewLayout(mActivity, mContentView);
        vip_open = (TextView) mContentView.findViewById(R.id.vip_open);
        vip_sell_ly = (LinearLayout) mContentView.findViewById(R.id.vip_sell_ly);
        vip_privileged_introduce = (TextView) mContentView.findViewById(R.id.vip_privileged_introduce);
        vip_privileged_ly = (LinearLayout) mContentView.findViewById(R.id.vip_privileged);
        // This message appears only if a success reply fails to parse. A non-success code shows a
        // toast and leaves the loading state on screen.
        mEmptyViewLayout.setEmptyMessage("数据不完全!");
        mEmptyViewLayout.showLoading();
    }

    private void getVipGoldData() {
        HttpUtils.post("http://api.example/app/service/android3", "getmembercof",
                new ApiParams().with("type", "h"),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        int msgCode = EntityUtils.getResCode(responseBody);
                        if (msgCode == ResponseInfo.CODE_SUCESS) {
                            mPayVip = (PayVip) EntityUtils.analyzeDataToEntity(responseBody, PayVip.class);
                            // The builders below all append to views from the current layout. The
                            // request runs once per onActivityCreated, so each new layout receives
                            // its rows once.
                            if (mPayVip != null) {
                                mEmptyViewLayout.showContent();
                                buildNumber(mPayVip);
                                buildSellLy(mPayVip);
                                buildIntroduce(mPayVip);
                                update(mPayVip);
                            } else {
                                mEmptyViewLayout.showEmpty();
                            }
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

    /**
     * Forwards usermember to the host only when the value is non-empty and a callback has been
     * set.
     */
    private void update(PayVip payVip) {
        String vip = payVip.getUsermember();
        if (!TextUtils.isEmpty(vip)) {
            if (mUpdateUI != null) {
                mUpdateUI.refresh(vip);
            }
        }
    }

    /**
     * The count is formatted into the sentence, then found with indexOf so only it is red. For
     * example, usernum "1200" sits after the two-character lead-in, so indexOf returns 2 and the
     * span covers 2 to 6.
     */
    private void buildNumber(PayVip payVip) {
        goldVipNumber = payVip.getUsernum();
        String number = goldVipNumber;
        String openNum = String.format("已有%1$s人开通%2$s会员", goldVipNumber, "黄金");

        int[] index = new int[]{openNum.indexOf(number)};

        SpannableStringBuilder style = new SpannableStringBuilder(openNum);
        style.setSpan(new ForegroundColorSpan(Color.RED), index[0], index[0]
                + number.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        vip_open.setText(style);
    }

    private void buildIntroduce(PayVip pay) {
        vip_privileged_introduce.setText("黄金会员特权说明");
        // getActivity supplies the context for the new TextView, so the remark is added only while
        // the fragment is attached. The heading above is set either way.
        if (isAdded()) {
            TextView tView = new TextView(getActivity());
            String remark = pay.getRemark();
            // An empty or missing remark becomes an empty string, so the block is still added,
            // just blank.
            if (TextUtils.isEmpty(remark)) {
                remark = "";
            }
            tView.setText(remark);
            vip_privileged_ly.addView(tView);
        }
    }

    /**
     * Inflates one vip_sell_list row per price option and appends it to vip_sell_ly. A null info
     * list adds no rows.
     */
    private void buildSellLy(PayVip pay) {
        List<PayVip.VipPriceInfo> payInfos = pay.getInfo();
        if (payInfos != null) {
            for (int i = 0; i < payInfos.size(); i++) {
                final PayVip.VipPriceInfo info = payInfos.get(i);
                View vipSell = LayoutInflater.from(getActivity()).inflate(R.layout.vip_sell_list, null);
                ImageView vipSellImg = (ImageView) vipSell.findViewById(R.id.vip_sell_img);
                TextView vipSellValue = (TextView) vipSell.findViewById(R.id.vip_sell_value);
                TextView vipSellSummery = (TextView) vipSell.findViewById(R.id.vip_sell_summery);
                Button vipSellBuy = (Button) vipSell.findViewById(R.id.vip_sell_buy);
                // Only 24, 18, 12, 6, 3 and 1 choose a month image. Any other count leaves the
                // image as the row layout defines it.
                int month = info.getMonth();
                if (month == 24) {
                    vipSellImg.setImageResource(R.drawable.vip_month_twenty_four);
                } else if (month == 18) {
                    vipSellImg.setImageResource(R.drawable.vip_month_eighteen);
                } else if (month == 12) {
                    vipSellImg.setImageResource(R.drawable.vip_month_twelve);
                } else if (month == 6) {
                    vipSellImg.setImageResource(R.drawable.vip_month_six);
                } else if (month == 3) {
                    vipSellImg.setImageResource(R.drawable.vip_month_three);
                } else if (month == 1) {
                    vipSellImg.setImageResource(R.drawable.vip_month_one);
                }

                String wenbi = info.getWebi();
                vipSellValue.setText(StringUtils.subZeroAndDot(wenbi) + "问币");
                double rate = info.getRate();
                // The monthly figure is the total divided by the month count. For example, wenbi
                // "120" with month 12 gives 120.0 / 12 = 10.0, which is printed through
                // subZeroAndDot, followed by the rate and a percent sign.
                vipSellSummery.setText("平均每月" + StringUtils.subZeroAndDot(Double.valueOf(wenbi) / month) + "问币，节省" + StringUtils.subZeroAndDot(rate) + "%");
                // These values are captured as finals for the click listener. userId is read when
                // the row is built, and num is this row's month count as text.
                final String memberId = pay.getMemberid();
                final String userId = AccountManager.getAccountManager().getUserId();
                final String num = String.valueOf(month);
                final String price = pay.getPrice();
                vipSellBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The account check runs at click time against the user id captured when
                        // the row was built.
                        if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
                                userId)) {
                            UiHelper.showLogin(getActivity());
                        } else {
                            buyVip(memberId, userId, num, price);
                        }
                    }
                });
                vip_sell_ly.addView(vipSell);
            }
        }
    }

    /**
     * Posts addmember with the member id, user id, month count and price. Both outcomes show the
     * server message. On a non-success code, a message containing 不足 also starts RechargeActivity.
     */
    private void buyVip(String memberId, String userId, String num, String price) {
        HttpUtils.post("http://api.example/app/service/android3", "addmember",
                new ApiParams().with("memberid", memberId).
                        with("userid", userId).
                        with("num", num).
                        with("price", price),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        int msgCode = EntityUtils.getResCode(responseBody);
                        String msg = EntityUtils.getMsg(responseBody);
                        if (msgCode == ResponseInfo.CODE_SUCESS) {
                            UiHelper.show(msg);
                        } else {
                            UiHelper.show(msg);
                            if (msg.contains("不足")) {
                                startActivity(new Intent(getActivity(), RechargeActivity.class));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                    }
                });
    }

}
