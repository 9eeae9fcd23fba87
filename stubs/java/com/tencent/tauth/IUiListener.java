// Stand-in for the Tencent open SDK (com.tencent.tauth): the result of a login or share.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
