/*
 * Runs the daily sign-in screen as a fragment, adding a balance check and a confirmation before
 * buying the next sign-in level. onActivityCreated runs initWidget and then setupWidget, which
 * fires three independent requests: userScore fills userInfo, signinis reports whether today's
 * sign-in is still open, and signininfo fills signinInfo and the texts. The upgrade click needs
 * both userInfo and signinInfo, and the responses may arrive in any order. Each successful sign-in
 * or upgrade refreshes through signInInfo, and nullToString turns missing values into "0" before
 * display.
 */
package com.cyridex.yewen.activity.task;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.R;
import com.cyridex.yewen.UiHelper;
import com.cyridex.yewen.activity.pay.RechargeActivity;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.fragment.BaseFrgment;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.SigninInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.ui.MessageDialog;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.StringUtils;
import com.cyridex.yewen.utils.TextUtils;

import org.apache.http.Header;

public class EveryDaySignInFragment extends BaseFrgment implements
		View.OnClickListener {
	/**
	 * Root of the inflated layout; initWidget searches it for every view, so onCreateView must
	 * have set it first.
	 */
	private View mContentView;
	private TextView sign_in_num, sign_in_today, sign_in_update, need_wenbi,
			sign_in_des;
	private int signInNum;
	private Button sign_in_ok;
	private SigninInfo signinInfo;
	private String userId = "";
	/**
	 * Filled by getCoin and supplies basescore for the upgrade balance check; it stays null until
	 * that response succeeds.
	 */
	private UserInfo userInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.activity_everyday_sign_in,
				null);
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		setupWidget();
	}

	public void initWidget() {
		sign_in_num = (TextView) mContentView.findViewById(R.id.sign_in_num);
		sign_in_today = (TextView) mContentView
				.findViewById(R.id.sign_in_today);
		sign_in_ok = (Button) mContentView.findViewById(R.id.sign_in_ok);
		sign_in_update = (TextView) mContentView
				.findViewById(R.id.sign_in_update);
		need_wenbi = (TextView) mContentView.findViewById(R.id.need_wenbi);
		sign_in_des = (TextView) mContentView.findViewById(R.id.sign_in_des);

		sign_in_ok.setClickable(false);
		// For an invalid user, the login screen opens from the host activity and userId stays
		// empty.
		if (!AccountManager.getAccountManager().isValideUserAndShowLogin(
				AccountManager.getAccountManager().getUserId())) {
			UiHelper.showLogin(getActivity());
		} else {
			userId = AccountManager.getAccountManager().getUserId();
		}

	}

	public void setupWidget() {
		sign_in_ok.setOnClickListener(this);
		sign_in_update.setOnClickListener(this);

		// These three run in parallel. signinis also calls signInInfo on success, so the info can
		// load twice.
		getCoin();
		signinis();
		signInInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == sign_in_ok.getId()) {
			signIn();

		} else if (v.getId() == sign_in_update.getId() && userInfo != null
				&& signinInfo != null) {
			// 升级签到等级
			final Double basescore = userInfo.getBasescore();
			// An empty buy price counts as 0.0; for example, buymoney "20" becomes 20.0.
			final Double bugmoneyDouble = Double.valueOf(StringUtils
					.isEmpty(signinInfo.getBuymoney()) ? "0.0" : signinInfo
					.getBuymoney());

			MessageDialog.Builder builder = new MessageDialog.Builder(
					getActivity());
			builder.setTitle("升级到2级将花费您"
					+ StringUtils.removePointZero(String
							.valueOf(bugmoneyDouble)) + "问币,每次签到+2签到数.确认升级?");
			builder.setNegativeButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			builder.setPositiveButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();

					LogUtils.d("basescore" + String.valueOf(basescore) + "====");
					// Uses the values captured when the dialog was built. With a balance of 10.0
					// and a price of 20.0, the recharge prompt opens instead of the purchase
					// request.
					if (basescore >= bugmoneyDouble) {

						signInUpdate();

					} else {
						showBalanceNoEnoughDialog();

					}

				}

			});
			builder.create().show();
		}

	}

	/**
	 * 余额不足提示
	 * 
	 */
	private void showBalanceNoEnoughDialog() {
		// The positive button opens RechargeActivity; the negative one only closes the dialog.
		MessageDialog.Builder builder = new MessageDialog.Builder(getActivity());
		builder.setTitle("对不起，您的问币余额不足,\n立即获取?");
		builder.setNegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(), RechargeActivity.class);
				startActivity(intent);

			}

		});
		builder.create().show();

	}

	private void signinis() {
		HttpUtils.post("http://api.example/service/android", "signinis", new ApiParams().with("userid",
				userId), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				// On success the button becomes clickable and the info reloads. On CODE_ERROR the
				// button switches to its already-signed label and background and the server's
				// message is shown. Any other code leaves the button unchanged.
				if (msgCode == ResponseInfo.CODE_SUCESS) {

					sign_in_ok.setClickable(true);
					signInInfo();
				} else if (msgCode == ResponseInfo.CODE_ERROR) {
					sign_in_ok.setText("已签到");
					sign_in_ok.setClickable(false);
					sign_in_ok.setBackgroundResource(R.drawable.sign_in_btn_already);
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On a transport failure the button is made unclickable and drawn as already
				// signed, but its label stays as it was.
				sign_in_ok.setClickable(false);
				sign_in_ok
						.setBackgroundResource(R.drawable.sign_in_btn_already);
				EntityUtils.exceptionCatch(error);
			}
		});

	}

	private void signIn() {
		HttpUtils.post("http://api.example/service/android", "signin", new ApiParams().with("userid",
				userId), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				LogUtils.i("msgCode:" + msgCode);
				// The button is switched to its already-signed label, background and unclickable
				// state before signInInfo refreshes the counts.
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					UiHelper.show("签到成功");
					sign_in_ok.setText("已签到");
					sign_in_ok.setClickable(false);
					sign_in_ok
							.setBackgroundResource(R.drawable.sign_in_btn_already);
					signInInfo();

				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				EntityUtils.exceptionCatch(error);

			}
		});

	}

	private void signInUpdate() {
		// Sends the next level with removePointZero applied, or an empty string when that level is
		// empty.
		HttpUtils.post("http://api.example/service/android", "signinbuy", new ApiParams().with("userid",
				userId).with("level",
				TextUtils.isEmpty(signinInfo.getNextlevel()) ? "" : StringUtils
						.removePointZero(signinInfo.getNextlevel())),

		new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				LogUtils.i("msgCode:" + StringUtils.bytes2String(responseBody));
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					UiHelper.show("升级成功");
					signInInfo();

				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				EntityUtils.exceptionCatch(error);

			}
		});

	}

	private void signInRule() {
		HttpUtils.post("http://api.example/service/android", "signinrule", new ApiParams(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						int msgCode = EntityUtils.getResCode(responseBody);
						LogUtils.i("msgCode:" + msgCode);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							signInInfo();
						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						EntityUtils.exceptionCatch(error);

					}
				});

	}

	private void getCoin() {

		// Reads the id from AccountManager directly rather than from the cached userId.
		HttpUtils.post("http://api.example/service/android", "userScore",
				new ApiParams().with("userid",
						AccountManager.getAccountManager().getUserId()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {

						int msgCode = EntityUtils.getResCode(responseBody);
						if (msgCode == ResponseInfo.CODE_SUCESS) {
							// Parses from the raw bytes. On any other code userInfo stays null,
							// and the upgrade click is ignored.
							userInfo = (UserInfo) EntityUtils.analyzeDataToEntity(
									responseBody, UserInfo.class);

						} else {
							UiHelper.show(EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable error) {
						EntityUtils.exceptionCatch(error);
					}
				});

	}

	private void signInInfo() {
		HttpUtils.post("http://api.example/service/android", "signininfo", new ApiParams().with("userid",
				userId), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				int msgCode = EntityUtils.getResCode(responseBody);
				if (msgCode == ResponseInfo.CODE_SUCESS) {
					signinInfo = (SigninInfo) EntityUtils.analyzeDataToEntity(
							StringUtils.bytes2String(responseBody),
							SigninInfo.class);

					// Every field passes through nullToString, so a signdays value of "null"
					// reaches removePointZero as "0".
					sign_in_num.setText("立即签到次数："
							+ StringUtils.removePointZero(nullToString(signinInfo
									.getSigndays())));
					// The count increment shown is curnum from the server, not a fixed 1.
					sign_in_today.setText("今日签到：问豆+"
							+ StringUtils.removePointZero(nullToString(signinInfo
									.getCurwendou())) + ",签到次数+"
							+ StringUtils.removePointZero(nullToString(signinInfo
									.getCurnum())));
					need_wenbi.setText(StringUtils
							.removePointZero(nullToString(signinInfo
									.getBuymoney())) + "问币");

					// The upgraded increment is the server's nextnum, not derived from curnum.
					sign_in_des.setText("签到等级"
							+ StringUtils.removePointZero(nullToString(signinInfo
									.getCurlevel())) + "级，每次签到+"
							+ StringUtils.removePointZero(nullToString(signinInfo
									.getCurnum())) + "签到数,"
							+ "升级后每次签到+"
							+ StringUtils.removePointZero(String
									.valueOf(nullToString(signinInfo
											.getNextnum()))));
				} else {
					UiHelper.show(EntityUtils.getMsg(responseBody));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				EntityUtils.exceptionCatch(error);
			}
		});

	}

	/**
	 * Maps empty input, and the text null in any letter case, to "0": "NULL" gives "0" and "5"
	 * stays "5".
	 */
	private String nullToString(String info) {
		if (StringUtils.isEmpty(info) || "null".equalsIgnoreCase(info)) {

			return "0";
		}
		return info;

	}

}
