/*
 * Describes one gift as a bean of plain getters and setters, with counts and ids as numbers and
 * prices, units and image references as text. The bitmap field is transient, so Java serialization
 * through EntityInfo leaves it out. A deserialized copy therefore has it null until setBitmap is
 * called again. toString joins every field into one line.
 */
package com.cyridex.yewen.model;

import android.graphics.Bitmap;

public class GiftInfo extends EntityInfo {

    private int num; //送礼物数量
    private String name; //礼物名称
    /**
     * Text, while num and total are ints, so a caller multiplying price by a count must parse it
     * first.
     */
    private String price; //价格
    private String remark; //描述
    private String icon; //图片
    /**
     * A second image reference next to icon; the two are stored and returned separately.
     */
    private String bicon; //图片
    private String state; //状态
    /**
     * Held only in memory: it is not part of the serialized form, and no code here sets it.
     */
    private transient Bitmap bitmap;
    private String createtime; //礼物创建时间
    private String lasttime; //修改时间
    /**
     * A bare int with no range check. GiftRecord.RecordDic defines DISSTATE_ values 0 to 4 for
     * GiftRecord's field of the same name.
     */
    private int disstate;
    private String unit; //单位
    /**
     * A String here, while GiftRecord keeps intimacynum as an int, so copying between them needs a
     * parse.
     */
    private String intimacynum; //亲密度
    private String priceunit; //价格单位
    private String scorenum; //积分
    private String vipprice; //vip折扣
    private int charmnum; //魅力值
    private int total; //礼物的总值
    private int integral; //积分
    /**
     * A long here, while GiftRecord stores its giftid as a double.
     */
    private long giftid; //礼物id

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public int getDisstate() {
        return disstate;
    }

    public void setDisstate(int disstate) {
        this.disstate = disstate;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getGiftid() {
        return giftid;
    }

    public void setGiftid(long giftid) {
        this.giftid = giftid;
    }

    public String getIntimacynum() {
        return intimacynum;
    }

    public void setIntimacynum(String intimacynum) {
        this.intimacynum = intimacynum;
    }

    public String getPriceunit() {
        return priceunit;
    }

    public void setPriceunit(String priceunit) {
        this.priceunit = priceunit;
    }

    public String getScorenum() {
        return scorenum;
    }

    public void setScorenum(String scorenum) {
        this.scorenum = scorenum;
    }

    public String getVipprice() {
        return vipprice;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public int getCharmnum() {
        return charmnum;
    }

    public void setCharmnum(int charmnum) {
        this.charmnum = charmnum;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    /**
     * Concatenates every field in a fixed order, starting with giftid, and unset references print
     * as "null". For example, a gift with only giftid 7 and num 2 set shows "GiftInfo [giftid=7,
     * num=2, name=null, ...". The bitmap appears through its own toString.
     */
    @Override
    public String toString() {
        return "GiftInfo [giftid=" + giftid + ", num=" + num + ", name=" + name + ", price=" + price + ", remark=" + remark + ", icon=" + icon + ", bicon=" + bicon
                + ", state=" + state + ", bitmap=" + bitmap + ", createtime=" + createtime + ", lasttime=" + lasttime + ", disstate=" + disstate + ", unit=" + unit
                + ", intimacynum=" + intimacynum + ", priceunit=" + priceunit + ", scorenum=" + scorenum + ", vipprice=" + vipprice + ", charmnum=" + charmnum + ", total="
                + total + ", integral=" + integral + "]";
    }

}
