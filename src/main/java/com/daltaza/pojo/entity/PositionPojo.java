/*
 * Serializable holder for one position: positionName, moneyLevel, address, contactWay, benefits,
 * condition and description, an isShow flag, a Date createTime, and the CompanyPojo and UserPojo
 * boss attached to it. Accessors only; every field is boxed or an object, so all start null.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;
import java.util.Date;

public class PositionPojo implements Serializable {
	private Integer id;
	private String positionName;
	/**
	 * This is an Integer here, while ResumePojo keeps moneyLevel as a String, so moving the value
	 * between the two needs a conversion.
	 */
	private Integer moneyLevel;
	private String address;
	private String contactWay;
	private String benefits;
	private String condition;
	private String description;
	private Integer isShow;
	private Date createTime;
	/**
	 * Java serialization of a position with a non-null company also requires CompanyPojo to be
	 * serializable; boss is a UserPojo, which is.
	 */
	private CompanyPojo company;
	private UserPojo boss;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public Integer getMoneyLevel() {
		return moneyLevel;
	}

	public void setMoneyLevel(Integer moneyLevel) {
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

	public String getBenefits() {
		return benefits;
	}

	public void setBenefits(String benefits) {
		this.benefits = benefits;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public CompanyPojo getCompany() {
		return company;
	}

	public void setCompany(CompanyPojo company) {
		this.company = company;
	}

	public UserPojo getBoss() {
		return boss;
	}

	public void setBoss(UserPojo boss) {
		this.boss = boss;
	}
}
