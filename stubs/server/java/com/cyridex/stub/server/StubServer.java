// Stand-in for the app's backend (which can't be had). Listens on the loopback, port 80 and (TLS)
// 443, answers every path by the "command" in the body the app posts (jsonstr=JSON), takes the
// multipart uploads by their path (.../uploadreg, uploadpicture, uploadavatar), and serves the files
// it stores and the help pages under stubs/server/pages. The app's host names reach it through
// stubs/hosts (-Djdk.net.hosts.file).
package com.cyridex.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers requests over HTTP on port 80 and TLS on port 443 of the loopback, with one shared
 * handler. Each request is tried in turn as a stored or seeded file, then as an .html page under
 * pages. Otherwise it is parsed as multipart, with the command taken from the path's last segment,
 * or as a jsonstr form. The command's handler runs under the State.class lock, and its reply goes
 * back in a JSON envelope of command, beanlist, rescode and msg. start loads the seed before
 * binding, and once a start succeeds, later calls return at once.
 */
public final class StubServer {

	private static final char[] STORE_PASSWORD = "stubpass".toCharArray();
	private static boolean started;

	private StubServer() {
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in backend on http://127.0.0.1:80 and https://127.0.0.1:443 (the app's hosts via stubs/hosts), data from "
				+ State.home().getAbsolutePath());
	}

	/** Loads the seed and listens; a port that can't be bound (taken, or refused) fails the start. */
	public static synchronized void start() {
		if (started)
			return;
		State.reset();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		};
		InetAddress lo = InetAddress.getLoopbackAddress();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
			http.createContext("/", handler);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", handler);
			https.start();
		} catch (Exception e) {
			throw new IllegalStateException("can't listen on " + lo.getHostAddress() + ", ports 80 and 443", e);
		}
		started = true;
	}

	/** Throws away all state and loads the seed again (for tests). */
	public static void reset() {
		State.reset();
	}

	private static SSLContext tls() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(State.home(), "stub.p12"));
		try {
			ks.load(in, STORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			byte[] file = State.file(path);
			if (file != null) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: "application/octet-stream", file);
				return;
			}
			File page = new File(new File(State.home(), "pages"), path);
			if (path.endsWith(".html") && !path.contains("..") && page.isFile()) {
				send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(page.toPath()));
				return;
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Req req;
			try {
				req = type != null && type.startsWith("multipart/form-data")
						? multipart(path.substring(path.lastIndexOf('/') + 1), type, body) : json(body);
			} catch (RuntimeException e) {
				send(ex, 400, "text/plain; charset=UTF-8", ("bad request: " + e).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (req == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("nothing at " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Reply reply;
			Commands.Handler h = Commands.get(req.command);
			if (h == null) {
				reply = Reply.error("未知命令: " + req.command);
			} else {
				try {
					synchronized (State.class) {
						reply = h.handle(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
					reply = Reply.error("服务器错误");
				}
			}
			Map<String, Object> env = new LinkedHashMap<String, Object>();
			env.put("command", req.command);
			env.put("beanlist", reply.beanlist);
			env.put("rescode", reply.rescode);
			env.put("msg", reply.msg);
			send(ex, 200, "application/json; charset=UTF-8", State.GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** The app's body: a form whose field jsonstr holds the JSON, URL-encoded. Null if none. */
	private static Req json(byte[] body) throws IOException {
		String s = new String(body, StandardCharsets.UTF_8).trim();
		if (!s.startsWith("jsonstr="))
			return null;
		s = URLDecoder.decode(s.substring(8).trim(), "UTF-8");
		JsonObject o = JsonParser.parseString(s).getAsJsonObject();
		Map<String, String> params = new LinkedHashMap<String, String>();
		JsonElement list = o.get("beanlist");
		if (list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0
				&& list.getAsJsonArray().get(0).isJsonObject())
			for (Map.Entry<String, JsonElement> e : list.getAsJsonArray().get(0).getAsJsonObject().entrySet())
				params.put(e.getKey(), text(e.getValue()));
		JsonObject info = o.has("beaninfo") && o.get("beaninfo").isJsonObject() ? o.getAsJsonObject("beaninfo")
				: new JsonObject();
		return new Req(text(o.get("command")), params, text(info.get("id")), text(info.get("voipid")),
				new LinkedHashMap<String, Req.Part>());
	}

	private static String text(JsonElement e) {
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** multipart/form-data: text fields become params, file parts files; the command is the path's end. */
	private static Req multipart(String command, String type, byte[] body) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, Req.Part> files = new LinkedHashMap<String, Req.Part>();
		int at = indexOf(all, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 2 <= all.length && all[start] == '-' && all[start + 1] == '-')
				break;
			int next = indexOf(all, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(all, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(all, headEnd + 4, next);
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null)
				files.put(name, new Req.Part(filename, data));
			else if (name != null)
				params.put(name, new String(data, StandardCharsets.UTF_8));
			at = next;
		}
		return new Req(command, params, "", "", files);
	}

	private static String attribute(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition"))
				continue;
			for (String part : line.split(";")) {
				List<String> kv = Arrays.asList(part.trim().split("=", 2));
				if (kv.size() == 2 && kv.get(0).equals(key))
					return kv.get(1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
