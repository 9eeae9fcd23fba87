/*
 * Holds an interest topic's numeric id and name, both read-only.
 */
package com.cyridex.yewen.model;

/**
 * 兴趣话题
 */
public class Toptics extends EntityInfo {

	private int id;// 话题id
	private String name;// 话题名称

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
