// Stand-in for the app's backend (which can't be had): the social commands - users by voip
// account, the copy of each chat message the app sends, system messages and contacts.
package com.cyridex.stub.server;

import com.cyridex.stub.server.State.Deed;
import com.cyridex.stub.server.State.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SocialCommands {

	private static final String[] WEEK = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };

	/** The chat messages msgback kept, oldest first. */
	static final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	private SocialCommands() {
	}

	static void init() {
		messages.clear();
		Commands.add("userfindbyvoips", SocialCommands::userfindbyvoips);
		Commands.add("msgback", SocialCommands::msgback);
		Commands.add("msgsyss", SocialCommands::sysmsgs);
		Commands.add("sysmsgs", SocialCommands::sysmsgs);
		Commands.add("usercontacts", SocialCommands::usercontacts);
	}

	static User byVoip(String voip) {
		for (User u : State.users())
			if (u.get("voipid").equals(voip))
				return u;
		return null;
	}

	/** voipids: one voip account or a comma list. */
	static Reply userfindbyvoips(Req r) {
		List<Object> found = new ArrayList<Object>();
		for (String voip : r.get("voipids").split(",")) {
			User u = byVoip(voip.trim());
			if (u != null && !voip.trim().isEmpty())
				found.add(u.bean("userid", "username", "avatarsurl", "phonenumber", "voipid", "sex"));
		}
		if (found.isEmpty())
			return Reply.error("用户不存在");
		return Reply.ok("", found);
	}

	static Reply msgback(Req r) {
		User from = byVoip(r.get("sendvoipid"));
		User to = byVoip(r.get("revvoipid"));
		if (from == null || to == null || r.get("sendvoipid").isEmpty() || r.get("revvoipid").isEmpty())
			return Reply.error("用户不存在");
		if (!r.callerVoip.isEmpty() && !r.callerVoip.equals(r.get("sendvoipid")))
			return SpaceCommands.notMe(r);
		if (r.get("content").isEmpty())
			return Reply.error("消息内容为空");
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("sendvoipid", from.get("voipid"));
		m.put("revvoipid", to.get("voipid"));
		m.put("content", r.get("content"));
		m.put("createtime", State.now());
		messages.add(m);
		State.did(from.id(), "message", "发给" + to.get("username"), r.get("content"));
		return Reply.ok("");
	}

	/** The user's notices, newest first, as SystemMsgInfo {title, createtime, dateurl}; paged. */
	static Reply sysmsgs(Req r) {
		User u = SpaceCommands.me(r, "userid");
		if (u == null)
			return SpaceCommands.notMe(r);
		List<Object> l = new ArrayList<Object>();
		for (Deed d : State.deeds(u.id())) {
			if (!d.action.equals("notice"))
				continue;
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			b.put("title", d.title);
			b.put("createtime", d.time);
			b.put("dateurl", d.content);
			l.add(0, b);
		}
		return Reply.ok("", r.page(l));
	}

	/** The users the signed-in user follows, with their price and today's call hours; paged. */
	static Reply usercontacts(Req r) {
		User me = SpaceCommands.me(r, "userid");
		if (me == null)
			return SpaceCommands.notMe(r);
		String today = WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		List<Object> l = new ArrayList<Object>();
		for (String id : State.following(me.id())) {
			User u = State.user(id);
			if (u == null)
				continue;
			Map<String, Object> b = u.bean("userid", "username", "avatarsurl", "membericon", "price", "phonenumber", "voipid");
			b.put("calltime", u.get(today).isEmpty() ? "0,23" : u.get(today));
			l.add(b);
		}
		return Reply.ok("", r.page(l));
	}
}
