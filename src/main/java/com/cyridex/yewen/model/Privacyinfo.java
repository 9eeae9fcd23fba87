/*
 * Holds a user's private profile: the same four intimacy fields as Privateinfo plus contact
 * details and body measurements, each with a plain getter and setter. Some numbers are ints and
 * some measurements are Strings, so the type a caller gets depends on the field. No unit is stored
 * with any of them. Unlike Privateinfo, it declares no serialVersionUID.
 */
package com.cyridex.yewen.model;

/**
 * 用户隐私
 */
public class Privacyinfo extends EntityInfo {

    /**
     * 亲密度取得情况
     */
    private String curintimacy;
    /**
     * 结余亲密度
     */
    private String needintimacy;
    /**
     * 当前亲密度
     */
    private int curintimacynum;
    /**
     * 总的亲密度
     */
    private int totalintimacynum;
    /**
     * 情感经历说明 
     */
    private String emotionaldes;
    /**
     * 电话
     */
    private String tel;
    /**
     * 身高
     */
    private int height;
    /**
     * 体重
     */
    private int weight;
    /**
     * 胸围
     */
    private String corset;
    /**
     * qq
     */
    private String qq;
    /**
     * 上半身尺码
     */
    private String bwh;

    /**
     * An int that reads 0 when never set, the same as a real zero.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getEmotionaldes() {
        return emotionaldes;
    }

    public void setEmotionaldes(String emotionaldes) {
        this.emotionaldes = emotionaldes;
    }

    /**
     * Nothing keeps curintimacynum at or below this total, since each setter stores its value
     * alone.
     */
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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    /**
     * Stored as a String, so leading zeros and any non-digit text survive unchanged.
     */
    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getBwh() {
        return bwh;
    }

    public void setBwh(String bwh) {
        this.bwh = bwh;
    }

    /**
     * Held as text while height and weight are ints, so parse it before any comparison.
     */
    public String getCorset() {
        return corset;
    }

    public void setCorset(String corset) {
        this.corset = corset;
    }
}
