/*
 * Serializable response with a UserPojo and a sign string; because BaseResponse is not
 * Serializable, code and desc are not written and come back null after deserialization.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.UserPojo;

import java.io.Serializable;

public class LoginResponse extends BaseResponse implements Serializable {
	private UserPojo user;
	private String sign;

	public UserPojo getUser() {
		return user;
	}

	public void setUser(UserPojo user) {
		this.user = user;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
