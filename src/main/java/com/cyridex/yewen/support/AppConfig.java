/*
 * Fetches the server configuration asynchronously into a static field, and builds the invite link
 * for the signed-in user. Until a fetch succeeds, getConfigInfo() returns whatever was stored
 * before, which is null at start. A failed request or a non-zero result code only logs and keeps
 * that value.
 */
package com.cyridex.yewen.support;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.data.Api;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.model.ConfigInfo;
import com.cyridex.yewen.model.ResponseInfo;
import com.cyridex.yewen.utils.LogUtils;
import com.cyridex.yewen.utils.TextUtils;

import org.apache.http.Header;

/**
 * 应用配置：启动时从服务器取得ConfigInfo，取得之前getConfigInfo()为null
 */
public class AppConfig {

	/**
	 * 邀请好友的下载页，带上分享者的用户id
	 */
	private static final String TO_FRIEND_URL = "http://share.example/yewen/d.jsp";

	private static ConfigInfo mConfigInfo;

	public static void initConfig() {
		// Returns at once; the handler runs when the reply arrives, so the config is not yet set
		// when this call returns.
		HttpUtils.post(Api.API, Api.Command.Command_configlist, new ApiParams(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						if (EntityUtils.getResCode(responseBody) == ResponseInfo.CODE_SUCESS) {
							mConfigInfo = (ConfigInfo) EntityUtils.analyzeDataToEntity(responseBody, ConfigInfo.class);
						} else {
							LogUtils.e("configlist: " + EntityUtils.getMsg(responseBody));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
						LogUtils.e("configlist: " + EntityUtils.exceptionCatch(error));
					}
				});
	}

	public static ConfigInfo getConfigInfo() {
		return mConfigInfo;
	}

	public static String getToFriendUrl() {
		String userId = AccountManager.getAccountManager().getUserId();
		// With no user id the bare link is returned. Otherwise "?userid=" and the id are appended,
		// so id 42 gives the link followed by ?userid=42.
		return TextUtils.isEmpty(userId) ? TO_FRIEND_URL : TO_FRIEND_URL + "?userid=" + userId;
	}
}
