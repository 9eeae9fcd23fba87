/*
 * Holds a gift sender's profile: id, nickname, avatars, height, weight, age, stars, status, type,
 * login count, price, region, recommend flag and registration time.
 */
package com.cyridex.yewen.model;

/**
 * 送礼人
 */
public class Sender extends EntityInfo {

	private int userid;// 用户id
	private String username;// 昵称
	private String avatarsurl;// 头像小图
	private String avatarurl;// 头像大图
	private int height;// 身高
	private int weight;// 体重
	private int age;// 年龄
	private int stars;// 星等级
	/**
	 * status, type and recommend are plain ints, and this class gives no meaning for their values.
	 */
	private int status;// 是否是封号用户
	private int type;// 用户类型
	private int logintimes;// 登录次数
	private int price;// 价格
	private int positionid;// 区域id
	private int recommend;
	private String createtime;// 注册时间

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarsurl() {
		return avatarsurl;
	}

	public void setAvatarsurl(String avatarsurl) {
		this.avatarsurl = avatarsurl;
	}

	/**
	 * Only userid, username and avatarsurl have getters. Every other field has just a setter, so
	 * values set there cannot be read back through this class.
	 */
	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLogintimes(int logintimes) {
		this.logintimes = logintimes;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPositionid(int positionid) {
		this.positionid = positionid;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

}
