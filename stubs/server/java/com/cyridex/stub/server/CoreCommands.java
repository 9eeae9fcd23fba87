// Stand-in for the app's backend (which can't be had): the core commands - app config, install
// tally, crash reports, update check, a user's balances and the home ranks.
package com.cyridex.stub.server;

import com.cyridex.stub.server.State.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the core backend commands from two shared static lists and the seed objects in State.
 * init empties both lists and registers every handler with Commands. Installs and crash reports
 * are copies of the request parameters, stamped with the caller and the current time. appupdate
 * compares dotted version strings one number at a time. userorder sorts all users by the chosen
 * measure, then pages them and adds a level icon to each.
 */
public final class CoreCommands {

	/** Installs recorded by installinfo / saveInstall, and crash reports sent by logaddclient. */
	static final List<Map<String, String>> installs = new ArrayList<Map<String, String>>();
	static final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();

	private CoreCommands() {
	}

	static void init() {
		installs.clear();
		reports.clear();
		// configlist answers with the seed "config" object as it stands.
		Commands.add("configlist", r -> Reply.ok("", State.object("config")));
		Commands.add("installinfo", CoreCommands::install);
		// Both command names share one handler, so their records land in the same list.
		Commands.add("saveInstall", CoreCommands::install);
		Commands.add("logaddclient", CoreCommands::logaddclient);
		Commands.add("appupdate", CoreCommands::appupdate);
		Commands.add("userScore", CoreCommands::userScore);
		Commands.add("userorder", CoreCommands::userorder);
	}

	static Reply install(Req r) {
		Map<String, String> m = new LinkedHashMap<String, String>(r.params);
		// installid is the record's 1-based position, so numbering restarts at 1 after init
		// empties the list.
		m.put("installid", String.valueOf(installs.size() + 1));
		m.put("userid", r.caller);
		m.put("createtime", State.now());
		installs.add(m);
		return Reply.ok("", m);
	}

	static Reply logaddclient(Req r) {
		if (r.get("content").isEmpty())
			return Reply.error("报告内容为空");
		Map<String, String> m = new LinkedHashMap<String, String>(r.params);
		m.put("userid", r.caller);
		m.put("createtime", State.now());
		reports.add(m);
		return Reply.ok("日志已提交");
	}

	/** Rescode 1 when the app's version is the newest; else the update, state 2 (must) below minversion. */
	static Reply appupdate(Req r) {
		Map<String, Object> up = State.object("update");
		String newest = String.valueOf(up.get("version"));
		// A version equal to or newer than the newest one gets the error rescode. The check is
		// numeric: "1.2" against "1.10" compares 2 with 10, so 1.2 counts as older.
		if (compareVersions(r.get("version"), newest) >= 0)
			return Reply.error("已是最新版本");
		Map<String, Object> bean = new LinkedHashMap<String, Object>();
		// Update state "2" marks an update the app must take, because its version is below
		// minversion; any other older version gets "1".
		bean.put("updatestate", compareVersions(r.get("version"), String.valueOf(up.get("minversion"))) < 0 ? "2" : "1");
		bean.put("version", newest);
		bean.put("remark", up.get("remark"));
		bean.put("url", State.FILES + "/seed/" + up.get("file"));
		return Reply.ok("发现新版本", bean);
	}

	static int compareVersions(String a, String b) {
		// Missing segments count as 0, so "1.2" equals "1.2.0" and the loop ends with 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(part(x, i), part(y, i));
			if (d != 0)
				return d;
		}
		return 0;
	}

	private static long part(String[] v, int i) {
		try {
			// A segment that is not a number also counts as 0, so "1.2.beta" compares as 1, 2, 0.
			return i < v.length ? Long.parseLong(v[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Reply userScore(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		return Reply.ok("", u.bean("userid", "basescore", "givescore", "integral", "giftscore"));
	}

	/** type 0 charm, 1 wealth, 2 newest joined; paged. */
	static Reply userorder(Req r) {
		// A missing type gives -1, which falls through to the error branch.
		final int type = r.getInt("type", -1);
		Comparator<User> order;
		if (type == 0)
			order = Comparator.comparingInt((User u) -> u.charmnum).reversed();
		else if (type == 1)
			order = Comparator.comparingDouble((User u) -> u.wealth).reversed();
		else if (type == 2)
			order = Comparator.comparing((User u) -> u.get("createtime")).reversed();
		else
			return Reply.error("排行类型错误");
		List<User> users = State.users();
		// Equal scores are ordered by user id, lowest first.
		users.sort(order.thenComparing(u -> Integer.parseInt(u.id())));
		List<Object> beans = new ArrayList<Object>();
		for (User u : r.page(users)) {
			Map<String, Object> b = u.bean("userid", "username", "avatarsurl");
			// Type 1 takes its icon from wealth; types 0 and 2 both use charm.
			b.put("iconed", levelIcon(type == 1 ? u.wealth : u.charmnum));
			beans.add(b);
		}
		return Reply.ok("", beans);
	}

	/** The icon of the highest seed level ("levels": min, icon) the number reaches. */
	static String levelIcon(double n) {
		String icon = "";
		// The levels are read in seed order and the last one reached wins, so the result is the
		// highest level only when the seed is sorted ascending. With minimums 0, 100 and 500, n =
		// 250 gives the icon of 100. When no level is reached, the result is "".
		for (Map<String, Object> level : State.list("levels"))
			if (n >= ((Number) level.get("min")).doubleValue())
				icon = String.valueOf(level.get("icon"));
		return icon;
	}
}
