/*
 * Sends HTTP requests through one shared asynchronous client. The command-based post overloads add
 * a User-Agent and form content-type header, then wrap the identity map from EntityUtils, the
 * parameters and a request time into a JSON object posted as a single URL-encoded jsonstr form
 * field. The other methods pass straight through to the client.
 */
package com.cyridex.yewen.data;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyridex.yewen.model.RequestInfo;
import com.cyridex.yewen.utils.AndroidUtils;
import com.cyridex.yewen.utils.DateUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

/**
 * @ClassName: HttpUtils
 * @Description: The HTTP tool
 */
public class HttpUtils {

	private static final String UA_TEMPLATE = "YeWen Android(OSVersion:%s; VersionName:%s; Vendor:%s; Device:%s)";

	/**
	 * Static and shared by every caller, so settings changed through getAsyncHttpClient affect all
	 * requests.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	private static Gson gson = new Gson();

	public static void post(String url, ApiParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}
	
	/**
	 * Headers:Content-Type: application/x-www-form-urlencoded
	 * */
	public static void post(String url, String command, Header[] headers, 
			ApiParams params, AsyncHttpResponseHandler responseHandler) {		
		// The null arguments are the context and the content type; the content type instead
		// travels in the headers.
		client.post(null, url, headers, toHttpEntity(command, params),null ,responseHandler);
	}
	
	public static void post(String url, String command, ApiParams params,
			AsyncHttpResponseHandler responseHandler) {
		post(url, command, getRequestHeaders(), params, responseHandler);
	}
	
	public static void post(String url, String command,ApiParams params) {
		post(url, command, params, null);
	}
	
	private static Header[] getRequestHeaders() {
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", generateUserAgent()));
		headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
		Header[] headerArray = new Header[headers.size()];
		return headers.toArray(headerArray);
	}
	
	public static String generateUserAgent(){
		return String.format(UA_TEMPLATE, AndroidUtils.getOSVersion(),
				AndroidUtils.getVersion(), AndroidUtils.getVendor(),
				AndroidUtils.getDevice());
	}
	
	private static HttpEntity toHttpEntity(String command, ApiParams params){
		RequestInfo info = new RequestInfo();
		EntityUtils entityUtils = new EntityUtils();
		entityUtils.buildBeanInfo();
		info.setBeaninfo(entityUtils.getBeanInfo());
		List<Object> l = new ArrayList<Object>();
		// With null params the beanlist is sent empty rather than omitted.
		if(params != null)
			l.add(params.getUrlParams());
		info.setBeanlist(l);
		info.setCommand(command);
		info.setReqtime(DateUtils.getReqtime());
		String data;
		try {
			// The JSON is URL-encoded so characters such as & and = inside it cannot break the
			// single form field.
			data = "jsonstr=" + URLEncoder.encode(gson.toJson(info), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a required charset on every Java platform, so this path is not expected to
			// run.
			throw new IllegalStateException(e);
		}
		// getBytes uses the default charset, which is harmless here because URL encoding left only
		// ASCII characters.
		return new ByteArrayEntity(data.getBytes());
	}

	public static void get(String url, ApiParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	public static void delete(String url,
			AsyncHttpResponseHandler responseHandler) {
		client.delete(url, responseHandler);
	}

	public static AsyncHttpClient getAsyncHttpClient() {
		return client;
	}

}
