// Stand-in for the app's backend (which can't be had): the gift, recharge and VIP commands - the
// gift catalogue, sending a gift (paid from the sender's balance, credited to the receiver), a
// user's received gifts, the recharge rules, the VIP plans and buying a membership.
package com.cyridex.stub.server;

import com.cyridex.stub.server.State.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GiftCommands {

	/** One gift sent: what, by whom, to whom, how many, and what it paid and brought. */
	static final class Sent {
		long recordid;
		Map<String, Object> gift;
		String sender, receiver, unit, time;
		int num, charm, intimacy, score;
		double total;
	}

	/** Every gift sent, oldest first (seeded from "giftsent"). */
	static final List<Sent> sent = new ArrayList<Sent>();

	private GiftCommands() {
	}

	static void init() {
		sent.clear();
		for (Map<String, Object> m : State.list("giftsent")) {
			Map<String, Object> gift = gift(String.valueOf(m.get("giftid")));
			User from = State.user(String.valueOf(m.get("sender"))), to = State.user(String.valueOf(m.get("receiver")));
			if (gift != null && from != null && to != null)
				record(gift, from, to, ((Number) m.get("num")).intValue(), price(gift, from), String.valueOf(m.get("time")));
		}
		Commands.add("giftlist", r -> Reply.ok("", r.page(State.list("gifts"))));
		Commands.add("giftsend", GiftCommands::giftsend);
		Commands.add("giftmylist", GiftCommands::giftmylist);
		Commands.add("giftnewlist", GiftCommands::giftnewlist);
		Commands.add("giftuserorder", GiftCommands::giftuserorder);
		Commands.add("rulerecharge", r -> Reply.ok("", State.list("recharge")));
		Commands.add("getmembercof", GiftCommands::getmembercof);
		Commands.add("addmember", GiftCommands::addmember);
	}

	static Map<String, Object> gift(String giftid) {
		for (Map<String, Object> g : State.list("gifts"))
			if (String.valueOf(g.get("giftid")).equals(giftid))
				return g;
		return null;
	}

	/** Adds the record and the receiver's gift count; balances are the caller's business. */
	private static Sent record(Map<String, Object> gift, User from, User to, int num, double price, String time) {
		Sent s = new Sent();
		s.recordid = sent.size() + 1;
		s.gift = gift;
		s.sender = from.id();
		s.receiver = to.id();
		s.num = num;
		s.unit = String.valueOf(gift.get("priceunit"));
		s.total = num * price;
		s.charm = num * (int) AccountCommands.toDouble(gift.get("charmnum"));
		s.intimacy = num * (int) AccountCommands.toDouble(gift.get("intimacynum"));
		s.score = num * (int) AccountCommands.toDouble(gift.get("scorenum"));
		s.time = time;
		sent.add(s);
		to.set("giftnum", String.valueOf((int) AccountCommands.toDouble(to.get("giftnum")) + num));
		return s;
	}

	/** The price of one gift for the sender: the VIP price for a member. */
	static double price(Map<String, Object> gift, User from) {
		return AccountCommands.toDouble(isMember(from) ? gift.get("vipprice") : gift.get("price"));
	}

	/** The gifts a user received, newest first. */
	static List<Sent> received(String userid) {
		List<Sent> l = new ArrayList<Sent>();
		for (Sent s : sent)
			if (s.receiver.equals(userid))
				l.add(0, s);
		return l;
	}

	/** The sender pays the gift's price times num in the gift's unit; the receiver gets its charm and points. */
	static Reply giftsend(Req r) {
		Map<String, Object> gift = gift(r.get("giftid"));
		if (gift == null)
			return Reply.error("礼物不存在");
		User from = State.user(r.get("senderid").isEmpty() ? r.caller : r.get("senderid"));
		User to = State.user(r.get("receiverid"));
		if (from == null || to == null)
			return Reply.error("用户不存在");
		int num = r.getInt("num", 0);
		if (num < 1)
			return Reply.error("礼物数量错误");
		String unit = String.valueOf(gift.get("priceunit"));
		double total = num * price(gift, from);
		boolean wenbi = "问币".equals(unit);
		if ((wenbi ? from.basescore : from.givescore) < total)
			return Reply.error("您的" + unit + "余额不足");
		if (wenbi) {
			from.basescore -= total;
			from.wealth += total;
		} else {
			from.givescore -= total;
		}
		Sent s = record(gift, from, to, num, price(gift, from), State.now());
		to.charmnum += s.charm;
		to.giftscore += s.score;
		State.addIntimacy(from.id(), to.id(), s.intimacy);
		String name = String.valueOf(gift.get("name"));
		State.did(from.id(), "8", "送给" + to.get("username") + num + "个" + name,
				gift.get("icon") + "," + name + "," + number(total) + unit + "," + s.intimacy + "," + s.charm);
		State.did(to.id(), "notice", "收到礼物", from.get("username") + "送给你" + num + "个" + name);
		return Reply.ok("礼物赠送成功");
	}

	/** The user's received gifts, one row per gift, the most charm first. */
	static Reply giftmylist(Req r) {
		Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
		for (Sent s : received(r.get("userid"))) {
			String id = String.valueOf(s.gift.get("giftid"));
			Map<String, Object> row = rows.get(id);
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("giftid", s.gift.get("giftid"));
				row.put("name", s.gift.get("name"));
				row.put("icon", s.gift.get("icon"));
				row.put("unit", "个");
				row.put("total", 0);
				row.put("charmnum", 0);
				row.put("integral", 0);
				rows.put(id, row);
			}
			row.put("total", (Integer) row.get("total") + s.num);
			row.put("charmnum", (Integer) row.get("charmnum") + s.charm);
			row.put("integral", (Integer) row.get("integral") + s.score);
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(rows.values());
		l.sort(Comparator.comparingInt((Map<String, Object> m) -> (Integer) m.get("charmnum")).reversed());
		return Reply.ok("", r.page(l));
	}

	/** The user's received gifts one by one, newest first, with their senders. */
	static Reply giftnewlist(Req r) {
		List<Object> beans = new ArrayList<Object>();
		for (Sent s : r.page(received(r.get("userid")))) {
			User from = State.user(s.sender);
			Map<String, Object> sender = from.bean("username", "avatarsurl", "avatarurl", "createtime");
			sender.put("userid", Integer.parseInt(from.id()));
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			b.put("recordid", s.recordid);
			b.put("giftid", s.gift.get("giftid"));
			b.put("num", s.num);
			b.put("senderid", Integer.parseInt(s.sender));
			b.put("receiverid", Integer.parseInt(s.receiver));
			b.put("sender", sender);
			b.put("giftname", s.gift.get("name"));
			b.put("giftprice", s.total);
			b.put("priceunit", s.unit);
			b.put("intimacynum", s.intimacy);
			b.put("charmnum", s.charm);
			b.put("integral", s.score);
			b.put("icon", s.gift.get("icon"));
			b.put("createtime", s.time);
			beans.add(b);
		}
		return Reply.ok("", beans);
	}

	/** Who gave the user gifts (with their charm level icon), the most charm given first. */
	static Reply giftuserorder(Req r) {
		Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
		for (Sent s : received(r.get("userid"))) {
			Map<String, Object> row = rows.get(s.sender);
			if (row == null) {
				row = State.user(s.sender).bean("userid", "username", "avatarsurl");
				row.put("iconed", CoreCommands.levelIcon(State.user(s.sender).charmnum));
				row.put("giftnum", 0);
				row.put("charmnum", 0);
				rows.put(s.sender, row);
			}
			row.put("giftnum", (Integer) row.get("giftnum") + s.num);
			row.put("charmnum", (Integer) row.get("charmnum") + s.charm);
		}
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(rows.values());
		l.sort(Comparator.comparingInt((Map<String, Object> m) -> (Integer) m.get("charmnum"))
				.thenComparingInt(m -> (Integer) m.get("giftnum")).reversed());
		return Reply.ok("", r.page(l));
	}

	// ---- VIP

	@SuppressWarnings("unchecked")
	static Map<String, Object> plan(String type) {
		Object p = State.object("vip").get(type);
		return p instanceof Map ? (Map<String, Object>) p : null;
	}

	/** The key ("h"/"b") of the user's plan while it runs; null for none or run out. */
	static String memberPlan(User u) {
		if (u == null || !"1".equals(u.get("ismember")) || u.get("memberendtime").compareTo(State.now()) < 0)
			return null;
		for (String type : State.object("vip").keySet())
			if (String.valueOf(plan(type).get("memberid")).equals(u.get("vipstate")))
				return type;
		return null;
	}

	static boolean isMember(User u) {
		return memberPlan(u) != null;
	}

	/** The plan of type "h" (gold) or "b" (platinum), how many hold it, and what the caller is. */
	static Reply getmembercof(Req r) {
		Map<String, Object> p = plan(r.get("type"));
		if (p == null)
			return Reply.error("会员类型错误");
		int holders = 0;
		for (User u : State.users())
			if (r.get("type").equals(memberPlan(u)))
				holders++;
		User me = State.user(r.caller);
		String mine = memberPlan(me);
		p.put("usernum", String.valueOf(holders));
		p.put("usermember", me == null ? "" : mine == null ? "普通用户" : String.valueOf(plan(mine).get("name")));
		return Reply.ok("", p);
	}

	/** Buys num months of a plan from the 问币 balance: the plan's row for num months, else price x num. */
	static Reply addmember(Req r) {
		User u = State.user(r.get("userid").isEmpty() ? r.caller : r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		String type = null;
		for (String t : State.object("vip").keySet())
			if (String.valueOf(plan(t).get("memberid")).equals(r.get("memberid")))
				type = t;
		int months = r.getInt("num", 0);
		if (type == null || months < 1)
			return Reply.error("会员类型错误");
		Map<String, Object> p = plan(type);
		double cost = months * AccountCommands.toDouble(p.get("price"));
		for (Object row : (List<?>) p.get("info"))
			if (((Number) ((Map<?, ?>) row).get("month")).intValue() == months)
				cost = AccountCommands.toDouble(((Map<?, ?>) row).get("webi"));
		if (u.basescore < cost)
			return Reply.error("您的问币余额不足，请先充值");
		u.basescore -= cost;
		u.wealth += cost;
		makeMember(u, type, months);
		return Reply.ok("开通" + p.get("name") + "成功");
	}

	/** Makes the user a member of the plan for months more (from the current end when it is the same plan). */
	static void makeMember(User u, String type, int months) {
		Map<String, Object> p = plan(type);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar end = Calendar.getInstance();
		try {
			if (type.equals(memberPlan(u)))
				end.setTime(f.parse(u.get("memberendtime")));
		} catch (java.text.ParseException e) {
			// starts now
		}
		end.add(Calendar.MONTH, months);
		String name = String.valueOf(p.get("name"));
		u.set("ismember", "1");
		u.set("vipstate", String.valueOf(p.get("memberid")));
		u.set("memberids", String.valueOf(p.get("memberid")));
		u.set("membericon", String.valueOf(p.get("icon")));
		u.set("memberendtime", f.format(end.getTime()));
		State.did(u.id(), "12", "开通了" + name, name + "," + months + "个月,到期" + u.get("memberendtime"));
	}

	static String number(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
