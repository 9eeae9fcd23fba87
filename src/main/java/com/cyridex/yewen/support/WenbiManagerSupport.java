/*
 * Keeps one process-wide instance that refreshes the logged-in user's balances. getCoin() posts
 * the user id to the userScore command. On a success code it copies basescore, givescore and
 * integral from the parsed reply into the UserInfo held by AccountManager, changing that object in
 * place rather than replacing it. Failed requests and non-success codes are only logged.
 */
package com.cyridex.yewen.support;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.data.Api;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;

import org.apache.http.Header;

/**
 * 问币管理：从服务器刷新当前用户的问币、问豆和积分
 */
public class WenbiManagerSupport {

	private static WenbiManagerSupport mInstance;

	private int jifen;

	/**
	 * Synchronized, so two threads calling at the same moment still receive the same instance.
	 */
	public static synchronized WenbiManagerSupport getInstance() {
		if (mInstance == null) {
			mInstance = new WenbiManagerSupport();
		}
		return mInstance;
	}

	public void setJifen(int jifen) {
		this.jifen = jifen;
	}

	/**
	 * 刷新问币；未登录时不请求
	 */
	public void getCoin() {
		final String userId = AccountManager.getAccountManager().getUserId();
		// An empty or missing user id means no one is logged in, and no request is sent.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		HttpUtils.post(Api.API, Api.Command.Command_userScore, new ApiParams().with("userid", userId),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// A reply whose code is not CODE_SUCESS is logged with its message and
						// leaves the balances unchanged.
						if (EntityUtils.getResCode(responseBody) != ResponseInfo.CODE_SUCESS) {
							LogUtils.e("userScore: " + EntityUtils.getMsg(responseBody));
							return;
						}
						UserInfo score = (UserInfo) EntityUtils.analyzeDataToEntity(responseBody, UserInfo.class);
						// The user is read when the reply arrives, not when the request was sent.
						// If no user is held at that point, the reply is dropped.
						UserInfo user = AccountManager.getAccountManager().getUserInfo();
						if (user == null) {
							return;
						}
						user.setBasescore(score.getBasescore());
						user.setGivescore(score.getGivescore());
						user.setIntegral(score.getIntegral());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
						LogUtils.e("userScore: " + EntityUtils.exceptionCatch(error));
					}
				});
	}
}
