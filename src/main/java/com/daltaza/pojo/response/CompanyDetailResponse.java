/*
 * Flat response body for one company. Besides the inherited code and desc it holds the strings
 * companyName, bossName, headImage, phone, contactWay, address, project and description, plus the
 * Integers techLevel, isRegister and repairRank. It nests no CompanyPojo or UserPojo and has only
 * accessors.
 */
package com.daltaza.pojo.response;

public class CompanyDetailResponse extends BaseResponse {
	private String companyName;
	private String bossName;
	private String headImage;
	private Integer techLevel;
	private String phone;
	private String contactWay;
	private String address;
	/**
	 * Boxed Integers stay null until set, so callers must check before unboxing isRegister,
	 * techLevel or repairRank into an int.
	 */
	private Integer isRegister;
	private Integer repairRank;
	private String project;
	private String description;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getBossName() {
		return bossName;
	}

	public void setBossName(String bossName) {
		this.bossName = bossName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public Integer getTechLevel() {
		return techLevel;
	}

	public void setTechLevel(Integer techLevel) {
		this.techLevel = techLevel;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContactWay() {
		return contactWay;
	}

	public void setContactWay(String contactWay) {
		this.contactWay = contactWay;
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

	public Integer getRepairRank() {
		return repairRank;
	}

	public void setRepairRank(Integer repairRank) {
		this.repairRank = repairRank;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
