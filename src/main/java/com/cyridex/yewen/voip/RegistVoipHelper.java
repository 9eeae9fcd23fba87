/*
 * Logs the signed-in user into the cloud call service through CCPHelper, then records the user's
 * VoIP id in CCPConfig, where CCPSqliteManager uses it as its session prefix.
 */
package com.cyridex.yewen.voip;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.model.UserInfo;
import com.cyridex.yewen.utils.TextUtils;

/**
 * 用当前登录用户的VoIP账号登录云通讯
 */
public class RegistVoipHelper {

	public void init() {
		UserInfo user = AccountManager.getAccountManager().getUserInfo();
		// Without a logged-in user who has a VoIP id, nothing happens.
		if (user == null || TextUtils.isEmpty(user.getVoipid())) {
			return;
		}
		CCPHelper helper = CCPHelper.getInstance();
		helper.login(user.getVoipid(), user.getVoippwd(), user.getSubid(), user.getSubpsw());
		// CCPConfig.VoIP_ID is set only when login left a device object.
		if (helper.getDevice() != null) {
			CCPConfig.VoIP_ID = user.getVoipid();
		}
	}
}
