/*
 * Wraps one VersionPojo describing a version check result on top of BaseResponse.
 */
package com.daltaza.pojo.response;

import com.daltaza.pojo.entity.VersionPojo;

/**
 * 检查版本返回对象
 */
public class VersionResponse extends BaseResponse {
	VersionPojo version;

	public VersionPojo getVersion() {
		return version;
	}

	public void setVersion(VersionPojo version) {
		this.version = version;
	}
	
	
}
