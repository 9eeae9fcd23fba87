// Stand-in for the app's backend (which can't be had): the account and settings commands -
// sign-in, registration, password, avatar and the user's own settings.
package com.cyridex.stub.server;

import com.cyridex.stub.server.State.User;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public final class AccountCommands {

	private static final String[] WEEK = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };

	/** The check codes userregnum sent out, by phone (a real server texts them). */
	static final Map<String, String> sentCodes = new HashMap<String, String>();

	private AccountCommands() {
	}

	static void init() {
		sentCodes.clear();
		Commands.add("userlogin", AccountCommands::userlogin);
		Commands.add("userexistLoginName", AccountCommands::userexistLoginName);
		Commands.add("usersignup", AccountCommands::usersignup);
		Commands.add("userregnum", AccountCommands::userregnum);
		Commands.add("uploadreg", AccountCommands::uploadreg);
		Commands.add("uploadavatar", AccountCommands::uploadavatar);
		Commands.add("userchangepsw", AccountCommands::userchangepsw);
		Commands.add("userprivacy", AccountCommands::userprivacy);
		Commands.add("usersetcalled", AccountCommands::usersetcalled);
		Commands.add("usercalledtime", AccountCommands::usercalledtime);
		Commands.add("usercustupdate", AccountCommands::usercustupdate);
	}

	static Reply userlogin(Req r) {
		User u = State.userByLogin(r.get("loginname"));
		if (u == null || !u.get("password").equalsIgnoreCase(r.get("password")))
			return Reply.error("用户名或密码错误");
		return Reply.ok("登录成功", u.bean());
	}

	/** Success when the name is still free. */
	static Reply userexistLoginName(Req r) {
		String name = r.get("loginName");
		if (name.isEmpty())
			return Reply.error("请输入用户名");
		if (State.userByLogin(name) != null)
			return Reply.error("用户名已存在");
		return Reply.ok("用户名可用");
	}

	static Reply usersignup(Req r) {
		String name = r.get("loginname");
		if (name.isEmpty() || r.get("password").isEmpty())
			return Reply.error("用户名和密码不能为空");
		if (State.userByLogin(name) != null)
			return Reply.error("用户名已存在");
		User u = State.addUser(name, r.get("password"), r.get("phone"));
		u.basescore = toDouble(State.object("config").get("price"));
		return Reply.ok("注册成功", u.bean());
	}

	/** Sends a check code to the phone when the token is MD5 of the phone Base64-encoded three times. */
	static Reply userregnum(Req r) {
		String phone = r.params.get("phone");
		Base64.Encoder b64 = Base64.getEncoder();
		String once = phone == null ? "" : b64.encodeToString(phone.getBytes(StandardCharsets.UTF_8));
		String check = State.md5(b64.encodeToString(b64.encodeToString(once.getBytes()).getBytes()));
		if (once.isEmpty() || !check.equalsIgnoreCase(r.get("check")))
			return Reply.error("校验失败");
		sentCodes.put(phone.trim(), String.format("%06d", new Random().nextInt(1000000)));
		return Reply.ok("验证码已发送");
	}

	/** The registration's profile: picture and nickname, sex, birthday. */
	static Reply uploadreg(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		Req.Part pic = r.files.get("pic");
		if (pic == null || pic.data.length == 0)
			return Reply.error("请上传头像");
		String url = State.store(pic.filename, pic.data);
		u.set("avatarsurl", url);
		u.set("avatarurl", url);
		u.set("username", r.get("nickname"));
		u.set("sex", r.get("sex"));
		u.set("birthday", r.get("birthday"));
		return Reply.ok("注册成功", u.bean());
	}

	/** The file part pic is named USERID.jpg. */
	static Reply uploadavatar(Req r) {
		Req.Part pic = r.files.get("pic");
		if (pic == null || pic.data.length == 0)
			return Reply.error("请选择图片");
		String userid = r.get("userid").isEmpty() ? pic.filename.replaceFirst("\\.[^.]*$", "") : r.get("userid");
		User u = State.user(userid);
		if (u == null)
			return Reply.error("用户不存在");
		String url = State.store(pic.filename, pic.data);
		u.set("avatarsurl", url);
		u.set("avatarurl", url);
		Map<String, Object> pictrue = new LinkedHashMap<String, Object>();
		pictrue.put("userid", userid);
		pictrue.put("surl", url);
		pictrue.put("url", url);
		return Reply.ok("头像上传成功", pictrue);
	}

	static Reply userchangepsw(Req r) {
		User u = State.userByLogin(r.get("phone"));
		if (u == null)
			return Reply.error("用户不存在");
		if (!u.get("password").equalsIgnoreCase(r.get("oldPsw")))
			return Reply.error("原密码错误");
		if (r.get("newPsw").isEmpty())
			return Reply.error("新密码不能为空");
		u.set("password", r.get("newPsw"));
		return Reply.ok("密码修改成功");
	}

	/** Who may see the profile (info) and the album: levels "0".."4". */
	static Reply userprivacy(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		if (!r.get("info").matches("[0-4]") || !r.get("album").matches("[0-4]"))
			return Reply.error("隐私级别错误");
		u.set("privacyinfo", r.get("info"));
		u.set("privacyalbum", r.get("album"));
		return Reply.ok("隐私设置成功");
	}

	/** Who may call: 1 all, 2 members only, 3 men, 4 women. */
	static Reply usersetcalled(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		if (!r.get("tag").matches("[1-4]"))
			return Reply.error("设置错误");
		u.set("calltag", r.get("tag"));
		return Reply.ok("设置成功");
	}

	/** The hours a user takes calls, one text per weekday. */
	static Reply usercalledtime(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		for (String day : WEEK)
			if (r.params.containsKey(day))
				u.set(day, r.get(day));
		return Reply.ok("通话时间设置成功");
	}

	/** The price per minute of a call to the user. */
	static Reply usercustupdate(Req r) {
		User u = State.user(r.get("userid"));
		if (u == null)
			return Reply.error("用户不存在");
		try {
			double price = Double.parseDouble(r.get("price"));
			if (price < 0)
				return Reply.error("价格错误");
			u.price = price;
		} catch (NumberFormatException e) {
			return Reply.error("价格错误");
		}
		return Reply.ok("价格设置成功");
	}

	static double toDouble(Object v) {
		try {
			return v == null ? 0 : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
