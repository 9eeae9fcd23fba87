/*
 * Holds a user's basic profile as plain strings, including id, login name, password, nickname,
 * phone, avatar addresses and registration time. Identity and avatar fields have setters. Sex,
 * signature, birthday, area, education, profession and hobby have only getters, so outside code
 * can read them but cannot change them.
 */
package com.cyridex.yewen.model;

/**
 * 用户基本信息
 */
public class BaseUserInfo extends EntityInfo {

	/**
	 * The id is a String here, while Comment and Sender keep userid as an int.
	 */
	private String userid;// 用户id
	private String loginname;// 登录名
	/**
	 * The password is kept as whatever string was set, with no change made here.
	 */
	private String password;// 密码
	private String username;// 昵称
	private String phonenumber;// 手机号
	private String avatarsurl;// 头像小图
	private String avatarurl;// 头像大图
	private String sex;// 性别
	private String signature;// 签名
	private String birthday;// 生日
	private String area;// 地区
	private String education;// 学历
	private String profession;// 职业
	private String hobby;// 爱好
	/**
	 * Dates such as createtime and birthday stay as the raw strings, unparsed.
	 */
	private String createtime;// 注册时间

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getAvatarsurl() {
		return avatarsurl;
	}

	public void setAvatarsurl(String avatarsurl) {
		this.avatarsurl = avatarsurl;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getArea() {
		return area;
	}

	public String getEducation() {
		return education;
	}

	public String getProfession() {
		return profession;
	}

	public String getHobby() {
		return hobby;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
