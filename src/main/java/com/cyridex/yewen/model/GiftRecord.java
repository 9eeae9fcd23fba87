/*
 * Records one gift transfer between a sender and a receiver, alongside the gift's name, price,
 * units and icons. RecordDic collects the state and disstate code values, and saveVerify reports
 * whether the ids and count are positive.
 */
package com.cyridex.yewen.model;

public class GiftRecord extends EntityInfo{
	
	/**
	 * Fixed so serialized records stay readable while the class changes compatibly.
	 */
	private static final long serialVersionUID = 4368845077799609846L;

	/**
	 * The two groups reuse the numbers 0 to 4, so a value alone does not say which group it
	 * belongs to. This class has a disstate field but no field for the STATE_ group.
	 */
	public interface RecordDic{
		
		/**
		 * 操作状态 接受成功
		 */
		int STATE_SUCCESS = 0;
		/**
		 * 操作状态 接受失败
		 */
		int STATE_FAIL = 1;
		/**
		 * 操作状态 等待接受
		 */
		int STATE_WAIT = 2;
		/**
		 * 操作状态 个人充值
		 */
		int STATE_PAY = 3;
		/**
		 * 操作状态 主播接受
		 */
		int STATE_RECEIVE = 4;
		
		
		/**
		 * 常规礼物
		 */
		int DISSTATE_NORMAL = 0;
		/**
		 * 售卖礼物
		 */
		int DISSTATE_SALE = 1;
		/**
		 * 充值
		 */
		int DISSTATE_CHARGE = 2;
		/**
		 * 提取
		 */
		int DISSTATE_DRAW = 3;
		/**
		 * 全部
		 */
		int DISSTATE_ALL = 4;
		
	}
	
	/**
	 * The record's own id, separate from giftid, senderid and receiverid; saveVerify does not
	 * check it.
	 */
	private long recordid; 
	private int num;
	private double giftid;
	private double senderid;
	/**
	 * Kept next to senderid, but saveVerify checks only senderid, so a record can pass with sender
	 * null.
	 */
	private Sender sender;
	private double receiverid;
	private String giftname;
	private double giftprice;
	private String priceunit;
	private String unit;
	private int charmnum;
	private int integral;
	private int intimacynum;
	private String icon;
	private String bicon;
	private String createtime;
	private int disstate;
	
	
	/**
	 * Returns true only when senderid, receiverid, giftid and num are all above zero. A new record
	 * has all four at 0 and fails, and one with num 0 fails even with valid ids.
	 */
	public boolean saveVerify(){
		if(senderid<=0){
			return false;
		}
		if(receiverid<=0){
			return false;
		}
		if(giftid<=0){
			return false;
		}
		if(num<=0){
			return false;
		}
		return true;
	}

	public long getRecordid() {
		return recordid;
	}

	public void setRecordid(long recordid) {
		this.recordid = recordid;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}


	public double getGiftid() {
		return giftid;
	}


	public void setGiftid(double giftid) {
		this.giftid = giftid;
	}


	public double getSenderid() {
		return senderid;
	}


	public void setSenderid(double senderid) {
		this.senderid = senderid;
	}


	public Sender getSender() {
		return sender;
	}


	public void setSender(Sender sender) {
		this.sender = sender;
	}


	public double getReceiverid() {
		return receiverid;
	}


	public void setReceiverid(double receiverid) {
		this.receiverid = receiverid;
	}


	public String getGiftname() {
		return giftname;
	}


	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}


	public double getGiftprice() {
		return giftprice;
	}


	public void setGiftprice(double giftprice) {
		this.giftprice = giftprice;
	}


	public String getPriceunit() {
		return priceunit;
	}


	public void setPriceunit(String priceunit) {
		this.priceunit = priceunit;
	}


	public String getUnit() {
		return unit;
	}


	public void setUnit(String unit) {
		this.unit = unit;
	}


	public int getCharmnum() {
		return charmnum;
	}


	public void setCharmnum(int charmnum) {
		this.charmnum = charmnum;
	}


	public int getIntegral() {
		return integral;
	}


	public void setIntegral(int integral) {
		this.integral = integral;
	}


	public int getIntimacynum() {
		return intimacynum;
	}


	public void setIntimacynum(int intimacynum) {
		this.intimacynum = intimacynum;
	}


	public String getIcon() {
		return icon;
	}


	public void setIcon(String icon) {
		this.icon = icon;
	}


	public String getBicon() {
		return bicon;
	}


	public void setBicon(String bicon) {
		this.bicon = bicon;
	}


	public String getCreatetime() {
		return createtime;
	}


	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}


	public int getDisstate() {
		return disstate;
	}


	public void setDisstate(int disstate) {
		this.disstate = disstate;
	}


	/**
	 * Static accessor for the constant above, so it does not vary per instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
