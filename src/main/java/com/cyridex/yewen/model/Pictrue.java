/*
 * Holds one album picture with thumbnail and full-size addresses, its praise count and whether it
 * has been praised.
 */
package com.cyridex.yewen.model;

/**
 * 相册图片
 */
public class Pictrue extends EntityInfo {

	/**
	 * ispraise的值：已赞
	 */
	public static final int TYPE_PRAISED = 1;

	private long pictureid;// 图片id
	private int userid;// 所属用户id
	private String surl;// 缩略图地址
	private String url;// 原图地址
	private int praisenum;// 被赞数
	/**
	 * Equals TYPE_PRAISED (1) when praised. With praisenum, it is the state that can be changed
	 * after loading.
	 */
	private int ispraise;// 是否已赞

	public long getPictureid() {
		return pictureid;
	}

	public int getUserid() {
		return userid;
	}

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public String getUrl() {
		return url;
	}

	public int getPraisenum() {
		return praisenum;
	}

	public void setPraisenum(int praisenum) {
		this.praisenum = praisenum;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}

}
