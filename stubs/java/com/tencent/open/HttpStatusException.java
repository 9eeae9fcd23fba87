// Stand-in for the Tencent open SDK (com.tencent.open): the error a request reports for a refused HTTP status.
package com.tencent.open;

public class HttpStatusException extends Exception {

	public HttpStatusException(String message) {
		super(message);
	}
}
