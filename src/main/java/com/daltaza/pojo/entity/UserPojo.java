/*
 * Serializable user record shared by AnswerPojo, NotePojo, ChatPojo, PositionPojo, ResumePojo and
 * the login and register responses. It holds id, nickname, headImage and phone plus the Integer
 * fields status, techLevel, sex and education, and boxed values stay null when unset. No
 * serialVersionUID is declared, so the JVM derives one from the class shape and any field change
 * alters it.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;

public class UserPojo implements Serializable {
	private Integer id;
	private String nickname;
	private String headImage;
	private String phone;
	private Integer status;
	private Integer techLevel;
	private Integer sex;
	private Integer education;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getTechLevel() {
		return techLevel;
	}

	public void setTechLevel(Integer techLevel) {
		this.techLevel = techLevel;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	public Integer getEducation() {
		return education;
	}

	public void setEducation(Integer education) {
		this.education = education;
	}
}
