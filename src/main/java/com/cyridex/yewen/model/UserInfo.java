/*
 * Holds one user's profile on top of BaseUserInfo: device data, VOIP and sub-account ids,
 * membership, counters, money and score figures, call statistics, and attributes filled by search.
 * Most accessors only read or write their own field, but three places do more. setIntegral also
 * passes the new score to the WenbiManagerSupport singleton when this object is the very instance
 * AccountManager returns as the current user. getChannelid answers from EntityUtils instead of the
 * stored field. isFriend and isDischarge turn int flags into booleans by comparing them with 0.
 * Every setIntegral call consults AccountManager, even for other users' profiles.
 */
package com.cyridex.yewen.model;

import com.cyridex.yewen.AccountManager;
import com.cyridex.yewen.data.EntityUtils;
import com.cyridex.yewen.support.WenbiManagerSupport;

/**
 * 用户信息表实体类
 */
public class UserInfo extends BaseUserInfo {
	/**
	 * VIP type codes 0, 1 and 2. They are static, so they are shared by all instances rather than
	 * held per user.
	 */
	public static int VIP_TYPE_NONE = 0;
	public static int VIP_TYPE_GOLD = 1;
	public static int VIP_TYPE_YIN = 2;
	
	
	/**
	 * Both privacy flags are strings and are not interpreted anywhere in this class.
	 */
	private String privacyinfo;// 影像信息是否加密
	private String privacyalbum;// 照片信息是否加密
	private int isattention;// 是否被关注
	private String imei;
	private String imsi;
	private String model;// 手机型号
	private String language;// 语言
	private String version;// 软件版本号
	private String channelid;// 渠道标志
	/**
	 * vipstate is a String, while the VIP_TYPE codes above are ints. The class does not convert
	 * between them.
	 */
	private String vipstate;// VIP等级
	private String membericon;// VIP等级图标
	/**
	 * Per its note, this is left as an empty string when a VOIP number exists, so callers should
	 * check for empty as well as null.
	 */
	private String voipid;// 注意：用于VOIP精确匹配类型。在有VOIP号的基础上，不用VOIPID，让VOIPID字段为空字符串
	private String voippwd;// VOIP密码
	private String subid;// 子账号id（服务器）
	private String subpsw;// 子账号密码（服务器）
	private long albumsid;// 相册id
	private String targets;// 兴趣对象
	private String topics;// 兴趣主题
	private long positionid;// 区域id
	/**
	 * memberids, ismember and memberendtime are set independently. Nothing here derives ismember
	 * from memberendtime.
	 */
	private int memberids;// 会员id
	private int ismember;// 是否是会员
	private String memberendtime;// 会员结束时间
	private int visits;// 被浏览量
	private int fansnum;// 粉丝数
	private int attentionnum;// 关注数
	private int giftnum;// 现持有礼物数
	/**
	 * The base and actual money and score figures below are independent doubles. None of them is
	 * computed from another in this class.
	 */
	private double basemoney;// 基准收语音费
	private double expensebase;// 基准语音花费
	private double givemoney;// 实际收语音费
	private double expensegive;// 实际语音花费
	private double basescore;// 基准收积分
	private double givescore;// 实际收积分
	private double earningscore;// 接收语音积分
	private double giftscore;// 接收礼物积分
	private double engiftscore;// 消耗礼物积分
	private int integral;// 积分
	/**
	 * Explicitly initialised to 0, which equals the default for a double field.
	 */
	private double price = 0;
	private int levelnum;// 等级数
	/**
	 * ccr is stored as given and is not computed from calledtimes and cennecttimes here.
	 */
	private int ccr;// 电话接通率
	private int times;// 最近几次电话记录
	private String calltime;// 电话拨入的时长
	private int calledtimes;// 被叫电话次数
	private int cennecttimes;// 电话接通次数
	/**
	 * Stored as supplied, like ccr. It is not derived from feedbacknum.
	 */
	private int feedbackrate;// 24小时反馈率
	private int feedbacknum;// 总反馈数
	private float distance;// 距离
	/**
	 * Read by isDischarge, which treats 0 as true.
	 */
	private int isdischarge;// 是否接受视频 show里面有
	private String dischargeend;// 结束时间 show里面有
	/**
	 * Read by isFriend, which treats 0 as true.
	 */
	private int isfriend;// 是否好友
	private String charmlevel;// 魅力等级搜索有
	private int charmnum;// 魅力值
	private String moneylevel;// 收入等级 搜索有
	private int stars;// 星等级 搜索有
	private int type;// 用户类型 搜索有
	private int status;// 是否是封号用户 搜索有
	private int recommend;
	private String iconed;

