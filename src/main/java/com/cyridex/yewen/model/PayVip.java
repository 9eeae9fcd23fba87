/*
 * Holds the data for buying a VIP membership: membership id, the user's current level, buyer
 * count, privilege text, price, and a list of prices per term, all read-only.
 */
package com.cyridex.yewen.model;

import java.util.List;

/**
 * VIP会员购买信息
 */
public class PayVip extends EntityInfo {

	private String memberid;// 会员类型id
	private String usermember;// 当前用户的会员等级
	private String usernum;// 已开通人数
	private String remark;// 特权说明
	/**
	 * Prices and counts arrive as strings; only the per-term month count and saving rate are
	 * numbers.
	 */
	private String price;// 价格
	private List<VipPriceInfo> info;// 各期限的价格

	public String getMemberid() {
		return memberid;
	}

	public String getUsermember() {
		return usermember;
	}

	public String getUsernum() {
		return usernum;
	}

	public String getRemark() {
		return remark;
	}

	public String getPrice() {
		return price;
	}

	public List<VipPriceInfo> getInfo() {
		return info;
	}

	/**
	 * 一个期限的价格
	 */
	public static class VipPriceInfo extends EntityInfo {

		private int month;// 月数
		private String webi;// 问币数
		private double rate;// 节省百分比

		public int getMonth() {
			return month;
		}

		public String getWebi() {
			return webi;
		}

		public double getRate() {
			return rate;
		}

	}

}
