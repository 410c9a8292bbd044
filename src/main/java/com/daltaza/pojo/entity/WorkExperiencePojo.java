/*
 * Holder for a work-experience entry: companyName, myPosition, a boss name and phone, a workmate
 * name and phone, and start and end times. All fields are strings except the Integer id, and
 * unlike UserPojo it is not Serializable.
 */
package com.daltaza.pojo.entity;

public class WorkExperiencePojo {
	private Integer id;
	private String companyName;
	private String myPosition;
	private String bossName;
	private String bossPhone;
	private String workmateName;
	private String workmatePhone;
	/**
	 * Times are plain strings, so no format is enforced, and any comparison of startTime with
	 * endTime would be textual, not chronological.
	 */
	private String startTime;
	private String endTime;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getMyPosition() {
		return myPosition;
	}

	public void setMyPosition(String myPosition) {
		this.myPosition = myPosition;
	}

	public String getBossName() {
		return bossName;
	}

	public void setBossName(String bossName) {
		this.bossName = bossName;
	}

	public String getBossPhone() {
		return bossPhone;
	}

	public void setBossPhone(String bossPhone) {
		this.bossPhone = bossPhone;
	}

	public String getWorkmateName() {
		return workmateName;
	}

	public void setWorkmateName(String workmateName) {
		this.workmateName = workmateName;
	}

	public String getWorkmatePhone() {
		return workmatePhone;
	}

	public void setWorkmatePhone(String workmatePhone) {
		this.workmatePhone = workmatePhone;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
