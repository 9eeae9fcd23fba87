/*
 * Carries one task record: its ids, texts, a type code, progress counters, required and
 * accumulated time, score, and gift-related fields. It also has three constants for the state
 * field. Each accessor reads or writes a single field without validation, so state, type and the
 * counters hold whatever int the caller passes. Numeric-looking values such as charmnum, isgive,
 * medalid and recordid are kept as strings. toString renders every instance field in declaration
 * order.
 */
package com.cyridex.yewen.model;

/**
 * 任务信息实体类
 */
public class TaskInfo extends EntityInfo {
	/** 任务已完成，包括放弃的任务 */
	public static final int STATE_COMPLETE = 0;
	/** 任务还在等境况 */
	public static final int STATE_WATI = 1;
	/** 任务放弃,状态删除 */
	public static final int STATE_GIVEUP = 2;

	/**
	 * id and taskid are separate values; per their notes, taskid and userid serve only the gift
	 * send and receive flow, and both default to 0 when unset.
	 */
	private long id;// 任务ID
	private long taskid;// 只用于收送礼物用的taskID
	private long userid;// 用户ID,只用于收礼物
	private String title;// 任务标题
	private String description;// 任务描述
	private String pkg;// 任务礼包
	private String ordernum;// 订单号
	private String progressdes;// 任务进度
	/**
	 * Only the codes 1 to 9 listed here carry meaning. A never-set TaskInfo reports type 0, which
	 * matches none of them.
	 */
	private int type; // 任务类型,1:添加好友;2:游戏任务;3:下载任务;4:兑换任务;5:邀请任务;
	// 6:认证任务;7:服务任务;8:通道任务;9:跟随任务
	private int issuccess; // 类型为8时，显示是否成功
	private int isduradd; // 是否累计时长。
	private int priority;// 任务优先级
	/**
	 * Read against STATE_COMPLETE, STATE_WATI and STATE_GIVEUP. Because an int defaults to 0, a
	 * freshly built TaskInfo reads as STATE_COMPLETE until setState is called.
	 */
	private int state; // 任务的状态。任务完成=0、任务还在等境况=1、任务放弃=2。
	private int score;// 任务完成得到的积分
	/**
	 * step and totalstep are stored independently. For example, setStep(6) with totalstep 5 is
	 * kept as given, because no check keeps step within totalstep.
	 */
	private int totalstep; // 总共的步骤
	private int step; // 完成的步骤
	/**
	 * duration is the time required and uduration the user's current time. The class never
	 * compares them, so completion by time is left to the caller.
	 */
	private int duration;// 需要时长
	private int uduration;// 当前用户时长
	/**
	 * Both timestamps are plain strings and are never parsed here, so their format is whatever the
	 * caller supplies.
	 */
	private String createtime;// 创建时间
	private String lasttime;// 最后一次更新时间
	/**
	 * Per its note, audiourl is filled only for recording tasks, with the file named as ID_time,
	 * and it is null otherwise.
	 */
	private String audiourl;// 录音文件。目前只用于录音任务时，返回录音文件路径。
										// 文件命名方式：ID_时间
	private String charmnum;// 魅力值，收做任务全返回0，送做任务由礼物表查出而来
	private String isgive;// 上面的taskid是否在礼物表有记录。0表示无记录，1表示有记录。
	private String medalid;// 送做、收做任务。任务的medalid字段不为0时，才有记录。没有对应图片时，显示为空字符串。
	/**
	 * Per its note, recordid is 0 when the user is not registered and holds other content once
	 * registered.
	 */
	private String recordid;// 只用于用户注册送积分时显示 0时为未注册 已注册时有其它显示
	private String iconurl; // 图片标识url
	private String iconsurl; // 小图片标识url

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getTaskid() {
		return taskid;
	}

	public void setTaskid(long taskid) {
		this.taskid = taskid;
	}

	public int getUduration() {
		return uduration;
	}

	public void setUduration(int uduration) {
		this.uduration = uduration;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getProgressdes() {
		return progressdes;
	}

	public void setProgressdes(String progressdes) {
		this.progressdes = progressdes;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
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

	public String getAudiourl() {
		return audiourl;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public String getCharmnum() {
		return charmnum;
	}

	public void setCharmnum(String charmnum) {
		this.charmnum = charmnum;
	}

	public String getIsgive() {
		return isgive;
	}

	public void setIsgive(String isgive) {
		this.isgive = isgive;
	}

	public String getMedalid() {
		return medalid;
	}

	public void setMedalid(String medalid) {
		this.medalid = medalid;
	}

	public String getRecordid() {
		return recordid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getIconsurl() {
		return iconsurl;
	}

	public void setIconsurl(String iconsurl) {
		this.iconsurl = iconsurl;
	}

	@Override
	public String toString() {
		// String concatenation writes unset String fields as the text null. For example, a
		// TaskInfo with no title yields "title=null" inside the result.
		return "TaskInfo [id=" + id + ", taskid=" + taskid + ", userid="
				+ userid + ", title=" + title + ", description=" + description
				+ ", pkg=" + pkg + ", ordernum=" + ordernum + ", progressdes="
				+ progressdes + ", type=" + type + ", issuccess=" + issuccess
				+ ", isduradd=" + isduradd + ", priority=" + priority
				+ ", state=" + state + ", score=" + score + ", totalstep="
				+ totalstep + ", step=" + step + ", duration=" + duration
				+ ", uduration=" + uduration + ", createtime=" + createtime
				+ ", lasttime=" + lasttime + ", audiourl=" + audiourl
				+ ", charmnum=" + charmnum + ", isgive=" + isgive
				+ ", medalid=" + medalid + ", recordid=" + recordid
				+ ", iconurl=" + iconurl + ", iconsurl=" + iconsurl + "]";
	}

}
