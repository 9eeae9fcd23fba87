/*
 * Describes one recharge option: a name, an icon and two amounts held as doubles, with no checks
 * on sign or on the ratio between them.
 */
package com.cyridex.yewen.model;

public class PayRecharge extends EntityInfo {

    private String name; //名称
    /**
     * A double, so amounts are subject to binary rounding; for example, 0.1 is not held exactly.
     */
    private double wenbi; //闻币
    private double money; //人民币
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getWenbi() {
        return wenbi;
    }

    public void setWenbi(double wenbi) {
        this.wenbi = wenbi;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

}
