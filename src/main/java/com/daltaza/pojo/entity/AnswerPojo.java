/*
 * Serializable holder for an id, content, a creation time kept as a String rather than a Date, an
 * Integer status and the UserPojo that owns it.
 */
package com.daltaza.pojo.entity;

import java.io.Serializable;

public class AnswerPojo implements Serializable {
	private Integer id;
	private String content;
	private String createTime;
	private Integer status;
	/**
	 * Serializing an answer that has a user requires UserPojo to be serializable, which it is.
	 */
	private UserPojo user;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public UserPojo getUser() {
		return user;
	}

	public void setUser(UserPojo user) {
		this.user = user;
	}
}