	public String getPrivacyinfo() {
		return privacyinfo;
	}

	public void setPrivacyinfo(String privacyinfo) {
		this.privacyinfo = privacyinfo;
	}

	public String getPrivacyalbum() {
		return privacyalbum;
	}

	public void setPrivacyalbum(String privacyalbum) {
		this.privacyalbum = privacyalbum;
	}

	/**
	 * @return 是否被关注
	 */
	public int getIsattention() {
		return isattention;
	}

	/**
	 * @param isattention
	 *            需要设置的是否被关注
	 */
	public void setIsattention(int isattention) {
		this.isattention = isattention;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getChannelid() {
		// Returns the value from EntityUtils.getChannelID() and ignores the channelid field. A
		// value passed to setChannelid therefore does not come back from this getter.
		return EntityUtils.getChannelID();
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String getVipstate() {
		return vipstate;
	}

	public void setVipstate(String vipstate) {
		this.vipstate = vipstate;
	}

	public String getMembericon() {
		return membericon;
	}

	public void setMembericon(String membericon) {
		this.membericon = membericon;
	}

	public String getVoipid() {
		return voipid;
	}

	public void setVoipid(String voipid) {
		this.voipid = voipid;
	}

	public String getVoippwd() {
		return voippwd;
	}

	public void setVoippwd(String voippwd) {
		this.voippwd = voippwd;
	}

	public String getSubid() {
		return subid;
	}

	public void setSubid(String subid) {
		this.subid = subid;
	}

	public String getSubpsw() {
		return subpsw;
	}

	public void setSubpsw(String subpsw) {
		this.subpsw = subpsw;
	}

	public long getAlbumsid() {
		return albumsid;
	}

	public void setAlbumsid(long albumsid) {
		this.albumsid = albumsid;
	}

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	public String getTopics() {
		return topics;
	}

	public void setTopics(String topics) {
		this.topics = topics;
	}

	public long getPositionid() {
		return positionid;
	}

	public void setPositionid(long positionid) {
		this.positionid = positionid;
	}

	public int getMemberids() {
		return memberids;
	}

	public void setMemberids(int memberids) {
		this.memberids = memberids;
	}

	public int getIsmember() {
		return ismember;
	}

	public void setIsmember(int ismember) {
		this.ismember = ismember;
	}

	public String getMemberendtime() {
		return memberendtime;
	}

	public void setMemberendtime(String memberendtime) {
		this.memberendtime = memberendtime;
	}

	public int getVisits() {
		return visits;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public int getFansnum() {
		return fansnum;
	}

	public void setFansnum(int fansnum) {
		this.fansnum = fansnum;
	}

	public int getAttentionnum() {
		return attentionnum;
	}

	public void setAttentionnum(int attentionnum) {
		this.attentionnum = attentionnum;
	}

	public int getGiftnum() {
		return giftnum;
	}

	public void setGiftnum(int giftnum) {
		this.giftnum = giftnum;
	}

	public double getBasemoney() {
		return basemoney;
	}

	public void setBasemoney(double basemoney) {
		this.basemoney = basemoney;
	}

	public double getExpensebase() {
		return expensebase;
	}

	public void setExpensebase(double expensebase) {
		this.expensebase = expensebase;
	}

	public double getGivemoney() {
		return givemoney;
	}

	public void setGivemoney(double givemoney) {
		this.givemoney = givemoney;
	}

	public double getExpensegive() {
		return expensegive;
	}

	public void setExpensegive(double expensegive) {
		this.expensegive = expensegive;
	}

	public double getBasescore() {
		return basescore;
	}

	public void setBasescore(double basescore) {
		this.basescore = basescore;
	}

	public double getGivescore() {
		return givescore;
	}

	public void setGivescore(double givescore) {
		this.givescore = givescore;
	}

	public double getEarningscore() {
		return earningscore;
	}

	public void setEarningscore(double earningscore) {
		this.earningscore = earningscore;
	}

	public double getGiftscore() {
		return giftscore;
	}

	public void setGiftscore(double giftscore) {
		this.giftscore = giftscore;
	}

	public double getEngiftscore() {
		return engiftscore;
	}

	public void setEngiftscore(double engiftscore) {
		this.engiftscore = engiftscore;
	}

	public int getIntegral() {
		return integral;
	}

	/**
	 * The check is reference identity (==), not equality. A separate UserInfo object carrying the
	 * same account's data does not update WenbiManagerSupport.
	 */
	public void setIntegral(int integral) {
		// The signed-in account's value is also pushed to the WenbiManagerSupport singleton
		// before it is stored; another user's profile keeps its value to itself. If that call
		// throws, integral keeps its old value.
		if (this == AccountManager.getAccountManager().getUserInfo())
			WenbiManagerSupport.getInstance().setJifen(integral);
		this.integral = integral;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getLevelnum() {
		return levelnum;
	}

	public void setLevelnum(int levelnum) {
		this.levelnum = levelnum;
	}

	public int getCcr() {
		return ccr;
	}

	public void setCcr(int ccr) {
		this.ccr = ccr;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public String getCalltime() {
		return calltime;
	}

	public void setCalltime(String calltime) {
		this.calltime = calltime;
	}

	public int getCalledtimes() {
		return calledtimes;
	}

	public void setCalledtimes(int calledtimes) {
		this.calledtimes = calledtimes;
	}

	public int getCennecttimes() {
		return cennecttimes;
	}

	public void setCennecttimes(int cennecttimes) {
		this.cennecttimes = cennecttimes;
	}

	public int getFeedbackrate() {
		return feedbackrate;
	}

	public void setFeedbackrate(int feedbackrate) {
		this.feedbackrate = feedbackrate;
	}

	public int getFeedbacknum() {
		return feedbacknum;
	}

	public void setFeedbacknum(int feedbacknum) {
		this.feedbacknum = feedbacknum;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getIsdischarge() {
		return isdischarge;
	}

	public void setIsdischarge(int isdischarge) {
		this.isdischarge = isdischarge;
	}

	public String getDischargeend() {
		return dischargeend;
	}

	public void setDischargeend(String dischargeend) {
		this.dischargeend = dischargeend;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public boolean isFriend() {
		// True only when isfriend is 0. For example, setIsfriend(1) makes it false, and a new
		// object reports true until setIsfriend is called.
		return getIsfriend() == 0;
	}

	public boolean isDischarge() {
		// Same rule as isFriend: true only when isdischarge is 0, so an object that was never set
		// reports true.
		return getIsdischarge() == 0;
	}

	public String getCharmlevel() {
		return charmlevel;
	}

	public void setCharmlevel(String charmlevel) {
		this.charmlevel = charmlevel;
	}

	public int getCharmnum() {
		return charmnum;
	}

	public void setCharmnum(int charmnum) {
		this.charmnum = charmnum;
	}

	public String getMoneylevel() {
		return moneylevel;
	}

	public void setMoneylevel(String moneylevel) {
		this.moneylevel = moneylevel;
	}

	public int getStars() {
		return stars;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Per its note, type, status, stars, charmlevel and moneylevel are filled from search results.
	 * On other paths they keep their defaults, 0 or null.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public String getIconed() {
		return iconed;
	}

	public void setIconed(String iconed) {
		this.iconed = iconed;
	}

}
