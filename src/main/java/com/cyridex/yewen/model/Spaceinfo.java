/*
 * Holds the data for one user's space page as a plain bean built on EntityInfo. It covers level
 * icons, a follow flag, intimacy progress, a set of counters, a status title, a nested UserInfo
 * and four string arrays. Every accessor reads or writes one field directly, with no checks,
 * copies or side effects. Callers can therefore fill it in any order and get back exactly what
 * they set.
 */
package com.cyridex.yewen.model;

public class Spaceinfo extends EntityInfo{

	/**
	 * Exposed through the static getSerialversionuid accessor, which returns this constant 1L.
	 */
	private static final long serialVersionUID = 1L;
	private String charmicon;// 魅力等级图标
	private String moneyicon;// 财富等级图标
	private String membericon;// vip等级图标
	/**
	 * Int flag that stays 0 until setIsattention is called, so an unfilled object reads as the 0
	 * case.
	 */
	private int isattention;// 是否关注
	/**
	 * curintimacy, maxintimacy, nextname and difference are independent fields. Nothing here
	 * computes difference from the two ints or keeps curintimacy at or below maxintimacy, and
	 * setting one leaves the others unchanged.
	 */
	private int curintimacy;// 当前亲密度值
	private int maxintimacy;// 升下一级亲密度
	private String nextname;// 下一个等级名称
	private String difference;// 差距
	/**
	 * These counters are set separately from the arrays below, so picnum is not tied to
	 * piclist.length, nor giftnum to giftlist.length.
	 */
	private int praisenum;// 赞数
	private int picnum;// 图片数
	private int giftnum;// 礼物数
	private int visitnum;// 来访数
	private String shuoshuo;// 说说标题
	/**
	 * Null until setUserinfo is called, so readers must handle a missing nested profile.
	 */
	private UserInfo userinfo;// 用户信息
	/**
	 * The arrays are stored and returned by reference, so later changes to the caller's array show
	 * through these getters. Each stays null until set.
	 */
	private String[] giftlist;// 礼物列表
	private String[] fanlist;// 粉丝列表
	private String[] medallist;// 勋章列表
	private String[] piclist;// 照片列表

	public String getCharmicon() {
		return charmicon;
	}

	public void setCharmicon(String charmicon) {
		this.charmicon = charmicon;
	}

	public String getMoneyicon() {
		return moneyicon;
	}

	public void setMoneyicon(String moneyicon) {
		this.moneyicon = moneyicon;
	}

	public String getMembericon() {
		return membericon;
	}

	public void setMembericon(String membericon) {
		this.membericon = membericon;
	}

	public int getIsattention() {
		return isattention;
	}

	public void setIsattention(int isattention) {
		this.isattention = isattention;
	}

	public int getCurintimacy() {
		return curintimacy;
	}

	public void setCurintimacy(int curintimacy) {
		this.curintimacy = curintimacy;
	}

	public int getMaxintimacy() {
		return maxintimacy;
	}

	public void setMaxintimacy(int maxintimacy) {
		this.maxintimacy = maxintimacy;
	}

	public String getNextname() {
		return nextname;
	}

	public void setNextname(String nextname) {
		this.nextname = nextname;
	}

	public String getDifference() {
		return difference;
	}

	public void setDifference(String difference) {
		this.difference = difference;
	}

	public int getPraisenum() {
		return praisenum;
	}

	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}

	public int getPicnum() {
		return picnum;
	}

	public void setPicnum(int picnum) {
		this.picnum = picnum;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getGiftnum() {
		return giftnum;
	}

	public void setGiftnum(int giftnum) {
		this.giftnum = giftnum;
	}

	public int getVisitnum() {
		return visitnum;
	}

	public void setVisitnum(int visitnum) {
		this.visitnum = visitnum;
	}

	public String getShuoshuo() {
		return shuoshuo;
	}

	public void setShuoshuo(String shuoshuo) {
		this.shuoshuo = shuoshuo;
	}

	public String[] getGiftlist() {
		return giftlist;
	}

	public void setGiftlist(String[] giftlist) {
		this.giftlist = giftlist;
	}

	public String[] getFanlist() {
		return fanlist;
	}

	public void setFanlist(String[] fanlist) {
		this.fanlist = fanlist;
	}

	public String[] getMedallist() {
		return medallist;
	}

	public void setMedallist(String[] medallist) {
		this.medallist = medallist;
	}

	public String[] getPiclist() {
		return piclist;
	}

	public void setPiclist(String[] piclist) {
		this.piclist = piclist;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
}
