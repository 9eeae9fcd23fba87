// Stand-in for the app's backend (which can't be had): the user space commands - a user's space
// and visits, 说说, follows and the people lists, the profile and its private block behind the
// intimacy rule, footprints and medals. Albums are in AlbumCommands, messages in SocialCommands.
package com.cyridex.stub.server;

import com.cyridex.stub.server.State.Deed;
import com.cyridex.stub.server.State.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SpaceCommands {

	/** The privacy levels "0".."4" a user sets, and the intimacy each one needs. */
	static final String[] LEVELS = { "友善", "青睐", "吸引", "暧昧", "亲密" };
	static final int[] NEED = { 0, 200, 500, 1000, 2000 };

	/** The deed actions FootprintsActivity shows. */
	static final List<String> FOOTPRINTS = Arrays.asList("0", "8", "10", "12", "14", "18");

	/** Fields userupdate may change. */
	static final List<String> EDITABLE = Arrays.asList("username", "signature", "birthday", "area", "education",
			"profession", "hobby", "topics", "height", "weight", "corset", "bwh", "emotionaldes", "qq", "tel");

	/** The private block userfindprivacy opens; left out of what others get otherwise. */
	static final List<String> PRIVATE = Arrays.asList("emotionaldes", "tel", "qq", "corset", "bwh", "height", "weight");
	static final List<String> SECRET = Arrays.asList("loginname", "voippwd", "subid", "subpsw");

	/** Visitors of each user: visitor id -> last visit time, the latest last. */
	static final Map<String, LinkedHashMap<String, String>> visits = new HashMap<String, LinkedHashMap<String, String>>();

	private SpaceCommands() {
	}

	static void init() {
		visits.clear();
		Commands.add("viewuserhome", SpaceCommands::viewuserhome);
		Commands.add("shuopush", SpaceCommands::shuopush);
		Commands.add("addattention", SpaceCommands::addattention);
		Commands.add("delattention", SpaceCommands::delattention);
		Commands.add("userattentions", SpaceCommands::userattentions);
		Commands.add("getvisits", r -> people(r, visitors(r.get("touserid")), "还没有访客"));
		Commands.add("userzoneNum", SpaceCommands::userzoneNum);
		Commands.add("userinfo", SpaceCommands::userinfo);
		Commands.add("gettopics", r -> Reply.ok("", State.list("topics")));
		Commands.add("userupdate", SpaceCommands::userupdate);
		Commands.add("userfindprivacy", SpaceCommands::userfindprivacy);
		Commands.add("userfootprint", SpaceCommands::userfootprint);
		Commands.add("userfootprintroom", SpaceCommands::userfootprintroom);
		Commands.add("taskmedal", SpaceCommands::taskmedal);
		Commands.add("taskmedallist", SpaceCommands::taskmedal);
		AlbumCommands.init();
		SocialCommands.init();
	}

	// ---- shared by the area's commands

	/** The signed-in caller, when the param (if sent) names the same user; else null. */
	static User me(Req r, String key) {
		if (r.caller.isEmpty() || !r.get(key).isEmpty() && !r.get(key).equals(r.caller))
			return null;
		return State.user(r.caller);
	}

	static Reply notMe(Req r) {
		return Reply.error(r.caller.isEmpty() ? "请先登录" : "只能操作自己的账号");
	}

	/** A user as others see them: no account secrets, no private block; isattention 0 when the viewer follows them. */
	static Map<String, Object> card(User u, String viewer) {
		Map<String, Object> b = u.bean();
		b.keySet().removeAll(SECRET);
		b.keySet().removeAll(PRIVATE);
		b.put("isattention", State.following(viewer).contains(u.id()) ? 0 : 1);
		return b;
	}

	/** The asked page, or "nothing" as an error with a message (screens that read element 0). */
	static Reply pageOrNothing(Req r, List<?> all, String nothing) {
		List<?> page = r.page(all);
		if (page.isEmpty())
			return Reply.error(r.getInt("pageindex", 1) > 1 ? "没有更多了" : nothing);
		return Reply.ok("", page);
	}

	// ---- the intimacy rule

	static int level(String privacy) {
		return privacy.matches("[0-4]") ? Integer.parseInt(privacy) : 0;
	}

	/** The highest level the intimacy reaches. */
	static int reached(int intimacy) {
		int l = 0;
		while (l + 1 < NEED.length && intimacy >= NEED[l + 1])
			l++;
		return l;
	}

	/** Whether the viewer may see what the owner keeps behind the level in key (privacyinfo or privacyalbum). */
	static boolean opens(String viewer, User owner, String key) {
		return owner.id().equals(viewer) || State.intimacy(viewer, owner.id()) >= NEED[level(owner.get(key))];
	}

	/** What a locked answer carries: the levels reached and needed, the intimacy and what it needs. */
	static Map<String, Object> locked(String viewer, User owner, String key) {
		int cur = State.intimacy(viewer, owner.id());
		int need = level(owner.get(key));
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("curintimacy", LEVELS[reached(cur)]);
		b.put("needintimacy", LEVELS[need]);
		b.put("curintimacynum", cur);
		b.put("totalintimacynum", NEED[need]);
		return b;
	}

	// ---- the space

	static Reply viewuserhome(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		String viewer = r.caller;
		if (!viewer.isEmpty() && !viewer.equals(u.id()) && State.user(viewer) != null) {
			LinkedHashMap<String, String> v = visitsOf(u.id());
			v.remove(viewer);
			v.put(viewer, State.now());
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("userinfo", card(u, viewer));
		s.put("isattention", State.following(viewer).contains(u.id()) ? 0 : 1);
		s.put("shuoshuo", u.get("signature"));
		int cur = viewer.equals(u.id()) ? 0 : State.intimacy(viewer, u.id());
		int next = Math.min(reached(cur) + 1, NEED.length - 1);
		s.put("curintimacy", cur);
		s.put("maxintimacy", NEED[next]);
		s.put("nextname", LEVELS[next]);
		s.put("difference", String.valueOf((double) Math.max(0, NEED[next] - cur)));
		List<AlbumCommands.Pic> pics = AlbumCommands.album(u.id(), 0);
		if (opens(viewer, u, "privacyalbum"))
			pics.addAll(AlbumCommands.album(u.id(), 1));
		List<String> picUrls = new ArrayList<String>();
		int praises = 0;
		for (AlbumCommands.Pic p : pics) {
			picUrls.add(p.url);
			praises += p.praisers.size();
		}
		s.put("praisenum", praises);
		s.put("picnum", pics.size());
		List<String> giftIcons = new ArrayList<String>();
		for (GiftCommands.Sent g : GiftCommands.received(u.id()))
			giftIcons.add(String.valueOf(g.gift.get("icon")));
		s.put("giftnum", (int) AccountCommands.toDouble(u.get("giftnum")));
		s.put("visitnum", visitsOf(u.id()).size());
		s.put("piclist", firstFour(picUrls));
		s.put("giftlist", firstFour(giftIcons));
		List<String> medalIcons = new ArrayList<String>();
		for (Map<String, Object> m : medals(u))
			if (Integer.valueOf(1).equals(m.get("isown")))
				medalIcons.add(String.valueOf(m.get("iconed")));
		s.put("medallist", firstFour(medalIcons));
		List<String> fanIcons = new ArrayList<String>();
		for (String id : State.fans(u.id()))
			fanIcons.add(State.user(id).get("avatarsurl"));
		s.put("fanlist", firstFour(fanIcons));
		if (!u.get("membericon").isEmpty())
			s.put("membericon", u.get("membericon"));
		s.put("moneyicon", CoreCommands.levelIcon(u.wealth));
		s.put("charmicon", CoreCommands.levelIcon(u.charmnum));
		return Reply.ok("", s);
	}

	/** At most four, newest first; null (the screen's placeholders) when there are none. */
	private static List<String> firstFour(List<String> l) {
		return l.isEmpty() ? null : new ArrayList<String>(l.subList(0, Math.min(4, l.size())));
	}

	static LinkedHashMap<String, String> visitsOf(String userid) {
		LinkedHashMap<String, String> v = visits.get(userid);
		if (v == null)
			visits.put(userid, v = new LinkedHashMap<String, String>());
		return v;
	}

	/** The users who visited, the latest first. */
	static List<String> visitors(String userid) {
		List<String> l = new ArrayList<String>(visitsOf(userid).keySet());
		Collections.reverse(l);
		return l;
	}

	static Reply shuopush(Req r) {
		User u = me(r, "userid");
		if (u == null)
			return notMe(r);
		if (r.get("content").isEmpty())
			return Reply.error("说说不能为空");
		u.set("signature", r.get("content"));
		State.did(u.id(), "18", r.get("content"), r.get("content"));
		return Reply.ok("说说发布成功");
	}

	// ---- follows and the people lists

	static Reply addattention(Req r) {
		User fan = me(r, "fanid");
		if (fan == null)
			return notMe(r);
		User u = State.user(r.get("attentionid"));
		if (u == null)
			return Reply.error("用户不存在");
		if (u == fan)
			return Reply.error("不能关注自己");
		if (!State.following(fan.id()).add(u.id()))
			return Reply.error("已经关注过TA了");
		State.did(fan.id(), "10", "关注了" + u.get("username"), u.id());
		State.did(u.id(), "notice", "新的粉丝", fan.get("username") + "关注了你");
		return Reply.ok("关注成功");
	}

	static Reply delattention(Req r) {
		User fan = me(r, "fanid");
		if (fan == null)
			return notMe(r);
		if (!State.following(fan.id()).remove(r.get("attentionid")))
			return Reply.error("还没有关注TA");
		return Reply.ok("已取消关注");
	}

	/** type 0 fans, 1 following, 2 friends (both follow), 3 visitors; paged. */
	static Reply userattentions(Req r) {
		String id = r.get("userid");
		if (State.user(id) == null)
			return Reply.error("用户不存在");
		switch (r.get("type")) {
		case "0":
			return people(r, State.fans(id), "还没有粉丝");
		case "1":
			return people(r, new ArrayList<String>(State.following(id)), "还没有关注任何人");
		case "2":
			return people(r, friends(id), "还没有好友");
		case "3":
			return people(r, visitors(id), "还没有访客");
		default:
			return Reply.error("类型错误");
		}
	}

	static List<String> friends(String id) {
		List<String> l = new ArrayList<String>();
		for (String f : State.following(id))
			if (State.following(f).contains(id))
				l.add(f);
		return l;
	}

	private static Reply people(Req r, List<String> ids, String nothing) {
		List<Object> cards = new ArrayList<Object>();
		for (String id : ids)
			if (State.user(id) != null)
				cards.add(card(State.user(id), r.caller));
		return pageOrNothing(r, cards, nothing);
	}

	/** [following, fans, friends] as plain numbers. */
	static Reply userzoneNum(Req r) {
		String id = r.get("userid");
		if (State.user(id) == null)
			return Reply.error("用户不存在");
		return Reply.ok("", State.following(id).size(), State.fans(id).size(), friends(id).size());
	}

	// ---- the profile

	static Reply userinfo(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		return Reply.ok("", card(u, r.caller));
	}

	static Reply userupdate(Req r) {
		User u = me(r, "userid");
		if (u == null)
			return notMe(r);
		int changed = 0;
		for (String key : EDITABLE) {
			if (!r.params.containsKey(key))
				continue;
			if (key.equals("username") && r.get(key).isEmpty())
				return Reply.error("昵称不能为空");
			u.set(key, r.get(key));
			if (key.equals("signature"))
				State.did(u.id(), "18", r.get(key), r.get(key));
			changed++;
		}
		if (changed == 0)
			return Reply.error("没有要修改的资料");
		return Reply.ok("资料已修改");
	}

	/** Rescode 0 with the private block when the intimacy rule opens it; else 1 with what it needs. */
	static Reply userfindprivacy(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		Map<String, Object> b = locked(r.caller, u, "privacyinfo");
		if (!opens(r.caller, u, "privacyinfo"))
			return new Reply(Reply.ERROR, "TA设置了关系达到" + b.get("needintimacy") + "后可以查看TA隐私的信息",
					Collections.singletonList(b));
		for (String key : PRIVATE) {
			if (key.equals("height") || key.equals("weight")) {
				String digits = u.get(key).replaceAll("\\D.*", "");
				if (!digits.isEmpty())
					b.put(key, Integer.parseInt(digits));
			} else {
				b.put(key, u.get(key));
			}
		}
		return Reply.ok("", b);
	}

	// ---- footprints

	static Reply userfootprint(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		return pageOrNothing(r, footprints(u), "TA还没有足迹");
	}

	/** The footprints of the user and of the users they follow, newest first. */
	static Reply userfootprintroom(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		List<Map<String, Object>> all = footprints(u);
		for (String id : State.following(u.id()))
			all.addAll(footprints(State.user(id)));
		all.sort((a, b) -> String.valueOf(b.get("time")).compareTo(String.valueOf(a.get("time"))));
		return pageOrNothing(r, all, "还没有足迹");
	}

	/** The user's footprint deeds as Footinfo rows, newest first. */
	static List<Map<String, Object>> footprints(User u) {
		medals(u);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Deed d : State.deeds(u.id())) {
			if (!FOOTPRINTS.contains(d.action) || d.action.equals("0") && !AlbumCommands.shows(d.content))
				continue;
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("action", d.action);
			f.put("userid", u.id());
			f.put("username", u.get("username"));
			f.put("avatarsurl", u.get("avatarsurl"));
			f.put("title", d.title);
			f.put("time", d.time);
			f.put("content", d.content);
			rows.add(0, f);
		}
		return rows;
	}

	// ---- medals

	/**
	 * The seed's medals with the user's progress: step counts what the medal's "counts" names
	 * ("register", "fans", or a deed action). Reaching totalstep wins it for good: a "14" deed,
	 * and isown 1 from then on.
	 */
	static List<Map<String, Object>> medals(User u) {
		List<Deed> deeds = State.deeds(u.id());
		List<Map<String, Object>> medals = State.list("medals");
		for (Map<String, Object> m : medals) {
			String counts = String.valueOf(m.remove("counts"));
			int total = ((Number) m.get("totalstep")).intValue();
			int step = 0;
			if (counts.equals("register"))
				step = 1;
			else if (counts.equals("fans"))
				step = State.fans(u.id()).size();
			else
				for (Deed d : deeds)
					if (d.action.equals(counts))
						step++;
			String title = "获得了" + m.get("title");
			boolean won = deeds.stream().anyMatch(d -> d.action.equals("14") && d.title.equals(title));
			if (step >= total && !won) {
				State.did(u.id(), "14", title,
						m.get("title") + "," + m.get("name") + "," + m.get("description") + ",已获得");
				won = true;
			}
			m.put("step", won ? total : step);
			m.put("isown", won ? 1 : 0);
		}
		return medals;
	}

	/** taskmedal (mine, with progress) and taskmedallist (another user's, isown) answer alike. */
	static Reply taskmedal(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		List<Map<String, Object>> l = medals(u);
		return l.isEmpty() ? Reply.error("暂无勋章") : Reply.ok("", l);
	}
}
