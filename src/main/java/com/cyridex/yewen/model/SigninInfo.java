/*
 * Holds a user's sign-in progress: day count, current and next level, counts, rewards and
 * buymoney. Every field is a String, even those that read as counts or amounts. Callers must parse
 * them and handle null when a field was never set.
 */
package com.cyridex.yewen.model;

/**
 * 签到信息
 */
public class SigninInfo extends EntityInfo {

    /**
     * Fixed at 1 so serialized copies stay readable while the class changes compatibly.
     */
    private static final long serialVersionUID = 1L;
    private String signdays; //签到天数
    private String curlevel; //级别
    private String curnum; //签到次数
    private String curwendou; //奖励
    private String nextlevel; //下一级别
    private String nextnum; //下一级别闻币
    private String nextwendou; //再闻币
    private String buymoney; //补签闻币

    public String getSigndays() {
        return signdays;
    }

    public void setSigndays(String signdays) {
        this.signdays = signdays;
    }

    public String getCurlevel() {
        return curlevel;
    }

    public void setCurlevel(String curlevel) {
        this.curlevel = curlevel;
    }

    public String getCurnum() {
        return curnum;
    }

    public void setCurnum(String curnum) {
        this.curnum = curnum;
    }

    public String getCurwendou() {
        return curwendou;
    }

    public void setCurwendou(String curwendou) {
        this.curwendou = curwendou;
    }

    public String getNextlevel() {
        return nextlevel;
    }

    public void setNextlevel(String nextlevel) {
        this.nextlevel = nextlevel;
    }

    public String getNextnum() {
        return nextnum;
    }

    public void setNextnum(String nextnum) {
        this.nextnum = nextnum;
    }

    public String getNextwendou() {
        return nextwendou;
    }

    public void setNextwendou(String nextwendou) {
        this.nextwendou = nextwendou;
    }

    public String getBuymoney() {
        return buymoney;
    }

    public void setBuymoney(String buymoney) {
        this.buymoney = buymoney;
    }

    /**
     * Prints all eight data fields in declaration order, and unset ones show as "null", as in
     * "SigninInfo [signdays=null, curlevel=null, ...".
     */
    @Override
    public String toString() {
        return "SigninInfo [signdays=" + signdays + ", curlevel=" + curlevel + ", curnum=" + curnum + ", curwendou=" + curwendou + ", nextlevel=" + nextlevel + ", nextnum="
                + nextnum + ", nextwendou=" + nextwendou + ", buymoney=" + buymoney + "]";
    }

}
