/*
 * A company record holding a head image, name, description, address, contact way and star count.
 * It also holds isRegister, isIce and iceType values with an ice date, and its boss as a nested
 * UserPojo. The getters and setters only store and return fields without checks, so any field,
 * including boss, may be null.
 */
package com.daltaza.pojo.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.Date;

public class CompanyPojo implements Serializable{
	private Integer id;
	private String headImage;
	private String name;
	/**
	 * isRegister, star, iceType and isIce are boxed Integers, so they stay null when unset, and
	 * unboxing a null one into an int throws NullPointerException.
	 */
	private Integer isRegister;
	private Integer star;
	
	/**
	 * fastjson writes and reads this date as "yyyy-MM-dd", so any time-of-day part is dropped in
	 * JSON.
	 */
	@JSONField(format="yyyy-MM-dd")
	private Date iceDate;
	private String contactWay;

	private String address;
	private Integer iceType;
	private Integer isIce;
	private String description;
	private UserPojo boss;
	
	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public Integer getIceType() {
		return iceType;
	}

	public void setIceType(Integer iceType) {
		this.iceType = iceType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getIsRegister() {
		return isRegister;
	}

	public void setIsRegister(Integer isRegister) {
		this.isRegister = isRegister;
	}

	public Integer getStar() {
		return star;
	}

	public void setStar(Integer star) {
		this.star = star;
	}

	public String getContactWay() {
		return contactWay;
	}

	public void setContactWay(String contactWay) {
		this.contactWay = contactWay;
	}

	public Date getIceDate() {
		return iceDate;
	}

	public void setIceDate(Date iceDate) {
		this.iceDate = iceDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getIsIce() {
		return isIce;
	}

	public void setIsIce(Integer isIce) {
		this.isIce = isIce;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public UserPojo getBoss() {
		return boss;
	}

	public void setBoss(UserPojo boss) {
		this.boss = boss;
	}
	
}
