/*
 * Holds one points-store item, read-only: id, title, icon, points needed with unit, remark and the
 * exchange window.
 */
package com.cyridex.yewen.model;

/**
 * 积分商城商品
 */
public class ScoreStore extends EntityInfo {

	private int scoreid;// 商品id
	private String title;// 名称
	private String icon;// 图片
	/**
	 * The points price and both dates are strings as received, so numeric or date checks need a
	 * parse first.
	 */
	private String newprice;// 所需积分
	private String unit;// 单位
	private String remark;// 说明
	private String createtime;// 兑换开始时间
	private String lasttime;// 兑换结束时间

	public int getScoreid() {
		return scoreid;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getNewprice() {
		return newprice;
	}

	public String getUnit() {
		return unit;
	}

	public String getRemark() {
		return remark;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getLasttime() {
		return lasttime;
	}

}
