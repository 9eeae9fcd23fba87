// Stand-in for the app's backend (which can't be had): the album commands - the ordinary and the
// privacy album (behind SpaceCommands' intimacy rule), uploads, deletes, praise and comments.
package com.cyridex.stub.server;

import com.cyridex.stub.server.State.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AlbumCommands {

	/** A picture: album 0 ordinary, 1 privacy. */
	static final class Pic {
		long id;
		String userid, url;
		int album;
		final Set<String> praisers = new LinkedHashSet<String>();
	}

	static final class Cmt {
		long id, pic;
		String userid, content, time;
	}

	/** Pictures and comments, oldest first. */
	static final List<Pic> pics = new ArrayList<Pic>();
	static final List<Cmt> comments = new ArrayList<Cmt>();
	private static long seq;

	/** The upload's file name: USERID_ALBUM.ext */
	private static final Pattern UPLOAD_NAME = Pattern.compile("(\\d+)_([01])\\.\\w+");

	private AlbumCommands() {
	}

	static void init() {
		pics.clear();
		comments.clear();
		seq = 0;
		Commands.add("getalbumbyuserid", AlbumCommands::getalbumbyuserid);
		Commands.add("pictureprivacy", AlbumCommands::pictureprivacy);
		Commands.add("uploadpicture", AlbumCommands::uploadpicture);
		Commands.add("picturedelete", AlbumCommands::picturedelete);
		Commands.add("addpraise", AlbumCommands::addpraise);
		Commands.add("commentsget", AlbumCommands::commentsget);
		Commands.add("commentadd", AlbumCommands::commentadd);
		Commands.add("commentdel", AlbumCommands::commentdel);
	}

	/** A user's album, newest first. */
	static List<Pic> album(String userid, int album) {
		List<Pic> l = new ArrayList<Pic>();
		for (Pic p : pics)
			if (p.userid.equals(userid) && p.album == album)
				l.add(0, p);
		return l;
	}

	static Pic pic(String id) {
		for (Pic p : pics)
			if (String.valueOf(p.id).equals(id))
				return p;
		return null;
	}

	/** Whether a picture footprint's content still shows: none (a privacy picture) or a picture not deleted. */
	static boolean shows(String url) {
		return url.isEmpty() || pics.stream().anyMatch(p -> p.url.equals(url));
	}

	/** A Pictrue as the viewer gets it: ispraise 1 when the viewer praised it. */
	static Map<String, Object> bean(Pic p, String viewer) {
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("pictureid", p.id);
		b.put("userid", Integer.parseInt(p.userid));
		b.put("surl", p.url);
		b.put("url", p.url);
		b.put("praisenum", p.praisers.size());
		b.put("ispraise", p.praisers.contains(viewer) ? 1 : 0);
		return b;
	}

	private static Reply page(Req r, List<Pic> album) {
		List<Object> beans = new ArrayList<Object>();
		for (Pic p : r.page(album))
			beans.add(bean(p, r.caller));
		return Reply.ok("", beans);
	}

	static Reply getalbumbyuserid(Req r) {
		if (State.user(r.get("userid")) == null)
			return Reply.error("用户不存在");
		return page(r, album(r.get("userid"), 0));
	}

	/** The privacy album when the intimacy rule opens it; else rescode 1 with what it needs. */
	static Reply pictureprivacy(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		if (!SpaceCommands.opens(r.caller, u, "privacyalbum")) {
			Map<String, Object> b = SpaceCommands.locked(r.caller, u, "privacyalbum");
			return new Reply(Reply.ERROR, "TA设置了关系达到" + b.get("needintimacy") + "后可以查看TA隐私的照片", Arrays.asList(b));
		}
		return page(r, album(u.id(), 1));
	}

	/** The file part pic is named USERID_0.jpg (ordinary) or USERID_1.jpg (privacy); fields userid/albumsid also serve. */
	static Reply uploadpicture(Req r) {
		Req.Part part = r.files.get("pic");
		if (part == null || part.data.length == 0)
			return Reply.error("请选择图片");
		Matcher m = UPLOAD_NAME.matcher(part.filename);
		boolean named = m.matches();
		String userid = !r.get("userid").isEmpty() ? r.get("userid") : named ? m.group(1) : "";
		User u = State.user(userid);
		if (u == null)
			return Reply.error("用户不存在");
		Pic p = new Pic();
		p.id = ++seq;
		p.userid = u.id();
		p.album = named ? Integer.parseInt(m.group(2)) : "1".equals(r.get("albumsid")) ? 1 : 0;
		p.url = State.store(part.filename, part.data);
		pics.add(p);
		Req.Part audio = r.files.get("audio");
		if (audio != null && audio.data.length > 0)
			State.store(audio.filename, audio.data);
		State.did(u.id(), "0", p.album == 1 ? "上传了一张隐私照片" : "上传了一张照片", p.album == 1 ? "" : p.url);
		return Reply.ok("上传成功", bean(p, u.id()));
	}

	/** pictureids "12,13,": the owner's own pictures go, with their comments. */
	static Reply picturedelete(Req r) {
		User u = SpaceCommands.me(r, "userid");
		if (u == null)
			return SpaceCommands.notMe(r);
		int n = 0;
		for (String id : r.get("pictureids").split(",")) {
			Pic p = pic(id.trim());
			if (p == null || !p.userid.equals(u.id()))
				continue;
			pics.remove(p);
			comments.removeIf(c -> c.pic == p.id);
			n++;
		}
		if (n == 0)
			return Reply.error("没有可删除的照片");
		return Reply.ok("已删除" + n + "张照片");
	}

	/** Not one's own picture, once per user. */
	static Reply addpraise(Req r) {
		User u = SpaceCommands.me(r, "userid");
		if (u == null)
			return SpaceCommands.notMe(r);
		Pic p = pic(r.get("pictureid"));
		if (p == null)
			return Reply.error("照片不存在");
		if (p.userid.equals(u.id()))
			return Reply.error("亲，自己不能赞哟！");
		if (!p.praisers.add(u.id()))
			return Reply.error("已经赞过");
		State.did(u.id(), "praise", "赞了照片", String.valueOf(p.id));
		State.did(p.userid, "notice", "新的赞", u.get("username") + "赞了你的照片");
		return Reply.ok("赞成功");
	}

	/** The picture's comments, newest first, paged. */
	static Reply commentsget(Req r) {
		Pic p = pic(r.get("pictureid"));
		if (p == null)
			return Reply.error("照片不存在");
		List<Object> beans = new ArrayList<Object>();
		for (Cmt c : comments) {
			if (c.pic != p.id)
				continue;
			User by = State.user(c.userid);
			Map<String, Object> b = new LinkedHashMap<String, Object>();
			b.put("commentid", c.id);
			b.put("userid", Integer.parseInt(c.userid));
			b.put("username", by == null ? "" : by.get("username"));
			b.put("avatarsurl", by == null ? "" : by.get("avatarsurl"));
			b.put("content", c.content);
			b.put("createtime", c.time);
			beans.add(0, b);
		}
		return Reply.ok("", r.page(beans));
	}

	/** Not empty, not on one's own picture. */
	static Reply commentadd(Req r) {
		User u = SpaceCommands.me(r, "userid");
		if (u == null)
			return SpaceCommands.notMe(r);
		Pic p = pic(r.get("pictureid"));
		if (p == null)
			return Reply.error("照片不存在");
		if (r.get("content").isEmpty())
			return Reply.error("输入内容不能为空");
		if (p.userid.equals(u.id()))
			return Reply.error("亲，自己不能评论哟！");
		Cmt c = new Cmt();
		c.id = ++seq;
		c.pic = p.id;
		c.userid = u.id();
		c.content = r.get("content");
		c.time = State.now();
		comments.add(c);
		State.did(u.id(), "comment", "评论了照片", c.content);
		State.did(p.userid, "notice", "新的评论", u.get("username") + "评论了你的照片：" + c.content);
		return Reply.ok("评论成功");
	}

	/** By the comment's author or the picture's owner. */
	static Reply commentdel(Req r) {
		User u = SpaceCommands.me(r, "userid");
		if (u == null)
			return SpaceCommands.notMe(r);
		for (Cmt c : comments) {
			if (!String.valueOf(c.id).equals(r.get("commentid")))
				continue;
			Pic p = pic(String.valueOf(c.pic));
			if (!c.userid.equals(u.id()) && (p == null || !p.userid.equals(u.id())))
				return Reply.error("只能删除自己的评论或自己照片下的评论");
			comments.remove(c);
			return Reply.ok("评论已删除");
		}
		return Reply.error("评论不存在");
	}
}
