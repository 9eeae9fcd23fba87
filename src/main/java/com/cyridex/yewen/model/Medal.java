/*
 * Holds one medal's name, two icon addresses, text and int flags, with a getter and setter per
 * field. The fields have package access, so other classes in the model package can read them
 * without the accessors.
 */
package com.cyridex.yewen.model;

/**
 * 徽章
 */
public class Medal extends EntityInfo{
	
	
	/**
	 * Fixed at 1 so the serialized form does not follow the JVM's computed value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 	名称
	 */
	String  name;
	/**
	 * 点亮后显示的图片地址
	 */
	String  iconed;
	/**
	 * 未点亮是显示的地址
	 */
	String iconing;	
	/**
	 * 完成结果显示的字段
	 */
	String  description;	
	/**
	 * 完成任务的标题
	 */
	String title;
	/**
	 * 是否赠送闻豆	 
	 */
	int  isgive ;
	/**
	 * 是否为新增或只能徽章
	 */
	int  isduradd;
	/**
	 * 是否拥有
	 */
	int  isown;
	/**
	 * An int like the other flags; nothing here restricts it to 0 or 1.
	 */
	int issuccess;
	
	/**
	 * Two step counters with no link enforced between them. The setters store any value, so step
	 * may exceed totalstep or be negative.
	 */
	int totalstep;
	int step;


	public int getTotalstep() {
		return totalstep;
	}

	public void setTotalstep(int totalstep) {
		this.totalstep = totalstep;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconed() {
		return iconed;
	}

	public void setIconed(String iconed) {
		this.iconed = iconed;
	}

	public String getIconing() {
		return iconing;
	}

	public void setIconing(String iconing) {
		this.iconing = iconing;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(int issuccess) {
		this.issuccess = issuccess;
	}

	public int getIsduradd() {
		return isduradd;
	}

	public void setIsduradd(int isduradd) {
		this.isduradd = isduradd;
	}

	public int getIsown() {
		return isown;
	}

	public void setIsown(int isown) {
		this.isown = isown;
	}

	public int getIsgive() {
		return isgive;
	}

	public void setIsgive(int isgive) {
		this.isgive = isgive;
	}

	
}
