/*
 * Pairs a phone-book contact's display name with a single number, so a contact with several
 * numbers takes several objects.
 */
package com.cyridex.yewen.model;

/**
 * 手机通讯录联系人
 */
public class ContactInfo extends EntityInfo {

	private String displayName;// 姓名
	private String phoneNum;// 电话号码

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

}
