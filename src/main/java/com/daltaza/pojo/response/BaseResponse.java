/*
 * Base for the response types here, holding the code and desc strings that every subclass
 * inherits.
 */
package com.daltaza.pojo.response;

public class BaseResponse {
	private String code;
	private String desc;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
