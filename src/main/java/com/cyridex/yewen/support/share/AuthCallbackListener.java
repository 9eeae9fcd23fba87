/*
 * A single callback that reports whether authorizing with a sharing platform succeeded, failed or
 * was cancelled.
 */
package com.cyridex.yewen.support.share;

/**
 * 分享平台授权结果回调
 */
public interface AuthCallbackListener {

	void handAuthEvent(Share.AuthStatus status);
}
