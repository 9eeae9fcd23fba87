// Stand-in for the RenRen share SDK and its service (outside services). It posts nothing: a send reports
// SUCESS when the bean has content and the type is one of this platform's, FAIL otherwise, on the
// main thread; auth() always succeeds.
package com.cyridex.yewen.support.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RenRenSupport extends Share {

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * The activity is ignored in this stub, while the platform's SDK needs an activity to open its
	 * sign-in and share screens.
	 */
	public RenRenSupport(Activity activity) {
	}

	@Override
	public void auth() {
		if (mAuthCallbackListener != null)
			mAuthCallbackListener.handAuthEvent(AuthStatus.SUCESS);
	}

	@Override
	public void send(ShareBean.Platform.PlatformType type, ShareBean shareBean) {
		final ShareStatus status = (type == ShareBean.Platform.PlatformType.Platform_RenRen)
				&& shareBean != null && shareBean.getContent() != null
				&& shareBean.getContent().trim().length() > 0 ? ShareStatus.SUCESS : ShareStatus.FAIL;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mSendCallbackListener != null)
					mSendCallbackListener.handSendEvent(status);
			}
		});
	}
}
