/*
 * Serializable holder for one resume: positionName, moneyLevel, address, contactWay and experience
 * strings, an isShow flag, a Date createTime and the owning UserPojo. Every field type is
 * serializable, so the whole object graph can be serialized. ApplyPojo pairs one of these with a
 * PositionPojo.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;
import java.util.Date;

public class ResumePojo implements Serializable {
	/**
	 * The id is a String here, while the ids of the other entity types are Integer.
	 */
	private String id;
	private String positionName;
	/**
	 * This is a String, unlike the Integer moneyLevel of PositionPojo.
	 */
	private String moneyLevel;
	private String address;
	private String contactWay;
	private String experience;
	private Integer isShow;
	private Date createTime;
	private UserPojo user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getMoneyLevel() {
		return moneyLevel;
	}

	public void setMoneyLevel(String moneyLevel) {
		this.moneyLevel = moneyLevel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactWay() {
		return contactWay;
	}

	public void setContactWay(String contactWay) {
		this.contactWay = contactWay;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public Integer getIsShow() {
		return isShow;
	}

	public void setIsShow(Integer isShow) {
		this.isShow = isShow;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public UserPojo getUser() {
		return user;
	}

	public void setUser(UserPojo user) {
		this.user = user;
	}
}
