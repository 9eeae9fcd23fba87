// Stand-in for the app's backend (which can't be had): the server's data, kept in memory and seeded
// from stubs/server/seed.json. Users, follows, intimacy, balances and stored files live here; each
// area class keeps the rest of its own state.
package com.cyridex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

	/** The host the stored files are served under. */
	public static final String FILES = "http://files.example";

	/** Numbers in the seed stay whole where they are whole. */
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private static JsonObject seed;
	private static final Map<String, User> users = new LinkedHashMap<String, User>();
	private static final Map<String, Set<String>> following = new HashMap<String, Set<String>>();
	private static final Map<String, Integer> intimacy = new HashMap<String, Integer>();
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static int fileSeq;
	private static final Map<String, List<Deed>> deeds = new HashMap<String, List<Deed>>();

	private State() {
	}

	/** One user: the String fields as UserInfo reads them, the balances as numbers. */
	public static final class User {
		public final Map<String, String> info = new LinkedHashMap<String, String>();
		/** 问币 */
		public double basescore;
		/** 问豆 */
		public double givescore;
		public double giftscore;
		public double price;
		/** 问币 spent: the wealth rank */
		public double wealth;
		public int integral;
		public int charmnum;

		public String id() {
			return info.get("userid");
		}

		public String get(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}

		public void set(String key, String value) {
			info.put(key, value);
		}

		/** The whole user as its owner gets it (all but the password); or only the given fields. */
		public Map<String, Object> bean(String... keys) {
			Map<String, Object> all = new LinkedHashMap<String, Object>(info);
			all.remove("password");
			all.put("basescore", basescore);
			all.put("givescore", givescore);
			all.put("giftscore", giftscore);
			all.put("price", price);
			all.put("integral", integral);
			all.put("charmnum", charmnum);
			if (keys.length == 0)
				return all;
			Map<String, Object> some = new LinkedHashMap<String, Object>();
			for (String k : keys)
				some.put(k, all.containsKey(k) ? all.get(k) : "");
			return some;
		}
	}

	/** Throws away everything and loads the seed again. */
	public static synchronized void reset() {
		try {
			seed = JsonParser.parseString(new String(Files.readAllBytes(new File(home(), "seed.json").toPath()),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("seed.json not found under " + home().getAbsolutePath(), e);
		}
		users.clear();
		following.clear();
		intimacy.clear();
		files.clear();
		deeds.clear();
		for (Map<String, Object> m : list("users")) {
			User u = new User();
			for (Map.Entry<String, Object> e : m.entrySet()) {
				Object v = e.getValue();
				String k = e.getKey();
				if (k.equals("pwd"))
					u.set("password", md5(v.toString()));
				else if (v instanceof Number)
					setNumber(u, k, ((Number) v).doubleValue());
				else
					u.set(k, String.valueOf(v));
			}
			fillIds(u);
			users.put(u.id(), u);
		}
		for (Map<String, Object> m : list("follows"))
			following(m.get("fan").toString()).add(m.get("user").toString());
		for (Map<String, Object> m : list("intimacy"))
			addIntimacy(m.get("a").toString(), m.get("b").toString(), ((Number) m.get("num")).intValue());
		Commands.init();
	}

	private static void setNumber(User u, String k, double v) {
		if (k.equals("basescore")) u.basescore = v;
		else if (k.equals("givescore")) u.givescore = v;
		else if (k.equals("giftscore")) u.giftscore = v;
		else if (k.equals("price")) u.price = v;
		else if (k.equals("wealth")) u.wealth = v;
		else if (k.equals("integral")) u.integral = (int) v;
		else if (k.equals("charmnum")) u.charmnum = (int) v;
		else u.set(k, String.valueOf((long) v));
	}

	/** The voip account of a user follows from its id. */
	private static void fillIds(User u) {
		String id = u.id();
		if (u.get("voipid").isEmpty())
			u.set("voipid", "8000" + id);
		u.set("voippwd", md5("voip" + id).substring(0, 8));
		u.set("subid", md5("sub" + id));
		u.set("subpsw", md5("subpsw" + id));
	}

	/** The directory of seed.json, stub.p12 and files/: system property stub.home, else stubs/server. */
	public static File home() {
		return new File(System.getProperty("stub.home", "stubs/server"));
	}

	// ---- the seed's catalogues

	/** A fresh copy of a list in the seed (e.g. "gifts"); empty when the seed has none. */
	@SuppressWarnings("unchecked")
	public static synchronized List<Map<String, Object>> list(String key) {
		JsonElement e = seed.get(key);
		return e == null ? new ArrayList<Map<String, Object>>() : GSON.fromJson(e, List.class);
	}

	/** A fresh copy of an object in the seed (e.g. "config"); empty when the seed has none. */
	@SuppressWarnings("unchecked")
	public static synchronized Map<String, Object> object(String key) {
		JsonElement e = seed.get(key);
		return e == null ? new LinkedHashMap<String, Object>() : GSON.fromJson(e, LinkedHashMap.class);
	}

	// ---- users

	public static synchronized User user(String userid) {
		return userid == null ? null : users.get(userid);
	}

	public static synchronized User userByLogin(String loginname) {
		for (User u : users.values())
			if (u.get("loginname").equals(loginname))
				return u;
		return null;
	}

	public static synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	/** A new user with the next free id; password is the MD5 the app sends. */
	public static synchronized User addUser(String loginname, String password, String phone) {
		int max = 0;
		for (String id : users.keySet())
			max = Math.max(max, Integer.parseInt(id));
		User u = new User();
		u.set("userid", String.valueOf(max + 1));
		u.set("loginname", loginname);
		u.set("password", password);
		u.set("username", loginname);
		u.set("phonenumber", phone);
		u.set("sex", "");
		u.set("avatarsurl", "");
		u.set("privacyinfo", "0");
		u.set("privacyalbum", "0");
		u.set("createtime", now());
		fillIds(u);
		users.put(u.id(), u);
		return u;
	}

	// ---- follows

	/** The ids a user follows (live set: add to follow, remove to unfollow). */
	public static synchronized Set<String> following(String userid) {
		Set<String> s = following.get(userid);
		if (s == null) {
			s = new LinkedHashSet<String>();
			following.put(userid, s);
		}
		return s;
	}

	/** The ids that follow a user. */
	public static synchronized List<String> fans(String userid) {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> e : following.entrySet())
			if (e.getValue().contains(userid))
				l.add(e.getKey());
		return l;
	}

	// ---- intimacy (one number per pair, the same both ways)

	private static String pair(String a, String b) {
		return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
	}

	public static synchronized int intimacy(String a, String b) {
		Integer n = intimacy.get(pair(a, b));
		return n == null ? 0 : n;
	}

	public static synchronized void addIntimacy(String a, String b, int n) {
		intimacy.put(pair(a, b), intimacy(a, b) + n);
	}

	// ---- what each user did (footprints, tasks, medals and notices are counted from it)

	/** One thing a user did: an action name (e.g. "picture", "gift", "follow"), its text, its time. */
	public static final class Deed {
		public final String action, title, content, time;

		Deed(String action, String title, String content) {
			this.action = action;
			this.title = title;
			this.content = content;
			this.time = now();
		}
	}

	public static synchronized void did(String userid, String action, String title, String content) {
		List<Deed> l = deeds.get(userid);
		if (l == null)
			deeds.put(userid, l = new ArrayList<Deed>());
		l.add(new Deed(action, title, content));
	}

	/** The user's deeds, oldest first (a copy). */
	public static synchronized List<Deed> deeds(String userid) {
		List<Deed> l = deeds.get(userid);
		return l == null ? new ArrayList<Deed>() : new ArrayList<Deed>(l);
	}

	// ---- files

	/** Keeps the bytes and gives the URL they are served at. */
	public static synchronized String store(String name, byte[] data) {
		String path = "/upload/" + (++fileSeq) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, data);
		return FILES + path;
	}

	/** The bytes served at a path: a stored upload, or /seed/NAME from stubs/server/files; else null. */
	public static synchronized byte[] file(String path) {
		if (files.containsKey(path))
			return files.get(path);
		if (path.startsWith("/seed/") && path.indexOf("..") < 0) {
			File f = new File(new File(home(), "files"), path.substring(6));
			try {
				return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	// ---- helpers

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
