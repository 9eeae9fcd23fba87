/*
 * A single callback that reports whether sending a share succeeded, failed or was cancelled.
 */
package com.cyridex.yewen.support.share;

/**
 * 分享发送结果回调
 */
public interface SendCallbackListener {

	void handSendEvent(Share.ShareStatus status);
}
