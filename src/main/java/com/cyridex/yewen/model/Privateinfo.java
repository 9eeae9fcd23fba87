/*
 * Carries only the four intimacy fields that Privacyinfo also has, without the profile details.
 * Two are text and two are ints, and nothing links the current count to the total.
 */
package com.cyridex.yewen.model;

/**
 * 私有空间总信息
 */
public class Privateinfo extends EntityInfo{

	
	private static final long serialVersionUID = 1L;
	/**
	 * 亲密度取得情况
	 */
	private String curintimacy;
	/**
	 * 结余亲密度
	 */
	private String  needintimacy;
	/**
	 * 当前亲密度
	 */
	private int curintimacynum  ;
	/**
	 * 总的亲密度
	 */
	private int totalintimacynum;
	public int getTotalintimacynum() {
		return totalintimacynum;
	}
	public void setTotalintimacynum(int totalintimacynum) {
		this.totalintimacynum = totalintimacynum;
	}
	public int getCurintimacynum() {
		return curintimacynum;
	}
	public void setCurintimacynum(int curintimacynum) {
		this.curintimacynum = curintimacynum;
	}
	public String getCurintimacy() {
		return curintimacy;
	}
	public void setCurintimacy(String curintimacy) {
		this.curintimacy = curintimacy;
	}
	public String getNeedintimacy() {
		return needintimacy;
	}
	public void setNeedintimacy(String needintimacy) {
		this.needintimacy = needintimacy;
	}
	/**
	 * Static, so it returns the class constant 1 rather than a per-object value.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
