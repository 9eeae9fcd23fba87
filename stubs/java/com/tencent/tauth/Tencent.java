// Stand-in for the Tencent open SDK (com.tencent.tauth.Tencent). It keeps a
// session in memory: login signs in at once with an openid and token computed from the app id, scope
// and package; requests and shares answer from what their Bundle holds. Results reach the listener
// on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final String EXPIRES_IN = "7776000";

	private final String mAppId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAccessToken;
	private String mOpenId;
	private long mExpiresAt;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		long seconds;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		mExpiresAt = System.currentTimeMillis() + seconds * 1000;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& System.currentTimeMillis() < mExpiresAt;
	}

	public boolean ready(Context context) {
		return isSessionValid() && mOpenId != null && mOpenId.length() > 0;
	}

	/**
	 * Unlike the SDK, which opens QQ's authorization page where the user may cancel, this stub
	 * always succeeds without a screen, and its openid depends only on app id and package, so
	 * every user gets the same one.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			String openId = digest(mAppId + "|" + activity.getPackageName());
			String token = digest(openId + "|" + scope + "|" + System.nanoTime());
			setOpenId(openId);
			setAccessToken(token, EXPIRES_IN);
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", token);
			response.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}

	/**
	 * This stub sends no request: only three graph paths answer, with just ret 0 and msg ok and no
	 * user data; the SDK calls Tencent's open API and passes back that server's JSON.
	 */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		final String[] required;
		if ("t/add_pic_t".equals(graphPath)) {
			required = new String[] { "content", "pic" };
		} else if ("share/add_share".equals(graphPath)) {
			required = new String[] { "title", "url" };
		} else if ("user/get_simple_userinfo".equals(graphPath)) {
			required = new String[0];
		} else {
			required = null;
		}
		final int status;
		if (required == null) {
			status = 404;
		} else if (!ready(null)) {
			status = 401;
		} else {
			status = missing(params, required) == null ? 200 : 400;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (status != 200) {
					listener.onHttpStatusException(new HttpStatusException("http status code error:" + status), state);
					return;
				}
				try {
					JSONObject response = new JSONObject();
					response.put("ret", 0);
					response.put("msg", "ok");
					listener.onComplete(response, state);
				} catch (JSONException e) {
					listener.onJSONException(e, state);
				}
			}
		});
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(params, listener);
	}

	private void share(Bundle params, final IUiListener listener) {
		final String missing = missing(params, new String[] { "title", "targetUrl" });
		final boolean signedIn = ready(null);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!signedIn) {
					listener.onError(new UiError("the session is not valid"));
				} else if (missing != null) {
					listener.onError(new UiError("missing " + missing));
				} else {
					try {
						listener.onComplete(new JSONObject().put("ret", 0));
					} catch (JSONException e) {
						listener.onError(new UiError(e.getMessage()));
					}
				}
			}
		});
	}

	/** The first of the keys that params lacks or holds empty, or null when all are there. */
	private static String missing(Bundle params, String[] keys) {
		for (String key : keys) {
			Object value = params == null ? null : params.get(key);
			if (value == null || value.toString().length() == 0
					|| (value instanceof byte[] && ((byte[]) value).length == 0)) {
				return key;
			}
		}
		return null;
	}

	private static String digest(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
