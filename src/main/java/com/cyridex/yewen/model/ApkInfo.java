/*
 * Holds one app offered in the app center: name, package, icon, download address, description,
 * coin reward and install state.
 */
package com.cyridex.yewen.model;

/**
 * 应用中心的应用
 */
public class ApkInfo extends EntityInfo {

	private String name;// 应用名称
	private String pkg;// 包名
	private String icon;// 图标
	private String downloadurl;// 下载地址
	private String introduce;// 介绍
	private double price;// 奖励问币
	private long albumsid;
	/**
	 * 1 下载中, 2 已下载, 4 暂停, 6 等待, 7 已安装
	 */
	private int state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getIcon() {
		return icon;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public double getPrice() {
		return price;
	}

	public long getAlbumsid() {
		return albumsid;
	}

	/**
	 * The state code is not checked here: any int passed to setState comes back as is.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
