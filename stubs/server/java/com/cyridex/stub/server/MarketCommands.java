// Stand-in for the app's backend (which can't be had): the score mall, tasks, daily sign-in, app
// centre and encounter commands - exchanging points for store items, task progress counted from
// what each user did, one sign-in a day with its reward and levels, the apps and encounter cards.
package com.cyridex.stub.server;

import com.cyridex.stub.server.State.Deed;
import com.cyridex.stub.server.State.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MarketCommands {

	/** A user's sign-in level (from 1) and sign-in count. */
	static final Map<String, Integer> signLevel = new HashMap<String, Integer>();
	static final Map<String, Integer> signCount = new HashMap<String, Integer>();
	/** "userid|taskid" of the tasks whose reward was paid. */
	static final Set<String> rewarded = new HashSet<String>();

	private MarketCommands() {
	}

	static void init() {
		signLevel.clear();
		signCount.clear();
		rewarded.clear();
		Commands.add("scorestorelist", r -> Reply.ok("", r.page(State.list("store"))));
		Commands.add("scoreexchange", MarketCommands::scoreexchange);
		Commands.add("taskbyuser", MarketCommands::taskbyuser);
		Commands.add("signinis", MarketCommands::signinis);
		Commands.add("signin", MarketCommands::signin);
		Commands.add("signininfo", MarketCommands::signininfo);
		Commands.add("signinbuy", MarketCommands::signinbuy);
		Commands.add("signinrule", r -> Reply.ok(String.valueOf(State.object("signin").get("rule")),
				State.object("signin").get("rule")));
		Commands.add("appStore", r -> Reply.ok("", r.page(State.list("apps"))));
		Commands.add("usergetAngel", MarketCommands::usergetAngel);
	}

	/** The userid param, else the caller. */
	private static User user(Req r) {
		return State.user(r.get("userid").isEmpty() ? r.caller : r.get("userid"));
	}

	// ---- score mall

	/** Takes the item's points; an item may also bring 问币 ("wenbi"), 问豆 ("wendou") or a VIP month ("vip"). */
	static Reply scoreexchange(Req r) {
		User u = user(r);
		if (u == null)
			return Reply.error("用户不存在");
		Map<String, Object> item = null;
		for (Map<String, Object> m : State.list("store"))
			if (String.valueOf(m.get("scoreid")).equals(r.get("scoreid")))
				item = m;
		if (item == null)
			return Reply.error("商品不存在");
		int cost = (int) AccountCommands.toDouble(item.get("newprice"));
		if (u.integral < cost)
			return Reply.error("积分不足，请充值");
		u.integral -= cost;
		u.basescore += AccountCommands.toDouble(item.get("wenbi"));
		u.givescore += AccountCommands.toDouble(item.get("wendou"));
		if (item.get("vip") != null)
			GiftCommands.makeMember(u, String.valueOf(item.get("vip")), 1);
		State.did(u.id(), "exchange", "兑换了" + item.get("title"), item.get("title") + ",-" + cost + "积分");
		return Reply.ok("兑换成功");
	}

	// ---- tasks

	/** The seed's tasks; a task's step counts the user's deeds of its "action"; a finished task pays its score in 问豆 once. */
	static Reply taskbyuser(Req r) {
		User u = user(r);
		if (u == null)
			return Reply.error("用户不存在");
		List<Deed> deeds = State.deeds(u.id());
		List<Object> beans = new ArrayList<Object>();
		for (Map<String, Object> t : State.list("tasks")) {
			int total = ((Number) t.get("totalstep")).intValue(), step = 0;
			for (Deed d : deeds)
				if (d.action.equals(t.get("action")))
					step++;
			step = Math.min(step, total);
			if (step == total && rewarded.add(u.id() + "|" + t.get("id")))
				u.givescore += ((Number) t.get("score")).doubleValue();
			t.remove("action");
			t.put("step", step);
			t.put("state", step == total ? 0 : 1);
			beans.add(t);
		}
		return Reply.ok("", beans);
	}

	// ---- daily sign-in

	private static boolean signedToday(String userid) {
		String today = State.now().substring(0, 10);
		for (Deed d : State.deeds(userid))
			if (d.action.equals("signin") && d.time.startsWith(today))
				return true;
		return false;
	}

	/** The seed's sign-in level (level, num, wendou, price), or null past the last. */
	private static Map<String, Object> level(int n) {
		for (Map<String, Object> l : levels())
			if (((Number) l.get("level")).intValue() == n)
				return l;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> levels() {
		return (List<Map<String, Object>>) State.object("signin").get("levels");
	}

	private static int levelOf(String userid) {
		Integer n = signLevel.get(userid);
		return n == null ? 1 : n;
	}

	/** The 问豆 a sign-in gives: the level's, plus the seed's bonus for a member. */
	private static int reward(User u) {
		int n = ((Number) level(levelOf(u.id())).get("wendou")).intValue();
		return GiftCommands.isMember(u) ? n + ((Number) State.object("signin").get("vipwendou")).intValue() : n;
	}

	/** Success when the user may still sign in today; CODE_ERROR when already signed in. */
	static Reply signinis(Req r) {
		User u = user(r);
		if (u == null)
			return Reply.error("用户不存在");
		return signedToday(u.id()) ? Reply.error("今天已经签到过了") : Reply.ok("今天还未签到");
	}

	static Reply signin(Req r) {
		User u = user(r);
		if (u == null)
			return Reply.error("用户不存在");
		if (signedToday(u.id()))
			return Reply.error("今天已经签到过了");
		int wendou = reward(u), num = ((Number) level(levelOf(u.id())).get("num")).intValue();
		u.givescore += wendou;
		signCount.put(u.id(), (signCount.containsKey(u.id()) ? signCount.get(u.id()) : 0) + num);
		State.did(u.id(), "signin", "每日签到", "问豆+" + wendou + ",签到次数+" + num);
		return Reply.ok("签到成功");
	}

	static Reply signininfo(Req r) {
		User u = user(r);
		if (u == null)
			return Reply.error("用户不存在");
		int cur = levelOf(u.id());
		Map<String, Object> l = level(cur), next = level(cur + 1);
		if (next == null)
			next = l;
		Map<String, Object> b = new HashMap<String, Object>();
		b.put("signdays", String.valueOf(signCount.containsKey(u.id()) ? signCount.get(u.id()) : 0));
		b.put("curlevel", String.valueOf(cur));
		b.put("curnum", String.valueOf(l.get("num")));
		b.put("curwendou", String.valueOf(reward(u)));
		b.put("nextlevel", String.valueOf(next.get("level")));
		b.put("nextnum", String.valueOf(next.get("num")));
		b.put("buymoney", next == l ? "0" : String.valueOf(next.get("price")));
		return Reply.ok("", b);
	}

	/** Raises the user's sign-in level by one for the next level's price in 问币. */
	static Reply signinbuy(Req r) {
		User u = user(r);
		if (u == null)
			return Reply.error("用户不存在");
		Map<String, Object> next = level(levelOf(u.id()) + 1);
		if (next == null)
			return Reply.error("已是最高签到等级");
		double price = ((Number) next.get("price")).doubleValue();
		if (u.basescore < price)
			return Reply.error("您的问币余额不足");
		u.basescore -= price;
		u.wealth += price;
		signLevel.put(u.id(), levelOf(u.id()) + 1);
		return Reply.ok("升级成功");
	}

	// ---- encounter

	/** Other users of the asked sex (all others when none is), as cards. */
	static Reply usergetAngel(Req r) {
		List<User> match = new ArrayList<User>(), others = new ArrayList<User>();
		for (User u : State.users()) {
			if (u.id().equals(r.caller))
				continue;
			others.add(u);
			if (u.get("sex").equals(r.get("sex")))
				match.add(u);
		}
		List<Object> beans = new ArrayList<Object>();
		for (User u : r.page(match.isEmpty() ? others : match))
			beans.add(u.bean("userid", "username", "avatarsurl", "sex"));
		return Reply.ok("", beans);
	}
}
