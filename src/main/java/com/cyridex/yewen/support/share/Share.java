/*
 * Abstract base for sharing platforms. Subclasses implement auth() and send() and report outcomes
 * through the listeners held in the protected fields. Both outcomes use the same three values:
 * success, failure and cancel.
 */
package com.cyridex.yewen.support.share;

/**
 * 分享平台的公共接口：授权、发送，发送和授权的结果通过回调告知
 */
public abstract class Share {

	public enum ShareStatus {
		SUCESS, FAIL, CANCEL
	}

	public enum AuthStatus {
		SUCESS, FAIL, CANCEL
	}

	protected SendCallbackListener mSendCallbackListener;
	protected AuthCallbackListener mAuthCallbackListener;

	public abstract void auth();

	public abstract void send(ShareBean.Platform.PlatformType type, ShareBean shareBean);

	public void setSendCallbackListener(SendCallbackListener listener) {
		mSendCallbackListener = listener;
	}
}
