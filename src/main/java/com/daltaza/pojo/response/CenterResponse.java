/*
 * Adds flattened user fields to the inherited code and desc: userId, username, nickname,
 * headImage, status and techLevel. Unlike LoginResponse it holds no UserPojo, and username has no
 * counterpart in UserPojo. It is also not Serializable.
 */
package com.daltaza.pojo.response;

public class CenterResponse extends BaseResponse {
	private Integer userId;
	private String username;
	private String nickname;
	private String headImage;
	private Integer status;
	private Integer techLevel;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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
}
