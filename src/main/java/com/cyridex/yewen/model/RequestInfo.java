/*
 * Bundles a command name, an untyped list, a string-to-string map and a request time, each behind
 * a plain accessor. It does not extend EntityInfo, so unlike the model beans it is not
 * Serializable.
 */
package com.cyridex.yewen.model;

import java.util.List;
import java.util.Map;

/**
 * 所有JSON数据请求对象
 *
 */
public class RequestInfo {

    private String command;
    /**
     * A raw List, so element types are not checked when it is set.
     */
    private List beanlist;
    private Map<String, String> beaninfo;
    private String reqtime; //请求时间

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public List getBeanlist() {
        return beanlist;
    }

    public void setBeanlist(List beanlist) {
        this.beanlist = beanlist;
    }

    public String getReqtime() {
        return reqtime;
    }

    public void setReqtime(String reqtime) {
        this.reqtime = reqtime;
    }

    public Map<String, String> getBeaninfo() {
        return beaninfo;
    }

    public void setBeaninfo(Map<String, String> beaninfo) {
        this.beaninfo = beaninfo;
    }

}
