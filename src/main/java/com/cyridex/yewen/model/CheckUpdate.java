/*
 * Holds the result of a version check: a state code, the newest version, release notes and the
 * package address, all read-only.
 */
package com.cyridex.yewen.model;

/**
 * 版本检测结果
 */
public class CheckUpdate extends EntityInfo {

	private int updatestate;// 1 有新版本, 2 必须更新
	private String version;// 最新版本号
	private String remark;// 更新说明
	private String url;// 安装包地址

	public int getUpdatestate() {
		return updatestate;
	}

	public String getVersion() {
		return version;
	}

	public String getRemark() {
		return remark;
	}

	public String getUrl() {
		return url;
	}

}
