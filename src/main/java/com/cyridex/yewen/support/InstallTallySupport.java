/*
 * Sends the device model, vendor, OS version, app version name and code, and channel id to the
 * server's saveInstall command in one asynchronous POST. The result is only logged: the response
 * code on success and the caught error on failure. Nothing is retried or stored, so when tally()
 * runs is decided entirely by its caller.
 */
package com.cyridex.yewen.support;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.data.Api;
import com.cyridex.yewen.data.ApiParams;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.data.HttpUtils;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.LogUtils;

import org.apache.http.Header;

/**
 * 安装统计：新安装或升级后的首次启动，把本机信息报给服务器
 */
public class InstallTallySupport {

	public void tally() {
		ApiParams params = new ApiParams()
				.with("model", AndroidUtils.getDevice())
				.with("vendor", AndroidUtils.getVendor())
				.with("osversion", AndroidUtils.getOSVersion())
				.with("version", AndroidUtils.getVersion())
				.with("versioncode", String.valueOf(AndroidUtils.getVersionCode()))
				.with("channelid", EntityUtils.getChannelID());
		HttpUtils.post(Api.API, Api.Command.Command_saveInstall, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						LogUtils.i("saveInstall: " + EntityUtils.getResCode(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
						LogUtils.e("saveInstall: " + EntityUtils.exceptionCatch(error));
					}
				});
	}
}
