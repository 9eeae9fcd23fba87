/*
 * post2 encodes each form field as a UTF-8 name=value pair in the map's insertion order and joins
 * the pairs with &. It sends the result as the body of a POST and returns the whole reply decoded
 * as UTF-8. The connection is disconnected in every case. Failures, including error statuses,
 * surface as an IOException from getInputStream.
 */
package com.cyridex.yewen.activity.registe.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以 POST 提交表单并返回应答
 */
public class SocketHttpRequestUtils {

	public static String post2(String urlPath, HttpRequestForm form) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> field : form.entrySet()) {
			// The separator goes before every field except the first, e.g. a=1&b=2.
			if (body.length() > 0) {
				body.append('&');
			}
			// URLEncoder turns spaces into + and escapes &, = and non-ASCII characters, so a value
			// cannot split into extra pairs.
			body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			// The body is fully written and closed before the reply is read.
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
