/*
 * Returns the stored head image reference after an avatar update; it is null until set.
 */
package com.daltaza.pojo.response;

/**
 * 更新用户头像Response
 */
public class UpdateHeadImageResponse extends BaseResponse {
	private String headImage;

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

}
