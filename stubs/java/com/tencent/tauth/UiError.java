// Stand-in for the Tencent open SDK (com.tencent.tauth): the error handed to IUiListener.onError.
package com.tencent.tauth;

public class UiError {

	/**
	 * The SDK's UiError also has errorCode and errorMessage fields, which this stub lacks.
	 */
	public String errorDetail;

	public UiError(String errorDetail) {
		this.errorDetail = errorDetail;
	}
}
