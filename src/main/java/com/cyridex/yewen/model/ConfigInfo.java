/*
 * Holds configuration values sent by the server as one bean, with a plain getter and setter per
 * field and no checks or conversion. Every field is a String, including those whose comments
 * describe prices, ratios and limits. A caller doing arithmetic must therefore parse the text and
 * handle null, which any field holds until its setter runs. The class is Serializable through
 * EntityInfo but declares no serialVersionUID, so the JVM derives one from the class shape.
 */
package com.cyridex.yewen.model;

public class ConfigInfo extends EntityInfo {

    private String price; //注册赠送闻币
    private String regpristr; //注册赠送闻币描述
    private String smsprice; //发送短信的价格
    private String smsisnotice; //短信消费只能公告
    private String pricenotice; //普通消费只能公告
    private String alertnomoney; //余额不足的提示
    /**
     * Kept as text like the rest, so a ratio must be parsed before use, and a malformed value only
     * fails at the caller.
     */
    private String giftratio;
    /**
     * A String rather than a boolean, so callers compare its text; this class gives it no meaning.
     */
    private String isstore;
    private String sharenotice;
    private String shareprice;
    /**
     * Held and returned unchanged, with no format checked here.
     */
    private String blog;
    private String repairsprice;
    private String dischargeprice;
    private String scorewenbiratio; //闻币和积分比
    private String rechargeNotice; //充值不足的提示
    /**
     * One String holds the whole value, and this class does no splitting into the listed channel
     * types.
     */
    private String rechargeType; //充值的类型：微信、支付宝、网银、财付通
    /**
     * Separate from smsisnotice: the two are set and read independently, and neither falls back to
     * the other.
     */
    private String smsnotice;
    /**
     * Text only; any range it describes is neither parsed nor enforced by this class.
     */
    private String pricescope;
    private String withdrawlimit; //提现额度
    /**
     * Stored as received, so callers must parse it if they need a number.
     */
    private String outlinetime;
    private String randomType; //随机连接
    private String callbackType; //回拨连接

    public String getPricenotice() {
        return pricenotice;
    }

    public void setPricenotice(String pricenotice) {
        this.pricenotice = pricenotice;
    }

    public String getSmsprice() {
        return smsprice;
    }

    public void setSmsprice(String smsprice) {
        this.smsprice = smsprice;
    }

    /**
     * Returns the stored text as is, or null if setRechargeType was never called.
     */
    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getAlertnomoney() {
        return alertnomoney;
    }

    public void setAlertnomoney(String alertnomoney) {
        this.alertnomoney = alertnomoney;
    }

    public String getDischargeprice() {
        return dischargeprice;
    }

    public void setDischargeprice(String dischargeprice) {
        this.dischargeprice = dischargeprice;
    }

    public String getSharenotice() {
        return sharenotice;
    }

    public void setSharenotice(String sharenotice) {
        this.sharenotice = sharenotice;
    }

    public String getRepairsprice() {
        return repairsprice;
    }

    public void setRepairsprice(String repairsprice) {
        this.repairsprice = repairsprice;
    }

    public String getSmsisnotice() {
        return smsisnotice;
    }

    public void setSmsisnotice(String smsisnotice) {
        this.smsisnotice = smsisnotice;
    }

    public String getBlog() {
        return blog;
    }

    public void setBlog(String blog) {
        this.blog = blog;
    }

    public String getGiftratio() {
        return giftratio;
    }

    public void setGiftratio(String giftratio) {
        this.giftratio = giftratio;
    }

    public String getSmsnotice() {
        return smsnotice;
    }

    public void setSmsnotice(String smsnotice) {
        this.smsnotice = smsnotice;
    }

    public String getScorewenbiratio() {
        return scorewenbiratio;
    }

    public void setScorewenbiratio(String scorewenbiratio) {
        this.scorewenbiratio = scorewenbiratio;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRegpristr() {
        return regpristr;
    }

    public void setRegpristr(String regpristr) {
        this.regpristr = regpristr;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
    }

    public String getRandomType() {
        return randomType;
    }

    public void setRandomType(String randomType) {
        this.randomType = randomType;
    }

    public String getWithdrawlimit() {
        return withdrawlimit;
    }

    public void setWithdrawlimit(String withdrawlimit) {
        this.withdrawlimit = withdrawlimit;
    }

    public String getOutlinetime() {
        return outlinetime;
    }

    public void setOutlinetime(String outlinetime) {
        this.outlinetime = outlinetime;
    }

    public String getPricescope() {
        return pricescope;
    }

    public void setPricescope(String pricescope) {
        this.pricescope = pricescope;
    }

    public String getRechargeNotice() {
        return rechargeNotice;
    }

    public void setRechargeNotice(String rechargeNotice) {
        this.rechargeNotice = rechargeNotice;
    }

    public String getIsstore() {
        return isstore;
    }

    public void setIsstore(String isstore) {
        this.isstore = isstore;
    }

    public String getShareprice() {
        return shareprice;
    }

    /**
     * Accepts any text, including null or empty; nothing checks that it reads as a price.
     */
    public void setShareprice(String shareprice) {
        this.shareprice = shareprice;
    }
}
